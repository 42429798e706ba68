/*
 * WebView for the game page, built from layout attributes, with JavaScript and DOM storage on and
 * a GameJsInterface registered as the JS object "android". As a LifecycleObserver, its annotated
 * methods resume, pause and destroy the view once it is added to a Lifecycle. Each JS method calls
 * the matching MainActivity method directly, so the view's context has to be that MainActivity.
 */
package com.sydenex.zzsyt2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sydenex.zzsyt2.MainActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * 游戏页面的WebView：随Activity的生命周期恢复、暂停、销毁，并向页面注册JS接口 android
 */
public class MyWebView extends WebView implements LifecycleObserver {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page reaches the methods below as window.android.login(), pay(json) and so on; only
        // @JavascriptInterface methods are exposed.
        addJavascriptInterface(new GameJsInterface(), "android");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        // After ON_DESTROY the view is destroyed and must not be used again.
        destroy();
    }

    /**
     * 游戏页面调用的接口
     */
    class GameJsInterface {
        /**
         * The activity is resolved from the view's context on every call; any other context type
         * throws ClassCastException.
         */
        private MainActivity activity() {
            return (MainActivity) getContext();
        }

        @JavascriptInterface
        public void login() {
            activity().login();
        }

        @JavascriptInterface
        public void pay(String json) {
            // The JSON and info strings are passed on unparsed; MainActivity reads them.
            activity().pay(json);
        }

        @JavascriptInterface
        public void verify(String uid) {
            activity().verify(uid);
        }

        @JavascriptInterface
        public void upData(String info) {
            activity().upData(info);
        }

        @JavascriptInterface
        public void newData(String info) {
            activity().newData(info);
        }
    }
}
