/*
 * Feeds a list widget with room choices, each a map whose "name" String is shown in a single text
 * view. Row views are reused through convertView, with a holder stored in the view's tag, and item
 * ids equal positions. Every row gets the same background and text color, so no row is marked as
 * selected here.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class RoomChooseAdapter extends BaseAdapter {
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;

    public RoomChooseAdapter(List<Map<String, Object>> sceneList, Context context) {
        this.sceneList = sceneList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_scene_choose, null, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = sceneList.get(position);
        // Looked up on every call, so the holder always points at the current row's text view.
        holder.tv_scene_name = (TextView) convertView.findViewById(R.id.tv_scene_name);
        // The cast means a non-String name throws; a missing name shows empty text.
        holder.tv_scene_name.setText((String) map.get("name"));
        // Background and color are reset on every bind, so a reused view keeps no styling from
        // another row.
        holder.tv_scene_name.setBackgroundResource(R.drawable.gallery_back);
        holder.tv_scene_name.setTextColor(context.getResources().getColor(R.color.content));
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_scene_name;
    }
}
