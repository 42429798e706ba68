/*
 * Message to the game page with setters only: a String code, a message and a typed payload.
 */
package com.sydenex.zzsyt2.event;

/**
 * 发给游戏页面的消息
 */
public class LoadingEventBean<T> {
    private String code;
    private String msg;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
