/*
 * Receives PackageInstaller status broadcasts sent with ACTION_INSTALL_PACKAGE. Each becomes a
 * toast, a change to pendingPackages and a call to reportInstallResult, which refreshes every
 * registered AppInstallerActivity. Two static collections are shared with the install screens.
 * listeningActivities is filled by AppInstallerActivity between onStart and onStop.
 * pendingPackages gains a package when the system asks the user to confirm, and loses it on
 * success, failure or abort. After a toast, the app's own uncommitted sessions whose package is
 * not pending are abandoned.
 */
package com.dorrirel.apkexport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.BaseBundle;
import android.util.Log;
import android.widget.Toast;

import base.MessageDialog;

import callback.InstallProgressListener;

import com.dorrirel.apkexport.activity.AppInstallerActivity;

import java.util.ArrayList;
import java.util.LinkedList;

import util.ToastUtil;

/**
 * 安装状态接收器
 * 接收 PackageInstaller 会话的安装结果，提示结果、通知正在监听的安装页面，
 * 并清理不在待安装列表中的残留会话。
 */
public class PackageInstallerReceiver extends BroadcastReceiver {

    public final String tag = getClass().getSimpleName();

    // 全局静态分发：当前正在监听安装结果的页面
    public static final LinkedList<InstallProgressListener> listeningActivities = new LinkedList<>();
    // 全局静态列表：等待用户确认安装的包名
    public static final ArrayList<String> pendingPackages=new ArrayList<>();

    /**
     * Each listener is cast to AppInstallerActivity and refreshed. When ret is above zero, the
     * range of PackageInstaller failure codes, a dialog also opens naming the app, with "unknown"
     * for a missing or empty label.
     */
    public static void reportInstallResult(String pkg, String label, int ret, String msg) {
        for (InstallProgressListener listener : listeningActivities) {
            AppInstallerActivity activity = (AppInstallerActivity) listener;
            activity.updateProgress();
            if (ret > 0) {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setTitle("软件安装失败");

                String content = String.format(
                        "'%s' 安装失败...\npkg: %s\n%s",
                        label == null || label.isEmpty() ? "unknown" : label, pkg, msg);
                dialog.setMessage(content);
                dialog.show();
            }
        }
    }

    /**
     * 所有安装结果统一接收
     *
     * @param context 上下文
     * @param intent  系统安装结果 Intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(tag, "onReceive: action: " + action);

        // 匹配安装 action
        if (Intent.ACTION_INSTALL_PACKAGE.equals(action)) {

            // 首先获取所有携带参数
            BaseBundle extras = intent.getExtras();
            // A broadcast without extras carries no status and is ignored.
            if (extras == null) return;

            // 提取安装状态、包名、失败原因
            int ret = extras.getInt(PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE);

            String msg = extras.getString(
                    PackageInstaller.EXTRA_STATUS_MESSAGE);

            String pkg = extras.getString(
                    PackageInstaller.EXTRA_PACKAGE_NAME);

            // app-label is a custom extra. When it is absent or empty, the toasts fall back to the
            // package name.
            String label = extras.getString("app-label");
            // 增加日志便于调试
            Log.d(tag, String.format("onReceive: 'pkg: %s, label: %s'", pkg, label));

            // 提示中显示的名称：优先应用名，否则包名
            String name = label != null && !label.isEmpty() ? label : pkg;
            // Alias of the shared static list, so every change made through it is seen by the
            // install screens.
            ArrayList<String> list = pendingPackages;

            int length = Toast.LENGTH_LONG;
            String info = null;

            // A broadcast with no EXTRA_STATUS defaults to STATUS_FAILURE and takes the failure
            // branch.
            switch (ret) {
                // 安装成功
                case PackageInstaller.STATUS_SUCCESS:
                    // Success uses a short toast; every other branch keeps the long default.
                    length = Toast.LENGTH_SHORT;
                    info = String.format("'%s'安装成功！", name);
                    list.remove(pkg);
                    reportInstallResult(pkg, label, ret, null);
                    break;

                // 需要用户确认：启动系统安装确认界面
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    Log.d(tag, "onReceive: installer confirm...");
                    Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                    // Without a confirmation intent nothing is started and info stays null, so
                    // neither a toast nor session cleanup follows.
                    if (confirmIntent == null) break;
                    // The system confirmation screen is started from a receiver context, which
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmIntent);
                    // A package is tracked only after its confirmation screen is launched, and a
                    // null name is never added. Because this status is below zero,
                    // reportInstallResult here only refreshes progress.
                    if (pkg == null) break;
                    list.add(pkg);
                    reportInstallResult(pkg, label, ret, null);
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                    // For example, name Foo, ret 6 and msg x give the text 'Foo'安装失败 (6)... x.
                    info = String.format("'%s'安装失败 (%d)... %s", name, ret, msg);
                    list.remove(pkg);
                    reportInstallResult(pkg, label, ret, msg);
                    break;
                case PackageInstaller.STATUS_FAILURE_ABORTED://user-cancel.
                    info = String.format("'%s'被用户打断安装...", name);
                    list.remove(pkg);
                    reportInstallResult(pkg, label, ret, msg);
                    break;
                default:
                    // Unrecognised codes only produce a toast; the pending list and the listening
                    // screens are left unchanged.
                    info = String.format("'%s' unknown(%d) %s", name, ret, msg);
                    break;
            }

            // Only branches that set info reach this point, so the confirmation step never
            // triggers session cleanup.
            if (info != null) {
                Log.d(tag, "onReceive: msg: " + info);
                ToastUtil.makeText(context, info, length).show();

                // 清理不在待安装列表中的残留会话
                PackageInstaller installer = context.getPackageManager().getPackageInstaller();
                for (PackageInstaller.SessionInfo session : installer.getMySessions()) {
                    try {
                        // Committed sessions and sessions whose package is still pending are kept.
                        // All others are abandoned, including sessions with a null package name.
                        // Each failure is caught per session so the loop continues.
                        if (!session.isCommitted() && !list.contains(session.getAppPackageName()))
                            installer.abandonSession(session.getSessionId());
                    } catch (Exception ignore) {
                        // 忽略已释放/无效会话
                    }
                }
            }
        }
    }
}
