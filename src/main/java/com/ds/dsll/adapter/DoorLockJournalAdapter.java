/*
 * Turns a list of door-lock journal maps into ListView rows that show a time, an unlocking user
 * and an unlocking method. getView reuses a recycled row and its ViewHolder tag when it is given
 * one, and reads the map at the row's position. It derives both the user line and the method line
 * from the map's keyType string, using lockUser only for non-administrator entries. The adapter
 * holds the caller's list by reference, so the caller must tell the list view after it changes
 * that list.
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

public class DoorLockJournalAdapter extends BaseAdapter {
public final List<Map<String, Object>> sceneList;
public LayoutInflater inflater;
public final Context context;
public DoorLockJournalAdapter(List<Map<String, Object>> sceneList,Context context) {
super();
this.sceneList = sceneList;
this.context=context;
this.inflater = LayoutInflater.from(context);
System.out.println("===mapList===choose==="+sceneList);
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
View viewv;
ViewHolder holder;
// A new row gets an empty holder stored as its tag, and a recycled row brings back the holder set
// on it when it was first inflated.
if (convertView == null) {
holder = new ViewHolder();
viewv = inflater.inflate(R.layout.adapter_door_lock_journal, null,false);
viewv.setTag(holder);
} else {
viewv = convertView;
holder = (ViewHolder) convertView.getTag();
}
final Map<String, Object> bean=sceneList.get(position);
// The three views are looked up again on every call, so the holder fields always match the row
// being bound, whether it is new or recycled.
holder.tv_msjl_time=(TextView)viewv.findViewById(R.id.tv_msjl_time);
holder.tv_msjl_ksyh=(TextView)viewv.findViewById(R.id.tv_msjl_ksyh);
holder.tv_msjl_ksfs=(TextView)viewv.findViewById(R.id.tv_msjl_ksfs);
holder.tv_msjl_time.setText((String) bean.get("createTime"));
// keyType "00" marks an administrator entry: the user line shows the administrator label instead
// of lockUser, and the method line below shows APP. For keyType "02" with lockUser "A", the user
// line reads the label followed by A and the method line shows fingerprint.
if("00".equals(bean.get("keyType"))){
holder.tv_msjl_ksyh.setText("开锁用户："+"管理员");
}else{
holder.tv_msjl_ksyh.setText("开锁用户："+(String) bean.get("lockUser"));
}
// Only the key types below name a method; any other keyType shows the label with no method
// text.
if("00".equals(bean.get("keyType"))){
holder.tv_msjl_ksfs.setText("开锁方式："+"APP");
}else if("01".equals(bean.get("keyType"))){
holder.tv_msjl_ksfs.setText("开锁方式："+"密码");
}else if("02".equals(bean.get("keyType"))){
holder.tv_msjl_ksfs.setText("开锁方式："+"指纹");
}else if("03".equals(bean.get("keyType"))){
holder.tv_msjl_ksfs.setText("开锁方式："+"卡");
}else if("FF".equals(bean.get("keyType"))||"ff".equals(bean.get("keyType"))){
holder.tv_msjl_ksfs.setText("开锁方式："+"单次密码");
}else{
holder.tv_msjl_ksfs.setText("开锁方式：");
}
return viewv;
}
public class ViewHolder {
public TextView tv_msjl_time;
public TextView tv_msjl_ksyh;
public TextView tv_msjl_ksfs;
}
}
