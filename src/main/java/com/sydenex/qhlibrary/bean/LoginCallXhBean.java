/*
 * Extends the login result with a list of XhdataBean entries, each holding three strings: uid, id
 * and tag. The list stays null until it is set or filled by deserialization.
 */
package com.sydenex.qhlibrary.bean;

import java.util.List;

/**
 * description:带小号列表的登录返回数据
 */
public class LoginCallXhBean extends LoginCallBean {
    private List<XhdataBean> xhdata;//小号列表

    public List<XhdataBean> getXhdata() {
        return xhdata;
    }

    public void setXhdata(List<XhdataBean> xhdata) {
        this.xhdata = xhdata;
    }

    /**
     * Static nested, so it can be created without an outer instance; XhRegisterBean reuses it as
     * the element type of its own list.
     */
    public static class XhdataBean {
        private String uid;//小号uid
        private String id;//小号序号
        private String tag;//小号名称

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
