package styleable;

import com.dorrirel.apkexport.R;

/**
 * FlowLayout 的属性：0 fitToWidth，1 horizontalSpacing，2 margin，3 gravity，4 verticalSpacing。
 */
public class FlowLayoutStyleable {

    public static final int[] attrs = R.styleable.FlowLayout;
}
