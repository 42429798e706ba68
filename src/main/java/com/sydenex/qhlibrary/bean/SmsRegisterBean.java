/*
 * Phone-registration parameters set once by the constructor: SMS code, password, phone number and
 * gid, all Strings and read back through getters.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:手机注册参数
 */
public class SmsRegisterBean {
    private String code;//短信验证码
    private String pwd;
    private String tel;
    private String gid;

    public SmsRegisterBean(String code, String pwd, String tel, String gid) {
        this.code = code;
        this.pwd = pwd;
        this.tel = tel;
        this.gid = gid;
    }

    public String getCode() {
        return code;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTel() {
        return tel;
    }

    public String getGid() {
        return gid;
    }
}
