/*
 * Shows scene entries in a RecyclerView, each row with a name, an icon and a settings button, and
 * supports drag reordering through OnItemPositionListener. setData replaces the adapter's own list
 * and redraws every row, while onItemSwap and onItemMoved edit that same list in place and send
 * per-item notifications. Row and settings taps go to the onClick listener as adapter positions
 * read when tapped, so they follow swaps made after binding. getList hands out the live list,
 * which lets a caller read the order after dragging.
 */
package com.ds.dsll.app.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.move.OnItemPositionListener;
import com.ds.dsll.old.utis.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description 场景adapter
 */
@SuppressLint("NotifyDataSetChanged")
public class HomeSceneAdapter extends RecyclerView.Adapter<HomeSceneAdapter.ViewHolder> implements OnItemPositionListener {
    public final Context context;
    /**
     * Owned by the adapter: setData copies items into it rather than keeping the caller's list, so
     * later changes to the passed list do not show here.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();

    public HomeSceneAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SceneOrAutomationBean.Data> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int fromPosition) {
        // Removes the row at fromPosition outright with nothing reinserted, and notifyItemRemoved
        // lets RecyclerView animate only that row.
        list.remove(fromPosition);
        notifyItemRemoved(fromPosition);
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {

        // Read before removing, because remove shifts the later items. Example: [A,B,C] with
        // swap(0,2) removes A to give [B,C], then inserts at 2 to give [B,C,A], which matches
        // notifyItemMoved(0,2).
        SceneOrAutomationBean.Data element = list.get(fromPosition);
        // 删除itemA
        list.remove(fromPosition);
        // 把itemA插入到toPosition位置
        list.add(toPosition, element);
        // 告诉adapter我们已经移动了item
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<SceneOrAutomationBean.Data> getList() {
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_scene, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.ivSetting.setVisibility(View.VISIBLE);
        holder.tvSceneName.setText(list.get(position).alias);
        Log.d("wzd", "list.get(position).iconId:" + list.get(position).iconId);
        // A null or empty iconId falls back to the default scene icon; otherwise ImageUtil.getId
        // turns it into the drawable resource id passed to setImageResource.
        holder.ivScene.setImageResource(
                TextUtils.isEmpty(list.get(position).iconId)
                        ? R.mipmap.ico_changjing_1
                        : ImageUtil.getId(list.get(position).iconId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of capturing the bound position, which
                // goes stale after a swap; onClick must be set before the first tap.
                onClick.Itemclick(holder.getAbsoluteAdapterPosition());
            }
        });
        holder.ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.settingClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }


    //条目及编辑按钮点击事件处理
    public onClick onClick;

    public interface onClick {
        void settingClick(int position);

        void Itemclick(int position);
    }

    public void setOnClick(onClick onClick) {
        this.onClick = onClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivScene, ivSetting;
        public TextView tvSceneName, tvSceneDescribe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivScene = itemView.findViewById(R.id.iv_scene);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            tvSceneDescribe = itemView.findViewById(R.id.tv_scene_describe);
            ivSetting = itemView.findViewById(R.id.iv_setting);
        }
    }
}
