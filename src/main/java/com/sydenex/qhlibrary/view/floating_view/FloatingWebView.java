/*
 * Abstract WebView with JavaScript enabled that requests focus when attached and turns the back
 * key into a call to the subclass's dismiss; all other keys go to WebView.
 */
package com.sydenex.qhlibrary.view.floating_view;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * 悬浮窗打开的网页，返回键关闭
 */
public abstract class FloatingWebView extends WebView {

    public FloatingWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public abstract void dismiss(WebView webView);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //取得焦点才能收到返回键
        requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss(this);
            // Returning true consumes the back key, so the hosting activity does not handle it as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
