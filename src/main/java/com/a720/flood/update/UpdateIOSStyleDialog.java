/*
 * Shows a two-button update prompt over a FragmentActivity and acts on the choice. Confirm opens
 * the download URL through a VIEW intent. When isForce is 1, either button then finishes the
 * activity, so the screen does not stay open without the update. No dialog appears for an activity
 * that is finishing or is not an Activity.
 */
package com.a720.flood.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.a720.flood.R;
import com.a720.flood.comm.UrlParamConts;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosDialogUtil;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosNormalDialog;
import com.fishcoo.neardoo.mycorelib.view.dialog.OnButtonListener;

class UpdateIOSStyleDialog {

    static void show(final FragmentActivity activity, String content, String downloadUrl, int isForce) {
        // Skipping a finishing activity avoids adding a fragment dialog to a screen that is
        // closing.
        if (!isContextValid(activity)) {
            return;
        }

        IosNormalDialog dialog = IosDialogUtil.getNormalDialog(
                activity.getString(R.string.android_auto_update_notify_ticker),
                content, new OnButtonListener() {
                    @Override
                    public void onCanceClick() {
                        if (isForce == 1) {
                        activity.finish();
                    }

                    }

                    @Override
                    public void onComfirmClick(Object obj) {

                        //如果下载地址是跳转浏览器
                        goToBrowser(activity, downloadUrl);
                        if (isForce == 1) {
                            activity.finish();
                        }

                    }
                });

        dialog.setCancle(activity.getString(R.string.android_auto_update_dialog_btn_cancel));
        dialog.setComfirm(activity.getString(R.string.android_auto_update_dialog_btn_download));
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    private static boolean isContextValid(Context activity) {
        // True only for an Activity that is not finishing; a plain Context or null fails the
        // instanceof test.
        return activity instanceof Activity && !((Activity) activity).isFinishing();

    }

    /**
     * 跳转到service 下载
     *
     * @param activity
     * @param downloadUrl
     */
    private static void goToDownload(Context activity, String downloadUrl) {
        // Starts DownloadService with the URL under the APK_DOWNLOAD_URL extra, building the
        // intent from the application context.
        Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
        intent.putExtra(UrlParamConts.APK_DOWNLOAD_URL, downloadUrl);
        activity.startService(intent);

    }

    /**
     * 跳转浏览器下载
     *
     * @param downloadUrl
     */
    private static void goToBrowser(Context activity, String downloadUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(downloadUrl);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

}
