/*
 * Lets the user pick a dispatch command from a paged, searchable list; the chosen id and name are
 * written to the "share_date" preferences and the screen closes. Every load goes through
 * SelectCommandService.getCommands, which fills the shared static commands list and replies with
 * message 100 on success or 101 on a network error. The field currentPage is shared by pull-down
 * refresh, search and pull-up load-more: the first two reset it to 1, and load-more advances it.
 * If there is no network at start, nothing is loaded and no listeners are set.
 */
package com.a720.flood.command;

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

/**
 * 选择调度命令的界面
 */
public class SelectCommandActivity extends AppCompatActivity {

    private EditText etSearch;
    private ListView listView;
    private XRefreshView refreshView;
    private SelectCommandAdapter selectCommandAdapter;

    /**
     * 1-based number of the page most recently requested; 101 steps it back by one.
     */
    private int currentPage;
    private int pageSize = 10;
    /**
     * Static, so the last refresh time outlives this activity instance and is restored into the
     * refresh view on the next visit.
     */
    public static long lastRefreshTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_command);

        etSearch = (EditText)findViewById(R.id.et_command_search);
        listView = (ListView)findViewById(R.id.lv);
        refreshView = (XRefreshView)findViewById(R.id.xrefreshview);


        // Without a network the search and item-click listeners are never attached, so the screen
        // stays empty and inert.
        if (! NetWorkUtilx.isNetworkAvailable(this)) {
            ToastUtil.show(this, "暂无网络,请开启并确认连接网络！");
        }else {
            currentPage = 1;
            // The token comes from the "user_info" preferences with "" as the default, and
            // String.valueOf turns the stored value into text.
            String token = String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
            SelectCommandService.getCommands(this, initHandler(), token, currentPage, pageSize, etSearch.getText().toString());

            initSearchBarListener();

            initItemClickListener();
        }

    }

    /**
     * Each call makes a new Handler on the calling thread; every request below gets its own, but
     * all of them act on the same fields.
     */
    private Handler initHandler(){
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // The adapter shows whatever list SelectCommandService.commands holds.
                        // Page 1 starts that list again; each later page is added to it.
                        selectCommandAdapter = new SelectCommandAdapter(SelectCommandActivity.this, SelectCommandService.commands);
                        listView.setAdapter(selectCommandAdapter);

                        // Runs after every successful load, so the pull listeners are set up again
                        // and replace the previous ones each time.
                        initRefreshLoading();
                        break;

                    case 101:
                        // A page that failed to load is asked for again on the next pull-up.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(SelectCommandActivity.this, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        return handler;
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
                // The request is sent one second after the pull, and stopRefresh is called
                // straight after sending, not when the data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;

                        String token = String.valueOf(SharedPreferencesUtils.getParam(SelectCommandActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                        SelectCommandService.getCommands(SelectCommandActivity.this, initHandler(), token, currentPage, pageSize, etSearch.getText().toString());

                        refreshView.stopRefresh();
                        // Saved in the static field so restoreLastRefreshTime can show it later.
                        lastRefreshTime = refreshView.getLastRefreshTime();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If fewer rows than the full pages loaded so far are shown, no further
                        // request is sent.
                        if (listView.getCount() < currentPage * pageSize){
                            Toast.makeText(SelectCommandActivity.this, "已加载完所有数据", Toast.LENGTH_SHORT).show();
                        }else {
                            currentPage ++;
                            String token = String.valueOf(SharedPreferencesUtils.getParam(SelectCommandActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                            SelectCommandService.getCommands(SelectCommandActivity.this, initHandler(), token, currentPage, pageSize, etSearch.getText().toString());

                        }

                        // Both branches end the load-more animation.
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
                String token = String.valueOf(SharedPreferencesUtils.getParam(SelectCommandActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                SelectCommandService.getCommands(SelectCommandActivity.this, initHandler(), token, currentPage, pageSize, etSearch.getText().toString());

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
                // Relies on the adapter returning Command objects from getItem.
                Command command=  (Command) selectCommandAdapter.getItem(position);
                // The id and name go to the "share_date" preferences, where they can be read after
                // this activity has finished.
                SharedPreferencesUtils.setParam(SelectCommandActivity.this, SharedpreferenceConts.REPORT_COMMAND_ID, command.getCmd_id(), "share_date");
                SharedPreferencesUtils.setParam(SelectCommandActivity.this, SharedpreferenceConts.REPORT_COMMAND_NAME, command.getCmdName(), "share_date");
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
