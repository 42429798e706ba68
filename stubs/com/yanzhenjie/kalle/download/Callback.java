// Stand-in for Kalle's download Callback (com.yanzhenjie:kalle), which is not served here:
// onStart, then onFinish(path) or onException(e), then onEnd, all on the main looper.
package com.yanzhenjie.kalle.download;

public interface Callback {
    void onStart();

    void onCancel();

    void onFinish(String path);

    void onException(Exception e);

    void onEnd();
}
