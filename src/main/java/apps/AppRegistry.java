/*
 * Keeps one process-wide AppRegistry, created by register from the first activity that calls it,
 * which wraps the application's PackageManager and answers installed-package queries as
 * InstalledAppInfo or null.
 */
package apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 查询已安装应用的单例。
 */
public class AppRegistry {

    public static AppRegistry instance;

    public final PackageManager packageManager;

    public AppRegistry(Context context) {
        packageManager = context.getApplicationContext().getPackageManager();
    }

    /**
     * 确保单例已创建。
     */
    public static void register(Activity activity) {
        // Only the first call creates the instance; later calls keep it even when a different
        // activity is passed.
        if (instance == null) {
            instance = new AppRegistry(activity);
        }
    }

    /**
     * 返回已安装包的信息；未安装时返回 null。
     */
    public InstalledAppInfo lookup(int flags, String packageName) {
        try {
            return new InstalledAppInfo(packageManager.getPackageInfo(packageName, flags));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
