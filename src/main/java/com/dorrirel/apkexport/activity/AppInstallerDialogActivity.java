/*
 * Headless entry that opens the system document picker as soon as it is created. It installs the
 * chosen file through ApkInstaller with an InstallFinishListener attached. Cancelling the picker
 * closes the activity.
 */
package com.dorrirel.apkexport.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import base.BaseActivity;

import callback.InstallFinishListener;

import dialog.ApkInstaller;

/**
 * 无界面的安装入口：唤起文件选择器，选中后直接安装。
 */
public class AppInstallerDialogActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * Matched only against results delivered to this activity.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 6028;

    /**
     * 页面唤起文件选择器
     */
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        // 系统文件选择意图
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // 不限文件类型
        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT);
    }

    /**
     * 文件选择回调，触发安装流程
     */
    @Override
    public final void onActivityResult(int code, int res, Intent in) {
        super.onActivityResult(code, res, in);
        // 校验请求码，确保为文件选择回调
        if (REQUEST_CODE_OPEN_DOCUMENT == code) {
            if (in != null) {
                Uri uri = in.getData();
                ApkInstaller installer = new ApkInstaller(AppInstallerDialogActivity.this, uri);
                // Unlike the batch screen, a finish listener built from this activity is attached
                // before the install starts.
                installer.listener = new InstallFinishListener(this);
                installer.install();
            } else {
                // 取消选择直接关闭页面
                finish();
            }
        }
    }
}
