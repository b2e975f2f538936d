/*
 * Lists scenes or automations so one can be picked, each row showing an alias and an icon. setData
 * replaces the list and redraws every row. A row tap sends the tapped position to onItemClick, and
 * the caller reads the chosen entry from list at that index.
 */
package com.ds.dsll.app.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.old.utis.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description 场景设置选择场景或自动化
 */
public class SelectSceneOrAutomationAdapter extends RecyclerView.Adapter<SelectSceneOrAutomationAdapter.ViewHolder> {
    public final Context context;
    /**
     * setData copies items into this list, and positions reported through onItemClick refer to it.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();

    public SelectSceneOrAutomationAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<SceneOrAutomationBean.Data> data) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_scene_or_automayion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_select_name.setText(list.get(position).alias);
        // Uses the same icon rule as the home scene list: a null or empty iconId shows the default
        // scene icon, otherwise ImageUtil.getId supplies the drawable resource id.
        holder.iv_select.setImageResource(
                TextUtils.isEmpty(list.get(position).iconId)
                        ? R.mipmap.ico_changjing_1
                        : ImageUtil.getId(list.get(position).iconId)
        );
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAbsoluteAdapterPosition is read when the row is tapped rather than using the
                // bound position; onItemClick must be set before a tap reaches here.
                onItemClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public onItemClick onItemClick;

    public void setOnItemClick(SelectSceneOrAutomationAdapter.onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface onItemClick {
        void itemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_select;
        public TextView tv_select_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select);
            tv_select_name = itemView.findViewById(R.id.tv_select_name);
        }
    }
}
