/*
 * Hosts a PublishCommandFragment as the screen's only content, clears the picture cache once
 * storage write permission is granted, and protects the form from being closed by accident. The
 * hardware back key and the back button both ask the fragment whether its form is empty. If it is
 * not, a confirmation dialog appears, and confirming clears the preference files used by this
 * screen and the attachment picker before finishing.
 */
package com.a720.flood.publish.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.a720.flood.R;
import com.a720.flood.publish.fragment.PublishCommandFragment;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.picture.lib.permissions.RxPermissions;
import com.a720.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PublishCommandActivity extends AppCompatActivity{
    private PublishCommandFragment fragment;

    /**
     * Points to the most recently created instance, set in onCreate and held in a static field.
     */
    public static PublishCommandActivity publishCommandActivityInstance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        publishCommandActivityInstance = this;
        initPublishCommandFragment(savedInstanceState);
        picCacheObserver();
    }

    /**
     * 初始化PublishCommandFragment
     */
    private void initPublishCommandFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment by itself, so it is looked
        // up by its "picture" tag rather than added a second time.
        if (savedInstanceState == null) {
            fragment = new PublishCommandFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_content, fragment, "picture")
                    .show(fragment)
                    .commit();
        } else {
            fragment = (PublishCommandFragment) getSupportFragmentManager().findFragmentByTag("picture");
        }
    }

    /**
     * 清空缓存包括裁剪、压缩后的图片 注意:必须要获取写的权限
     */
    private void picCacheObserver() {
        RxPermissions permissions = new RxPermissions(this);
        // The cache is deleted only when the permission is granted; a refusal shows a toast and
        // leaves the cache in place.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(PublishCommandActivity.this);
                        } else {
                            Toast.makeText(PublishCommandActivity.this,getString(R.string.picture_jurisdiction),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //重写返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //告警提示
            if(!fragment.isEmptyForm()){
                showAlert();
                return true;
            }else{
                // An empty form finishes directly and then still passes the event on to super.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回上一页按钮
    public void backBtnClick(View view){
        if(!fragment.isEmptyForm()){
            showAlert();
        }else {
            //关闭页面
            finish();
        }
    }

    //弹出提示框
    private void showAlert(){
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("提示");
        sweetAlertDialog.setContentText("是否确定退出此界面?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setCancelText("取消");
        // The dialog is shown first and its listeners are attached right after.
        sweetAlertDialog.show();

        //点击“确定”按钮；
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                //清空此页面缓存数据
                SharedPreferencesUtils.clear(PublishCommandActivity.this,"share_date");
                // Besides this page's own files, the attachment selection files written by
                // PublishAddAttachmentActivity are cleared as well, so the next visit starts with
                // no selection.
                SharedPreferencesUtils.clear(PublishCommandActivity.this,"share_data_list");

                SharedPreferencesUtils.clear(PublishCommandActivity.this,"file_name_doc_id");
                SharedPreferencesUtils.clear(PublishCommandActivity.this,"file_name_doc_name");
                //关闭本页面
                finish();
            }
        });

        //点击“取消”按钮；
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancelling only closes the dialog, and the page and its form stay as they were.
                sweetAlertDialog.cancel();
            }
        });
    }


}
