/*
 * Gives the app-wide context from blankj Utils.getApp(); ResourceUtils uses it for its id lookups.
 */
package com.sydenex.qhlibrary.view.floating_view;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class EnContext {

    //应用的 Application
    public static Context get() {
        return Utils.getApp();
    }
}
