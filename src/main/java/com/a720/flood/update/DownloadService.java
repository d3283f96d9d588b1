package com.a720.flood.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.a720.flood.comm.UrlParamConts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*************************
 * 后台下载安装包
 *************************/
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String apkUrl = intent == null ? null : intent.getStringExtra(UrlParamConts.APK_DOWNLOAD_URL);
        if (apkUrl == null || apkUrl.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkUrl);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到应用的下载目录（没有外部存储时用缓存目录）
     */
    private void download(String apkUrl) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        String name = Uri.parse(apkUrl).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "update.apk";
        }
        File file = new File(dir, name);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            ok = true;
            Log.i("DownloadService", "downloaded " + file.getAbsolutePath());
        } catch (Exception e) {
            Log.e("DownloadService", "download error: " + e.getMessage());
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (!ok) {
                file.delete();  //不留下半截文件
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
