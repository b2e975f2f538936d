/*
 * Shows albums as rows of a name and a preview image, and reports taps as the row position.
 * setData copies new albums into the owned list and refreshes all rows. Binding picks a fixed
 * preview picture from the album's type. A tap reaches the listener only when one is set.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.AlbumBean;
import com.ds.dsll.nas.file.NasMediaView;

import java.util.ArrayList;
import java.util.List;

public class NasAlbumAdapter extends RecyclerView.Adapter<NasAlbumAdapter.VHolder> {
    public final List<AlbumBean> data = new ArrayList<>();
    public OnMyItemClickListener listener;
    public final Context mContext;

    public NasAlbumAdapter(Context mContext, OnMyItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    public List<AlbumBean> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public NasAlbumAdapter.VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the row's root element in the XML
        // are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_album_layout, null);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public TextView tv_album_name;
        public NasMediaView thumb1;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_album_name = itemView.findViewById(R.id.tv_album_name);
            thumb1 = itemView.findViewById(R.id.thumb1);
        }
    }

    /**
     * Copies rather than keeps the caller's list, so later changes to that list show only after
     * setData is called again.
     */
    public void setData(List<AlbumBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }


    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull NasAlbumAdapter.VHolder holder, @SuppressLint("RecyclerView") int position) {
        // Types other than 1 and 3 make no setPreView call for this row.
        holder.tv_album_name.setText(data.get(position).getName());
        // Type 3: video album, type 1: photo album
        if (data.get(position).getType() == 3) {
            holder.thumb1.setPreView(R.mipmap.img_shipinxc);
        }else if (data.get(position).getType() == 1) {
            holder.thumb1.setPreView(R.mipmap.img_xiangce);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position reported is the one captured when the row was bound, and the tap is
                // dropped when no listener has been set.
                if (listener != null) {
                    listener.myItemClick(position);
                }
            }
        });
    }

    public interface OnMyItemClickListener {
        /**
         * RecycleView被点击事件回调
         *
         * @param position 点击位置
         */
        void myItemClick(int position);
    }
}
