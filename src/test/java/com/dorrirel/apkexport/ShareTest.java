/*
 * Robolectric tests for the two share pages, fed an ACTION_SEND intent carrying the sample APK.
 * When the same version code is already installed, a page must show InstallConflictDialog and
 * finish once it is dismissed; with an older version it must start an install session and finish.
 * Any other shared type must make a page finish during create.
 */
package com.dorrirel.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.dorrirel.apkexport.activity.AppMsgDialogActivity;
import com.dorrirel.apkexport.activity.MsgDialogActivity;

import dialog.InstallConflictDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An APK shared to either share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installSample(int versionCode) {
        // Registers only a package name and version code in the shadow package manager; the sample
        // APK has versionCode 3, so 3 means the same version and 2 an older one.
        PackageInfo info = new PackageInfo();
        info.packageName = InstallTest.PKG;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Activity share(Class<? extends Activity> screen) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, InstallTest.sampleApk());
        // The manifest must route this intent to the page under test, so the intent filter is
        // covered as well.
        assertTrue(app.getPackageManager().queryIntentActivities(intent, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(screen.getName())));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void assertConflictDialogEndsThePage(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstallConflictDialog);
        assertTrue(dialog.isShowing());
        // Idling the main looper after dismissing lets the dismiss handling run before the finish
        // check.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = InstallTest.ShadowCommitOnly.class)
    public void shareScreensWarnOnTheSameVersionAndInstallOtherwise() throws Exception {
        int installs = 0;
        for (Class<? extends Activity> screen : List.of(AppMsgDialogActivity.class, MsgDialogActivity.class)) {
            installSample(3);
            assertConflictDialogEndsThePage(share(screen));

            installSample(2);
            Activity activity = share(screen);
            List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getMySessions();
            // Sessions accumulate in the same installer across the loop, so the count grows by one
            // per page and the newest session is the last.
            assertEquals(++installs, sessions.size());
            assertEquals(InstallTest.PKG, sessions.get(installs - 1).getAppPackageName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void otherIntentsFinishAtOnce() {
        for (Class<? extends Activity> screen : List.of(AppMsgDialogActivity.class, MsgDialogActivity.class)) {
            Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
            assertTrue(Robolectric.buildActivity(screen, text).create().get().isFinishing());
        }
    }
}
