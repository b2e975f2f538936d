/*
 * Lists photo folders with a cover, a count and a name, using a fixed label when the name is
 * empty. It shows the iv_status marker on the row whose folderId equals the adapter's folderId.
 * Taps go to the itemClick callback as the absolute adapter position. That callback is called
 * without a null check, so setItemClick must come before any row can be tapped.
 */
package com.ds.dsll.product.d8.ui.album.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;
import com.ds.dsll.product.d8.bean.PhotoFolderBean;

import java.util.ArrayList;
import java.util.List;

public class DirItemAdapter extends RecyclerView.Adapter<DirItemAdapter.ViewHolder> {
    public final List<PhotoFolderBean.Folder> list = new ArrayList<>();
    /**
     * Id of the folder to mark. It starts at 0, so a folder with id 0 is marked until setFolderId
     * is called.
     */
    public int folderId;
    public itemClick itemClick;

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_detail_dir, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<PhotoFolderBean.Folder> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the marker moves: with folderId 5 and rows 0, 5 and 7, only the second
     * row is marked.
     */
    public void setFolderId(int folderId) {
        this.folderId = folderId;
        notifyDataSetChanged();
    }

    public void setItemClick(itemClick click) {
        this.itemClick = click;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_dir_title.setText(TextUtils.isEmpty(list.get(position).folderName) ? "所有照片" : list.get(position).folderName);
        // Concatenating with an empty string passes text, since an int argument to setText is read
        // as a string resource id.
        holder.tv_phone_size.setText(list.get(position).total + "");
        Glide.with(holder.siv_photo)
                .load(list.get(position).picUrl)
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop())
                .into(holder.siv_photo);
        // Both branches set visibility because recycled holders keep the previous row's state.
        if (folderId == list.get(position).folderId) {
            holder.iv_status.setVisibility(View.VISIBLE);
        } else {
            holder.iv_status.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays
                // correct after items shift.
                itemClick.click(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView siv_photo;
        public ImageView iv_status;
        public TextView tv_dir_title;
        public TextView tv_phone_size;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            siv_photo = itemView.findViewById(R.id.siv_photo);
            iv_status = itemView.findViewById(R.id.iv_status);
            tv_dir_title = itemView.findViewById(R.id.tv_dir_title);
            tv_phone_size = itemView.findViewById(R.id.tv_phone_size);
        }
    }

    public interface itemClick {
        void click(int pos);
    }
}
