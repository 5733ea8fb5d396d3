/*
 * Installed as the default uncaught exception handler, it starts CrashReportActivity with the
 * stack trace under the crash-msg extra and then kills its own process, so the report page is what
 * remains after a crash.
 */
package crash;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.dorrirel.apkexport.activity.CrashReportActivity;

/**
 * 全局未捕获异常处理器：打开崩溃信息页面并结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Application application;

    public CrashHandler(Application application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Intent intent = new Intent(application, CrashReportActivity.class);
        // An application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("crash-msg", Log.getStackTraceString(throwable));
        application.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
