/*
 * Shows the "name" value of each map in a list as a sort-option row, reusing row views through a
 * holder kept in each view's tag.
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

public class ProductSortAdapter extends BaseAdapter {
    /**
     * The caller's list reference is kept, so changes to it appear once the widget refreshes.
     */
    public final List<Map<String, Object>> mapList;
    public final Context context;
    public LayoutInflater inflater;

    public ProductSortAdapter(List<Map<String, Object>> mapList, Context context) {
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
        // The id is the position itself, not a key of the map.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout params on the item's root are not applied.
            view = inflater.inflate(R.layout.adapter_product_sort, null, false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Map<String, Object> item = mapList.get(i);

        // Looked up again on every call, even for reused views. "name" must be a String or null,
        // or the cast throws.
        holder.tv_sort_name = view.findViewById(R.id.tv_sort_name);
        holder.tv_sort_name.setText((String) item.get("name"));

        return view;
    }

    public class ViewHolder {
        public TextView tv_sort_name;
    }
}
