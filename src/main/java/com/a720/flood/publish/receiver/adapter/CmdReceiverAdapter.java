/*
 * Two-level adapter for choosing command receivers: departments are groups and their users are
 * children. Each check box is backed by a check flag on the model, not on the view. Ticking a
 * department sets all its users, and toggling a user recomputes its department's flag from its
 * users. After either change, the whole list is redrawn and the optional IClickCheckAllCallback is
 * told whether every user in every department is now ticked. getCheckedUsers then collects the
 * chosen users for the caller.
 */
package com.a720.flood.publish.receiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令接收人可展开列表Adapter：组为部门，子项为部门下的用户，部门和用户各有勾选框
 */
public class CmdReceiverAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<CmdReceiverGroupModel> cmdReceiverGroupModels;
    /**
     * Null until setOnClickCheckAllListener is called; until then, check changes are not reported.
     */
    private IClickCheckAllCallback clickCallback;

    public CmdReceiverAdapter(Context context, List<CmdReceiverGroupModel> cmdReceiverGroupModels) {
        this.mContext = context;
        this.cmdReceiverGroupModels = cmdReceiverGroupModels;
        // 部门的勾选状态跟随其用户（用户可能已按保存的选择勾选）
        for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
            CmdReceiverGroupModel groupModel = cmdReceiverGroupModels.get(i);
            groupModel.setCheck(childCheckIsGroupCheck(groupModel));
        }
    }

    @Override
    public int getGroupCount() {
        return cmdReceiverGroupModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cmdReceiverGroupModels.get(groupPosition).getUsers().size();
    }

    @Override
    public CmdReceiverGroupModel getGroup(int groupPosition) {
        return cmdReceiverGroupModels.get(groupPosition);
    }

    @Override
    public CmdReceiverChildModel getChild(int groupPosition, int childPosition) {
        return cmdReceiverGroupModels.get(groupPosition).getUsers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position alone serves as the id and repeats across departments, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cmd_receiver_group, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
        final CheckBox cbGroup = (CheckBox) convertView.findViewById(R.id.cbGroup);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

        // The model is read fresh on every bind, because the row view may be a recycled one from
        // another department.
        final CmdReceiverGroupModel groupModel = cmdReceiverGroupModels.get(groupPosition);
        tvName.setText(groupModel.getName());
        cbGroup.setChecked(groupModel.isCheck());
        // 展开显示向下箭头，收起显示向右箭头
        ivArrow.setBackgroundResource(isExpanded ? R.drawable.img_arrow_down : R.drawable.img_arrow_right);

        // 勾选部门即勾选其下所有用户
        cbGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener is used rather than a checked-change listener, so the
                // setChecked call during binding does not alter the model. By the time onClick
                // runs, the box has already toggled, so isChecked gives the new state.
                boolean isChecked = cbGroup.isChecked();
                groupModel.setCheck(isChecked);
                for (int i = 0; i < groupModel.getUsers().size(); i++) {
                    groupModel.getUsers().get(i).setCheck(isChecked);
                }
                // Redraws all rows so the child boxes match the model. The listener is set again
                // on each bind, replacing the one from the row's previous use.
                notifyDataSetChanged();
                notifyAtyIsCheckedAll();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cmd_receiver_adapter_child_one, parent, false);
        }
        RelativeLayout rlChild = (RelativeLayout) convertView.findViewById(R.id.rl_child);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_child_name);
        TextView tvIdentity = (TextView) convertView.findViewById(R.id.tv_child_identity);
        final CheckBox cbChild = (CheckBox) convertView.findViewById(R.id.cbChild);

        final CmdReceiverChildModel childModel = getChild(groupPosition, childPosition);
        tvName.setText(childModel.getName());
        // User type codes 1, 2 and 3 map to three role labels; any other code shows an empty
        // label.
        switch (childModel.getUserType()) {
            case 1:
                tvIdentity.setText("主要领导");
                break;
            case 2:
                tvIdentity.setText("分管领导");
                break;
            case 3:
                tvIdentity.setText("具体经办");
                break;
            default:
                tvIdentity.setText("");
                break;
        }
        cbChild.setChecked(childModel.isCheck());

        // 点击整行切换勾选，再更新部门的勾选状态并通知activity
        rlChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the box by hand and then copies the box state into the model.
                cbChild.setChecked(!cbChild.isChecked());
                childModel.setCheck(cbChild.isChecked());
                CmdReceiverGroupModel groupModel = cmdReceiverGroupModels.get(groupPosition);
                // With user A ticked and user B unticked, ticking B makes the department ticked;
                // unticking either user makes it unticked.
                groupModel.setCheck(childCheckIsGroupCheck(groupModel));
                notifyDataSetChanged();
                notifyAtyIsCheckedAll();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void notifyAtyIsCheckedAll() {
        if (clickCallback != null) {
            // Reports the state of the whole list, not just the department that changed. With
            // departments of 2 users and 1 user, ticking the first department reports false until
            // the third user is also ticked.
            clickCallback.checkAll(itemCheckIsCheckAll());
        }
    }

    /**
     * 所有部门的所有用户都已勾选时返回true；没有用户时也返回true
     */
    public boolean itemCheckIsCheckAll() {
        for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
            List<CmdReceiverChildModel> users = cmdReceiverGroupModels.get(i).getUsers();
            for (int j = 0; j < users.size(); j++) {
                if (!users.get(j).isCheck()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 部门下所有用户都已勾选时返回true
     */
    private boolean childCheckIsGroupCheck(CmdReceiverGroupModel groupModel) {
        // Also returns true for a department with no users.
        for (int i = 0; i < groupModel.getUsers().size(); i++) {
            if (!groupModel.getUsers().get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有部门中被选中的用户
     */
    public List<CmdReceiverChildModel> getCheckedUsers() {
        // Results follow department order, then user order within each department. The list is
        // new, but its entries are the model objects themselves, so later changes to their flags
        // show through.
        List<CmdReceiverChildModel> checkedUsers = new ArrayList<>();
        for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
            List<CmdReceiverChildModel> users = cmdReceiverGroupModels.get(i).getUsers();
            for (int j = 0; j < users.size(); j++) {
                if (users.get(j).isCheck()) {
                    checkedUsers.add(users.get(j));
                }
            }
        }
        return checkedUsers;
    }

    public void setOnClickCheckAllListener(IClickCheckAllCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * adapter中勾选后通知activity中全选框的回调接口
     */
    public interface IClickCheckAllCallback {
        void checkAll(boolean checkAll);
    }
}
