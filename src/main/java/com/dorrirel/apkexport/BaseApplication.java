/*
 * Sets up process-wide state when the app starts: a default handler for uncaught exceptions on
 * every thread, then the shared AppRegistry instance, created at most once.
 */
package com.dorrirel.apkexport;

import android.app.Application;

import apps.AppRegistry;

import crash.CrashHandler;

/**
 * 全局唯一Application入口。
 * 启动时注册全局异常处理器（CrashHandler），并初始化 AppRegistry 单例。
 */
public class BaseApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // 1. 注册全局未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // 2. 单例：仅在尚未创建时初始化
        if (AppRegistry.instance == null) {
            AppRegistry.instance = new AppRegistry(this);
        }
    }
}
