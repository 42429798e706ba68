/*
 * Result of adding an entry: a String code, a message and the whole list, each element a
 * LoginCallXhBean.XhdataBean.
 */
package com.sydenex.qhlibrary.bean;

import java.util.List;

/**
 * description:添加小号返回数据
 */
public class XhRegisterBean {
    private String code;
    private String msg;
    private List<LoginCallXhBean.XhdataBean> xhdata;//全部小号列表

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<LoginCallXhBean.XhdataBean> getXhdata() {
        return xhdata;
    }
}
