/*
 * Thin wrapper that forwards each read and write to the blankj utility's default preference
 * instance, fetched afresh on every call, so values written here and through blankj directly are
 * the same entries. INSTANCE holds no state of its own.
 */
package com.sydenex.qhlibrary.utils;

/**
 * 与 blankj SPUtils.getInstance() 共用同一个默认存储
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private static com.blankj.utilcode.util.SPUtils sp() {
        return com.blankj.utilcode.util.SPUtils.getInstance();
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        sp().put(key, value);
    }

    public void put(String key, boolean value) {
        sp().put(key, value);
    }

    public void remove(String key) {
        sp().remove(key);
    }
}
