package searchbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dorrirel.widget.SearchBar.SearchView;

/**
 * 搜索栏显示（0）与隐藏（1）动画的监听：隐藏结束后设为 GONE 并回调 onHide。
 */
public class SearchAnimatorListener extends AnimatorListenerAdapter {

    public final SearchView searchView;
    public final int mode;

    public SearchAnimatorListener(SearchView searchView, int mode) {
        this.searchView = searchView;
        this.mode = mode;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mode == 1) {
            searchView.setVisibility(View.GONE);
            if (searchView.searchListener != null) {
                searchView.searchListener.onHide();
            }
        }
    }
}
