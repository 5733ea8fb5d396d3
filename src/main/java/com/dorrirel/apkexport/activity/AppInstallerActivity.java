/*
 * Screen for installing packages picked through the system document picker, each handed to
 * ApkInstaller. Progress comes from the static pendingPackages list in PackageInstallerReceiver.
 * The activity joins that receiver's listeningActivities while started, and the receiver calls
 * updateProgress whenever an install result arrives. initialCount is the running total that the
 * remaining count is measured against.
 */
package com.dorrirel.apkexport.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import apps.AppRegistry;

import base.BaseActivity;

import callback.InstallProgressListener;

import com.dorrirel.apkexport.R;
import com.dorrirel.apkexport.receiver.PackageInstallerReceiver;

import dialog.ApkInstaller;

import util.ToastUtil;

/**
 * 批量APK安装页
 * 通过系统文件选择器选择 APK/APKS/XAPK 文件进行安装，并以进度条显示批量安装进度。
 */
public class AppInstallerActivity extends BaseActivity implements View.OnClickListener, InstallProgressListener {

    public ProgressBar progressBar;    // 批量安装进度条
    public int initialCount;           // 安装任务总数，用于进度条计算
    public boolean tipShown;           // 提示Toast已显示标记，防止重复弹出

    private static final int REQUEST_CODE_OPEN_DOCUMENT = 6028;

    /**
     * 选择安装文件按钮点击回调
     * 首次点击时显示提示，然后唤起系统文件选择器
     */
    @Override
    public void onClick(View v) {
        if (!tipShown) {
            ToastUtil.makeText(this, getString(R.string.select_apk_apks_xapk_tip), Toast.LENGTH_LONG).show();
            tipShown = true;
        }

        // 系统文件选择意图
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // 不限文件类型
        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT);
    }

    /**
     * 页面初始化
     */
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_install_app);

        // 绑定文件选择按钮
        View selectBtn = findViewById(R.id.select_apk);
        selectBtn.setOnClickListener(this);

        // 初始化进度条
        progressBar = findViewById(R.id.progress_bar);
        // Seeds the total with packages already pending before this screen opened, so the bar
        // counts them too.
        initialCount = PackageInstallerReceiver.pendingPackages.size();

        AppRegistry.register(this);

        // 初始化进度条状态
        updateProgress();
    }

    /**
     * 页面可见：注册安装结果回调
     */
    @Override
    public final void onStart() {
        super.onStart();
        // The receiver only reaches this screen between onStart and onStop, so results that arrive
        // while it is hidden do not refresh the bar.
        PackageInstallerReceiver.listeningActivities.add(this);
    }

    /**
     * 页面不可见：解除安装结果回调
     */
    @Override
    public final void onStop() {
        super.onStop();
        PackageInstallerReceiver.listeningActivities.remove(this);
    }

    /**
     * 根据待安装数量更新进度条
     * 无任务时隐藏；剩一个时显示不确定进度；多个时按已完成比例显示
     */
    public final void updateProgress() {
        int size = PackageInstallerReceiver.pendingPackages.size();
        switch (size) {
            case 0:
                progressBar.setVisibility(View.INVISIBLE);
                // Resetting the total once nothing is pending makes the next batch count from
                // zero.
                initialCount = 0;
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                break;
            default:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                // Percentage done. For example, initialCount 4 with 3 still pending gives
                // (4-3)*100/4 = 25.
                progressBar.setProgress((initialCount-size)*100/(initialCount));
                break;
        }
    }

    /**
     * 文件选择回调：选中文件后执行安装
     */
    @Override
    public final void onActivityResult(int code, int res, Intent in) {
        super.onActivityResult(code, res, in);
        // A null result Intent, as when the picker is cancelled, starts nothing.
        if (REQUEST_CODE_OPEN_DOCUMENT == code && in != null) {
            Uri uri = in.getData();
            // 创建安装器并开始安装
            ApkInstaller installer = new ApkInstaller(AppInstallerActivity.this, uri);
            installer.install();
            // Counts the new task toward the total at once. The package itself joins
            // pendingPackages only when the receiver sees it awaiting user confirmation.
            ++initialCount;
        }
    }
}
