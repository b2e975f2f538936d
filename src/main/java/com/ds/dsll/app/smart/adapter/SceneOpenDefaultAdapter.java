/*
 * Shows a checklist of default scene entries, each row with a device name, an entry name and a
 * selectable icon. The icon's selected state comes from the item's isCheck on every bind. Tapping
 * the icon flips the view's state and reports the position and new state to itemClick.
 */
package com.ds.dsll.app.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneOpenDefaultBean;

import java.util.ArrayList;
import java.util.List;

public class SceneOpenDefaultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<SceneOpenDefaultBean.Data> list = new ArrayList<>();

    public SceneOpenDefaultAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SceneOpenDefaultBean.Data> data) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_scene_open_default, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Set on every bind so that a recycled row does not keep another item's selection.
        viewHolder.iv_select.setSelected(list.get(position).isCheck());
        viewHolder.tv_scene3.setText(list.get(position).getName());
        viewHolder.tv_scene2.setText(list.get(position).getDeviceName());
        viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAbsoluteAdapterPosition();
                // Only the view is toggled here, and the item's check flag stays as it was. A
                // later bind shows isCheck() again unless the listener stores the new state in the
                // list. Example: tapping an unchecked row selects it and sends
                // imageClick(position, true).
                viewHolder.iv_select.setSelected(!viewHolder.iv_select.isSelected());
                itemClick.imageClick(position, viewHolder.iv_select.isSelected());
            }
        });
    }

    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void imageClick(int position, boolean isSelect);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_scene1, tv_scene2, tv_scene3;
        public ImageView iv_select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_scene1 = itemView.findViewById(R.id.tv_scene1);
            tv_scene2 = itemView.findViewById(R.id.tv_scene2);
            tv_scene3 = itemView.findViewById(R.id.tv_scene3);
            iv_select = itemView.findViewById(R.id.iv_select);
        }
    }
}
