/*
 * ListView adapter over a list of Command items that shows each item's getCmdName in a one-text
 * row. It reuses row views through a holder stored in the view tag. The list is kept by reference,
 * so its owner updates it and calls notifyDataSetChanged.
 */
package com.a720.flood.command;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.a720.flood.R;

import java.util.List;

//调度令列表适配器
public class SelectCommandAdapter extends BaseAdapter {

    private List<Command> commands;
    private LayoutInflater layoutInflater;

    public SelectCommandAdapter(Context context, List<Command> commands) {
        this.commands = commands;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return commands.size();
    }

    @Override
    public Object getItem(int position) {
        return commands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is none to recycle. Its TextView lookup is cached
        // in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_select_command, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_cmd_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(commands.get(position).getCmdName());
        return convertView;
    }

    public class ViewHolder {
        private TextView tvName;
    }
}
