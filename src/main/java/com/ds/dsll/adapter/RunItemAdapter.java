/*
 * Lists time and status rows for a ListView from a list of maps, recycling rows through a
 * ViewHolder kept in the view tag. The status shows the open-door text in red when "type" equals
 * "1". Otherwise it shows the close-door text and goes back to the colours the layout first gave
 * that TextView, which are saved once per holder so recycled rows can be restored.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class RunItemAdapter extends BaseAdapter {

    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater = null;

    public RunItemAdapter(List<Map<String, Object>> mapList, Context context) {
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
        RunItemAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RunItemAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_run_item, null, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RunItemAdapter.ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapItem = sceneList.get(position);

        // Views are looked up again on every bind, but the holder still carries the saved colours
        // from one bind to the next.
        viewHolder.tv_run_time =  convertView.findViewById(R.id.tv_run_time);
        viewHolder.tv_run_zt =  convertView.findViewById(R.id.tv_run_zt);
        // The layout's own ColorStateList is saved only the first time this holder is bound,
        // before any setTextColor call here changes it; saving it later could capture the red from
        // an earlier "1" row, and the else branch could then never restore the original colours.
        if (viewHolder.tv_run_zt_colors == null) {
            viewHolder.tv_run_zt_colors = viewHolder.tv_run_zt.getTextColors();
        }
        viewHolder.tv_run_time.setText((String) mapItem.get("time"));

        // Example: a recycled row last bound to type "1" is red; binding a type "0" item reapplies
        // the saved layout colours rather than a fixed colour resource.
        if ("1".equals(mapItem.get("type"))) {
            viewHolder.tv_run_zt.setText("开门");
            viewHolder.tv_run_zt.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.tv_run_zt.setText("关门");
            viewHolder.tv_run_zt.setTextColor(viewHolder.tv_run_zt_colors);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_run_time;
        public TextView tv_run_zt;
        public ColorStateList tv_run_zt_colors;
    }
}
