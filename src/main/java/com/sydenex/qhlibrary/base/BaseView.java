/*
 * Callback a view implements to receive a status code and message.
 */
package com.sydenex.qhlibrary.base;

/**
 * description:view基类
 */
public interface BaseView {

    void showAppInfo(String code, String msg);//信息回调
}
