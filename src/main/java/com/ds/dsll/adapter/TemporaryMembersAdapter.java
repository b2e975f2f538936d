/*
 * Displays one ListView row per map in a shared list, showing its "lockUserName" string, with row
 * views recycled through a ViewHolder kept in the view tag. The list is kept by reference, so
 * count and contents follow the caller's list once the ListView is told to refresh.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class TemporaryMembersAdapter extends BaseAdapter {

    public final Context context;
    public LayoutInflater inflater = null;
    public final List<Map<String, Object>> mapList;

    public TemporaryMembersAdapter(List<Map<String, Object>> mapList, Context context) {
        this.mapList = mapList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return mapList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_temporary_members, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes the list directly; since getCount returns its size, only valid
        // indices are requested as long as the list does not change between layout and binding.
        Map<String, Object> mapItem = mapList.get(position);

        viewHolder.tv_lscy_name = (TextView) convertView.findViewById(R.id.tv_lscy_name);
        viewHolder.tv_lscy_time = (TextView) convertView.findViewById(R.id.tv_lscy_time);
        // A missing "lockUserName" shows empty text; a non-String value throws ClassCastException.
        viewHolder.tv_lscy_name.setText((String) mapItem.get("lockUserName"));
        return convertView;
    }
    public class ViewHolder {
        public TextView tv_lscy_name;
        public TextView tv_lscy_time;
    }
}
