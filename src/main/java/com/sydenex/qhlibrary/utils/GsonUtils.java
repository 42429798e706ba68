/*
 * Forwards JSON parsing into the given class, and serializing, unchanged to the blankj GsonUtils.
 */
package com.sydenex.qhlibrary.utils;

public class GsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return com.blankj.utilcode.util.GsonUtils.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return com.blankj.utilcode.util.GsonUtils.toJson(object);
    }
}
