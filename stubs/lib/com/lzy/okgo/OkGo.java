/**
 * Stand-in for the OkGo HTTP client library (not served by any registry), written from this app's
 * callers: OkGo.get / OkGo.post start a request whose real work OkHttp 3 does.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class OkGo {

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
