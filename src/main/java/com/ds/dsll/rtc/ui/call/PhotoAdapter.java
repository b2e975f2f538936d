/*
 * Backs a grid of album entries with selection support. Rows are appended or replaced through
 * addData and setData, and each bound cell loads its image by URL. Tapping a cell toggles its
 * isCheck flag and mirrors the change in selectRowData. After each toggle, the listener receives
 * the tapped position and the selectRowData field itself, so callers see later changes to it. The
 * flage field decides on each bind whether checkboxes are shown, and a long press shows one at
 * once and reports the position.
 */
package com.ds.dsll.rtc.ui.call;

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
import com.ds.dsll.R;
import com.ds.dsll.rtc.http.bean.Row;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    public  List<Row> data = new ArrayList<>();
    public Context mContext;
    public OnMyItemClickListener listener;
    /**
     * Holds the rows currently checked, in the order they were tapped. setData empties it, while
     * addData leaves it as is.
     */
    public List<Row> selectRowData = new ArrayList<>();
    public boolean flage = false;

    public PhotoAdapter(Context context, OnMyItemClickListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * Appends to the existing list and redraws every cell.
     */
    public void addData(List<Row> row) {
        this.data.addAll(row);
        notifyDataSetChanged();
    }

    public List<Row>  getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Reads the file's duration metadata in milliseconds and truncates it to whole seconds, so
     * 125900 ms gives 125. An unreadable file, or a missing key that makes parseInt throw, returns
     * 0, and the retriever is released in every case.
     */
    public int getLocalVideoDuration(String filePath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public void setData(List<Row> data) {
        selectRowData.clear();
        this.data.clear();
        addData(data);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.update(data.get(position));
        // The checkbox is set from the row on every bind because recycled holders keep the state
        // of the row they showed before.
        holder.chekbox_consent.setChecked(data.get(position).isCheck);
        if (flage) {
            holder.chekbox_consent.setVisibility(View.VISIBLE);
        } else {
            holder.chekbox_consent.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the row's own flag so the selection survives scrolling.
                // selectRowData.remove drops the first entry equal to the row.
                if (data.get(position).isCheck) {
                    data.get(position).isCheck = false;
                    holder.chekbox_consent.setChecked(false);
                    selectRowData.remove(data.get(position));
                } else {
                    data.get(position).isCheck = true;
                    holder.chekbox_consent.setChecked(true);
                    selectRowData.add(data.get(position));
                }
                listener.myItemClick(position, selectRowData);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Makes the checkbox visible on this holder, then notifyDataSetChanged rebinds
                // every cell, where visibility follows flage again.
                holder.chekbox_consent.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                listener.myItemLongClick(position);
                return true;
            }
        });
        // The type is compared through its string form, and only type 2 shows the play overlay.
        // The time label is emptied in both branches.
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

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public  ImageView img_xiangce;
        public  TextView tv_xiangce_time;
        public  ImageView iv_bofang;
        public CheckBox chekbox_consent;
        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_xiangce_time = itemView.findViewById(R.id.tv_xiangce_time);
            iv_bofang = itemView.findViewById(R.id.iv_bofang);
            chekbox_consent=itemView.findViewById(R.id.chekbox_consent);
        }

        /**
         * Glide loads fileUrl into the cell's image view, tied to the item view's context.
         */
        public void update(Row row) {
            Glide.with(itemView.getContext()).load(row.fileUrl).into(img_xiangce);
        }

    }

    public interface OnMyItemClickListener {
        /**
         * @param position 点击对象下标
         */
        void myItemClick(int position, List<Row> dataIds);

        void myItemLongClick(int position);
    }

}
