/*
 * Feeds a ListView with one row per department group, showing the group's name. It reads and scans
 * a group list that the caller owns and can swap with setCmdReceiverGroupModels. Apart from
 * drawing rows, it looks through every group's users in two ways. isChildUsers reports whether any
 * group has at least one user. getCheckedUsers gathers the checked users from all groups, in group
 * order and then user order.
 */
package com.a720.flood.publish.receiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令接收人左侧部门列表Adapter，每行显示部门名称
 */
public class CmdReceiverLeftAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list or to its users show up on the
     * next getView or scan.
     */
    private List<CmdReceiverGroupModel> cmdReceiverGroupModels;

    public CmdReceiverLeftAdapter(Context context, List<CmdReceiverGroupModel> cmdReceiverGroupModels) {
        this.mContext = context;
        this.cmdReceiverGroupModels = cmdReceiverGroupModels;
    }

    @Override
    public int getCount() {
        return cmdReceiverGroupModels.size();
    }

    @Override
    public CmdReceiverGroupModel getItem(int position) {
        return cmdReceiverGroupModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow a group when the list is replaced
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. The name is set on every call, so a reused
        // row never keeps an earlier group's name.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cmd_receiver_left, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_department_name);
        tvName.setText(cmdReceiverGroupModels.get(position).getName());
        return convertView;
    }

    public void setCmdReceiverGroupModels(List<CmdReceiverGroupModel> cmdReceiverGroupModels) {
        // The ListView redraws from the new list only after notifyDataSetChanged, which this
        // setter does not call.
        this.cmdReceiverGroupModels = cmdReceiverGroupModels;
    }

    /**
     * 是否有部门含有用户
     */
    public boolean isChildUsers() {
        for (int i = 0; i < cmdReceiverGroupModels.size(); i++) {
            List<CmdReceiverChildModel> users = cmdReceiverGroupModels.get(i).getUsers();
            // Each group needs a non-null user list here. An empty list counts as having no users.
            if (users.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有部门中被选中的用户
     */
    public List<CmdReceiverChildModel> getCheckedUsers() {
        // A new list is built on each call. For example, groups [x checked, y] and [z checked]
        // give [x, z].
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
}
