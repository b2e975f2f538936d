/*
 * Renders maps that hold an image and a text label as RecyclerView cells, loading each image with
 * Glide. The caller's list is held by reference, so the caller must notify the adapter after
 * changing it. A click on a cell passes its text label, not its position, to the listener set
 * through setOnMyItemClickListener, and that listener must be set before any click.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class InstanceSpaceAdapter extends RecyclerView.Adapter<InstanceSpaceAdapter.VHolder> {
    public OnMyItemClickListener listener;
    public final List<Map<String,Object>> list;
    public final Context context;

    public InstanceSpaceAdapter(Context context, List<Map<String,Object>> deviceMapList) {
        this.context=context;
        list=deviceMapList;
    }

    public interface OnMyItemClickListener {
        void myClick(String num);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener2) {
        listener = listener2;
    }

    @Override
    public void onBindViewHolder(@NonNull InstanceSpaceAdapter.VHolder holder, @SuppressLint("RecyclerView") int position) {
        Map<String,Object> bean = list.get(position);
        // Glide receives the raw image value as an Object, so the map may hold any model Glide
        // accepts, such as a URL string or a resource id.
        Glide.with(context).load(bean.get("image")).into(holder.imageView);
        holder.textView.setText((String) bean.get("text"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the label from the map captured at bind, so two cells with the same text
                // report the same value to the listener.
                listener.myClick((String) bean.get("text"));
            }
        });

    }

    @NonNull
    @Override
    public InstanceSpaceAdapter.VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_s8_layout_home, null);
        return new VHolder(view);
    }

    /**
     * Finds the label, the image and the wrapping layout once for each created cell.
     */
    public class VHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public LinearLayout ll_layout;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            ll_layout = (LinearLayout) itemView.findViewById(R.id.ll_layout);
            textView = (TextView) itemView.findViewById(R.id.item_home_tv);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_iv);
        }
    }
}
