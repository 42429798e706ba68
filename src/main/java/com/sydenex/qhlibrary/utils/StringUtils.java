/*
 * Forwards the emptiness check to the blankj StringUtils.
 */
package com.sydenex.qhlibrary.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return com.blankj.utilcode.util.StringUtils.isEmpty(s);
    }
}
