/*
 * Lists scenes by alias and icon and reports taps by adapter position through the onClick
 * interface. It also implements OnItemPositionListener, so a drag helper can swap or remove rows.
 * The backing list and the change notifications stay in step during these moves. getList exposes
 * the live backing list, so a caller can map a tapped position to its scene.
 */
package com.ds.dsll.product.p8.quick;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.move.OnItemPositionListener;
import com.ds.dsll.old.utis.ImageUtil;
import com.ds.dsll.product.p8.bean.ButtonScene;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder> implements OnItemPositionListener {

    /**
     * Must be set before any row is tapped, because each row's click handler calls it directly.
     */
    public onClick onClick;
    public final List<ButtonScene.DataBean> list = new ArrayList<>();


    /**
     * Returns the backing list itself, so it reflects every swap and removal.
     */
    public List<ButtonScene.DataBean> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onItemMoved(int adapterPosition) {
        //删除移动的item
        list.remove(adapterPosition);
        // The list is changed before the notification, so RecyclerView's positions match the data.
        notifyItemRemoved(adapterPosition);
    }

    /**
     * 交换两个Item位置
     *
     * @param fromPosition 原始位置
     * @param toPosition   目标位置
     */
    @Override
    public void onItemSwap(int fromPosition, int toPosition) {

        // Example: moving from 0 to 2 in [A,B,C] removes A, giving [B,C], then inserts it at 2,
        // giving [B,C,A].
        ButtonScene.DataBean dataBean = list.get(fromPosition);

        //从原始位置删除该Item
        list.remove(fromPosition);
        //将该Item添加到目标位置
        list.add(toPosition, dataBean);
        //移动item并更新两个item布局数据
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Replaces all rows and redraws the whole list.
     */
    public void setData(List<ButtonScene.DataBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }


    public void setOnClick(SceneAdapter.onClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvSceneName.setText(list.get(position).alias);
        // The value from ImageUtil.getId is used as a drawable resource id for the scene's icon.
        holder.ivScene.setImageResource(ImageUtil.getId(list.get(position).iconId));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at bind time. A row
                // moved by a swap therefore still reports its current index.
                onClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_scene, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivScene;
        public TextView tvSceneName;
        public TextView tvSceneDescribe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivScene = itemView.findViewById(R.id.iv_scene);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            tvSceneDescribe = itemView.findViewById(R.id.tv_scene_describe);
        }
    }

    /**
     * Callback through which a tap reports the row's current adapter position.
     */
    public interface onClick {
        void itemClick(int posi);
    }
}
