/*
 * Feeds a list widget with products. Each product is a map whose "pic" string is loaded as an
 * image through Glide and whose "name" string is shown as text. Row views are reused through
 * convertView, with a holder stored as the view's tag, and item ids are simply positions.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter {
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;

    public ProductAdapter(List<Map<String, Object>> sceneList, Context context) {
        this.sceneList = sceneList;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view gets a new holder in its tag; a reused view gets its holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_product, null, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = sceneList.get(position);
        // Views are looked up again on every call, so the holder fields always point at the
        // current row view.
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_product_mc);
        holder.img_product_tx = convertView.findViewById(R.id.img_product_tx);
        // A missing or empty pic clears any Glide image left over from the view's earlier row.
        // Both pic and name are cast to String, so any other type throws ClassCastException.
        if (map.get("pic") != null && !"".equals(map.get("pic"))) {
            Glide.with(context).load((String) map.get("pic")).into(holder.img_product_tx);
        } else {
            Glide.with(context).clear(holder.img_product_tx);
        }
        holder.tv_name.setText((String) map.get("name"));
        return convertView;
    }

    public class ViewHolder {
        public ImageView img_product_tx;
        public TextView tv_name;
    }
}
