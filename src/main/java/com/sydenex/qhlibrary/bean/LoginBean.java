/*
 * Login parameters fixed once by the constructor and exposed only through getters. loginTag is a
 * boxed Integer, so unlike an int it can be null when no mode is given.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:登录参数
 */
public class LoginBean {
    private String user;
    private String password;
    private String gid;
    private Integer loginTag;//1 账号登录 2 手机号登录

    public LoginBean(String user, String password, String gid, Integer loginTag) {
        this.user = user;
        this.password = password;
        this.gid = gid;
        this.loginTag = loginTag;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getGid() {
        return gid;
    }

    public Integer getLoginTag() {
        return loginTag;
    }
}
