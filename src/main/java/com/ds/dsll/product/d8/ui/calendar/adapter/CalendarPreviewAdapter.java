package com.ds.dsll.product.d8.ui.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the images attached to a care reminder, one full image address per entry.
 */
public class CalendarPreviewAdapter extends RecyclerView.Adapter<CalendarPreviewAdapter.ViewHolder> {
    public final Context context;
    public final List<String> list = new ArrayList<>();

    public CalendarPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(holder.ivImage)
                .load(list.get(position))
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop())
                .into(holder.ivImage);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
