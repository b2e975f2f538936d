/*
 * Lists member maps in a ListView and writes each member's lockUserName into the row's name text.
 * getView reuses a recycled row with its ViewHolder tag, and looks up the name, week and time
 * views again on each call before binding.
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

public class LoopMembersAdapter extends BaseAdapter {
public final List<Map<String, Object>> mapList;
public LayoutInflater inflater;
public final Context context;
public LoopMembersAdapter(List<Map<String, Object>> mapList, Context context) {
super();
this.mapList = mapList;
this.context=context;
this.inflater = LayoutInflater.from(context);
}
@Override
public int getCount() {
return mapList.size();
}
@Override
public Object getItem(int position) {
return mapList.get(position);
}
@Override
public long getItemId(int position) {
return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
View viewv;
ViewHolder holder;
if (convertView == null) {
holder = new ViewHolder();
viewv = inflater.inflate(R.layout.adapter_loop_members, null,false);
viewv.setTag(holder);
} else {
viewv = convertView;
holder = (ViewHolder) convertView.getTag();
}
// The map is read fresh at each bind, so edits to the caller's list appear once the list view is
// told the data changed.
final Map<String, Object> bean=mapList.get(position);
holder.tv_xhcy_name=(TextView)viewv.findViewById(R.id.tv_xhcy_name);
holder.tv_xhcy_week=(TextView)viewv.findViewById(R.id.tv_xhcy_week);
holder.tv_xhcy_time=(TextView)viewv.findViewById(R.id.tv_xhcy_time);
// lockUserName is cast to String; a null value leaves the text empty, while a non-String value
// throws ClassCastException.
holder.tv_xhcy_name.setText((String) bean.get("lockUserName"));
return viewv;
}
public class ViewHolder {
public TextView tv_xhcy_name;
public TextView tv_xhcy_week;
public TextView tv_xhcy_time;
}
}
