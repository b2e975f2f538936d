/*
 * Lists recommended scenes, showing each one's name, description and image, and passes taps to the
 * onClick callback with the row's current position. setData replaces the held list and redraws
 * every row; onClick has to be set before any row is tapped.
 */
package com.ds.dsll.app.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.request.RecommendSceneBean;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendSceneAdapter extends RecyclerView.Adapter<HomeRecommendSceneAdapter.ViewHolder> {

    public final List<RecommendSceneBean> list = new ArrayList<>();

    public Context context;

    @Override
    public int getItemCount() {

        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_scene, parent, false);
        return new ViewHolder(inflate);
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list show
     * only after the next setData call.
     */
    public void setData(List<RecommendSceneBean> listSource) {
        list.clear();
        list.addAll(listSource);
        notifyDataSetChanged();
    }

    public onClick onClick;

    public void setOnClick(onClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Receives the current adapter position of the tapped recommended scene.
     */
    public interface onClick {
        void Itemclick(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvSceneName.setText(list.get(position).name);
        holder.tvSceneDescribe.setText(list.get(position).describe);
        // The description and the scene container are made visible again on every bind.
        holder.tvSceneDescribe.setVisibility(View.VISIBLE);
        // image holds a drawable resource id and is passed straight to setImageResource.
        holder.ivScene.setImageResource(list.get(position).image);
        holder.llScene.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time, so it matches the list even if rows changed
                // after binding.
                onClick.Itemclick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivScene;
        public TextView tvSceneName;
        public TextView tvSceneDescribe;
        public LinearLayout llScene;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivScene = itemView.findViewById(R.id.iv_scene);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            tvSceneDescribe = itemView.findViewById(R.id.tv_scene_describe);
            llScene = itemView.findViewById(R.id.ll_scene);
        }
    }

}
