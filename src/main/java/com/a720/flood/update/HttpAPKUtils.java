/*
 * Performs a blocking HTTP GET and returns the response body as a string, or null when any step of
 * the request or read fails. The body's lines are joined without their line breaks. The finally
 * block closes the reader, then the stream, then the connection, and ignores errors from closing.
 */
package com.a720.flood.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*************************
 * 检查新版本接口
 *************************/
public class HttpAPKUtils {
    /**
     * HttpGet请求
     *
     * @param urlString 请求地址字符串
     * @return 返回网络请求结果的jsonStr
     */
    public static String get(String urlString) {

        String result = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            // 建立和服务器的连接
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // getInputStream sends the request. A network failure or an error status throws here
            // and goes to the catch, so result stays null.
            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
            result = strBuilder.toString();

        } catch (Exception e) {
            // Any exception, including a malformed URL, is only logged, and the caller receives
            // null.
            Log.e("UpdateChecker", "http post error");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;

    }

}
