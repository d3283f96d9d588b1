/*
 * Lists the users of one receiver group as rows with photo, name, role label and check box, for
 * choosing command receivers. Tapping a row toggles its check box, writes the state into the
 * group's user model, recomputes the group's own check flag and redraws. After each tap, the
 * adapter checks whether every user in every group of CmdReceiverService.cmdReceiverGroupModels is
 * checked. It passes that answer to the registered IClickCheckAllCallback.
 */
package com.a720.flood.publish.receiver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;
import com.a720.flood.publish.receiver.server.CmdReceiverService;
import com.a720.flood.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 指挥员选择部门接收人Adapter
 */

public class CmdReceiverRightAdapter extends BaseAdapter {
    private Context mContext;
    private CmdReceiverGroupModel cmdReceiverGroupModel;
    /**
     * Position of this adapter's group in CmdReceiverService.cmdReceiverGroupModels; row listeners
     * re-check that group by this index, so the group passed in should be the entry at this
     * position.
     */
    private int currentSelectIndex;
    /**
     * Optional; notifyAtyIsCheckedAll does nothing while it is null.
     */
    private IClickCheckAllCallback clickCallback;

    public CmdReceiverRightAdapter(Context context, CmdReceiverGroupModel cmdReceiverGroupModel, int currentSelectIndex) {
        this.mContext = context;
        this.cmdReceiverGroupModel = cmdReceiverGroupModel;
        this.currentSelectIndex = currentSelectIndex;
    }

    @Override
    public int getCount() {
        // Rows are the current group's users; after setCmdReceiverGroupModel the list shows the
        // new users only once notifyDataSetChanged is called.
        return this.cmdReceiverGroupModel.getUsers().size();
    }

    @Override
    public CmdReceiverChildModel getItem(int position) {
        return cmdReceiverGroupModel.getUsers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnClickCheckAllListener(IClickCheckAllCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolderChild = null;
        // Rows are inflated once and reused; the holder kept in the view tag spares the
        // findViewById lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_cmd_receiver_adapter_child_one, null);
            viewHolderChild = new ViewHolderChild();
            viewHolderChild.ivPhoto = (ImageView) convertView.findViewById(R.id
                    .iv_photo);
            viewHolderChild.tvName = (TextView) convertView.findViewById(R.id
                    .tv_child_name);
            viewHolderChild.tvIdentity = (TextView) convertView.findViewById(R
                    .id.tv_child_identity);
            viewHolderChild.cb = (CheckBox) convertView.findViewById(R.id
                    .cbChild);
            viewHolderChild.rlChild = (RelativeLayout) convertView
                    .findViewById(R.id.rl_child);
            convertView.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) convertView.getTag();
        }


        final CmdReceiverChildModel childModel = cmdReceiverGroupModel.getUsers()
                .get(position);
        viewHolderChild.tvName.setText(childModel.getName());
        // userType 1, 2 and 3 map to principal leader, leader in charge and handling officer; any
        // other value sets no label here.
        switch (childModel.getUserType()) {
            case 1:
                viewHolderChild.tvIdentity.setText("主要领导");
                break;
            case 2:
                viewHolderChild.tvIdentity.setText("分管领导");
                break;
            case 3:
                viewHolderChild.tvIdentity.setText("具体经办");
                break;

        }
        // The check box is set from the model on every bind, since a reused row may still show the
        // previous user's state.
        viewHolderChild.cb.setChecked(childModel.isCheck());

        // The photo URL is UrlParamConts.MAIN plus the face path. The request is tagged with this
        // adapter so it can be cancelled by tag. A row bound to another user drops the photo it
        // showed, and the callback sets the photo only while the row still shows its user.
        if (viewHolderChild.ivPhoto.getTag() != childModel) {
            viewHolderChild.ivPhoto.setImageDrawable(null);
            viewHolderChild.ivPhoto.setTag(childModel);
        }
        // No request is made for an empty face path; the row then keeps the blank image set above
        // when its user changed.
        if (!StringUtil.isEmpty(childModel.getFace())) {
            final ViewHolderChild child = viewHolderChild;
            OkGo.get(UrlParamConts.MAIN + childModel.getFace()).tag(this)
                    .execute(new BitmapCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Call call, Response response) {
                            if (child.ivPhoto.getTag() == childModel) {
                                child.ivPhoto.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        // A new listener on each bind captures this row's holder and position; the group index it
        // gets is currentSelectIndex.
        viewHolderChild.rlChild.setOnClickListener(new ChildCheckClickListener
                (viewHolderChild, currentSelectIndex, position));
        return convertView;
    }

    public void notifyAtyIsCheckedAll() {
        if (clickCallback != null) {
            clickCallback.checkAll(itemCheckIsCheckAll());
        }
    }

    /**
     * Scans all groups in the service's static list, not just this adapter's group, and returns
     * false at the first unchecked user. An empty list or groups without users give true. For
     * example, groups [checked, checked] and [checked, unchecked] return false at the second
     * group's second user.
     */
    public boolean itemCheckIsCheckAll() {
        for (int i = 0; i < CmdReceiverService.cmdReceiverGroupModels.size(); i++) {
            for (int j = 0; j < CmdReceiverService.cmdReceiverGroupModels.get(i)
                    .getUsers().size(); j++) {
                if (!CmdReceiverService.cmdReceiverGroupModels.get(i).getUsers()
                        .get(j).isCheck()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every user of group gPosition in the static list is checked; a group with no users
     * counts as checked.
     */
    public boolean childCheckIsGroupCheck(int gPosition) {
        for (int i = 0; i < CmdReceiverService.cmdReceiverGroupModels.get
                (gPosition).getUsers().size(); i++) {
            if (!CmdReceiverService.cmdReceiverGroupModels.get(gPosition)
                    .getUsers()
                    .get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attached to the whole row, so tapping anywhere on rlChild toggles the check box.
     */
    public class ChildCheckClickListener implements View.OnClickListener {
        ViewHolderChild cViewHolderChild;
        int gPosition, cPosition;

        public ChildCheckClickListener(ViewHolderChild viewHolderChild, int
                gPosition, int cPosition) {
            super();
            this.cViewHolderChild = viewHolderChild;
            this.gPosition = gPosition;
            this.cPosition = cPosition;
        }


        @Override
        public void onClick(View v) {
            // The box is toggled first and its state then copied into the model, so the model
            // follows what the user sees.
            if (cViewHolderChild.cb.isChecked()) {
                cViewHolderChild.cb.setChecked(false);
            } else {
                cViewHolderChild.cb.setChecked(true);
            }
            cmdReceiverGroupModel.getUsers().get(cPosition)
                    .setCheck(cViewHolderChild.cb.isChecked());
            // The group flag is computed from the static list at gPosition, so it sees this toggle
            // only when that entry is the same object as cmdReceiverGroupModel.
            cmdReceiverGroupModel.setCheck(childCheckIsGroupCheck(gPosition));
            // Redraws first so rows reflect the models, then tells the activity the overall
            // check-all state.
            CmdReceiverRightAdapter.this.notifyDataSetChanged();
            CmdReceiverRightAdapter.this.notifyAtyIsCheckedAll();
        }
    }

    public class ViewHolderChild {
        ImageView ivPhoto;
        TextView tvName;
        TextView tvIdentity;
        CheckBox cb;
        RelativeLayout rlChild;
    }

    /**
     * adapter中点击checkbox通知activity中checkallbox的回调接口
     */
    public interface IClickCheckAllCallback {
        /**
         * Receives true only when every user of every group is checked.
         */
        void checkAll(boolean isCheckAll);
    }

    public CmdReceiverGroupModel getCmdReceiverGroupModel() {
        return cmdReceiverGroupModel;
    }

    /**
     * Replaces the group shown; currentSelectIndex is unchanged, so it should still be this
     * group's position in the static list.
     */
    public void setCmdReceiverGroupModel(CmdReceiverGroupModel cmdReceiverGroupModel) {
        this.cmdReceiverGroupModel = cmdReceiverGroupModel;
    }
}
