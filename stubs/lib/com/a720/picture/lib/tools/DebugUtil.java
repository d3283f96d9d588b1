/**
 * Stand-in for the log helper of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers.
 */
package com.a720.picture.lib.tools;

import android.util.Log;

public class DebugUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
