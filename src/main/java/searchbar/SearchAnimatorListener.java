/*
 * Extends the reveal listener for the search bar: once a hide animation ends and the bar is GONE,
 * it calls the bar's searchListener.onHide if one is set; a show calls nothing.
 */
package searchbar;

import android.animation.Animator;

import com.dorrirel.widget.SearchBar.SearchView;

import search.RevealAnimatorListener;

/**
 * 搜索栏显示（0）与隐藏（1）动画的监听：隐藏结束后设为 GONE 并回调 onHide。
 */
public class SearchAnimatorListener extends RevealAnimatorListener {

    public final SearchView searchBar;

    public SearchAnimatorListener(SearchView searchBar, int mode) {
        super(searchBar, mode);
        this.searchBar = searchBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The base step runs first, so onHide sees the bar already gone.
        super.onAnimationEnd(animation);
        if (mode == 1 && searchBar.searchListener != null) {
            searchBar.searchListener.onHide();
        }
    }
}
