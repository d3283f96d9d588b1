/*
 * Lets the user pick an engineering event from a paged, searchable list; the chosen id and name go
 * to the "share_date" preferences and the screen closes. One handler, created in onCreate,
 * receives every reply from SelectEventService.getEvents. 100 rebuilds the adapter after a first
 * load, refresh or search. 102 and 108 refresh the view after load-more appended a full or short
 * page. 101 reports a network error. Refresh and search clear the shared events list and reset
 * currentPage to 1; load-more advances it.
 */
package com.a720.flood.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;
import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

/**
 * 选择工程事件名称
 */
public class SelectEventActivity extends AppCompatActivity {

    private EditText etSearch;
    private ListView listView;
    private XRefreshView refreshView;
    private SelectEventAdapter selectEventAdapter;
    /**
     * Shared by all requests; it is created only when a network is available at start.
     */
    private Handler handler;

    /**
     * 1-based number of the page most recently requested.
     */
    private int currentPage;
    private int pageSize = 10;
    /**
     * Static, so the last refresh time carries over to later instances of this screen.
     */
    public static long lastRefreshTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);

        etSearch = (EditText)findViewById(R.id.et_event_search);
        listView = (ListView)findViewById(R.id.lv);
        refreshView = (XRefreshView)findViewById(R.id.xrefreshview);


        // With no network, the handler, search listener and click listener are never set up.
        if (! NetWorkUtilx.isNetworkAvailable(this)) {
            ToastUtil.show(this, "暂无网络,请开启并确认连接网络！");
        }else {
            initHandler();

            currentPage = 1;
            String token = String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
            // "initORRefresh" makes the service replace its list and reply with 100.
            SelectEventService.getEvents(this, handler, token, etSearch.getText().toString(), currentPage, pageSize, "initORRefresh");

            initSearchBarListener();

            initItemClickListener();
        }

    }

    private void initHandler(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // 102 and 108 call notifyDataSetChanged alone, because load-more only
                        // appends to SelectEventService.events. Refresh and search replace that
                        // list, and their 100 reply builds this new adapter over it.
                        selectEventAdapter = new SelectEventAdapter(SelectEventActivity.this, SelectEventService.events);
                        listView.setAdapter(selectEventAdapter);

                        // Called on every 100, so the pull listeners are set up again and replace
                        // the previous ones each time.
                        initRefreshLoading();
                        break;

                    case 101:
                        // A page that failed to load is asked for again on the next pull-up.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(SelectEventActivity.this, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        // 102 means a full page was appended, so more pages may follow.
                        selectEventAdapter.notifyDataSetChanged();
                        break;
                    case 108:
                        //当前页面不够每页大小，说明已经到达底部
                        selectEventAdapter.notifyDataSetChanged();
                        Toast.makeText(SelectEventActivity.this, "已加载至底部", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }


    /**
     * 初始化刷新和加载
     */
    private void initRefreshLoading(){
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);

        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;

                        // The list is swapped for an empty one before the request is sent; the
                        // service creates a fresh list again when the reply arrives.
                        SelectEventService.events = new ArrayList<Event>();
                        String token = String.valueOf(SharedPreferencesUtils.getParam(SelectEventActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                        SelectEventService.getEvents(SelectEventActivity.this, handler, token, etSearch.getText().toString(), currentPage, pageSize, "initORRefresh");

                        // The refresh animation stops as soon as the request is sent, not when
                        // data arrives.
                        refreshView.stopRefresh();
                        lastRefreshTime = refreshView.getLastRefreshTime();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getCount includes every page loaded so far, so this check only stops
                        // further requests while the first page was short.
                        if (listView.getCount() < pageSize){
                            Toast.makeText(SelectEventActivity.this, "已加载完所有数据", Toast.LENGTH_SHORT).show();
                        }else{
                            currentPage ++;
                            String token = String.valueOf(SharedPreferencesUtils.getParam(SelectEventActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                            // "loadMore" makes the service append to its list and reply with 108
                            // for a short page or 102 for a full one.
                            SelectEventService.getEvents(SelectEventActivity.this, handler, token, etSearch.getText().toString(), currentPage, pageSize, "loadMore");
                        }
                        refreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 设置搜索事件
     */
    private void initSearchBarListener(){
         etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //当文本改变后重新加载数据
                currentPage = 1;

                // Each text change empties the list and sends a page-1 request with the full
                // search text.
                SelectEventService.events = new ArrayList<Event>();
                String token = String.valueOf(SharedPreferencesUtils.getParam(SelectEventActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                SelectEventService.getEvents(SelectEventActivity.this, handler, token, etSearch.getText().toString(), currentPage, pageSize, "initORRefresh");

            }
        });
    }

    /**
     * 添加列表项的单击事件处理
     */
    private void initItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter returning Event objects from getItem.
                Event event =  (Event) selectEventAdapter.getItem(position);
                // Stored in "share_date" so the id and name can be read after this activity
                // finishes.
                SharedPreferencesUtils.setParam(SelectEventActivity.this, SharedpreferenceConts.PUBLISH_EVENT_ID, event.getId(), "share_date");
                SharedPreferencesUtils.setParam(SelectEventActivity.this, SharedpreferenceConts.PUBLISH_EVENT_NAME, event.getEventName(), "share_date");
                finish();
            }
        });

    }

    /**
     * 返回按钮被点击后调用
     */
    public void backBtnClick(View v) {
        // Takes a View parameter so it can be bound from a layout's android:onClick attribute.
        finish();
    }


}
