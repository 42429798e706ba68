/*
 * Holds one shared SDK callback listener in a static field, null until set.
 */
package com.sydenex.qhlibrary.call;

import com.sydenex.qhlibrary.callback.SdkCallbackListener;

//统一的回调入口
public final class Delegate {
    public static SdkCallbackListener listener;
}
