/*
 * Generic request envelope. Gson writes method, token and data by field name and, with default
 * settings, omits any that are null.
 */
package com.a720.flood.comm.base;

/**
 * POST请求体：{"method":..,"token":..,"data":..}
 */
public class BaseReq<T> {
    private String method;
    private String token;
    private T data;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(T data) {
        this.data = data;
    }
}
