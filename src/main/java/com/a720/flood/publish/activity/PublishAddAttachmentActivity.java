/*
 * Lets the user search a paged list of attachments, tick some of them, and hand the choice back to
 * the previous screen through shared-preference files. onCreate asks the service for page 1 with
 * the current search text, passing a Handler; results return as messages that first build the
 * adapter and later swap fresh data into it. Each edit of the search box restarts at page 1, and a
 * pull-up asks for the next page after a one-second delay. addClick saves the ticked ids and names
 * and raises an added flag; backBtnClick either restores the initial sets or clears the selection
 * files, depending on that flag.
 */
package com.a720.flood.publish.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyXRefreshViewFooter;
import com.a720.flood.publish.adapter.PublishAddAttachmentAdapter;
import com.a720.flood.publish.server.PublishAddAttachmentService;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;
import com.andview.refreshview.XRefreshView;

import java.util.HashSet;
import java.util.Set;

public class PublishAddAttachmentActivity extends Activity {

    private ListView listView;
    private EditText etSearch;
    private PublishAddAttachmentAdapter publishAddAttachmentAdapter;
    private PublishAddAttachmentService publishAddAttachmentService;
    private XRefreshView refreshView;
    /**
     * Set to 1 in onCreate and on every search edit, raised by one before each load-more request,
     * and lowered again on error code 101.
     */
    private int currentPage; //当前页
    /**
     * Sent as the page size with each request and compared with the list count in
     * initRefreshLoading to decide whether pull-up loading is offered.
     */
    private int pageSize  = 10; //每页显示的个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_publish_attachment_add);
        etSearch = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        //没有网络弹窗
        if(!NetWorkUtilx.isNetworkAvailable(this)){
            ToastUtil.show(this, "暂无网络,请开启并确认连接网络！");
        }else{
            publishAddAttachmentService = new PublishAddAttachmentService();
            currentPage = 1;

            // The token is read from the "user_info" preference file, with an empty string as the
            // default.
            String userToken = String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY,"","user_info"));
            // "initORRefresh" marks a first or restarted load, as opposed to the "loadMore" mode
            // used when paging.
            publishAddAttachmentService.getAttachments(this,initHandler(),userToken,etSearch.getText().toString(),currentPage,pageSize,"initORRefresh");

            initSearchBarListener();

        }
    }

    /**
     * The handler is built on the thread that calls this method, so its messages run there. Codes:
     * 100 builds the adapter and the paging setup, 101 shows a network error, 102 swaps new data
     * into the existing adapter, and 108 does the same with the short last page and turns off
     * load-more.
     */
    private Handler initHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // Each 100 message builds a new adapter over whatever list the service
                        // holds after the request.
                        publishAddAttachmentAdapter = new PublishAddAttachmentAdapter(PublishAddAttachmentActivity.this, publishAddAttachmentService.getAttachments());
                        listView.setAdapter(publishAddAttachmentAdapter);
                        // Runs on every 100 message, so the load-more switch is worked out again
                        // from the new row count each time.
                        initRefreshLoading();
                        break;
                    case 101:
                        // A page that failed to load is asked for again on the next pull-up.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(PublishAddAttachmentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        // Codes 102 and 108 reuse the adapter, so they depend on an earlier 100
                        // message having created it.
                        publishAddAttachmentAdapter.setAttachments(publishAddAttachmentService.getAttachments());
                        publishAddAttachmentAdapter.notifyDataSetChanged();
                        break;
                    case 108:
                        publishAddAttachmentAdapter.setAttachments(publishAddAttachmentService.getAttachments());
                        publishAddAttachmentAdapter.notifyDataSetChanged();
                        // The short page is the last one, so pulling up is turned off and the
                        // footer no longer moves.
                        refreshView.setPullLoadEnable(false);
                        refreshView.setMoveFootWhenDisablePullLoadMore(false);
                        break;
                }
            }
        };
        return handler;
    }

    //判断是否显示下拉加载更多
    private void isShowLoadMoreListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前屏幕最后可见项的itemPosition
                listView.getLastVisiblePosition();
            }
        });
    }

    //初始化下拉刷新加载组件
    private void initRefreshLoading(){
        // Only pull-up loading is used; pull-down refresh and header movement are both turned off.
        refreshView.setPullRefreshEnable(false);
        refreshView.setMoveHeadWhenDisablePullRefresh(false);
        refreshView.setCustomFooterView(new MyXRefreshViewFooter(this));
        // With a page size of 10, a first page of 7 rows gives 7 < 10 and leaves loading off,
        // while 10 rows turns it on.
        if(listView.getCount()<pageSize){
            refreshView.setPullLoadEnable(false);
        }else{
            refreshView.setPullLoadEnable(true);
        }
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                //一般延迟加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is raised before the request goes out, so a failed
                        // request is undone by the 101 case in the handler.
                        currentPage++;
                        //在此加载下一页数据
                        String userToken = String.valueOf(SharedPreferencesUtils.getParam(PublishAddAttachmentActivity.this, SharedpreferenceConts.TOKEN_KEY,"","user_info"));
                        publishAddAttachmentService.getAttachments(PublishAddAttachmentActivity.this,initHandler(),userToken,etSearch.getText().toString(),currentPage,pageSize,"loadMore");
                        // The footer is stopped as soon as the request is sent, not when its
                        // result arrives.
                        refreshView.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }

    //初始化搜索框监听事件
    private void initSearchBarListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) { //用户在搜索框止步输入
                // Every change to the text, one keystroke at a time, resets paging and sends a
                // fresh page-1 request with the whole current text.
                currentPage = 1;
                String userToken = String.valueOf(SharedPreferencesUtils.getParam(PublishAddAttachmentActivity.this, SharedpreferenceConts.TOKEN_KEY,"","user_info"));
                publishAddAttachmentService.getAttachments(PublishAddAttachmentActivity.this,initHandler(),userToken,etSearch.getText().toString(),currentPage,pageSize,"initORRefresh");
            }
        });
    }

    //保存选中的附件并退出此页面
    public void addClick(View view){
        if(!NetWorkUtilx.isNetworkAvailable(this)){
            ToastUtil.show(this, "暂无网络,请开启并确认连接网络！");
        }else{
            // A null adapter means no page has been loaded yet, which counts the same as nothing
            // ticked.
            if(publishAddAttachmentAdapter == null || publishAddAttachmentAdapter.getIsCheckedIdSets().size() <= 0){
                Toast.makeText(PublishAddAttachmentActivity.this, "请选择附件", Toast.LENGTH_SHORT).show();
            }else{
                //向上一页传输选中的附件ID信息
                Set<Integer> isCheckedIdSets = publishAddAttachmentAdapter.getIsCheckedIdSets();
                // Each file is cleared before writing, so no ids from an earlier choice are left
                // in it; ids and names are kept in separate files.
                SharedPreferencesUtils.clear(this,"file_name_doc_id");
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID,isCheckedIdSets,"file_name_doc_id");

                //向上一页传输选中的附件名称信息
                Set<String> fileNames = publishAddAttachmentAdapter.getIsCheckedNameSets();
                SharedPreferencesUtils.clear(this,"file_name_doc_name");
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME,fileNames,"file_name_doc_name");

                //将附件增加标记传到上一页
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.IS_ADD_ATTACHMENT,true,"share_date");

                finish();
            }
        }
    }

    public void backBtnClick(View view){
        //向上一页传输选中的附件ID信息
        Boolean isAdded = (Boolean) SharedPreferencesUtils.getParam(this, SharedpreferenceConts.IS_ADD_ATTACHMENT, false, "share_date");
        if(isAdded){
            Set<Integer> initIsCheckedIdSets = new HashSet<>();
            // The initial ids come from "file_name_doc_init_id", with an empty set passed as the
            // default, and replace the current selection file.
            initIsCheckedIdSets = (Set<Integer>) SharedPreferencesUtils.getParam(PublishAddAttachmentActivity.this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID,  initIsCheckedIdSets,"file_name_doc_init_id");
            SharedPreferencesUtils.clear(this,"file_name_doc_id");
            SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID,initIsCheckedIdSets,"file_name_doc_id");

            //向上一页传输选中的附件名称信息
            Set<String> initIsCheckedNameSets = new HashSet<String>();
            // The names follow the same pattern, read from "file_name_doc_init_name" and written
            // back into "file_name_doc_name".
            initIsCheckedNameSets = (Set<String>) SharedPreferencesUtils.getParam(PublishAddAttachmentActivity.this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, initIsCheckedNameSets,"file_name_doc_init_name");
            SharedPreferencesUtils.clear(this,"file_name_doc_name");
            SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME,initIsCheckedNameSets,"file_name_doc_name");
        }else{
            // With no saved choice, both selection files are simply emptied.
            SharedPreferencesUtils.clear(this,"file_name_doc_id");
            SharedPreferencesUtils.clear(this,"file_name_doc_name");
        }
        finish();
    }
}
