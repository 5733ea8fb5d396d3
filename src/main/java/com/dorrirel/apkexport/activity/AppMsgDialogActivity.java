/*
 * Handles a shared APK arriving through ACTION_SEND. The stream is copied into temp.apk in the
 * external cache directory, the copy's package name and version code are read, and AppRegistry is
 * asked whether that package is installed. If the installed version code matches, the copy is
 * deleted and a conflict dialog is shown, and dismissing it ends the activity. Otherwise the copy
 * is passed to ApkInstaller. Any other intent finishes the activity at once.
 */
package com.dorrirel.apkexport.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import apps.AppRegistry;
import apps.InstalledAppInfo;

import base.BaseActivity;

import callback.InstallFinishListener;

import dialog.ApkInstaller;
import dialog.InstallConflictDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.ActionBarCompat;

/**
 * 接收分享的 APK 文件：已安装同版本时弹出提示，否则转入安装流程。
 */
public class AppMsgDialogActivity extends BaseActivity
        implements DialogInterface.OnDismissListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Both the send action and an exact APK MIME type are required; anything else closes the
        // screen immediately.
        boolean valid = Intent.ACTION_SEND.equals(action) && type != null;
        if (valid && "application/vnd.android.package-archive".equals(type)) {

            try {
                installApk(intent);
            } catch (FileNotFoundException ex) {
                // A stream that cannot be opened is rethrown unchecked, so it reaches the uncaught
                // handler set in BaseApplication.
                throw new RuntimeException(ex);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        finish();
    }

    public final void installApk(Intent intent) throws FileNotFoundException {
        AppRegistry.register(this);

        Uri apkUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver cr = getContentResolver();
        InputStream in = cr.openInputStream(apkUri);

        // 将分享的文件复制到缓存目录下的临时文件
        File dir = getExternalCacheDir();
        ActionBarCompat.ensureDir(dir);
        // The file name is fixed, so each share overwrites the previous copy.
        File tf = new File(dir, "temp.apk");

        // Try-with-resources closes both the provider stream and the file after copying, even when
        // the copy fails.
        try (in; FileOutputStream out = new FileOutputStream(tf)) {
            ActionBarCompat.copyStream(in, out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        PackageManager mgr = getPackageManager();
        String src = tf.getAbsolutePath();
        // Null when the copy cannot be parsed as a package. The version check is then skipped and
        // installation is attempted anyway.
        PackageInfo pkg = mgr.getPackageArchiveInfo(src, 0);

        if (pkg != null) {
            // A null result means no matching entry, which also leads on to installation.
            InstalledAppInfo ai = AppRegistry.instance
                    .lookup(0, pkg.packageName);

            // 已安装相同版本：删除临时文件并弹窗提示
            if (ai != null && pkg.versionCode == ai.packageInfo.versionCode) {
                tf.delete();
                Dialog dialog = new InstallConflictDialog(this, pkg.packageName);
                dialog.setOnDismissListener(this);
                dialog.show();
                return;
            }
        }

        ApkInstaller installer = new ApkInstaller(this, Uri.fromFile(tf));
        installer.listener = new InstallFinishListener(this);
        installer.install();
    }
}
