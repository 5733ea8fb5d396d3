/*
 * Base page that offers the system ActionBar wrapped in ActionBarCompat, or null when the page has
 * none, so callers must check before use.
 */
package base;

import android.app.ActionBar;
import android.app.Activity;

import util.ActionBarCompat;

/**
 * 所有页面的基类。
 */
public class BaseActivity extends Activity {

    /**
     * 包装系统 ActionBar；页面没有 ActionBar 时返回 null。
     */
    public ActionBarCompat getActionBarCompat() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBarCompat(bar);
    }
}
