/*
 * Holds a code and message with no accessors, so neither is reachable through methods.
 */
package com.sydenex.zzsyt2.bean;

/**
 * 实名认证的结果
 */
public class SDKVerifyInfo {
    private String code;
    private String msg;
}
