/*
 * Confirmation page shown after a publish or a feedback submission. Its back handler always closes
 * the page. When it was opened from publish, the handler also clears four preference files and
 * finishes the publish page, which is held in a static field, so the user returns past that page.
 */
package com.a720.flood.comm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.a720.flood.R;
import com.a720.flood.publish.activity.PublishCommandActivity;
import com.a720.flood.utils.SharedPreferencesUtils;

/**
 * 发布或上报成功页，extra "fromAty" 为 "publish" 或 "feedback"
 */
public class PublishReportSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_report_success);
    }

    public void backBtnClick(View v) {
        // Any other extra, including "feedback" or no extra at all, skips the clearing and only
        // closes this page.
        if ("publish".equals(getIntent().getStringExtra("fromAty"))) {
            // 与发布页确认退出时一样清空缓存，并关闭发布页
            SharedPreferencesUtils.clear(this, "share_date");
            SharedPreferencesUtils.clear(this, "share_data_list");
            SharedPreferencesUtils.clear(this, "file_name_doc_id");
            SharedPreferencesUtils.clear(this, "file_name_doc_name");
            PublishCommandActivity.publishCommandActivityInstance.finish();
        }
        finish();
    }
}
