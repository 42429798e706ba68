/*
 * Payment record with getters only and no constructor arguments or setters. Its fields therefore
 * get values only from outside the class, such as reflective JSON parsing, and are null otherwise.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:支付信息
 */
public class PayBean {
    /**
     * Kept as the String it arrives as; nothing here parses or checks the amount.
     */
    private String money;//金额
    private String goodsName;//商品名称
    private String goodsId;//商品ID
    private String uid;
    private String gid;
    private String ext;//透传参数
    private String roleName;
    private String roleId;
    private String serverId;
    private String sign;

    public String getMoney() {
        return money;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getUid() {
        return uid;
    }

    public String getGid() {
        return gid;
    }

    public String getExt() {
        return ext;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSign() {
        return sign;
    }
}
