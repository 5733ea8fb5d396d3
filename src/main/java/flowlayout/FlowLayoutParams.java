/*
 * Layout params for FlowLayout children read from XML: the margin attribute in pixels and the
 * gravity integer, both 0 when absent.
 */
package flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dorrirel.apkexport.R;

/**
 * FlowLayout 子视图的布局参数：margin（px）与 gravity（1 表示换行后首个子视图靠右）。
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

    public int margin;
    public int gravity;

    public FlowLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        margin = a.getDimensionPixelSize(R.styleable.FlowLayout_margin, 0);
        gravity = a.getInt(R.styleable.FlowLayout_gravity, 0);
        // Both values are copied out before the TypedArray is recycled, so nothing reads it
        // afterwards.
        a.recycle();
    }
}
