/*
 * Shows command receivers in two panes, with groups on the left and the users of one group on the
 * right, and offers search and filtering. It saves the checked users when the user finishes. Each
 * load calls CmdReceiverService.getDeparmentUsers with the token, the search text and the
 * department and user type filters. A fresh handler from initHandler then reads the result from
 * the service's static cmdReceiverGroupModels. Loads start in onCreate, on every edit of the
 * search box, and when FilterReceiverActivity returns new filters. Clicking a left row swaps the
 * group on the right, select-all writes to the shared static list, and finishClick saves the left
 * adapter's checked users, then clears the filter stores.
 */
package com.a720.flood.publish.receiver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.Constants;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.receiver.adapter.CmdReceiverLeftAdapter;
import com.a720.flood.publish.receiver.adapter.CmdReceiverRightAdapter;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;
import com.a720.flood.publish.receiver.server.CmdReceiverService;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CmdReceiverOneActivity extends Activity {

    private ListView lvLeftReceiver;
    private ListView lvRightReceiver;
    private CmdReceiverLeftAdapter leftAdapter;
    private CmdReceiverRightAdapter rightAdapter;
    private CheckBox cbAll;
    private RelativeLayout rlAllOption;
    /**
     * Index of the group shown on the right after each load. Nothing in this class changes it from
     * 0, so the first group is used.
     */
    private int currentSelectIndex = 0;
    private EditText etSearch;
    private RelativeLayout rlFilter;
    /**
     * Department and user type filters returned by FilterReceiverActivity and sent with every
     * load. Both start empty.
     */
    private List<String> departmentTypes = new ArrayList<>();
    private List<String> userTypes = new ArrayList<>();
    /**
     * Shows how many filter values are active and stays blank when there are none.
     */
    private TextView tvFilterReceiverCount;
    private View vLeftEmpty;
    private View vRightEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmd_receiver_one);
        lvLeftReceiver = (ListView) findViewById(R.id.lv_left_receiver);
        lvRightReceiver = (ListView) findViewById(R.id.lv_right_receiver);
        cbAll = (CheckBox) findViewById(R.id.cbAll);
        rlAllOption = (RelativeLayout) findViewById(R.id.rl_all_option);
        etSearch = (EditText) findViewById(R.id.et_search);
        rlFilter = (RelativeLayout) findViewById(R.id.rl_duty_option);
        tvFilterReceiverCount = (TextView) findViewById(R.id.filter_receiver_count);
        vLeftEmpty = findViewById(R.id.include_left_lv_empty_view);
        vRightEmpty = findViewById(R.id.include_right_lv_empty_view);
        // The search and filter listeners are set up only when the first load is started, so
        // without a network the screen offers neither.
        if (!NetWorkUtilx.isNetworkAvailable(CmdReceiverOneActivity.this)) {
            ToastUtil.show(CmdReceiverOneActivity.this, "暂无网络,请开启并确认连接网络！");
        } else {
            // The first load sends the current search text and the two still-empty filter lists.
            CmdReceiverService.getDeparmentUsers(CmdReceiverOneActivity.this, initHandler(), String.valueOf(SharedPreferencesUtils.getParam(CmdReceiverOneActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info")), etSearch.getText().toString(), departmentTypes, userTypes);
            initSearchListener();
            initFilterReceiver();
        }

    }

    /**
     * Message codes: 100 means data loaded, 101 a network error, 107 a timeout. Each dismisses the
     * progress alert.
     */
    private Handler initHandler() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        final List<CmdReceiverGroupModel> cmdReceiverGroupModels = CmdReceiverService.cmdReceiverGroupModels;
                        // A non-empty result builds new adapters each time, so any earlier
                        // right-hand choice resets to the group at currentSelectIndex.
                        if (cmdReceiverGroupModels.size() > 0) {
                            lvLeftReceiver.setVisibility(View.VISIBLE);
                            vLeftEmpty.setVisibility(View.GONE);
                            leftAdapter = new CmdReceiverLeftAdapter(CmdReceiverOneActivity.this, cmdReceiverGroupModels);
                            lvLeftReceiver.setAdapter(leftAdapter);

                            rightAdapter = new CmdReceiverRightAdapter(CmdReceiverOneActivity.this, cmdReceiverGroupModels.get(currentSelectIndex), currentSelectIndex);
                            lvRightReceiver.setAdapter(rightAdapter);
                            initLeftLvItemClickListener();
                            // isChildUsers decides whether there are users to show. Only then is
                            // the select-all row clickable and the right list visible; otherwise
                            // the right empty view is shown.
                            if (leftAdapter.isChildUsers()) {
                                rlAllOption.setClickable(true);
                                initCheckedAllClickListener();
                                lvRightReceiver.setVisibility(View.VISIBLE);
                                vRightEmpty.setVisibility(View.GONE);
                            } else {
                                rlAllOption.setClickable(false);
                                lvRightReceiver.setVisibility(View.GONE);
                                vRightEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            /**
                             * 处理没有数据时，左右两部分都用空数据，调用adapter的notifyDataSetChanged()
                             */
                            if (leftAdapter != null) {
                                // The adapters are null if no non-empty result has arrived yet; in
                                // that case only the views below change.
                                leftAdapter.setCmdReceiverGroupModels(cmdReceiverGroupModels);
                                leftAdapter.notifyDataSetChanged();
                            }
                            // The right adapter is pointed at a new group with an empty user list,
                            // so it has no rows to draw.
                            CmdReceiverGroupModel cmdReceiverGroupModel = new CmdReceiverGroupModel();
                            cmdReceiverGroupModel.setUsers(new ArrayList<>());
                            if (rightAdapter != null) {
                                rightAdapter.setCmdReceiverGroupModel(cmdReceiverGroupModel);
                                rightAdapter.notifyDataSetChanged();
                            }


                            rlAllOption.setClickable(false);
                            /**
                             * 左右两边listView的emptyView问题
                             */
                            lvLeftReceiver.setVisibility(View.GONE);
                            lvLeftReceiver.setEmptyView(vLeftEmpty);
                            vLeftEmpty.setVisibility(View.VISIBLE);
                            /**
                             * 右侧listView的emptyView问题
                             */
                            lvRightReceiver.setVisibility(View.GONE);
                            lvRightReceiver.setEmptyView(vRightEmpty);
                            vRightEmpty.setVisibility(View.VISIBLE);

                        }
                        MyProgressAlert.cancel();
                        break;
                    case 101:
                        MyProgressAlert.cancel();
                        Toast.makeText(CmdReceiverOneActivity.this, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 107:
                        MyProgressAlert.cancel();
                        Log.i(Constants.TAG, "请求超时");
                        Toast.makeText(CmdReceiverOneActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        return handler;
    }


    private void initSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a new load with a new handler and the current filters.
                // Nothing here waits for typing to stop.
                CmdReceiverService.getDeparmentUsers(CmdReceiverOneActivity.this, initHandler(), String.valueOf(SharedPreferencesUtils.getParam(CmdReceiverOneActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info")), etSearch.getText().toString(), departmentTypes, userTypes);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used in initFilterReceiver and 112 the result code that carries
        // filters; any other result leaves the filters unchanged.
        if (requestCode == 111 && resultCode == 112) {
            int departmentCount = 0;
            int identityCount = 0;
            int count = 0;
            // With no extras, both filters and the count are cleared.
            if (data.getExtras() == null) {
                tvFilterReceiverCount.setText("");
                departmentTypes =new ArrayList<>();
                userTypes =new ArrayList<>();
            } else {
                // Both lists are taken as returned, so an empty one clears that kind of filter.
                departmentTypes = data.getExtras().getStringArrayList("departmentTypes");
                departmentCount = data.getExtras().getStringArrayList("departmentTypes").size();
                userTypes = data.getExtras().getStringArrayList("userTypes");
                identityCount = data.getExtras().getStringArrayList("userTypes").size();
                // The count is the total of both kinds. For example, 2 departments and 1 identity
                // show "3", and a total of 0 leaves the count blank.
                count = departmentCount + identityCount;
                if (count == 0) {
                    tvFilterReceiverCount.setText("");
                } else {
                    tvFilterReceiverCount.setText(String.valueOf(count));
                }
            }
            // The list reloads with the resulting filters and the current search text, whichever
            // branch ran above.
            CmdReceiverService.getDeparmentUsers(CmdReceiverOneActivity.this, initHandler(), String.valueOf(SharedPreferencesUtils.getParam(CmdReceiverOneActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info")), etSearch.getText().toString(), departmentTypes, userTypes);
        }
    }

    private void initFilterReceiver() {
        rlFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CmdReceiverOneActivity.this, FilterReceiverActivity.class);
                startActivityForResult(intent, 111);
            }
        });
    }

    /**
     * Called after each load that has users, so both listeners are attached again to the newly
     * built rightAdapter. The box starts from the right adapter's own all-checked state, and the
     * callback updates it as single items change.
     */
    private void initCheckedAllClickListener() {
        cbAll.setChecked(rightAdapter.itemCheckIsCheckAll());
        rlAllOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row takes the tap and flips the box by hand. It then copies the new state to
                // every group and user in the service's list, including groups not shown on the
                // right.
                if (cbAll.isChecked()) {
                    cbAll.setChecked(false);
                } else {
                    cbAll.setChecked(true);
                }
                for (int i = 0; i < CmdReceiverService.cmdReceiverGroupModels.size(); i++) {
                    CmdReceiverService.cmdReceiverGroupModels.get(i).setCheck(cbAll.isChecked());
                    for (int j = 0; j < CmdReceiverService.cmdReceiverGroupModels.get(i).getUsers().size(); j++) {
                        CmdReceiverService.cmdReceiverGroupModels.get(i).getUsers().get(j).setCheck(cbAll.isChecked());
                    }
                }
                // Only the right list is redrawn here.
                rightAdapter.notifyDataSetChanged();
            }
        });

        rightAdapter.setOnClickCheckAllListener(new CmdReceiverRightAdapter.IClickCheckAllCallback() {
            @Override
            public void checkAll(boolean checkAll) {
                cbAll.setChecked(checkAll);
            }
        });

    }

    /**
     * The right adapter keeps its instance and only its group changes, so the select-all callback
     * set on it stays attached.
     */
    private void initLeftLvItemClickListener() {
        lvLeftReceiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CmdReceiverGroupModel leftAdapterItem = leftAdapter.getItem(position);
                rightAdapter.setCmdReceiverGroupModel(leftAdapterItem);
                rightAdapter.notifyDataSetChanged();
            }
        });
    }


    public void finishClick(View view) {
        if (!NetWorkUtilx.isNetworkAvailable(CmdReceiverOneActivity.this)) {
            ToastUtil.show(CmdReceiverOneActivity.this, "暂无网络,请开启并确认连接网络！");
        } else {
            // The selection comes from the left adapter, not just the group shown on the right;
            // before any group has loaded none is checked.
            List<CmdReceiverChildModel> checkedUsers = leftAdapter == null ? new ArrayList<CmdReceiverChildModel>() : leftAdapter.getCheckedUsers();
            if (checkedUsers.size() <= 0) {
                Toast.makeText(this, "请选择指令接收者", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferencesUtils.clear(CmdReceiverOneActivity.this, "share_data_list");
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(CmdReceiverOneActivity.this, "share_data_list");
                sharedPreferencesUtils.setDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS, checkedUsers);
                SharedPreferencesUtils.clear(CmdReceiverOneActivity.this, "receiver_department");
                SharedPreferencesUtils.clear(CmdReceiverOneActivity.this, "reciever_identity");
                finish();
            }
        }
    }

    /**
     * 返回按钮处理
     *
     * @param view
     */
    public void backBtnClick(View view) {
        // Leaving without saving still clears the two filter stores, while the saved receiver list
        // stays as it was.
        SharedPreferencesUtils.clear(CmdReceiverOneActivity.this, "receiver_department");
        SharedPreferencesUtils.clear(CmdReceiverOneActivity.this, "reciever_identity");
        finish();
    }

}
