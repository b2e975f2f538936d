/*
 * Fills a ListView with one row per map, each showing a time and four status fields read from the
 * keys "alarm", "fcAlarm", "testAlarm" and "state". A status shows the normal label in the content
 * colour when its value prints as "0", and an alarm label in laser_color otherwise; the fourth
 * status uses a low-battery alarm label instead. Rows are recycled through a ViewHolder stored in
 * the view tag, and all four status fields are rewritten on every bind.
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

public class SmokeRunAdapter extends BaseAdapter {

    public final Context context;
    public LayoutInflater inflater = null;
    public final List<Map<String, Object>> sceneList;

    public SmokeRunAdapter(List<Map<String, Object>> mapList, Context context) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_smoke_run, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The raw Map type returns plain Objects, and the values below go through toString, so any
        // value whose string form is exactly "0" counts as normal.
        Map mapItem = sceneList.get(position);

        viewHolder.tv_yglist_time =  convertView.findViewById(R.id.tv_yglist_time);
        viewHolder.tv_yglist_ywbj =  convertView.findViewById(R.id.tv_yglist_ywbj);
        viewHolder.tv_yglist_fcbj =  convertView.findViewById(R.id.tv_yglist_fcbj);
        viewHolder.tv_yglist_csbj =  convertView.findViewById(R.id.tv_yglist_csbj);
        viewHolder.tv_yglist_dlzt =  convertView.findViewById(R.id.tv_yglist_dlzt);
        viewHolder.tv_yglist_time.setText((String) mapItem.get("time"));
        // All four keys must be present: a missing key returns null and toString throws
        // NullPointerException, stopping the bind for this row.
        String sAlarm = mapItem.get("alarm") .toString();
        String sFcAlarm = mapItem.get("fcAlarm").toString();
        String stestAlarm = mapItem.get("testAlarm").toString();
        String sState = mapItem.get("state").toString();


        // Example: alarm = Integer 0 prints "0" and shows normal; alarm = 1 or "01" prints
        // something other than "0" and shows the alarm label, so every value except exactly "0" is
        // treated as an alarm.
        if ("0".equals(sAlarm)) {
            viewHolder.tv_yglist_ywbj.setText("正常");
            viewHolder.tv_yglist_ywbj.setTextColor(context.getResources().getColor(R.color.content));
        } else {
            viewHolder.tv_yglist_ywbj.setText("报警");
            viewHolder.tv_yglist_ywbj.setTextColor(context.getResources().getColor(R.color.laser_color));
        }

        if ("0".equals(sFcAlarm)) {
            viewHolder.tv_yglist_fcbj.setText("正常");
            viewHolder.tv_yglist_fcbj.setTextColor(context.getResources().getColor(R.color.content));
        } else {
            viewHolder.tv_yglist_fcbj.setText("报警");
            viewHolder.tv_yglist_fcbj.setTextColor(context.getResources().getColor(R.color.laser_color));
        }

        if ("0".equals(stestAlarm)) {
            viewHolder.tv_yglist_csbj.setText("正常");
            viewHolder.tv_yglist_csbj.setTextColor(context.getResources().getColor(R.color.content));
        } else {
            viewHolder.tv_yglist_csbj.setText("报警");
            viewHolder.tv_yglist_csbj.setTextColor(context.getResources().getColor(R.color.laser_color));
        }

        // "state" uses the same "0" test, but a non-zero value shows the low-battery alarm label
        // instead of the plain alarm label.
        if ("0".equals(sState)) {
            viewHolder.tv_yglist_dlzt.setText("正常");
            viewHolder.tv_yglist_dlzt.setTextColor(context.getResources().getColor(R.color.content));
        } else {
            viewHolder.tv_yglist_dlzt.setText("低电报警");
            viewHolder.tv_yglist_dlzt.setTextColor(context.getResources().getColor(R.color.laser_color));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_yglist_time;
        public TextView tv_yglist_ywbj;
        public TextView tv_yglist_fcbj;
        public TextView tv_yglist_csbj;
        public TextView tv_yglist_dlzt;
    }
}
