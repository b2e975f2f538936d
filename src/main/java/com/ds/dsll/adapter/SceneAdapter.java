/*
 * Supplies a ListView with rows that show the "name" string of each map in a shared list,
 * recycling row views through a ViewHolder kept in the view tag. getItem returns the map itself
 * and getItemId returns its position, so ids shift when entries are inserted or removed.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class SceneAdapter extends BaseAdapter {

    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater = null;


    public SceneAdapter(List<Map<String, Object>> mapList, Context context) {
        sceneList = mapList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        System.out.println("======mapList===choose===" + mapList);
    }


    @Override
    public int getCount() {
        return  sceneList.size();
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
            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the ListView at this point.
            convertView = inflater.inflate(R.layout.adapter_scene, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapItem = sceneList.get(position);

        viewHolder.tv_scene = (TextView) convertView.findViewById(R.id.tv_scene);
        viewHolder.img_scene = (ImageView) convertView.findViewById(R.id.img_scene);
        // A non-String "name" value throws ClassCastException here; a missing key leaves the text
        // empty.
        viewHolder.tv_scene.setText((String) mapItem.get("name"));
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_scene;
        public ImageView img_scene;
    }
}
