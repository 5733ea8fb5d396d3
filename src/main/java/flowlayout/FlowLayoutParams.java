package flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import styleable.FlowLayoutStyleable;

/**
 * FlowLayout 子视图的布局参数：margin（px）与 gravity（1 表示换行后首个子视图靠右）。
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

    public int margin;
    public int gravity;

    public FlowLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, FlowLayoutStyleable.attrs);
        margin = a.getDimensionPixelSize(2, 0);
        gravity = a.getInt(3, 0);
        a.recycle();
    }
}
