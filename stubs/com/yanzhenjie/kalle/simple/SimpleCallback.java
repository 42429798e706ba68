// Stand-in for Kalle's SimpleCallback (com.yanzhenjie:kalle), which is not served here:
// receives the response, or the exception when the request could not be made.
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);

    public void onException(Exception e) {
    }
}
