/*
 * Shows Row items in a RecyclerView, loading each row's fileUrl image with rounded corners and
 * marking rows whose type is "2" with a play icon. Tapping an item toggles its isCheck flag, adds
 * it to or removes it from selectRowData, and then reports the position and selection list to the
 * listener. A long press shows the checkbox, rebinds every item and notifies the listener. On
 * every bind the public flag field decides whether checkboxes are shown.
 */
package com.ds.dsll.product.d8.ui.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.request.Row;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public final Context mContext;

    public final List<Row> data = new ArrayList<>();

    public final OnMyItemClickListener listener;

    /**
     * Appends after the existing rows without removing duplicates, then refreshes every item.
     */
    public void addData(List<Row> data){
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list itself, so a caller's edits change what the adapter shows
     * without any notify call.
     */
    public List<Row> getData() {
        return this.data;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Row> data) {
        // The selection is cleared first so it never keeps rows that are no longer in data; the
        // checkbox state of the incoming rows still comes from their own isCheck values.
        selectRowData.clear();
        this.data.clear();
        addData(data);
    }

    public PhotoAdapter(Context mContext, OnMyItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }
    /**
     * Rows selected by tapping, in tap order; these are the same Row objects held in data, and
     * List.remove drops them by equals.
     */
    public List<Row> selectRowData=new ArrayList<>();
    //判断是不是点击多选
    public boolean flag=false;
    /**
     * Every bind resets the checkbox state and visibility from the row and from flag, because
     * holders are recycled and would otherwise keep a previous row's state.
     */
    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.update(data.get(position));
        holder.chekbox_consent.setChecked(data.get(position).isCheck);
        if(flag){
            holder.chekbox_consent.setVisibility(View.VISIBLE);
        }else {
            holder.chekbox_consent.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. For example, tapping an unselected row at
                // position 3 sets isCheck to true, adds it to the list and calls myItemClick(3,
                // list).
                if(data.get(position).isCheck){
                    //取消选中
                    data.get(position).isCheck=false;
                    holder.chekbox_consent.setChecked(false);
                    selectRowData.remove(data.get(position));
                }else {
                    data.get(position).isCheck=true;
                    holder.chekbox_consent.setChecked(true);
                    selectRowData.add(data.get(position));
                }
                listener.myItemClick(position,selectRowData);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The notifyDataSetChanged right after this rebinds every holder, which applies
                // the flag rule again, so the checkbox stays visible only if flag is true by then.
                holder.chekbox_consent.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                listener.myItemLongClick(position);
                return true;
            }
        });

        // String.valueOf lets the comparison work whatever the field's type; the time text is
        // cleared in both branches.
        if (String.valueOf(data.get(position).type).equals("2")) {
            holder.iv_bofang.setVisibility(View.VISIBLE);
            holder.tv_xiangce_time.setText("");
        } else {
            holder.iv_bofang.setVisibility(View.GONE);
            holder.tv_xiangce_time.setText("");
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiangce, parent, false);
        return new PhotoViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    // 获取本地视频时长
    public int getLocalVideoDuration(String url) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(url);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_xiangce;
        public ImageView iv_bofang;
        public TextView tv_xiangce_time;
        public CheckBox chekbox_consent;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_xiangce_time = itemView.findViewById(R.id.tv_xiangce_time);
            iv_bofang = itemView.findViewById(R.id.iv_bofang);
            chekbox_consent = itemView.findViewById(R.id.checkbox_consent);
        }

        /**
         * Loads the row's fileUrl into the thumbnail through Glide, with corners rounded by a
         * radius of 14.
         */
        public void update(Row row) {
            Glide.with(itemView.getContext())
                    .load(row.fileUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                    .into(img_xiangce);
        }
    }

    /**
     * 点击事件以及长按事件
     */
    public interface OnMyItemClickListener {
        void myItemClick(int position, List<Row> selectList);

        void myItemLongClick(int position);
    }


}
