/*
 * Feeds a ListView with user maps, showing each userName and giving a row a different background
 * when its check value is "yes". The caller's list is held directly, so getCount, getItem and
 * getView follow any change to it once the adapter is notified.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class UserAdapter extends BaseAdapter {

    public final List<Map<String,Object>> sceneList;
    public LayoutInflater inflater;
    public final Context context;

    public UserAdapter(List<Map<String,Object>> mapList,Context context) {
        this.sceneList = mapList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        System.out.println("======mapList===choose==="+mapList);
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
        // The row id is just the index, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row gets a holder stored as its tag, and a recycled convertView hands back
            // that same holder through getTag.
            convertView = inflater.inflate(R.layout.adapter_use_item, null, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String,Object> map = sceneList.get(position);
        holder.tv_scene_name=(TextView)convertView.findViewById(R.id.tv_user_mc);
        holder.ll_user_item = convertView.findViewById(R.id.ll_user_item);
        // The cast means a non-String userName throws ClassCastException.
        holder.tv_scene_name.setText((String)map.get("userName"));

        // Both branches set the background because a recycled row may carry the other one.
        // "yes".equals is false for a missing check value.
        if ("yes".equals(map.get("check"))) {
            holder.ll_user_item.setBackgroundResource(R.drawable.gly_item_check_back);
        } else {
            holder.ll_user_item.setBackgroundResource(R.drawable.gly_item_back);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_scene_name;
        public LinearLayout ll_user_item;
    }
}
