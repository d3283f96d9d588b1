/*
 * OkGo callback base that turns the response body into T with Gson and logs each request's URL on
 * success or failure. Subclasses override onSuccess and onError and call super to keep the
 * logging.
 */
package com.a720.flood.comm.base;

import android.util.Log;

import com.a720.flood.comm.Constants;
import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调：用Gson把返回的JSON转成T。
 * T is read from the anonymous subclass, e.g. new BaseCallBack<BaseResponse>(){...}.
 */
public class BaseCallBack<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        // getClass() is the concrete subclass, so its generic superclass carries the T written
        // there. The string() call reads the body, which can be read only once.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().string(), type);
    }

    @Override
    public void onSuccess(T t, Call call, Response response) {
        Log.i(Constants.TAG, "请求成功：" + call.request().url());
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        Log.e(Constants.TAG, "请求失败：" + call.request().url(), e);
    }
}
