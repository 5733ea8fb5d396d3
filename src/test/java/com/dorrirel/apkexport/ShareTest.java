package com.dorrirel.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorrirel.apkexport.activity.AppInstallerDialogActivity;
import com.dorrirel.apkexport.activity.AppMsgDialogActivity;
import com.dorrirel.apkexport.activity.MsgDialogActivity;

import d2.InstallConflictDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J5 and J6: an APK shared to either share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installSample(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = InstallTest.PKG;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Activity share(Class<? extends Activity> screen) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, InstallTest.sampleApk());
        assertTrue(app.getPackageManager().queryIntentActivities(intent, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(screen.getName())));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void assertConflictDialogEndsThePage(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstallConflictDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appMsgDialogActivityWarnsOnTheSameVersionAndOpensTheInstallerOtherwise() throws Exception {
        installSample(3);
        assertConflictDialogEndsThePage(share(AppMsgDialogActivity.class));

        installSample(2);
        Activity activity = share(AppMsgDialogActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInstallerDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = InstallTest.ShadowCommitOnly.class)
    public void msgDialogActivityWarnsOnTheSameVersionAndInstallsOtherwise() throws Exception {
        installSample(3);
        assertConflictDialogEndsThePage(share(MsgDialogActivity.class));

        installSample(4);
        Activity activity = share(MsgDialogActivity.class);
        assertEquals(InstallTest.PKG, app.getPackageManager().getPackageInstaller()
                .getMySessions().get(0).getAppPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherIntentsFinishAtOnce() {
        for (Class<? extends Activity> screen : java.util.List.of(AppMsgDialogActivity.class, MsgDialogActivity.class)) {
            Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
            assertTrue(Robolectric.buildActivity(screen, text).create().get().isFinishing());
        }
    }
}
