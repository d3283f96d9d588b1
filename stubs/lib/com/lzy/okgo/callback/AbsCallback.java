/**
 * Stand-in for the OkGo HTTP client library (not served by any registry), written from this app's
 * callers: the callback of a request. convertSuccess runs on OkHttp's thread, onSuccess and onError
 * on the main thread.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns the answer into T; an exception here goes to onError. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** Network failure, HTTP error status or failed conversion; response is null when none came. */
    public void onError(Call call, Response response, Exception e) {
    }
}
