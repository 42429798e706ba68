/*
 * Mutable record of a player's game role, with a getter and setter for each field, filled field by
 * field by the caller. The server, role, level and power values are all Strings, so no numeric
 * check or parsing happens here. act is the one int field and uses the codes noted beside it. uid
 * and gid are passed through as given.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:游戏角色信息
 */
public class GameRoleBean {
    private String serverid;//区服ID
    private String uid;
    private String rolename;//角色名
    private String roleid;//角色ID
    private int act;//1 创建角色 2 登录角色
    private String gid;
    /**
     * Level and power are Strings, so comparing them as numbers needs parsing by the caller.
     */
    private String level;//等级
    private String power;//战力

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
