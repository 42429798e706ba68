// Stand-in for Kalle's LoggerInterceptor (com.yanzhenjie:kalle), which is not served here:
// logs each request URL with android.util.Log.i when enabled.
package com.yanzhenjie.kalle.connect.http;

import android.util.Log;

import com.yanzhenjie.kalle.connect.Interceptor;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean enabled;

    public LoggerInterceptor(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    @Override
    public void intercept(String url) {
        if (enabled) {
            Log.i(tag, "GET " + url);
        }
    }
}
