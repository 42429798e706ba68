// Stand-in for Kalle's KalleConfig (com.yanzhenjie:kalle), which is not served here:
// only holds the interceptors that Kalle calls for each request.
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.Interceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KalleConfig {
    private final List<Interceptor> interceptors;

    private KalleConfig(List<Interceptor> interceptors) {
        this.interceptors = Collections.unmodifiableList(new ArrayList<Interceptor>(interceptors));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(interceptors);
        }
    }
}
