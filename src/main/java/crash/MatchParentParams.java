/*
 * Frame layout params that fill the parent in both width and height.
 */
package crash;

import android.widget.FrameLayout;

public class MatchParentParams extends FrameLayout.LayoutParams {

    public MatchParentParams() {
        super(MATCH_PARENT, MATCH_PARENT);
    }
}
