/*
 * Generic result callback: onSuccess carries typed data, onFailure a code and message.
 */
package com.sydenex.qhlibrary.callback;

/**
 * SDK 统一回调
 */
public interface SdkCallbackListener<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
