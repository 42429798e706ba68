/*
 * Base for the library's activities. onCreate first installs a process-wide default
 * uncaught-exception handler. On API 23 and above it then removes the title bar and draws full
 * screen under a transparent status bar, and it finally records the activity in
 * ActivityUtils.activityList.
 */
package com.sydenex.qhlibrary.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sydenex.qhlibrary.utils.ActivityUtils;
import com.sydenex.qhlibrary.view.LoadingProgressDialog;

/**
 * description:Activity基类
 */
public class BaseActivity extends Activity {

    private LoadingProgressDialog dialog;

    /**
     * Only dismisses when the dialog exists and is showing, so calling it with nothing on screen
     * does nothing.
     */
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shorthand that starts the given activity class with an explicit intent from this activity.
     */
    public void startActivity(Class c) {
        startActivity(new Intent(this, c));
    }

    /**
     * 对异常捕获的处理（忽略所有未捕获的异常）
     */
    private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 程序崩溃时触发线程
        Thread.setDefaultUncaughtExceptionHandler(handler);
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上
                // Must run before setContentView, so subclasses have to call super.onCreate before
                // setting their layout.
                requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置透明性使其与背景融合（需要与setStatusBarColor一起使用）
                getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏颜色设置为透明
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } catch (Exception e) {
        }

        //加入Activity队列
        if (!ActivityUtils.activityList.contains(this)) {
            ActivityUtils.addActivity(this);
        }
    }

}
