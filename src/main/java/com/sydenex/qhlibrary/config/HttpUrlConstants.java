/*
 * Supplies the addresses for the account requests: register, password change, login and token
 * login all return one shared address, and each caller tells them apart by the cmd value it posts.
 */
package com.sydenex.qhlibrary.config;

/**
 * 接口地址（账号接口由 cmd 参数区分）
 */
public class HttpUrlConstants {
    private static final String API_URL = "https://m.gamesdk.example/unionapp/api.html";

    //账号注册、实名认证
    public static String getRegisterUrl() {
        return API_URL;
    }

    //修改密码
    public static String getUpdataPwdUrl() {
        return API_URL;
    }

    //账号登录
    public static String getLoginUrl() {
        return API_URL;
    }

    //缓存token登录
    public static String getQuickLoginUrl() {
        return API_URL;
    }

    //添加小号
    public static String getAddXhUrl() {
        return "https://m.gamesdk.example/unionapp/addxh.html";
    }
}
