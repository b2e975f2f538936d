/*
 * Feeds a ListView with one row per map in a caller-supplied list, reusing inflated rows through a
 * ViewHolder stored in each row's tag. Each row shows the map's "date" and "time" strings and a
 * status label whose text and colour depend on whether "type" equals the string "1". The list is
 * held by reference, so a caller that changes it must call notifyDataSetChanged for the rows to
 * follow.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.view.ScrollViewforListView;

import java.util.List;
import java.util.Map;

public class RunAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied; getCount and getView both read it directly, so its size must
     * not change between the ListView asking for the count and binding the rows.
     */
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater = null;

    public RunAdapter(List<Map<String, Object>> mapList, Context context) {
        sceneList = mapList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        System.out.println("======mapList===choose===" + mapList);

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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a fresh layout is inflated and
        // a new holder attached; otherwise the holder saved on the recycled row by setTag is
        // reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_run, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapItem = sceneList.get(position);
        viewHolder.tv_run_date = convertView.findViewById(R.id.tv_run_date);
        viewHolder.lv_run =  convertView.findViewById(R.id.lv_run);
        // The casts expect "date" and "time" to hold Strings; any other type throws
        // ClassCastException, while a missing key gives null and leaves the text empty.
        viewHolder.tv_run_date.setText((String) mapItem.get("date"));

        viewHolder.tv_run_time = convertView.findViewById(R.id.tv_run_time);
        viewHolder.tv_run_zt = convertView.findViewById(R.id.tv_run_zt);
        viewHolder.tv_run_time.setText((String) mapItem.get("time"));

        // The test is against the String "1", so an Integer 1 under "type" falls to the else
        // branch; both branches set text and colour so a recycled row never keeps the previous
        // row's state.
        if ("1".equals(mapItem.get("type"))) {
            viewHolder.tv_run_zt.setText("开门");
            viewHolder.tv_run_zt.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            viewHolder.tv_run_zt.setText("关门");
            viewHolder.tv_run_zt.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_run_date;
        public ScrollViewforListView lv_run;
        public TextView tv_run_time;
        public TextView tv_run_zt;
    }
}
