/*
 * Holds its own copy of the scene items and tracks the marked item by index in selected. Each
 * item's isShow flag mirrors that index, and onBindViewHolder reads it to show the check mark.
 * setData resets the mark to index 0. A tap moves the mark by clearing the old item and setting
 * the new one, refreshing only those two rows.
 */
package com.ds.dsll.old.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneBottomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene icon grid of SceneBottomDialog. A tap marks one icon (isShow) and unmarks the others; the
 * first icon is marked until the user picks another. getPath and getName give the marked icon.
 */
public class SceneBottomAdapter extends RecyclerView.Adapter<SceneBottomAdapter.ViewHolder> {
    public final List<SceneBottomBean> list = new ArrayList<>();
    public int selected = 0;

    public void setData(List<SceneBottomBean> data) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // it; a null data list throws.
        list.clear();
        list.addAll(data);
        selected = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isShow = i == selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Icon resource of the marked item, 0 when the list is empty.
     */
    public int getPath() {
        // Also 0 when the marked item has no icon; img is a boxed Integer, so it is checked for
        // null before unboxing.
        if (selected < 0 || selected >= list.size() || list.get(selected).img == null) {
            return 0;
        }
        return list.get(selected).img;
    }

    /**
     * Name of the marked item, null when the list is empty.
     */
    public String getName() {
        if (selected < 0 || selected >= list.size()) {
            return null;
        }
        return list.get(selected).name;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_bottom, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SceneBottomBean bean = list.get(position);
        if (bean.img != null) {
            holder.ivIcon.setImageResource(bean.img);
        }
        holder.ivSelect.setVisibility(bean.isShow ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from position, because
                // rows can move after binding; NO_POSITION means the row is being removed, and
                // tapping the row that is already marked changes nothing.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos == selected) {
                    return;
                }
                // After setData with an empty list, selected is 0 but no row exists, so the old
                // row is cleared only when the index is in range.
                if (selected >= 0 && selected < list.size()) {
                    list.get(selected).isShow = false;
                    notifyItemChanged(selected);
                }
                selected = pos;
                list.get(pos).isShow = true;
                notifyItemChanged(pos);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public ImageView ivSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_scene_icon);
            ivSelect = itemView.findViewById(R.id.iv_scene_select);
        }
    }
}
