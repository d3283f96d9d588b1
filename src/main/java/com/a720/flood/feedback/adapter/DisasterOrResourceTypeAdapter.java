/*
 * Binds a list of disaster or resource type entries to a list widget. Each row shows the entry's
 * name in one text view, and recycled rows are reused through a holder kept in the row's tag.
 */
package com.a720.flood.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.feedback.entity.DisasterOrResourceType;

import java.util.List;

//灾情及资源类型适配器
public class DisasterOrResourceTypeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show up once the widget is
     * told the data changed.
     */
    private List<DisasterOrResourceType> disasterOrResourceTypes;
    private LayoutInflater layoutInflater;

    public DisasterOrResourceTypeAdapter(Context context, List<DisasterOrResourceType> disasterOrResourceTypes) {
        this.disasterOrResourceTypes = disasterOrResourceTypes;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return disasterOrResourceTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return disasterOrResourceTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and has its view looked up; a recycled row gets its holder
        // back from the tag set here.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_disaster_resource_type, null);
            viewHolder.tvName = view.findViewById(R.id.tv_disaster_resource_type_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvName.setText(disasterOrResourceTypes.get(i).getName());
        return view;
    }

    public class ViewHolder {
        private TextView tvName;
    }
}
