/*
 * Holds a message and a typed payload for the client; only msg has a setter.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:回调给客户端的数据
 */
public class ClientCallBackBean<T> {
    private String msg;
    private T data;

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
