/*
 * Shows the same attachment rows, but keeps selection only in the id and name sets, which the
 * constructor loads through SharedPreferencesUtils and writes straight back. Each bind reads the
 * id set to decide whether the row's checkbox is ticked, then installs a fresh listener that adds
 * or removes that position's id and name. Nothing is copied into the Attachment objects, so
 * swapping a set through its setter changes which rows show as ticked the next time they bind.
 */
package com.a720.flood.publish.adapter;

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
import com.a720.flood.publish.entity.Attachment;
import com.a720.flood.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/***
 * 附件选择adapter，选中附件的id与名称记录在set中。
 *
 */
public class PublishAddAttachmentAdapterSrc extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<Attachment> mAttachments;

    /**
     * Decides the ticked state of every row at bind time.
     */
    private Set<Integer> isCheckedIdSets = new HashSet<Integer>();

    /**
     * Kept in step with the ids only by the checkbox listener.
     */
    private Set<String> isCheckedNameSets = new HashSet<String>();

    /**
     * 获取到所选项的记录，并将这些记录以set的形式存入到sharedpreference中
     */
    public PublishAddAttachmentAdapterSrc(Context context, List<Attachment> data) {
        mAttachments = data;
        layoutInflater = LayoutInflater.from(context);

        // Each read passes the empty field set as the default and casts the result; the sets
        // edited later are the returned objects.
        this.isCheckedIdSets = (Set<Integer>) SharedPreferencesUtils.getParam(context,
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets, "file_name_doc_id");

        this.isCheckedNameSets = (Set<String>) SharedPreferencesUtils.getParam(context,
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets, "file_name_doc_name");

        // Both loaded sets are written back through setParam at once, before any row is shown.
        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets,
                "file_name_doc_init_id");

        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets,
                "file_name_doc_init_name");
    }

    public List<Attachment> getmAttachments() {
        return mAttachments;
    }

    public void setmAttachments(List<Attachment> mAttachments) {
        // No rows are marked here; ticked state comes from the id set at each bind.
        this.mAttachments = mAttachments;
    }

    @Override
    public int getCount() {
        // Assumes a non-null list; a null one throws NullPointerException.
        return mAttachments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are inflated and looked up only for a new row; a reused row takes its holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.item_attachment_add, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_attachment_add_file_type);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_attachment_add_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_attachment_add);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows whether its attachment's id is stored; the old listener is removed first so
        // that this does not change the sets for the row's previous position. A new listener is
        // set on every bind, so the captured position always matches the row being shown.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isCheckedIdSets.contains(mAttachments.get(position).getId()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {

                if (isChecked) {

                    // The position is the one captured at bind time and is looked up in the
                    // current list on click, so the list must still hold that index.
                    isCheckedIdSets.add(mAttachments.get(position).getId());
                    isCheckedNameSets.add(mAttachments.get(position).getName());

                } else {
                    // Every match is removed from both sets; names compare by value, so
                    // attachments sharing a name share one entry and unchecking either drops it.
                    Iterator<Integer> iterator = isCheckedIdSets.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().intValue() == mAttachments.get(position).getId()) {
                            iterator.remove();
                        }
                    }
                    Iterator<String> stringIterator = isCheckedNameSets.iterator();
                    while (stringIterator.hasNext()) {
                        if (stringIterator.next().equals(mAttachments.get(position).getName())) {
                            stringIterator.remove();
                        }
                    }
                }
            }
        });

        holder.textView.setText(mAttachments.get(position).getName());
        // A null extension throws NullPointerException in the switch. Extensions not listed, such
        // as "xlsx", clear the background, so a reused row keeps no other file's icon.
        switch (mAttachments.get(position).getExt()) {
            case "doc":
                holder.imageView.setBackgroundResource(R.drawable.img_doc);
                break;
            case "docx":
                holder.imageView.setBackgroundResource(R.drawable.img_doc);
                break;
            case "xls":
                holder.imageView.setBackgroundResource(R.drawable.img_xjs);
                break;
            case "ppt":
                holder.imageView.setBackgroundResource(R.drawable.img_ppt);
                break;
            case "pdf":
                holder.imageView.setBackgroundResource(R.drawable.img_pdf);
                break;
            default:
                holder.imageView.setBackgroundResource(0);
                break;
        }
        return convertView;
    }

    /**
     * Plain holder for the row's three child views, filled once at inflation.
     */
    public class ViewHolder {
        private CheckBox checkBox;
        private ImageView imageView;
        private TextView textView;
    }

    public Set<String> getIsCheckedNameSets() {
        return isCheckedNameSets;
    }

    public void setIsCheckedNameSets(Set<String> isCheckedNameSets) {
        this.isCheckedNameSets = isCheckedNameSets;
    }

    /**
     * Returns the live set, not a copy, so edits by the caller show on rows at their next bind.
     */
    public Set<Integer> getIsCheckedIdSets() {
        return isCheckedIdSets;
    }

    /**
     * The new set decides which rows appear ticked at their next bind, and listeners installed
     * from then on edit it.
     */
    public void setIsCheckedIdSets(Set<Integer> isCheckedIdSets) {
        this.isCheckedIdSets = isCheckedIdSets;
    }

}
