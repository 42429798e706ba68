/*
 * Abstract base for an object whose methods are marked @JavascriptInterface for page JavaScript.
 * It declares three abstract hooks, one taking a URL string, and keeps the ViewGroup given at
 * construction in a package-visible field for subclasses.
 */
package com.sydenex.qhlibrary.view.floating_view;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

public abstract class FlaotingViewJsInterFace {

    ViewGroup parantView;

    public FlaotingViewJsInterFace(ViewGroup parantView) {
        this.parantView = parantView;
    }

    @JavascriptInterface
    public abstract void btnBack();
    @JavascriptInterface
    public abstract void gameLogOut();
    @JavascriptInterface
    public abstract  void downloadNotifier(String url);
}
