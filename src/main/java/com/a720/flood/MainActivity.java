/*
 * Entry screen that shows the main layout and starts an update check with CheckUpdateTask each
 * time the activity is created, including after a configuration change. Its publish handler opens
 * PublishCommandActivity.
 */
package com.a720.flood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.a720.flood.publish.activity.PublishCommandActivity;
import com.a720.flood.update.CheckUpdateTask;

/**
 * 启动页：信息上报表单和发布指令入口，启动时检查新版本
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new CheckUpdateTask(this).execute();
    }

    public void publishClick(View v) {
        startActivity(new Intent(this, PublishCommandActivity.class));
    }
}
