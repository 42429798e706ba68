package com.sydenex.qhlibrary.config;

import java.util.HashMap;
import java.util.Map;

public class ServerApi {
    //请求参数
    public static Map<String, String> getParamsMap() {
        return new HashMap<>();
    }
}
