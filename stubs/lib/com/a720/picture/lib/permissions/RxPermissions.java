/**
 * Stand-in for the permission helper of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers: tells through
 * an RxJava Observable whether the permissions are granted.
 */
package com.a720.picture.lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发出一个值：是否全部权限都已授予
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return Observable.just(granted);
    }
}
