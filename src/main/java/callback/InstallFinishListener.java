/*
 * Closes the given activity when run, for example as ApkInstaller's listener, which runs after
 * both success and failure.
 */
package callback;

import android.app.Activity;

/**
 * 安装步骤完成后关闭页面。
 */
public class InstallFinishListener implements Runnable {

    public final Activity activity;

    public InstallFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
