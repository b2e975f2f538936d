/*
 * A ListView adapter that lists permanent lock members by their lockUserName. It reuses row views
 * through a holder stored in each view's tag.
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

public class PermanentMembersAdapter extends BaseAdapter {
    public final List<Map<String, Object>> mapList;
    //填充布局
    public LayoutInflater inflater;
    public final Context context;
    public PermanentMembersAdapter(List<Map<String, Object>> mapList, Context context) {
        this.mapList = mapList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return mapList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row gets a fresh holder stored as its tag, and a recycled row takes back its
        // holder from the tag.
        if (view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_permanent_members,null,false);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> map = mapList.get(i);
        // The text view is looked up again on every call, even when the holder already has it from
        // a recycled row.
        viewHolder.tv_yjcy_name = view.findViewById(R.id.tv_yjcy_name);
        // The cast needs lockUserName to be a String; any other type throws a ClassCastException.
        viewHolder.tv_yjcy_name.setText((String)map.get("lockUserName"));
        return view;
    }

    public class ViewHolder{
        public TextView tv_yjcy_name;
    }
}
