/*
 * Scroll view that adopts the crash page's textView as its child, so that view must have no other
 * parent when this is built.
 */
package crash;

import android.content.Context;
import android.widget.ScrollView;

import com.dorrirel.apkexport.activity.CrashReportActivity;

/**
 * 崩溃信息页面中承载 textView 的滚动视图。
 */
public class CrashScrollView extends ScrollView {

    public CrashScrollView(Context context, CrashReportActivity activity) {
        super(context);
        addView(activity.textView);
    }
}
