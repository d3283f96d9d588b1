/*
 * A started service that downloads the file named by the URL extra into the app's external
 * downloads folder. Each start gets its own new thread. That thread stops only its own start when
 * the copy ends, whether it succeeded or failed.
 */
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
import java.net.URL;

/*************************
 * 后台下载安装包到应用的下载目录
 *************************/
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String apkUrl = intent.getStringExtra(UrlParamConts.APK_DOWNLOAD_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file takes its name from the URL's last path segment. For example, a URL
                // ending in /files/app.apk is saved as app.apk, replacing any file of that name.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(apkUrl).getLastPathSegment());
                // Try-with-resources closes both streams, even when reading or writing fails
                // partway through.
                try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and stopSelf below still runs.
                    Log.e("DownloadService", "download error: " + e.getMessage());
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so one
                // finished download does not end another that is still running.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service to redeliver this
        // start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: there is no binder to return.
        return null;
    }
}
