/*
 * Shows scene names from a list of maps as ListView rows with a fixed background and text colour,
 * recycling row views through a ViewHolder in the view tag. getCount reports one fewer than the
 * list size, so the last map in the list is never turned into a row.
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

public class SceneChooseAdapter extends BaseAdapter {

    public final Context context;
    public LayoutInflater inflater = null;
    public final List<Map<String, Object>> sceneList;

    public SceneChooseAdapter(List<Map<String, Object>> mapList, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sceneList = mapList;
        System.out.println("======mapList===choose===" + mapList);
    }


    @Override
    public int getCount() {
        // Example: a list of four maps yields three rows at positions 0 to 2; the map at index 3
        // is kept but never displayed. getItem and getView index the full list, so each position
        // still maps straight to the same list index.
        return sceneList.size() - 1;
    }

    @Override
    public Object getItem(int i) {
        return sceneList.get(i);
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
            convertView = inflater.inflate(R.layout.adapter_scene_choose, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapItem = sceneList.get(position);

        viewHolder.tv_scene_name = (TextView) convertView.findViewById(R.id.tv_scene_name);
        viewHolder.tv_scene_name.setText((String) mapItem.get("name"));
        // Background and text colour are set on every bind, not only at inflation, so each
        // recycled row looks the same whatever it showed before.
        viewHolder.tv_scene_name.setBackgroundResource(R.drawable.gallery_back);
        viewHolder.tv_scene_name.setTextColor(context.getResources().getColor(R.color.content));
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_scene_name;
    }
}
