/*
 * Message dialog titled 已安装 that names the package whose same version is already installed; its
 * only button closes it.
 */
package dialog;

import android.app.Activity;

import base.MessageDialog;

/**
 * 提示分享的 APK 与已安装的版本相同。
 */
public class InstallConflictDialog extends MessageDialog {

    public InstallConflictDialog(Activity activity, String packageName) {
        super(activity);
        setTitle("已安装");
        setMessage(String.format("'%s' 的此版本已安装", packageName));
    }
}
