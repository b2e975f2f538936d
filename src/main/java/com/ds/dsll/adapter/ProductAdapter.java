/*
 * Shows products from a list of maps as rows with a picture loaded by Glide and a name, reusing
 * row views through a holder kept in each view's tag.
 */
package com.ds.dsll.adapter;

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
    /**
     * Holds the caller's list reference rather than a copy, so edits to it show after the widget
     * refreshes.
     */
    public final List<Map<String, Object>> sceneList;
    public final Context context;
    public LayoutInflater inflater;
    public ProductAdapter(List<Map<String, Object>> mapList, Context context) {
        this.sceneList = mapList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Prints the whole list to standard output each time an adapter is built.
        System.out.println("======mapList===choose==="+mapList);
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
        // The id is the position itself, not a product key.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProductAdapter.ViewHolder holder;
        if (view == null) {
            holder = new ProductAdapter.ViewHolder();
            view = inflater.inflate(R.layout.adapter_product, null, false);
            view.setTag(holder);
        } else {
            holder = (ProductAdapter.ViewHolder) view.getTag();
        }
        Map<String, Object> item = sceneList.get(i);
        holder.tv_name = view.findViewById(R.id.tv_product_mc);
        holder.img_product_tx = view.findViewById(R.id.img_product_tx);
        // Loads "pic" only when it is non-null and not empty; otherwise clears the view so a
        // reused row does not keep the previous product's picture, e.g. pic "" leads to clear.
        if(item.get("pic")!=null&&!"".equals(item.get("pic"))){
            // "pic" must be a String here, or the cast throws ClassCastException.
            Glide.with(context).load((String) item.get("pic")).into(holder.img_product_tx );
        } else {
            Glide.with(context).clear(holder.img_product_tx);
        }

        // A null or missing "name" shows an empty label.
        holder.tv_name.setText((String) item.get("name"));

        return view;
    }
    public class ViewHolder {
        public TextView tv_name;
        public ImageView img_product_tx;
    }
}
