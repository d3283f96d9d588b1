/*
 * Lists attachments as rows with a checkbox, a file-type icon and a name, and tracks which ones
 * the user ticks. Selection lives in two places: each Attachment's checked flag, which getView
 * reads to restore a reused row, and the id and name sets, which the constructor loads through
 * SharedPreferencesUtils and writes straight back. initSelectedItem turns stored ids into checked
 * flags, at construction and whenever setAttachments swaps the list. Each inflated row gets one
 * checkbox listener that finds its attachment through the checkbox tag and keeps the flag,
 * mSelectItem and both sets in step.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/***
 * 附件选择adapter。
 * 
 * 采用Attachment中的变量记录checkbox的选中状态，在滑动复用视图时
 * checkbox都会读取该附件是否选中的状态。
 * 
 */
public class PublishAddAttachmentAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Attachment> attachments;

    /**
     * Attachments ticked since this adapter was created, in tick order; filled only by the
     * checkbox listener, not from the stored ids.
     */
    private List<Attachment> mSelectItem = new ArrayList<Attachment>();
    private Set<Integer> isCheckedIdSets = new HashSet<Integer>();
    private Set<String> isCheckedNameSets = new HashSet<String>();

    /**
     * 获取到所选项的记录，并将这些记录以set的形式存入到sharedpreference中
     */
    public PublishAddAttachmentAdapter(Context context, List<Attachment> dataList) {
        attachments = dataList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each read passes the empty field set as the default and casts the result, so the sets
        // the listener edits later are the returned objects.
        this.isCheckedIdSets = (Set<Integer>) SharedPreferencesUtils.getParam(context,
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets, "file_name_doc_id");

        this.isCheckedNameSets = (Set<String>) SharedPreferencesUtils.getParam(context,
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets, "file_name_doc_name");

        // Both loaded sets are written back through setParam at once, before any row is shown.
        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, isCheckedIdSets,
                "file_name_doc_init_id");

        SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, isCheckedNameSets,
                "file_name_doc_init_name");
        initSelectedItem();
    }

    /**
     * 根据记录的选中id，将对应的附件标记为选中
     */
    private void initSelectedItem() {
        if (attachments == null) {
            return;
        }
        // Nested scan of every stored id against every attachment: with ids {3, 7} and attachments
        // whose ids are 7 and 9, only the one with id 7 is checked. Flags are only set here, never
        // cleared.
        Iterator<Integer> iterator = isCheckedIdSets.iterator();
        int id;
        while (iterator.hasNext()) {
            id = iterator.next();
            for (int i = 0; i < attachments.size(); i++) {
                if (id == attachments.get(i).getId()) {
                    attachments.get(i).setChecked(true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return attachments == null ? 0 : attachments.size();
    }

    @Override
    public Attachment getItem(int i) {
        return attachments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (v == null) {
            v = layoutInflater.inflate(R.layout.item_attachment_add, viewGroup, false);
            // This listener is attached once per inflated view and reused with it, so it cannot
            // capture a position; it reads the bound attachment from the checkbox tag.
            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);

            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Attachment attachment = (Attachment) compoundButton.getTag();
                    attachment.setChecked(isChecked);
                    if (isChecked) {
                        // The contains check keeps a second entry out of the list when the same
                        // attachment is ticked again or rebound.
                        if (!mSelectItem.contains(attachment)) {
                            mSelectItem.add(attachment);
                        }
                        isCheckedIdSets.add(attachment.getId());
                        isCheckedNameSets.add(attachment.getName());
                    } else {
                        // Every match is removed from both sets; names compare by value, so
                        // attachments sharing a name share one entry and unchecking either drops
                        // it.
                        mSelectItem.remove(attachment);
                        Iterator<Integer> iterator = isCheckedIdSets.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().intValue() == attachment.getId()) {
                                iterator.remove();
                            }
                        }
                        Iterator<String> stringIterator = isCheckedNameSets.iterator();
                        while (stringIterator.hasNext()) {
                            if (stringIterator.next().equals(attachment.getName())) {
                                stringIterator.remove();
                            }
                        }
                    }
                }
            });
        }
        ViewHolder holder = (ViewHolder) v.getTag();

        // The tag must be set before setChecked, because setChecked fires the listener on a state
        // change and the listener must then update this row's attachment with its own flag rather
        // than the item the view showed before.
        holder.checkBox.setTag(getItem(i));
        holder.checkBox.setChecked(getItem(i).isChecked());

        // A null extension throws NullPointerException in the switch. Extensions not listed, such
        // as "xlsx", clear the background, so a reused row keeps no other file's icon.
        switch (attachments.get(i).getExt()) {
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
        holder.textView.setText(attachments.get(i).getName());
        return v;
    }

    /**
     * Holds the three child views looked up once at inflation, so rebinding skips findViewById.
     */
    public static class ViewHolder {
        private CheckBox checkBox;
        private ImageView imageView;
        private TextView textView;

        public ViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.cb_attachment_add);
            imageView = (ImageView) v.findViewById(R.id.iv_attachment_add_file_type);
            textView = (TextView) v.findViewById(R.id.tv_attachment_add_name);
        }
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Marks attachments whose ids are in the current id set; rows redraw only when getView runs
     * again.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        initSelectedItem();
    }

    /**
     * Returns the live set, not a copy, so the caller sees later ticks.
     */
    public Set<String> getIsCheckedNameSets() {
        return isCheckedNameSets;
    }

    public void setIsCheckedNameSets(Set<String> isCheckedNameSets) {
        this.isCheckedNameSets = isCheckedNameSets;
    }

    public Set<Integer> getIsCheckedIdSets() {
        return isCheckedIdSets;
    }

    /**
     * Replacing the id set does not re-mark attachments; rows keep the flags already on each
     * Attachment.
     */
    public void setIsCheckedIdSets(Set<Integer> isCheckedIdSets) {
        this.isCheckedIdSets = isCheckedIdSets;
    }
}
