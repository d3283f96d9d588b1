/*
 * Lets the user pick command receivers from department groups in an expandable list and saves the
 * picks. onCreate asks CmdReceiverService for the groups and passes it a handler built by
 * initHandler. On message 100 the handler reads the service's static cmdReceiverGroupModels,
 * restores check marks saved earlier under PUBLISH_ADD_CMD_RECEIVER_USERS, and binds the adapter.
 * The select-all box and the adapter both change check flags on that same static list, and the
 * adapter reports back through a callback so the box follows single-item changes. finishClick
 * replaces the saved selection in the "share_data_list" store with the adapter's checked users and
 * closes the screen.
 */
package com.a720.flood.publish.receiver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.receiver.adapter.CmdReceiverAdapter;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;
import com.a720.flood.publish.receiver.server.CmdReceiverService;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CmdReceiverActivity extends Activity implements View.OnClickListener {
    private LinearLayout llAllOption;
    private ImageView ivArrow;
    private RelativeLayout rlDutyOption;
    /**
     * Tracks whether the all-option panel is shown. It starts true because onCreate makes the
     * panel visible with a down arrow, and onClick flips it on each tap of the duty option row.
     */
    private boolean isAllOptionExpandable = true;
    private CheckBox cbAll;
    private ExpandableListView elv;
    /**
     * Null until the first message 100 arrives; onClick and finishClick test for null before using
     * it.
     */
    private CmdReceiverAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmd_receiver);
        cbAll = (CheckBox) findViewById(R.id.cbAll);
        cbAll.setOnClickListener(this);
        rlDutyOption = (RelativeLayout) findViewById(R.id.rl_duty_option);
        rlDutyOption.setOnClickListener(this);
        llAllOption = (LinearLayout) findViewById(R.id.ll_all_option);
        llAllOption.setVisibility(View.VISIBLE);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        ivArrow.setBackgroundResource(R.drawable.img_arrow_down);


        elv = (ExpandableListView) findViewById(R.id.elv);
        // Removes the built-in group indicator, because the arrow image inside each group row is
        // swapped by hand in the group click listener instead.
        elv.setGroupIndicator(null);
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView ivArrow = (ImageView) v.findViewById(R.id.iv_arrow);
                if (parent.isGroupExpanded(groupPosition)) {
                    ivArrow.setBackgroundResource(R.drawable.img_arrow_right);
                    elv.expandGroup(groupPosition);
                } else {
                    ivArrow.setBackgroundResource(R.drawable.img_arrow_down);
                    elv.collapseGroup(groupPosition);
                }
                // Returning false lets the list's own group click handling run after the arrow has
                // been changed.
                return false;
            }
        });
        if (!NetWorkUtilx.isNetworkAvailable(CmdReceiverActivity.this)) {
            ToastUtil.show(CmdReceiverActivity.this, "暂无网络,请开启并确认连接网络！");
        } else {
            // The token is read from the "user_info" store with "" as its default. The call passes
            // an empty search text and null filter lists, whereas CmdReceiverOneActivity passes
            // its current search text and filters. The result arrives later on the handler from
            // initHandler.
            CmdReceiverService.getDeparmentUsers(CmdReceiverActivity.this, initHandler(), String.valueOf(SharedPreferencesUtils.getParam(CmdReceiverActivity.this, SharedpreferenceConts.TOKEN_KEY, "", "user_info")), "", null, null);
        }
    }

    /**
     * Builds the handler that receives the load result. Code 100 means the groups are ready in the
     * service's static list and 101 means a network error; both dismiss the progress alert.
     */
    private Handler initHandler() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        final List<CmdReceiverGroupModel> cmdReceiverGroupModels = CmdReceiverService.cmdReceiverGroupModels;
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(CmdReceiverActivity.this, "share_data_list");
                        // The selection saved by an earlier finishClick, if there is one.
                        final List<CmdReceiverChildModel> childModelsSP = sharedPreferencesUtils.getDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS);
                        if (childModelsSP != null && childModelsSP.size() > 0) {
                            if (cmdReceiverGroupModels != null && cmdReceiverGroupModels.size() > 0)
                                for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
                                    List<CmdReceiverChildModel> users = cmdReceiverGroupModels.get(i).getUsers();
                                    if (users != null && users.size() > 0)
                                        for (int j = 0; j < users.size(); j++) {
                                            for (int k = 0; k < childModelsSP.size(); k++) {
                                                // Each saved entry goes through Gson to JSON and
                                                // back into a CmdReceiverChildModel, and only its id
                                                // and check flag are read.
                                                Gson gson = new Gson();
                                                String toJsonStr = gson.toJson(childModelsSP.get(k));
                                                CmdReceiverChildModel userSp = gson.fromJson(toJsonStr,CmdReceiverChildModel.class);
                                                int spChildId = userSp.getId();
                                                int srcChildId = users.get(j).getId();
                                                // Matching is by id alone, across all groups. For
                                                // example, a saved user with id 7 marked checked
                                                // checks every loaded user with id 7 in any group.
                                                // If two saved entries share an id, the later one
                                                // wins.
                                                if (srcChildId == spChildId)
                                                    cmdReceiverGroupModels.get(i).getUsers().get(j).setCheck(userSp.isCheck());
                                            }
                                        }
                                }
                        }
                        // The adapter gets the service's list itself, so check changes made
                        // through the adapter and through the select-all box act on the same
                        // objects.
                        adapter = new CmdReceiverAdapter(CmdReceiverActivity.this, cmdReceiverGroupModels);
                        // The box starts in the state the adapter computes from the merged checks.
                        // The callback then keeps it in step as single items change.
                        cbAll.setChecked(adapter.itemCheckIsCheckAll());
                        adapter.setOnClickCheckAllListener(new CmdReceiverAdapter.IClickCheckAllCallback() {
                            @Override
                            public void checkAll(boolean checkAll) {
                                cbAll.setChecked(checkAll);
                            }
                        });
                        elv.setAdapter(adapter);
                        // Every group starts expanded.
                        for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
                            elv.expandGroup(i);
                        }
                        MyProgressAlert.cancel();

                        break;
                    case 101:
                        MyProgressAlert.cancel();
                        Toast.makeText(CmdReceiverActivity.this, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };
        return handler;
    }

    /**
     * Saving needs a network and at least one checked user; before a list has loaded none is
     * checked. Otherwise a toast is shown and the screen stays open.
     */
    public void finishClick(View view) {
        if (!NetWorkUtilx.isNetworkAvailable(CmdReceiverActivity.this)) {
            ToastUtil.show(CmdReceiverActivity.this, "暂无网络,请开启并确认连接网络！");
        } else {
            List<CmdReceiverChildModel> checkedUsers = adapter == null ? new ArrayList<CmdReceiverChildModel>() : adapter.getCheckedUsers();
            if (checkedUsers.size() <= 0) {
                Toast.makeText(this, "请选择指令接收者", Toast.LENGTH_SHORT).show();
            } else {
                // The whole "share_data_list" store is cleared before writing, so the earlier
                // saved selection is replaced, not merged.
                SharedPreferencesUtils.clear(CmdReceiverActivity.this, "share_data_list");
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(CmdReceiverActivity.this, "share_data_list");
                sharedPreferencesUtils.setDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS, checkedUsers);
                finish();
            }
        }
    }

    public void backBtnClick(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_duty_option:
                // Toggles the all-option panel and its arrow, keeping isAllOptionExpandable in
                // step with what is shown.
                if (isAllOptionExpandable) {
                    llAllOption.setVisibility(View.GONE);
                    ivArrow.setBackgroundResource(R.drawable.img_arrow_right);
                    isAllOptionExpandable = false;
                } else {
                    llAllOption.setVisibility(View.VISIBLE);
                    ivArrow.setBackgroundResource(R.drawable.img_arrow_down);
                    isAllOptionExpandable = true;
                }
                break;
            case R.id.cbAll:
                // Before a list has loaded there is nothing to check.
                if (adapter == null) {
                    break;
                }
                // When this listener runs, the checkbox has already toggled itself, so isChecked
                // gives the new state. That state is copied to every group and every user in the
                // service's list, which is the list the adapter shows.
                for (int i = 0; i < CmdReceiverService.cmdReceiverGroupModels.size(); i++) {
                    CmdReceiverService.cmdReceiverGroupModels.get(i).setCheck(cbAll.isChecked());
                    for (int j = 0; j < CmdReceiverService.cmdReceiverGroupModels.get(i).getUsers().size(); j++) {
                        CmdReceiverService.cmdReceiverGroupModels.get(i).getUsers().get(j).setCheck(cbAll.isChecked());
                    }
                }
                adapter.notifyDataSetChanged();


                break;
        }

    }
}
