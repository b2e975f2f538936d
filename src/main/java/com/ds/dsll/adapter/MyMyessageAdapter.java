/*
 * Binds message maps to ListView rows, showing each message's createTime and content. Rows and
 * their ViewHolder tags are reused when the list supplies a recycled row, and the holder's views
 * are looked up anew on every bind.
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

public class MyMyessageAdapter extends BaseAdapter {
public final List<Map<String, Object>> sceneList;
public final Context context;
public LayoutInflater inflater;
public MyMyessageAdapter(List<Map<String, Object>> scenesList, Context context2)
{
super();
sceneList = scenesList;
context = context2;
inflater = LayoutInflater.from(context);
// Prints the whole list to standard output each time an adapter is built.
System.out.println("===mapList===choose===" + scenesList);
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
return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
View view;
ViewHolder holder;
if (convertView == null) {
holder = new ViewHolder();
view = inflater.inflate(R.layout.item_myessage_view, null, false);
view.setTag(holder);
} else {
view = convertView;
holder = (ViewHolder) convertView.getTag();
}
final Map<String, Object> bean = sceneList.get(position);
holder.tv_ks_time = (TextView) view.findViewById(R.id.tv_ks_time);
holder.tv_ks_content = (TextView) view.findViewById(R.id.tv_ks_content);
holder.tv_ks_type = (TextView) view.findViewById(R.id.tv_ks_type);
// toString() accepts any value type, such as a number or a String, but every map must contain both
// createTime and content, or binding throws NullPointerException.
holder.tv_ks_time.setText(bean.get("createTime").toString());
holder.tv_ks_content.setText(bean.get("content").toString());
return view;
}
public class ViewHolder
{
public TextView tv_ks_time;
public TextView tv_ks_content;
public TextView tv_ks_type;

}
}
