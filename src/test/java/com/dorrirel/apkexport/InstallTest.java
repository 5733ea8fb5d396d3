/*
 * Robolectric tests for the installer pages and PackageInstallerReceiver. The launcher page and
 * the screenless page are driven by answering their document-picker requests, after which
 * ApkInstaller writes real sessions into Robolectric's PackageInstaller. Where the platform's
 * answer matters, ShadowCommitOnly keeps commit silent, and the test sends statuses itself through
 * the committed PendingIntent or broadcasts straight to the receiver.
 */
package com.dorrirel.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import base.MessageDialog;

import com.dorrirel.apkexport.activity.AppInstallerActivity;
import com.dorrirel.apkexport.activity.AppInstallerDialogActivity;
import com.dorrirel.apkexport.receiver.PackageInstallerReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

/** The batch install screen, the install results and the install without a screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    static final String PKG = "com.example.sample";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageInstaller installer = app.getPackageManager().getPackageInstaller();

    @Before
    public void clearLists() {
        // The receiver's lists are static, so without clearing they would carry entries from an
        // earlier test.
        PackageInstallerReceiver.pendingPackages.clear();
        PackageInstallerReceiver.listeningActivities.clear();
    }

    /** The APK that aapt builds for the tests: com.example.sample, versionCode 3, label 示例应用. */
    static Uri sampleApk() throws Exception {
        // The resource is read as a file, so the Uri has the file scheme, which the content
        // resolver can open.
        return Uri.fromFile(new File(InstallTest.class.getResource("/sample.apk").toURI()));
    }

    /** An XAPK: the sample as base and as a split, beside manifest.json. */
    static Uri sampleXapk() throws Exception {
        // No root AndroidManifest.xml is written, so ApkInstaller treats the file as a bundle;
        // both .apk entries carry the same bytes and manifest.json holds only an empty object.
        File file = File.createTempFile("sample", ".xapk");
        byte[] apk = Files.readAllBytes(new File(sampleApk().getPath()).toPath());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : new String[]{PKG + ".apk", "manifest.json", "config.zh.apk"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.endsWith(".apk") ? apk : "{}".getBytes());
            }
        }
        return Uri.fromFile(file);
    }

    /** Picks a file in the document picker that the activity opened. */
    static void pick(Activity activity, Uri uri) {
        ShadowActivity shadow = shadowOf(activity);
        // The next activity started for result must be the document picker; it is answered with
        // RESULT_OK and the Uri as data.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Plays the platform: sends a committed session's status to its PendingIntent. */
    private void sendStatus(PendingIntent pi, int status) throws Exception {
        // The fill-in extras reach the receiver only because the PendingIntent was created
        // mutable; idling the main looper delivers the broadcast before the test asserts.
        Intent fillIn = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(Intent.EXTRA_INTENT, new Intent("confirm"));
        pi.send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PendingIntent committed(int sessionId) {
        // Uses the same component, action and request code as ApkInstaller; extras take no part in
        // matching, and FLAG_NO_CREATE returns the existing PendingIntent or null instead of
        // making one.
        Intent intent = new Intent(app, PackageInstallerReceiver.class).setAction(Intent.ACTION_INSTALL_PACKAGE);
        return PendingIntent.getBroadcast(app, sessionId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    private void broadcast(int status, String pkg, String message) {
        // Reaches the receiver without any session, carrying a status, message, package, label and
        // confirm intent, so the receiver is tested on its own.
        app.sendBroadcast(new Intent(app, PackageInstallerReceiver.class)
                .setAction(Intent.ACTION_INSTALL_PACKAGE)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg)
                .putExtra("app-label", "标签")
                .putExtra(Intent.EXTRA_INTENT, new Intent("confirm")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's session reports success, with no status, as soon as it is committed; here the test sends the platform's answer itself. */
    @Implements(PackageInstaller.Session.class)
    public static class ShadowCommitOnly extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static and shared across tests, so a test clears it before the pick it checks.
         */
        static final List<String> written = new ArrayList<>();

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            written.add(name);
            return super.openWrite(name, offset, length);
        }

        /**
         * Left empty so that a commit sends no status at all.
         */
        @Implementation
        protected void commit(IntentSender statusReceiver) {
        }
    }

    @Test
    @Config(shadows = ShadowCommitOnly.class)
    public void launcherScreenInstallsPickedFilesAndFollowsThePendingList() throws Exception {
        AppInstallerActivity activity = Robolectric.buildActivity(AppInstallerActivity.class).setup().get();
        View button = activity.findViewById(R.id.select_apk);
        button.performClick();
        // The first click shows the tip toast and opens the picker; the second opens it without
        // another toast, so the count stays at one.
        assertEquals(activity.getString(R.string.select_apk_apks_xapk_tip), ShadowToast.getTextOfLatestToast());
        pick(activity, sampleApk());
        button.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowCommitOnly.written.clear();
        pick(activity, sampleXapk());
        // The plain APK was written as base.apk; after the clear, the XAPK's two .apk entries
        // arrive as 0.apk and 1.apk.
        assertEquals(List.of("0.apk", "1.apk"), ShadowCommitOnly.written);

        List<PackageInstaller.SessionInfo> sessions = installer.getMySessions();
        assertEquals(2, sessions.size());
        PendingIntent first = committed(sessions.get(0).getSessionId());
        PendingIntent second = committed(sessions.get(1).getSessionId());
        // Both sessions carry the package and the label read from the sample APK, which the later
        // success toast shows.
        for (PendingIntent pi : new PendingIntent[]{first, second}) {
            Intent saved = shadowOf(pi).getSavedIntent();
            assertEquals(PKG, saved.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
            assertEquals("示例应用", saved.getStringExtra("app-label"));
        }
        assertEquals(PKG, sessions.get(1).getAppPackageName());

        sendStatus(first, PackageInstaller.STATUS_PENDING_USER_ACTION);
        sendStatus(second, PackageInstaller.STATUS_PENDING_USER_ACTION);
        // With both installs awaiting the user, the bar shows determinate progress at 0.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertFalse(activity.progressBar.isIndeterminate());
        assertEquals(0, activity.progressBar.getProgress());

        sendStatus(first, PackageInstaller.STATUS_SUCCESS);
        assertEquals("'示例应用'安装成功！", ShadowToast.getTextOfLatestToast());
        // One success out of two shows the toast with the label and turns the bar indeterminate;
        // the last success hides it.
        assertTrue(activity.progressBar.isIndeterminate());
        sendStatus(second, PackageInstaller.STATUS_SUCCESS);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void receiverConfirmsReportsFailuresAndAbandonsStaleSessions() throws Exception {
        broadcast(PackageInstaller.STATUS_PENDING_USER_ACTION, "p.pending", null);
        // A pending status makes the receiver start the confirm intent in a new task and record
        // the package as pending.
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals("confirm", confirm.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, confirm.getFlags());
        assertEquals(List.of("p.pending"), PackageInstallerReceiver.pendingPackages);

        // One params object is reused; each createSession takes the package name set just before
        // it, giving a pending, a stale and a committed session.
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("p.pending");
        int kept = installer.createSession(params);
        params.setAppPackageName("p.stale");
        installer.createSession(params);
        params.setAppPackageName("p.committed");
        int committed = installer.createSession(params);
        installer.getSessionInfo(committed).isCommitted = true;

        Robolectric.buildActivity(AppInstallerActivity.class).setup();
        broadcast(PackageInstaller.STATUS_FAILURE_CONFLICT, "p.failed", "冲突");
        // Status 5 is STATUS_FAILURE_CONFLICT; the toast shows label, code and message, and the
        // dialog adds the package name.
        assertEquals("'标签'安装失败 (5)... 冲突", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertTrue(dialog.isShowing());
        assertEquals("'标签' 安装失败...\npkg: p.failed\n冲突",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The stale session has been abandoned, while the one whose package is still pending and
        // the committed one remain.
        assertEquals(List.of(kept, committed),
                installer.getMySessions().stream().map(PackageInstaller.SessionInfo::getSessionId).toList());
    }

    @Test
    public void screenlessInstallFinishesThePage() throws Exception {
        AppInstallerDialogActivity activity =
                Robolectric.buildActivity(AppInstallerDialogActivity.class).setup().get();
        pick(activity, sampleApk());
        // Without ShadowCommitOnly, Robolectric's session answers on commit; the page finishes as
        // soon as the install step ends.
        assertEquals(PKG, installer.getMySessions().get(0).getAppPackageName());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(AppInstallerDialogActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Cancelling the picker also finishes the page.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileWithoutAnApkShowsTheFailureAndStillFinishes() throws Exception {
        File text = File.createTempFile("note", ".txt");
        Files.writeString(text.toPath(), "no apk here");
        AppInstallerDialogActivity activity =
                Robolectric.buildActivity(AppInstallerDialogActivity.class).setup().get();
        pick(activity, Uri.fromFile(text));
        // A text file is not a zip, so extraction fails before any session is created; the failure
        // shows only a toast, no dialog, and the page still finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("安装失败"));
        assertTrue(installer.getMySessions().isEmpty());
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
