/*
 * Reports whether the device has an active network that is connected right now.
 */
package com.a720.flood.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*************************
 * 网络状态工具类
 *************************/
public class NetWorkUtilx {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that is still
        // connecting also counts as offline.
        return info != null && info.isConnected();
    }
}
