/**
 * Stand-in for the view helpers of the core library com.fishcoo.neardoo.mycorelib, which no
 * registry serves. Written from this app's callers.
 */
package com.fishcoo.neardoo.mycorelib.view;

import android.text.TextUtils;
import android.widget.TextView;

public class ViewUtil {

    /**
     * 显示value，为空时显示textWhenEmpty
     */
    public static void setText(TextView tv, String value, String textWhenEmpty) {
        tv.setText(TextUtils.isEmpty(value) ? textWhenEmpty : value);
    }
}
