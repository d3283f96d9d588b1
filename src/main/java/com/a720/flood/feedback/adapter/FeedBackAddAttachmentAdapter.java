/*
 * Shows attachments as rows with a type icon, a name and a check box, and tracks which ones are
 * checked in two sets, one of ids and one of names. The sets start from values saved in shared
 * preferences, which the constructor also copies into a second pair of preference entries. Each
 * bind restores a row's check state from the id set. The check box listener adds or removes the
 * row's id and name as the user toggles it, and callers read the selection through the getters.
 */
package com.a720.flood.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.feedback.entity.Attachment;
import com.a720.flood.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeedBackAddAttachmentAdapter extends BaseAdapter {

    private List<Attachment> attachments;
    private LayoutInflater layoutInflater;
    /**
     * These empty sets serve as the defaults passed to the preference reads below, which then
     * replace them.
     */
    private Set<Integer> isCheckedIdSets = new HashSet<Integer>();
    private Set<String> isCheckedNameSets = new HashSet<String>();

    public FeedBackAddAttachmentAdapter(final Context context, List<Attachment> attachments) {
        this.attachments = attachments;
        this.layoutInflater = LayoutInflater.from(context);
        // Unchecked casts: the stored value is assumed to be a set of the matching element type.
        isCheckedIdSets = (Set<Integer>) SharedPreferencesUtils.getParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets, "file_name_doc_id");
        isCheckedNameSets = (Set<String>) SharedPreferencesUtils.getParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets, "file_name_doc_name");
        // The loaded selections are written back under separate preference names, keeping a copy
        // of the state as it was when the adapter was built.
        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets, "file_name_doc_init_id");
        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets, "file_name_doc_init_name");
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_attachment_add, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_attachment_add_file_type);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_attachment_add_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_attachment_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //复用的行先清除旧监听和勾选状态
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(false);
        // A row is checked when its attachment id appears in the id set; names play no part in
        // restoring the state.
        for(int id : isCheckedIdSets){
            if(id == attachments.get(position).getId()){
                viewHolder.checkBox.setChecked(true);
            }
        }

        viewHolder.textView.setText(attachments.get(position).getName());

        // A new listener is attached on every bind so it captures the current position. It reads
        // the set fields at toggle time, so any sets swapped in by the setters are the ones
        // updated.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Adding to a set ignores duplicates, so checking an attachment whose id and
                    // name are already stored changes nothing.
                    isCheckedIdSets.add(attachments.get(position).getId());
                    isCheckedNameSets.add(attachments.get(position).getName());
                } else {
                    Iterator it_id = isCheckedIdSets.iterator();
                    while(it_id.hasNext()){
                        int idTemp = (int) it_id.next();
                        if(idTemp == attachments.get(position).getId()){
                            it_id.remove();
                        }
                    }
                    // Names are removed by equality, so if two attachments share a name,
                    // unchecking either one drops that name while the other may stay checked by
                    // id.
                    Iterator it_name = isCheckedNameSets.iterator();
                    while(it_name.hasNext()){
                        String nameTemp = (String) it_name.next();
                        if(nameTemp.equals(attachments.get(position).getName())){
                            it_name.remove();
                        }
                    }
                }
            }
        });

        // A null extension throws NullPointerException here. doc and docx share one icon, and
        // other extensions clear the background.
        switch (attachments.get(position).getExt()) {
            case "doc":
                viewHolder.imageView.setBackgroundResource(R.drawable.img_doc);
                break;
            case "docx":
                viewHolder.imageView.setBackgroundResource(R.drawable.img_doc);
                break;
            case "xls":
                viewHolder.imageView.setBackgroundResource(R.drawable.img_xjs);
                break;
            case "ppt":
                viewHolder.imageView.setBackgroundResource(R.drawable.img_ppt);
                break;
            case "pdf":
                viewHolder.imageView.setBackgroundResource(R.drawable.img_pdf);
                break;
            default:
                viewHolder.imageView.setBackgroundResource(0);
                break;
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView textView;
        private ImageView imageView;
        private CheckBox checkBox;
    }


    public Set<String> getIsCheckedNameSets() {
        return isCheckedNameSets;
    }

    public void setIsCheckedNameSets(Set<String> isCheckedNameSets) {
        this.isCheckedNameSets = isCheckedNameSets;
    }

    /**
     * Returns the live set the listeners mutate, so the caller sees later toggles without calling
     * again.
     */
    public Set<Integer> getIsCheckedIdSets() {
        return isCheckedIdSets;
    }

    public void setIsCheckedIdSets(Set<Integer> isCheckedIdSets) {
        this.isCheckedIdSets = isCheckedIdSets;
    }
}
