/*
 * Shows a crash report passed in the crash-msg extra. A header with package, build, device,
 * Android version and a timestamp is added, in red, horizontally scrollable text. CrashScrollView
 * receives this activity, which holds the textView. Two buttons over it get CrashButtonListener
 * with indexes 0 and 1, for copying and for saving an image. Back must be pressed twice within
 * three seconds to leave.
 */
package com.dorrirel.apkexport.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.dorrirel.apkexport.R;

import crash.CrashButtonListener;
import crash.CrashScrollView;
import crash.MatchParentParams;
import crash.WrapContentParams;

import java.util.Date;

import util.ActionBarCompat;

/**
 * 显示崩溃信息的页面，提供复制与保存图片功能。
 */
public class CrashReportActivity extends BaseActivity {

    public static final int NO_CODE = 0;

    public final Handler handler = new Handler();
    /**
     * Captured when the activity object is created; this is the moment the CurrentTime line shows.
     */
    public final long startTime = System.currentTimeMillis();
    public String crashMessage; // 崩溃信息
    public boolean exitPending; // 为 true 时再次按返回键即退出
    public TextView textView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra there is nothing to show, so the screen closes before any layout is
        // built.
        if ((crashMessage = getIntent().getStringExtra("crash-msg")) == null) {
            finish();
            return;
        }

        String format = "# Package: com.dorrirel.apkexport\n"
                + "# Version: 1.87 (20250806)  release\n"
                + "# Device: %s %s  |  "
                + "Android Version: %s (%s)\n"
                + "# CurrentTime: %s\n"
                + "%s";

        FrameLayout root = new FrameLayout(this);
        root.setPadding(20, 6, 20, 6);

        textView = new TextView(this);
        textView.setHorizontallyScrolling(true); // 横向滑动
        textView.setTextColor(Color.RED);

        // Fills the six %s slots in order: brand, model, release name, SDK level converted to a
        // string, the date, then the crash text.
        CharSequence msg = String.format(format,
                Build.BRAND, Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT + "", new Date(startTime),
                crashMessage
        );

        textView.setText(msg);
        textView.setTextSize(16.f); // sp.

        root.addView(new CrashScrollView(this, this));

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        btnLayout.setLayoutParams(new MatchParentParams());

        Button btn0 = new Button(this);
        btn0.setBackgroundResource(R.drawable.oval_button);
        int color = Color.WHITE;
        btn0.setTextColor(color);
        btn0.setText("复制");
        btn0.setOnClickListener(new CrashButtonListener(this, 0));
        btnLayout.addView(btn0);

        Button btn1 = new Button(this);
        btn1.setBackgroundResource(R.drawable.oval_button);
        btn1.setTextColor(color);
        btn1.setText("保存图片");
        btn1.setOnClickListener(new CrashButtonListener(this, 1));
        btn1.setLayoutParams(new WrapContentParams());
        btnLayout.addView(btn1);

        root.addView(btnLayout);
        setContentView(root);

        ActionBarCompat actionBar = getActionBarCompat();

        if (actionBar != null) {
            actionBar.setTitle("报错异常");
        }
    }

    @Override
    public final void onBackPressed() {
        // The first press arms exit and schedules a reset after 3000 ms. A second press inside
        // that window finds exitPending still true, drops the pending reset and finishes.
        if (exitPending) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            // 3 秒内再次按返回键才退出
            exitPending = true;
            handler.postDelayed(this::onExitPendingReset, 3000);
        }
    }

    private void onExitPendingReset() {
        exitPending = false;
    }
}
