/*
 * ListView adapter that renders each Event as a single line of the platform's simple_list_item_1
 * layout, showing its event name. It holds the caller's list, so changes appear after
 * notifyDataSetChanged.
 */
package com.a720.flood.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 工程事件列表adapter，每行显示事件名称
 */
public class SelectEventAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Event> events;

    public SelectEventAdapter(Context context, List<Event> events) {
        this.layoutInflater = LayoutInflater.from(context);
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when none is recycled, but the text view is looked up again
            // on every bind.
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(android.R.id.text1);
        tvName.setText(events.get(position).getEventName());
        return convertView;
    }
}
