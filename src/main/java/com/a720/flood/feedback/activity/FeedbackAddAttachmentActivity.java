/*
 * Lists server attachments ten per page, filters them by the search text and lets the user check
 * some of them. Each request goes through FeedbackAddAttachmentService, which fills its static
 * attachments list and posts a code to the Handler. A 100 reply rebuilds the adapter, 102 and 108
 * refresh it after a further page, and 101 rolls the page number back. Confirming stores the
 * checked ids and names in the "file_name_doc_id" and "file_name_doc_name" preference files and
 * sets IS_ADD_ATTACHMENT. Going back either restores those files from the "_init_" copies or
 * empties them, depending on that flag.
 */
package com.a720.flood.feedback.activity;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyXRefreshViewFooter;
import com.a720.flood.feedback.adapter.FeedBackAddAttachmentAdapter;
import com.a720.flood.feedback.server.FeedbackAddAttachmentService;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;
import com.andview.refreshview.XRefreshView;

import java.util.HashSet;
import java.util.Set;

public class FeedbackAddAttachmentActivity extends Activity {
    /**
     * A 1-based page number. It is raised before each load-more request and lowered again by a 101
     * reply.
     */
    private int currentPage;
    /**
     * Used both as the request size and as the row threshold in initRefreshLoading.
     */
    private int pageSize=10;
    private ListView listView;
    private EditText etSearch;
    private RelativeLayout rlAttachmentsEmpty;
    private XRefreshView refreshView;
    private FeedBackAddAttachmentAdapter feedBackAddAttachmentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_attachment_add);
        etSearch = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        rlAttachmentsEmpty = (RelativeLayout) findViewById(R.id.feedback_attachment_add_empty);

        if(!NetWorkUtilx.isNetworkAvailable(this)){
            ToastUtil.show(this,"暂无网络,请开启并确认连接网络！");
        }else {
            // Starts at page 1 with the mode tag "initORRefresh", the same tag the search listener
            // sends, while pull-up sends "loadMore".
            currentPage = 1;
            //获取所有附件
            FeedbackAddAttachmentService.getAttachments(this,this.initHandler(), String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY,"","user_info")),etSearch.getText().toString(),currentPage,pageSize,"initORRefresh");

            // Attached only when the network was available at creation, so without it typing sends
            // no request.
            initSearchBarListener();
        }
    }

    //异步接收
    private Handler initHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // An empty result hides the list, and the search bar only when no text was
                        // searched, so a search text that found nothing can be changed. This case
                        // rebuilds the adapter over the service's static list, while 102 only
                        // notifies the existing adapter. That means 102 depends on a 100 having
                        // arrived first.
                        if(FeedbackAddAttachmentService.attachments.size()<=0){
                            rlAttachmentsEmpty.setVisibility(View.VISIBLE);
                            etSearch.setVisibility(etSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
                            refreshView.setVisibility(View.GONE);
                        }else{
                            rlAttachmentsEmpty.setVisibility(View.GONE);
                            etSearch.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.VISIBLE);
                            feedBackAddAttachmentAdapter = new FeedBackAddAttachmentAdapter(
                                    FeedbackAddAttachmentActivity.this, FeedbackAddAttachmentService.attachments);
                            listView.setAdapter(feedBackAddAttachmentAdapter);
                            // Runs on every non-empty 100 reply, after setAdapter, so getCount
                            // sees the new list. It also re-registers the footer and the load-more
                            // listener each time.
                            initRefreshLoading();
                        }
                        break;
                    case 101:
                        // A page that failed to load is asked for again on the next pull-up.
                        if (currentPage > 1) {
                            // Example: if page 3 fails, currentPage drops to 2 and the next
                            // pull-up asks for 3 again. A failed page 1 stays at 1.
                            currentPage--;
                        }
                        Toast.makeText(FeedbackAddAttachmentActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        feedBackAddAttachmentAdapter.notifyDataSetChanged(); //刷新数据源
                        break;
                    // Pull-up loading stays off until a later 100 reply runs initRefreshLoading
                    // again and the list holds at least pageSize rows.
                    case 108:  //禁用上拉加载
                        feedBackAddAttachmentAdapter.notifyDataSetChanged(); //最后一页也已加入列表
                        refreshView.setPullLoadEnable(false);
                        refreshView.setMoveFootWhenDisablePullLoadMore(false);
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * 列表滚动监听
     */
    private void isShowLoadMoreListener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int count, int lastItem) {
                // 获取最后一个可见项的位置
                listView.getLastVisiblePosition();
            }
        });
    }

    /**
     * 下拉刷新 上拉加载
     */
    private void initRefreshLoading() {
        // Only pull-up is used; the header does not move when the user pulls down.
        refreshView.setPullRefreshEnable(false);//取消下拉刷新
        refreshView.setMoveHeadWhenDisablePullRefresh(false);
        refreshView.setCustomFooterView(new MyXRefreshViewFooter(this));

        // Fewer rows than pageSize means the first page was not full, so pulling up offers no
        // further page.
        if (listView.getCount() < pageSize) {  //如果数据小于十条，设置无法上拉更多数据
            refreshView.setPullLoadEnable(false);
        } else {
            // Example: a first page of 7 rows leaves pull-up off, while 10 rows turns it on.
            refreshView.setPullLoadEnable(true);
        }

        //加载更多
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSlience) {
                // Waits 1000 ms on a main-thread Handler before requesting, so the footer stays
                // visible for a moment.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Incremented before the request, so a 101 reply can undo it.
                        currentPage = currentPage + 1;
                        //获取所有附件
                        FeedbackAddAttachmentService.getAttachments(FeedbackAddAttachmentActivity.this,initHandler(), String.valueOf(SharedPreferencesUtils.getParam(FeedbackAddAttachmentActivity.this, SharedpreferenceConts.TOKEN_KEY,"","user_info")),etSearch.getText().toString(),currentPage,pageSize,"loadMore");
                        // Stops the footer right after the request is sent, not when the reply
                        // arrives, so the new rows appear later through 102 or 108.
                        refreshView.stopLoadMore();
                    }
                }, 1000);

            }
        });
    }

    /**
     * 搜索框输入监听事件
     */
    private void initSearchBarListener( ){
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit resets to page 1 and sends a separate first-page request with the
                // whole current text.
                currentPage = 1;
                //获取所有附件
                FeedbackAddAttachmentService.getAttachments(FeedbackAddAttachmentActivity.this,initHandler(),String.valueOf(SharedPreferencesUtils.getParam(FeedbackAddAttachmentActivity.this, SharedpreferenceConts.TOKEN_KEY,"","user_info")), etSearch.getText().toString(), currentPage, pageSize,"initORRefresh");
            }
        });
    }

    /**
     * Requires network even though nothing is sent. A null adapter means no 100 reply has arrived
     * yet, and that is treated like an empty selection.
     */
    public void addClick(View v){
        if(!NetWorkUtilx.isNetworkAvailable(this)){
            ToastUtil.show(this,"暂无网络,请开启并确认连接网络！");
        }else {
            if (feedBackAddAttachmentAdapter == null || feedBackAddAttachmentAdapter.getIsCheckedIdSets().size() <= 0) {
                Toast.makeText(this, "请选择附件", Toast.LENGTH_SHORT).show();
            } else {
                //存储选择的附件到共享文件
                Set<Integer> isCheckedIdSets = feedBackAddAttachmentAdapter.getIsCheckedIdSets();
                // The file is cleared first so it holds only the new set and no keys left from
                // earlier choices.
                SharedPreferencesUtils.clear(this, "file_name_doc_id");
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets, "file_name_doc_id");
                Set<String> fileNames = feedBackAddAttachmentAdapter.getIsCheckedNameSets();
                SharedPreferencesUtils.clear(this, "file_name_doc_name");
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, fileNames, "file_name_doc_name");
                // Marks that a confirmed selection exists; backBtnClick reads this flag to decide
                // between restoring and clearing.
                SharedPreferencesUtils.setParam(this, SharedpreferenceConts.IS_ADD_ATTACHMENT, true, "share_date");  //确定添加附件（添加新的）
                finish();
            }
        }
    }


    /**
     * Backing out undoes the working selection files. If a selection was confirmed, they are
     * refilled from the "file_name_doc_init_id" and "file_name_doc_init_name" copies, otherwise
     * both are emptied.
     */
    public void backBtnClick(View v){
        Boolean isAdded = (Boolean)SharedPreferencesUtils.getParam(this, SharedpreferenceConts.IS_ADD_ATTACHMENT,false, "share_date");
        if (isAdded) {
            //恢复初始的附件id存储
            Set<Integer> initIsCheckedIdSets = new HashSet<>();
            // The value is read from the init file under the same key, and an empty HashSet is
            // used when nothing is stored there.
            Set<Integer> initIsCheckedIdSets1 = (Set<Integer>) SharedPreferencesUtils.getParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, initIsCheckedIdSets, "file_name_doc_init_id");
            SharedPreferencesUtils.clear(this, "file_name_doc_id");
            SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, initIsCheckedIdSets1, "file_name_doc_id");
            //恢复初始的附件名称存储
            Set<String> initIsCheckedNameSets = new HashSet<>();
            Set<String> initIsCheckedNameSets1 = (Set<String>) SharedPreferencesUtils.getParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, initIsCheckedNameSets, "file_name_doc_init_name");
            SharedPreferencesUtils.clear(this, "file_name_doc_name");
            SharedPreferencesUtils.setParam(this, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, initIsCheckedNameSets1, "file_name_doc_name");
        }else {
            // No confirmed selection, so both working files are left empty.
            SharedPreferencesUtils.clear(this, "file_name_doc_id");
            SharedPreferencesUtils.clear(this, "file_name_doc_name");
        }
        finish();
    }


}
