/*
 * Robolectric tests for start-up and the crash report page. The first checks that launching the
 * package opens AppInstallerActivity and that the application has registered AppRegistry and a
 * CrashHandler. The crash helper feeds an exception to that handler by hand and opens the report
 * page from the intent it started; the other tests use it to check the report text, the copy and
 * save buttons, and the back-press rule.
 */
package com.dorrirel.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorrirel.apkexport.activity.AppInstallerActivity;
import com.dorrirel.apkexport.activity.CrashReportActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apps.AppRegistry;
import crash.CrashHandler;

/** The start and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsAfterTheApplication() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppInstallerActivity.class.getName(), launch.getComponent().getClassName());
        AppInstallerActivity activity =
                Robolectric.buildActivity(AppInstallerActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(app instanceof BaseApplication);
        assertTrue(AppRegistry.instance != null);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    private CrashReportActivity crash(String message) {
        // Calls the handler directly instead of throwing, so the test thread keeps running after
        // the handler returns and the intent it started can be inspected.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CrashReportActivity.class, started).setup().get();
    }

    @Test
    public void crashOpensTheReportAndItsButtonsCopyAndSave() throws Exception {
        CrashReportActivity activity = crash("boom 42");
        String text = activity.textView.getText().toString();
        assertTrue(text.contains("IllegalStateException: boom 42"));
        // Besides the stack trace, the report carries a line with brand, model, release and SDK
        // level, then a CurrentTime line.
        assertTrue(text.contains("# Device: " + Build.BRAND + " " + Build.MODEL + "  |  Android Version: "
                + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n# CurrentTime: "));
        assertEquals("报错异常", activity.getActionBar().getTitle());

        // The content view's first child is the page layout, whose second child is the button row:
        // index 0 copies, index 1 saves.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        buttons.getChildAt(0).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());

        buttons.getChildAt(1).performClick();
        // The saved name uses the page's startTime, so the test rebuilds the same path.
        File png = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "crash_" + activity.startTime + ".png");
        assertEquals("已保存到 " + png.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] head = Files.readAllBytes(png.toPath());
        // Bytes 1 to 3 of every PNG signature spell PNG, which shows that the file holds an
        // encoded image.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void backPressesWithinThreeSecondsFinish() {
        CrashReportActivity activity = crash("x");
        // A first press only arms the exit; after 3001 ms the three-second window has passed, so
        // the next press arms it again, and only a press within the window finishes the page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Without the crash-msg extra the page finishes during create.
        assertTrue(Robolectric.buildActivity(CrashReportActivity.class).create().get().isFinishing());
    }
}
