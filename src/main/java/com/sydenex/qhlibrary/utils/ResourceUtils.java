/*
 * Looks up resource ids by name and type in the app's own package, using the context from
 * EnContext, so no Activity is needed. Each public method fixes the type: string, layout, id or
 * mipmap. Resources.getIdentifier returns 0 for a name it cannot find, and these methods pass that
 * 0 on.
 */
package com.sydenex.qhlibrary.utils;

import android.content.Context;

import com.sydenex.qhlibrary.view.floating_view.EnContext;

/**
 * 按名称取应用包内的资源ID
 */
public class ResourceUtils {

    public static int getStringIdByName(String name) {
        return getIdentifier(name, "string");
    }

    public static int getLayoutIdByName(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    public static int getMipmapIdByName(String name) {
        return getIdentifier(name, "mipmap");
    }

    private static int getIdentifier(String name, String type) {
        Context context = EnContext.get();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
