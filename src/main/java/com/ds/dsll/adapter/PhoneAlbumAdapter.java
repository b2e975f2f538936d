/*
 * Shows a grid or list of in-memory photos from the phone album. Each Bitmap is loaded into its
 * row's image view by Glide, and the row's time label is hidden.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumAdapter extends RecyclerView.Adapter<PhoneAlbumAdapter.ViewHolder> {
    /**
     * Replaced by the constructor's list, which the adapter reads directly.
     */
    public List<Bitmap> datas = new ArrayList<>();
    public final Context context;

    public PhoneAlbumAdapter(List<Bitmap> lists, Context context) {
        datas = lists;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneAlbumAdapter.ViewHolder holder, int position) {
        Bitmap bitmap = datas.get(position);
        // The shared item_xiangce layout carries a time label, and these bitmap rows have no time
        // to show, so it is hidden each time.
        holder.tv_xiangce_time.setVisibility(View.GONE);
        // Glide is tied to the adapter's context, so loads follow that context's lifecycle.
        Glide.with(context).load(bitmap).into(holder.img_xiangce);
    }

    @NonNull
    @Override
    public PhoneAlbumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiangce, parent, false);
        return new PhoneAlbumAdapter.ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_xiangce;
        public TextView tv_xiangce_time;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_xiangce_time = itemView.findViewById(R.id.tv_xiangce_time);
        }
    }
}
