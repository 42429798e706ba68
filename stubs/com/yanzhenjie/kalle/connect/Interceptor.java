// Stand-in for Kalle's Interceptor (com.yanzhenjie:kalle), which is not served here:
// Kalle calls it with the URL of each request just before connecting.
package com.yanzhenjie.kalle.connect;

public interface Interceptor {
    void intercept(String url);
}
