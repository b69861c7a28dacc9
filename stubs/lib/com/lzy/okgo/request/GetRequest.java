// Small replacement for the OkGo HTTP library (com.lzy.okgo): a GET request run on a background
// thread; the callback gets onSuccess (2xx) or onError on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetRequest<T> {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    // kept with the request only: nothing here cancels requests by tag
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                T body = null;
                boolean success = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Fixed 15 s connect and 30 s read timeouts; the library's default is 60 s for
                    // each.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    body = callback.convertResponse(conn);
                    success = true;
                } catch (Exception e) {
                    // The exception is only printed; the library passes it to onError inside the
                    // Response.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Response<T> response = new Response<T>(body);
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        }).start();
    }
}
