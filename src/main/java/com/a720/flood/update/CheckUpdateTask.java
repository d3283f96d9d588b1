/*
 * Checks the server for a newer app version and shows an update dialog when the reported version
 * code is greater than the installed one. The HTTP fetch runs off the main thread in
 * doInBackground. Parsing, the version comparison and the dialog run in onPostExecute on the main
 * thread.
 */
package com.a720.flood.update;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.a720.flood.comm.UrlParamConts;

/*************************
 * 检查新版本
 *************************/
public class CheckUpdateTask extends AsyncTask<Void, Void, String> {

    private Context mContext;

    public CheckUpdateTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpAPKUtils.get(UrlParamConts.MAIN_OPEN_URL + "?" + UrlParamConts.METHOD_UPDATE_APP);
    }

    @Override
    protected void onPostExecute(String jsonStr) {

        // A null result from a failed request, or an empty body, skips parsing and shows nothing.
        if (!TextUtils.isEmpty(jsonStr)) {
            ParseVersionJsonData parseVersionJsonData = new ParseVersionJsonData(jsonStr);
            UpdateAppResp versionInfo = parseVersionJsonData.takeVersionData();
            int versionCode = AppVersionUtils.getVersionCode(mContext);
            if (versionInfo.getVersionCode() > versionCode) {
                // The context given to the constructor must be a FragmentActivity here, because
                // the dialog needs its support fragment manager.
                UpdateIOSStyleDialog.show((FragmentActivity) mContext, versionInfo.getDesc(), versionInfo.getUrl(), versionInfo.getForce());
            }
        }
    }


}
