package com.sydenex.qhlibrary.view.floating_view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Desc: 可做成接口/基类
 */
public interface IFloatingView {
    /**
     * 显示悬浮窗
     *
     * @param context ApplicationContext(系统悬浮窗)/ActivityContext(普通悬浮窗)
     */
    FloatingView add(Context context);

    /**
     * 隐藏悬浮窗
     */
    FloatingView remove();

    /**
     * 附加到activity
     */
    FloatingView attach(Activity activity);

    /**
     * 移除到activity
     */
    FloatingView detach(Activity activity);

    /**
     * 附加到decorView
     */
    FloatingView attach(FrameLayout decorView);

    /**
     * 移除到decorView
     */
    FloatingView detach(FrameLayout decorView);

    /**
     * 获取悬浮view
     */
    FloatingMagnetView getView();

    /**
     * 自定义FloatingMagnetView
     */
    FloatingView customView(FloatingMagnetView view);

    /**
     * 自定义layout
     */
    FloatingView customView(int layoutId);

    /**
     * 设置icon
     */
    FloatingView icon(int resId);

    /**
     * 悬浮icon的布局参数
     */
    FloatingView layoutParams(ViewGroup.LayoutParams params);

    /**
     * 消息回调监听
     */
    FloatingView listener(MagnetViewListener messageListener);
}
