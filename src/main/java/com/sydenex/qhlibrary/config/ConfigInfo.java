/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.sydenex.qhlibrary.config;

public class ConfigInfo {
    //sdk版本号
    public static final String SDK_VISION = "1.0.0";
}
