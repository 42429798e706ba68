/*
 * Holds a login result: status code and message, account uid, token and name, in-game uid, an age
 * value, a flag for showing sub-accounts and the bound sub-account id. Plain getters and setters
 * read and write each field. The constructors differ in which fields they fill and in where the
 * int age argument sits, so switching between them means moving that argument.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:登录的返回数据
 */
public class LoginCallBean {
    private String code;//状态码
    private String msg;//错误信息
    private String uid;//用户的ID号
    private String token;//校验生成的token
    private String uname;//账号
    private String gameuid;//游戏里的ID号
    private int qhage;//防沉迷的年份
    private int showxh;//是否显示绑定小号
    private String xid;//绑定的小号ID

    /**
     * Leaves gameuid and xid null and showxh 0.
     */
    public LoginCallBean(String code, String msg, String uid, String token, String uname, int age) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.token = token;
        this.uname = uname;
        this.qhage = age;
    }

    /**
     * Age comes last here, after xid, and showxh stays 0.
     */
    public LoginCallBean(String code, String msg, String uid, String token, String uname, String gameuid, String xid, int age) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.token = token;
        this.uname = uname;
        this.gameuid = gameuid;
        this.xid = xid;
        this.qhage = age;
    }

    /**
     * Fills every field; qhage comes sixth here, before gameuid, unlike the other constructors.
     */
    public LoginCallBean(String code, String msg, String uid, String token, String uname, int qhage, String gameuid, int showxh, String xid) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.token = token;
        this.uname = uname;
        this.qhage = qhage;
        this.gameuid = gameuid;
        this.showxh = showxh;
        this.xid = xid;
    }

    /**
     * Leaves strings null and ints 0 for filling through setters.
     */
    public LoginCallBean() {
    }

    public int getQhage() {
        return qhage;
    }

    public void setQhage(int qhage) {
        this.qhage = qhage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getGameuid() {
        return gameuid;
    }

    public void setGameuid(String gameuid) {
        this.gameuid = gameuid;
    }

    public int getShowxh() {
        return showxh;
    }

    public void setShowxh(int showxh) {
        this.showxh = showxh;
    }
}
