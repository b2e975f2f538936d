/*
 * Shows the "name" value of each map in a list as a selectable room row, with the same background
 * and text colour on every row, reusing row views through a holder kept in each view's tag.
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

public class RoomChooseAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference, not a copy.
     */
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;
    public RoomChooseAdapter(List<Map<String, Object>> mapList, Context context) {
        this.sceneList = mapList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Prints the whole list to standard output each time an adapter is built.
        System.out.println("======mapList===choose==="+mapList);
    }

    @Override
    public int getCount() {
        return sceneList.size();
    }

    @Override
    public Object getItem(int i) {
        return sceneList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, not a key of the map.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_scene_choose, null, false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> item = sceneList.get(i);
        // Looked up again on every call, even for reused views; "name" must be a String or null.
        holder.tv_scene_name = view.findViewById(R.id.tv_scene_name);
        holder.tv_scene_name.setText((String) item.get("name"));
        // Background and text colour are set again on every bind, so a reused row starts from the
        // same look whatever was done to it before.
        holder.tv_scene_name.setBackgroundResource(R.drawable.gallery_back);
        holder.tv_scene_name.setTextColor(context.getResources().getColor(R.color.content));
        return view;
    }


    public class ViewHolder {
        public TextView tv_scene_name;

    }
}
