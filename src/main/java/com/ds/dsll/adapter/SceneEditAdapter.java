/*
 * Builds a ListView of scene names followed by one trailing add row that opens RoomAddActivity
 * when tapped. The constructor appends a placeholder map with an empty name and id 0 to the
 * caller's own list, so the last position always belongs to the add row and the caller sees the
 * extra entry too. Each getView call inflates a new row, so no row views are recycled.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.RoomAddActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneEditAdapter extends BaseAdapter {

    public final Context context;
    public LayoutInflater inflater = null;
    public final List<Map<String, Object>> mapList;

    public SceneEditAdapter(List<Map<String, Object>> mapList, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The placeholder goes into the passed list itself, not a copy; building a second adapter
        // on the same list appends another placeholder, and the earlier one then shows as an
        // ordinary row with an empty name.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "");
        map.put("id", 0);
        mapList.add(map);
        this.mapList = mapList;
        System.out.println("======mapList===edit===" + mapList);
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

        // convertView is replaced every time, so the GONE and VISIBLE states set for the add row
        // cannot carry over into a normal row that would otherwise reuse the same view.
        convertView = inflater.inflate(R.layout.adapter_scene_edit, null, false);
        TextView tv_edit_name = (TextView) convertView.findViewById(R.id.tv_edit_name);
        ImageView img_edit_delete = (ImageView) convertView.findViewById(R.id.img_edit_delete);
        RelativeLayout rl_scene_item = (RelativeLayout) convertView.findViewById(R.id.rl_scene_item);
        RelativeLayout rl_scene_add = (RelativeLayout) convertView.findViewById(R.id.rl_scene_add);

        System.out.println("=======position===ttt==" + position);
        // Example: with two scenes the list holds three entries after the constructor; positions 0
        // and 1 show names, and position 2 hides the item layout and shows the add layout.
        if (position == mapList.size() - 1) {
            System.out.println("=======position===11==" + position);
            rl_scene_item.setVisibility(View.GONE);
            rl_scene_add.setVisibility(View.VISIBLE);
            rl_scene_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No FLAG_ACTIVITY_NEW_TASK is set, so the context given to the constructor
                    // needs to be an Activity for startActivity to succeed.
                    Intent intent = new Intent(context, RoomAddActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            tv_edit_name.setText((String) mapList.get(position).get("name"));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_edit_name;
        public ImageView img_edit_delete;
        public RelativeLayout rl_scene_item;
        public RelativeLayout rl_scene_add;
    }
}
