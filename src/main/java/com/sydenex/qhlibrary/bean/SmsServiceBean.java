/*
 * SMS service result with an int status and a message, getters only.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:短信接口返回数据
 */
public class SmsServiceBean {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
