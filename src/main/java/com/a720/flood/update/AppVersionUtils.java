/*
 * Reads the versionCode of the installed package from the PackageManager.
 */
package com.a720.flood.update;

import android.content.Context;
import android.content.pm.PackageManager;

/*************************
 * 当前安装的版本
 *************************/
public class AppVersionUtils {

    /**
     * 已安装的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0 instead of an exception, so callers always get a number.
            return 0;
        }
    }
}
