/*
 * Single place that builds toasts through Toast.makeText; callers still call show themselves.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一创建 Toast。
 */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
