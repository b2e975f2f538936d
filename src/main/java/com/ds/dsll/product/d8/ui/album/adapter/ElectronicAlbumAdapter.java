/*
 * Shows photo folders as rounded cover tiles with a name and a count. In management mode (isShow)
 * each row shows a selection icon, and folders with id -1, or with id 0 and an empty name, get a
 * grey foreground. The same grey is applied outside management mode when isMoveOrCopy is
 * non-empty. setAllSelect and getSelectRecord work on the folders' isSelected flags, and
 * getSelectRecord returns the selected ids joined with commas. Taps go to the onClick callback as
 * absolute positions, and setOnClick must have set that callback before any row can be tapped.
 */
package com.ds.dsll.product.d8.ui.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ds.dsll.R;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.product.d8.bean.PhotoFolderBean;

import java.util.ArrayList;
import java.util.List;

public class ElectronicAlbumAdapter extends RecyclerView.Adapter<ElectronicAlbumAdapter.ViewHolder> {
    public final List<PhotoFolderBean.Folder> list = new ArrayList<>();
    public boolean isShow;
    public final Context context;
    /**
     * Any non-empty value turns on the grey marking outside management mode; only whether it is
     * empty is checked.
     */
    public final String isMoveOrCopy;

    public ElectronicAlbumAdapter(Context context, String isMoveOrCopy) {
        this.context = context;
        this.isMoveOrCopy = isMoveOrCopy;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_photo_folder, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<PhotoFolderBean.Folder> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row to show or hide the selection icons and grey overlays.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * Folders with id 0 or -1 keep their flag whatever isAll is; here id 0 is skipped regardless
     * of its name.
     */
    public void setAllSelect(boolean isAll) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).folderId != 0 && list.get(i).folderId != -1) {
                list.get(i).isSelected = isAll;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the selected ids in list order with commas and drops the trailing one: ids 3 and 8
     * give "3,8," and then "3,8". With none selected, the empty string is returned before the
     * substring step.
     */
    public String getSelectRecord() {
        String folderID = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                folderID += list.get(i).folderId + ",";
            }
        }
        if (folderID.isEmpty()) {
            return folderID;
        }
        return folderID.substring(0, folderID.length() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_title.setText(TextUtils.isEmpty(list.get(position).folderName) ? "所有照片" : list.get(position).folderName);
        holder.tv_size.setText(list.get(position).total + "");
        // The icon is always set from the model, so it is correct whenever management mode makes
        // it visible.
        holder.iv_status.setImageResource(list.get(position).isSelected ? R.mipmap.icon_photo_selected : R.mipmap.icon_photo_unselected);
        // The corner radius is 6 dp converted to pixels for this device and is applied after the
        // center crop.
        Glide.with(holder.siv_photo).load(list.get(position).picUrl)
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop(), new RoundedCorners(DisplayUtil.dip2px(holder.siv_photo.getContext(), 6)))
                .into(holder.siv_photo);

        // 照片管理（分类是否选择状态）
        if (isShow) {
            // 0，-1 不能删除
            if ((TextUtils.isEmpty(list.get(position).folderName) && list.get(position).folderId == 0) || list.get(position).folderId == -1) {
                holder.itemView.setForeground(context.getDrawable(R.drawable.bc_item_grey_6dp));
            } else {
                // The foreground is cleared explicitly because a recycled holder may still carry
                // the grey overlay from another row.
                holder.itemView.setForeground(null);
            }

            holder.iv_status.setVisibility(View.VISIBLE);
        } else {
            // 照片管理拷贝和移动跳转回来的
            holder.iv_status.setVisibility(View.GONE);
            // Cleared first so that rows matched by neither branch below show no overlay.
            holder.itemView.setForeground(null);

            if (!TextUtils.isEmpty(isMoveOrCopy)) {
                // 0，-1 不能删除
                if ((TextUtils.isEmpty(list.get(position).folderName) && list.get(position).folderId == 0) || list.get(position).folderId == -1) {
                    holder.itemView.setForeground(context.getDrawable(R.drawable.bc_item_grey_6dp));
                } else {
                    holder.itemView.setForeground(null);
                }
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position 为绝对位置
                onClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public void setOnClick(onClick onClick) {
        this.onClick = onClick;
    }

    public onClick onClick;

    public interface onClick {
        void itemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView siv_photo;
        public ImageView iv_status;
        public TextView tv_title;
        public TextView tv_size;
        public RelativeLayout rl_album;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            siv_photo = itemView.findViewById(R.id.siv_photo);
            iv_status = itemView.findViewById(R.id.iv_status);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_size = itemView.findViewById(R.id.tv_size);
            rl_album = itemView.findViewById(R.id.rl_album);
        }
    }
}
