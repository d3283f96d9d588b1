/*
 * Shows a progress dialog that the user cannot dismiss and starts a timer that sends message 107
 * to the caller's handler after 60 seconds, unless cancel() runs first. Both the dialog and the
 * timer are kept in static fields, so cancel() only reaches the ones from the most recent show().
 */
package com.a720.flood.comm.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度条对话框
 */
public class MyProgressAlert {
    /**
     * Timer thread created by the latest show(); cancel() stops it before its task runs.
     */
    public static Timer timer;

    public static SweetAlertDialog pDialog;

    /**
     * The handler receives 107 on its own looper, even though the timer fires on a background
     * thread.
     */
    public static void show(Context context, final Handler handler) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("加载中，请稍后");
        pDialog.setCancelable(false);
        pDialog.show();

        //延时1分钟还没有得到数据
        TimerTask timerTask1 = new TimerTask() {
            @Override
            public void run() {
                Message message1 = new Message();
                message1.what = 107;
                handler.sendMessage(message1);
            }
        };
        timer = new Timer();
        // 1000 * 60 ms = 60 000 ms, so message 107 arrives one minute after show().
        timer.schedule(timerTask1, 1000 * 60);
    }

    /**
     * Either field may still be null if show() was never called, so each one is checked before
     * use.
     */
    public static void cancel() {
        if (pDialog != null) {
            pDialog.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
