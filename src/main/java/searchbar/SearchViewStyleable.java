package searchbar;

import com.dorrirel.apkexport.R;

/**
 * 两个 SearchView 共用的属性：4 hint，9 animationViewMode。
 */
public class SearchViewStyleable {

    public static final int[] attrs = R.styleable.SearchView;
}
