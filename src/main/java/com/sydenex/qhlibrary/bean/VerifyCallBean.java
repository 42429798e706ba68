/*
 * Verification result with a String code and a message, getters only.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:实名认证返回数据
 */
public class VerifyCallBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
