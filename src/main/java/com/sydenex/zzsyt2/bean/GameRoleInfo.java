/*
 * Role data from the game page, getters only, so the fields are null unless filled from outside,
 * such as by JSON parsing. Level and power stay Strings.
 */
package com.sydenex.zzsyt2.bean;

/**
 * 游戏页面传来的角色信息
 */
public class GameRoleInfo {
    private String serverID;
    private String gameRoleName;
    private String gameRoleID;
    private String gameRoleLevel;
    private String gameRolePower;

    public String getServerID() {
        return serverID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public String getGameRolePower() {
        return gameRolePower;
    }
}
