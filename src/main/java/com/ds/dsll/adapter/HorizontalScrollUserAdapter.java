/*
 * Shows each user map as a gallery cell whose name text comes from the map's username value.
 * getView inflates a new cell only when none is recycled, and keeps its image and name views in a
 * ViewHolder tag so that recycled cells skip the lookups.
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

public class HorizontalScrollUserAdapter extends BaseAdapter {
public final LayoutInflater mInflate;
public final Context mContext;
public final List<Map<String, Object>> mapList;
public HorizontalScrollUserAdapter(Context context,
List<Map<String, Object>> mapList)
{
this.mContext = context;
mInflate = LayoutInflater.from(mContext);
this.mapList=mapList;
}
public int getCount()
{
return mapList.size();
}
public Object getItem(int position)
{
return mapList.get(position);
}
public long getItemId(int position)
{
return position;
}
public View getView(int position, View convertView, ViewGroup parent)
{
View viewv;
ViewHolder holder;
if (convertView == null) {
holder = new ViewHolder();
// Inflating against parent with attachToRoot false applies the parent's layout params without
// adding the cell, which the adapter view does itself.
viewv = mInflate.inflate(R.layout.adapter_user_gallery_item, parent,
false);
holder.img_gly = (ImageView) viewv
.findViewById(R.id.img_gly);
holder.tv_gly_name = (TextView) viewv
.findViewById(R.id.tv_gly_name);
viewv.setTag(holder);
} else {
viewv = convertView;
holder = (ViewHolder) convertView.getTag();
}
// The username value is cast to String, so it must be a String or null; any other type throws
// ClassCastException.
holder.tv_gly_name.setText((String) mapList.get(position).get("username"));
return viewv;
}

public class ViewHolder
{
public ImageView img_gly;
public TextView tv_gly_name;

private ViewHolder() {}
}

}
