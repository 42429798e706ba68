/*
 * Verification request fixed by the constructor. SdkUserVerifyActivity fills it with the uid from
 * its intent, act "1", and the trimmed name and ID-number fields.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:实名认证参数
 */
public class VerifyBean {
    private String uid;
    private String act;
    private String cardname;//真实姓名
    private String cardnum;//身份证号

    public VerifyBean(String uid, String act, String cardname, String cardnum) {
        this.uid = uid;
        this.act = act;
        this.cardname = cardname;
        this.cardnum = cardnum;
    }

    public String getUid() {
        return uid;
    }

    public String getAct() {
        return act;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardnum() {
        return cardnum;
    }
}
