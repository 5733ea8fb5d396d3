/*
 * Holds, unchanged, the PackageInfo that AppRegistry.lookup found for one installed package.
 */
package apps;

import android.content.pm.PackageInfo;

/**
 * 已安装应用的信息。
 */
public class InstalledAppInfo {

    public final PackageInfo packageInfo;

    public InstalledAppInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
