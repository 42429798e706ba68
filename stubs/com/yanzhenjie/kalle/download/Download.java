// Stand-in for Kalle's Download (com.yanzhenjie:kalle), which is not served here:
// only its progress listener (percent of Content-Length, bytes so far, bytes per second).
package com.yanzhenjie.kalle.download;

public final class Download {
    private Download() {
    }

    public interface ProgressBar {
        void onProgress(int progress, long byteCount, long speed);
    }
}
