/*
 * Lists AlbumBean entries as named tiles with a preview icon and reports a tap by its position
 * only. setData replaces the held entries and redraws. onBindViewHolder sets the name, picks an
 * icon from the entry's type or file name, and wires up the tap. The listener may be null, and a
 * tap then does nothing.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.AlbumBean;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.session.DefaultFileType;

import java.util.ArrayList;
import java.util.List;

/**
 * nas文件相册
 */
public class NasAlbumAdapter extends RecyclerView.Adapter<NasAlbumAdapter.VHolder> {

    /**
     * Entries shown. setData refills this same list, so getData returns the live list and callers
     * can look up a tapped position in it.
     */
    public final List<AlbumBean> data = new ArrayList<>();
    public final Context mContext;
    public OnMyItemClickListener listener;

    public List<AlbumBean> getData() {
        return this.data;
    }

    public NasAlbumAdapter(Context context, OnMyItemClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<AlbumBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int i) {

        holder.tv_album_name.setText(data.get(i).getName());
        if (data.get(i).getType() == 3) {

            holder.thumb1.setPreView(R.mipmap.img_shipinxc);
        } else if (data.get(i).getType() == 1) {
            holder.thumb1.setPreView(R.mipmap.img_xiangce);
        }
        //nas目录
        AlbumBean bean = data.get(i);
        // Type 7 gets the ico_nas_file_small icon. Any other type gets the icon
        // DefaultFileType.getIcons chooses from the entry's name.
        if (bean.getType() == 7) {
            holder.thumb1.setPreView(R.mipmap.ico_nas_file_small);
        } else {
            int icons = DefaultFileType.getIcons(bean.getName());
            holder.thumb1.setPreView(icons);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor or the setter may leave the listener null, and then the tap is
                // ignored.
                if (listener != null) {
                    // Only the position bound into this row is passed, so the receiver must
                    // resolve the entry itself, for example through getData.
                    listener.myItemClick(i);
                }
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflated with a null root, so the item's own root layout params from the XML are not
        // kept and the layout manager supplies defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_album_layout, null);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public NasMediaView thumb1;
        public TextView tv_album_name;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_album_name = itemView.findViewById(R.id.tv_album_name);
            thumb1 = itemView.findViewById(R.id.thumb1);

        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }
}
