/*
 * Sends form or JSON POST requests, each on a new thread, and delivers the outcome on the main
 * thread, optionally behind a progress dialog. Each public call first shows the dialog on the
 * calling thread, then runs send on the worker thread, then hands the outcome to onMain. onMain
 * dismisses the dialog before running the callback, so callbacks may touch views. post decodes a
 * code/msg/data answer for MCCallback, while postJson reports only the status and headers to
 * Callback.
 */
package com.mc.sdk.xutils.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.sdk.xutils.http.utils.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求：在子线程发送，回调在主线程执行
 */
public class HttpTask<T> {

    private final Context context;
    private final boolean showLoading;
    private final boolean cancelable;
    /**
     * Bound to the main looper, so onMain reaches the UI thread whichever thread built the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpTask(Context context) {
        // By default a loading dialog is shown and the user cannot dismiss it.
        this(context, true, false);
    }

    public HttpTask(Context context, boolean showLoading, boolean cancelable) {
        this.context = context;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
    }

    /**
     * 表单提交，code为0时onSuccess(data, msg)，否则onError(code, msg)，无应答时onNetError
     */
    public void post(final String url, final Map<String, String> params, final MCCallback callback) {
        // The dialog is created on the caller's thread, which must be the main thread whenever a
        // dialog will be shown.
        final Dialog loading = showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = send(url, "application/x-www-form-urlencoded", RequestBuilder.toParams(params));
                    // getInputStream throws for HTTP error statuses (400 and above), so such
                    // replies end in onNetError rather than onError. Only a successful body
                    // reaches the code branches below.
                    final JSONObject answer = JSON.parseObject(read(conn.getInputStream()));
                    onMain(loading, new Runnable() {
                        @Override
                        public void run() {
                            // getIntValue gives 0 when code is absent, so a body without a code
                            // field is treated as success.
                            int code = answer.getIntValue("code");
                            if (code == 0) {
                                callback.onSuccess(answer.getString("data"), answer.getString("msg"));
                            } else {
                                callback.onError(code, answer.getString("msg"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Every failure, from a connect timeout to unparsable JSON, is reported as a
                    // network error.
                    onMain(loading, new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // instead of passing null on.
                            callback.onNetError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 提交json，回调得到{"httpStatus":N,"headers":{…}}；失败时headers.error为原因，无应答时httpStatus为0
     */
    public void postJson(final String url, final String json, final Callback callback) {
        final Dialog loading = showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                JSONObject headers = new JSONObject();
                // httpStatus stays 0 until a response code has been read, so a connection that
                // never answers reports 0.
                result.put("httpStatus", 0);
                try {
                    HttpURLConnection conn = send(url, "application/json;charset=utf-8", json);
                    result.put("httpStatus", conn.getResponseCode());
                    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, so that entry
                        // is skipped.
                        if (header.getKey() != null) {
                            // Names are lower-cased with Locale.ROOT, so keys do not depend on the
                            // server's casing or the device locale. When a header repeats,
                            // getHeaderField returns its last value.
                            headers.put(header.getKey().toLowerCase(Locale.ROOT), conn.getHeaderField(header.getKey()));
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // The exception text goes under headers.error, next to any headers gathered
                    // before the failure.
                    headers.put("error", String.valueOf(e));
                }
                result.put("headers", headers);
                // Reached on both the success and the failure path, so the callback runs exactly
                // once and the dialog is always dismissed.
                onMain(loading, new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result.toJSONString());
                    }
                });
            }
        }).start();
    }

    private Dialog showLoading() {
        // No dialog is shown when showLoading is off or the context is not an Activity. Callers
        // then hold null, and onMain skips the dismissal.
        if (!showLoading || !(context instanceof Activity)) {
            return null;
        }
        // Indeterminate, and cancelable only when the constructor asked for it.
        return ProgressDialog.show(context, null, "加载中...", true, cancelable);
    }

    private void onMain(final Dialog loading, final Runnable runnable) {
        // Dismissal and callback run together in one main-thread task, always in that order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                }
                runnable.run();
            }
        });
    }

    private static HttpURLConnection send(String url, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 seconds, and the timeout reaches the
        // caller as an exception.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        // setDoOutput must come before getOutputStream. Writing the body sends the request, and
        // the caller reads the status or body afterwards.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        // The body is always encoded as UTF-8, which matches the charset named in the JSON content
        // type.
        out.write(body.getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4 KB chunks until the end of the stream, holding the whole body in memory.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
