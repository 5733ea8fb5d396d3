/*
 * Animator listener for showing (mode 0) or hiding (mode 1) a view: only the end of a hide changes
 * anything, setting the view to GONE so it stops taking layout space; a show leaves visibility as
 * the caller set it.
 */
package search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 搜索栏显示（0）与隐藏（1）动画的监听：隐藏结束后设为 GONE。
 */
public class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final View searchView;
    public final int mode;

    public RevealAnimatorListener(View searchView, int mode) {
        this.searchView = searchView;
        this.mode = mode;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mode == 1) {
            searchView.setVisibility(View.GONE);
        }
    }
}
