/*
 * Feeds a list widget from a list of maps, one row per map, using the adapter_run layout. getView
 * reuses a passed-in row view or inflates a new one, then fills the date and time text from the
 * map's "date" and "time" strings. It sets the status text and color from "type". The list is held
 * by reference, so changes show only after notifyDataSetChanged.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.old.view.ScrollViewforListView;

import java.util.List;
import java.util.Map;

public class RunAdapter extends BaseAdapter {
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;

    public RunAdapter(List<Map<String, Object>> sceneList, Context context) {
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
        // Ids are positions, so an id names a row slot, not a particular map, and ids shift when
        // entries are inserted or removed.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_run, null, false);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> stringObjectMap = sceneList.get(i);
        // Lookups run on every call, for new and reused views alike, so the holder fields always
        // point into the current row view.
        viewHolder.tv_run_date = view.findViewById(R.id.tv_run_date);
        viewHolder.lv_run = view .findViewById(R.id.lv_run);
        viewHolder.tv_run_date.setText((String) stringObjectMap.get("date"));

        viewHolder.tv_run_time = view.findViewById(R.id.tv_run_time);
        viewHolder.tv_run_zt = view.findViewById(R.id.tv_run_zt);

        viewHolder.tv_run_time.setText((String) stringObjectMap.get("time"));
        // Only the String "1" selects 开门 in red. An Integer 1, a missing key or any other value
        // shows 关门 in black.
        if ("1".equals(stringObjectMap.get("type"))){
            viewHolder.tv_run_zt.setText("开门");
            viewHolder.tv_run_zt.setTextColor(context.getResources().getColor(R.color.red));

        }else{
            viewHolder.tv_run_zt.setText("关门");
            viewHolder.tv_run_zt.setTextColor(context.getResources().getColor(R.color.black));

        }


        return view;
    }

    public class ViewHolder {
        public TextView tv_run_date;
        public TextView tv_run_time;
        public TextView tv_run_zt;
        public ScrollViewforListView lv_run;
    }

}
