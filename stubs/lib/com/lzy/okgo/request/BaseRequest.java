/**
 * Stand-in for the OkGo HTTP client library (not served by any registry), written from this app's
 * callers: the chained request (tag, params, execute); OkHttp 3 sends it on its own threads and the
 * callback is answered on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    // 所有请求共用一个客户端
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected String url;
    protected Object tag;
    protected Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The OkHttp request for this url, params and body. */
    protected abstract Request buildRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        // The tag is only set on the OkHttp request. This stub has no way to cancel requests by
        // tag, while OkGo lets callers cancel every request carrying a given tag through its
        // client.
        Request request = buildRequest().newBuilder().tag(tag).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 转换在后台线程进行
                    T data = callback.convertSuccess(response);
                    postSuccess(callback, data, call, response);
                } catch (Exception e) {
                    postError(callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postSuccess(final AbsCallback<T> callback, final T data, final Call call, final Response response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, call, response);
            }
        });
    }

    private static <T> void postError(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
