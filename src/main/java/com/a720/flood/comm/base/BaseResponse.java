/*
 * Envelope that API replies are parsed into; FileService treats code 0 as success.
 */
package com.a720.flood.comm.base;

/**
 * 接口返回：{"code":0,"msg":"操作成功","data":...}
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
