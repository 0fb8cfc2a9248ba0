package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's HTTP client (xUtils 2 is not served): sends the request with its form on
 * a background thread, retrying as configured, and answers the callback on the main thread with
 * the body as text. The cache settings are kept but nothing is cached.
 */
public class HttpUtils {
    private String charset = "UTF-8";
    private int retryCount;
    private int threadPoolSize = 3;
    private int cacheSize;
    private long cacheExpiry;
    private ExecutorService executor;

    public void configHttpCacheSize(int size) {
        cacheSize = size;
    }

    public void configResponseTextCharset(String charset) {
        this.charset = charset;
    }

    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    public void configRequestThreadPoolSize(int size) {
        threadPoolSize = size;
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Nothing is returned, where xUtils's send hands back an HttpHandler whose cancel stops
        // the request; a request sent here always runs to its end and calls back once.
        if (executor == null) executor = Executors.newFixedThreadPool(threadPoolSize);
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    try {
                        final String body = request(method, url, params);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<>((T) body));
                            }
                        });
                        return;
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                final IOException error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(error), error.getMessage());
                    }
                });
            }
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        String form = params == null ? "" : params.encode(charset);
        if (method == HttpRequest.HttpMethod.GET && !form.isEmpty()) url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (method == HttpRequest.HttpMethod.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(charset));
            out.close();
        }
        // A status of 300 or more is thrown and retried like a lost connection; the HttpException
        // built from it keeps no status code, unlike xUtils's, whose getExceptionCode gives it.
        if (connection.getResponseCode() >= 300) throw new IOException("HTTP " + connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString(charset);
    }
}
