/*
 * Forwards the mobile-number check and its extra segment list unchanged to the blankj RegexUtils.
 */
package com.sydenex.qhlibrary.utils;

import java.util.List;

public class RegexUtils {

    //大陆手机号，newSegments 为额外的号段（可为 null）
    public static boolean isMobileExact(CharSequence input, List<String> newSegments) {
        return com.blankj.utilcode.util.RegexUtils.isMobileExact(input, newSegments);
    }
}
