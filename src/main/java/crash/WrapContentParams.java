/*
 * Linear layout params that size a child to its own content in both directions.
 */
package crash;

import android.widget.LinearLayout;

public class WrapContentParams extends LinearLayout.LayoutParams {

    public WrapContentParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }
}
