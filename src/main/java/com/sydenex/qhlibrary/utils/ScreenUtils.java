/*
 * Screen helpers: orientation comes from the given context's configuration, width from the blankj
 * ScreenUtils.
 */
package com.sydenex.qhlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isPortrait(Context context) {
        // Landscape, square and undefined orientations all give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getAppScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth();
    }
}
