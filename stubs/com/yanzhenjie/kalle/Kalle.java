// Stand-in for Kalle (com.yanzhenjie:kalle), which is not served here: real HTTP GET, and POST with a
// form body, with HttpURLConnection on a background thread, callbacks on the main looper. The system property
// "kalle.server" (e.g. http://127.0.0.1:8123), when set, replaces scheme, host and port of every request.
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.connect.Interceptor;
import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Kalle {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static volatile KalleConfig config = KalleConfig.newBuilder().build();

    private Kalle() {
    }

    public static void setConfig(KalleConfig kalleConfig) {
        config = kalleConfig;
    }

    public static UrlBuilder get(String url) {
        return new UrlBuilder(url, null);
    }

    public static UrlBuilder post(String url) {
        return new UrlBuilder(url, new StringBuilder());
    }

    public static class UrlBuilder {
        private final StringBuilder url;
        private final StringBuilder form; // the POST body; null for a GET

        UrlBuilder(String url, StringBuilder form) {
            this.url = new StringBuilder(url);
            this.form = form;
        }

        public UrlBuilder param(String key, Object value) {
            StringBuilder to = form != null ? form : url;
            String s = to.toString();
            if (form == null && s.indexOf('?') < 0) {
                to.append('?');
            } else if (!s.isEmpty() && !s.endsWith("?") && !s.endsWith("&")) {
                to.append('&');
            }
            to.append(encode(key)).append('=').append(encode(value == null ? "" : value.toString()));
            return this;
        }

        /**
         * Only onResponse or onException is called in this stub, while Kalle's SimpleCallback also
         * receives onStart and onEnd.
         */
        public void perform(final SimpleCallback<String> callback) {
            final String target = url.toString();
            final byte[] formBody = form == null ? null : form.toString().getBytes(StandardCharsets.UTF_8);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = open(target);
                        if (formBody != null) {
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            try (OutputStream out = connection.getOutputStream()) {
                                out.write(formBody);
                            }
                        }
                        final int code = connection.getResponseCode();
                        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        String body = in == null ? "" : readText(in);
                        connection.disconnect();
                        final SimpleResponse<String, String> response = code / 100 == 2
                                ? new SimpleResponse<String, String>(code, body, null)
                                : new SimpleResponse<String, String>(code, null, "HTTP " + code + ": " + body);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    } catch (final Exception e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onException(e);
                            }
                        });
                    }
                }
            });
        }
    }

    public static class Download {
        public static Builder get(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String directory;
            private String fileName;
            private com.yanzhenjie.kalle.download.Download.ProgressBar progressBar;

            Builder(String url) {
                this.url = url;
            }

            public Builder directory(String directory) {
                this.directory = directory;
                return this;
            }

            public Builder fileName(String fileName) {
                this.fileName = fileName;
                return this;
            }

            public Builder onProgress(com.yanzhenjie.kalle.download.Download.ProgressBar progressBar) {
                this.progressBar = progressBar;
                return this;
            }

            public void perform(final Callback callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String path = download();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish(path);
                                }
                            });
                        } catch (final Exception e) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onException(e);
                                }
                            });
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEnd();
                            }
                        });
                    }
                });
            }

            private String download() throws IOException {
                HttpURLConnection connection = open(url);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = connection.getContentLengthLong();
                File dir = new File(directory);
                dir.mkdirs();
                File file = new File(dir, fileName);
                long start = System.currentTimeMillis();
                long count = 0;
                int reported = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        count += n;
                        int percent = total > 0 ? (int) (100 * count / total) : 0;
                        if (percent / 25 > reported / 25) { // a few reports: at 25, 50, 75 and 100 percent
                            reported = percent;
                            progress(percent, count, start);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (reported < 100) {
                    progress(100, count, start);
                }
                return file.getAbsolutePath();
            }

            private void progress(final int percent, final long count, long start) {
                if (progressBar == null) {
                    return;
                }
                long elapsed = Math.max(1, System.currentTimeMillis() - start);
                final long speed = count * 1000 / elapsed;
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.onProgress(percent, count, speed);
                    }
                });
            }
        }
    }

    // The address actually contacted: the "kalle.server" setting replaces scheme, host and port.
    static String target(String url) throws IOException {
        String server = System.getProperty("kalle.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        String pathAndQuery = new URL(url).getFile();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + (pathAndQuery.startsWith("/") ? pathAndQuery : "/" + pathAndQuery);
    }

    static HttpURLConnection open(String url) throws IOException {
        String target = target(url);
        for (Interceptor interceptor : config.getInterceptors()) {
            // Here each interceptor sees only the target address and its result is ignored; in
            // Kalle an interceptor gets a chain and can change the request and response.
            interceptor.intercept(target);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // Timeouts are fixed here at 10 s to connect and 30 s to read, whatever the KalleConfig
        // holds, whereas Kalle takes them from its config.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
