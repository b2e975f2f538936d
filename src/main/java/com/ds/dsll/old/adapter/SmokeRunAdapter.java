/*
 * Adapts a list of maps to rows of the adapter_smoke_run layout for a list widget. Each row shows
 * the map's "time" string and four status cells built from "alarm", "fcAlarm", "testAlarm" and
 * "state". For each cell, the value "0" gives 正常 in the content color and any other value gives an
 * alarm label in laser_color. View reuse, per-call lookups and position-based ids work as in
 * RunAdapter.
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

public class SmokeRunAdapter extends BaseAdapter{
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;

    public SmokeRunAdapter(List<Map<String, Object>> sceneList, Context context) {
        this.sceneList = sceneList;
        this.context=context;
        inflater= LayoutInflater.from(context);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_smoke_run, null, false);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> stringObjectMap = sceneList.get(i);
        // The five text views are looked up again on each call, so the holder fields match the
        // current row even when the view is reused.
        viewHolder.tv_yglist_time = view.findViewById(R.id.tv_yglist_time);
        viewHolder.tv_yglist_ywbj = view.findViewById(R.id.tv_yglist_ywbj);
        viewHolder.tv_yglist_fcbj= view.findViewById(R.id.tv_yglist_fcbj);
        viewHolder.tv_yglist_csbj = view.findViewById(R.id.tv_yglist_csbj);
        viewHolder.tv_yglist_dlzt = view.findViewById(R.id.tv_yglist_dlzt);
        viewHolder.tv_yglist_time.setText((String) stringObjectMap.get("time"));
        // Each status value goes through toString, so a number 0 and the string "0" both read as
        // normal. A missing key throws NullPointerException here, before any status text is set.
        String smokeAlarm=stringObjectMap.get("alarm").toString();

        String smokeFcAlarm=stringObjectMap.get("fcAlarm").toString();
        String smokeTestAlarm=stringObjectMap.get("testAlarm").toString();
        String smokeStateAlarm=stringObjectMap.get("state").toString();

        // Example: alarm 0 gives 正常 in the content color, while alarm 1 or 2 both give 报警 in
        // laser_color, because only "0" is tested.
        if ("0".equals(smokeAlarm)){
            viewHolder.tv_yglist_ywbj.setText("正常");
            viewHolder.tv_yglist_ywbj.setTextColor(context.getResources().getColor(R.color.content));

        }else{
            viewHolder.tv_yglist_ywbj.setText("报警");
            viewHolder.tv_yglist_ywbj.setTextColor(context.getResources().getColor(R.color.laser_color));

        }

        if ("0".equals(smokeFcAlarm)){
            viewHolder.tv_yglist_fcbj.setText("正常");
            viewHolder.tv_yglist_fcbj.setTextColor(context.getResources().getColor(R.color.content));

        }else{
            viewHolder.tv_yglist_fcbj.setText("报警");
            viewHolder.tv_yglist_fcbj.setTextColor(context.getResources().getColor(R.color.laser_color));

        }


        if ("0".equals(smokeTestAlarm)){
            viewHolder.tv_yglist_csbj.setText("正常");
            viewHolder.tv_yglist_csbj.setTextColor(context.getResources().getColor(R.color.content));

        }else{
            viewHolder.tv_yglist_csbj.setText("报警");
            viewHolder.tv_yglist_csbj.setTextColor(context.getResources().getColor(R.color.laser_color));

        }

        // state uses the same test, but its non-zero label is 低电报警 rather than 报警.
        if ("0".equals(smokeStateAlarm)){
            viewHolder.tv_yglist_dlzt.setText("正常");
            viewHolder.tv_yglist_dlzt.setTextColor(context.getResources().getColor(R.color.content));

        }else{
            viewHolder.tv_yglist_dlzt.setText("低电报警");
            viewHolder.tv_yglist_dlzt.setTextColor(context.getResources().getColor(R.color.laser_color));

        }


        return view;
    }

    /**
     * Only carries view references between calls; the row's tag holds it.
     */
    public class ViewHolder {
        public TextView tv_yglist_time;
        public TextView tv_yglist_ywbj;
        public TextView tv_yglist_fcbj;
        public TextView tv_yglist_csbj;
        public TextView tv_yglist_dlzt;



    }

}
