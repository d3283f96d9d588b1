/**
 * Stand-in for the map SDK's place search (its real library only works against its maker's servers
 * with a key, which cannot be had here), written from this app's callers: the exception that
 * ToastUtil.showerror throws with the message of an error code.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
