/*
 * Logout callback: onSuccess when logout completes, onCancel when it is abandoned.
 */
package com.sydenex.qhlibrary.callback;

/**
 * 退出登录回调
 */
public interface LogoutNotifier {
    void onSuccess();

    void onCancel();
}
