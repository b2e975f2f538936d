/*
 * Lists a scene's actions, one row per BaseAction, with three text slots and a delete icon. Each
 * item's commandType string chooses the BaseAction subclass it is cast to and the fields that fill
 * the slots: a prefix from getPrefix, a name, and a trailing label. Rows are not removed here. The
 * delete icon only reports the tapped position to onItemClick, so changing the data is left to the
 * listener, which can pass the new items to setData; setData replaces the adapter's list and
 * redraws every row.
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
import com.ds.dsll.app.smart.intelligence.action.AutoAction;
import com.ds.dsll.app.smart.intelligence.action.BaseAction;
import com.ds.dsll.app.smart.intelligence.action.DelayAction;
import com.ds.dsll.app.smart.intelligence.action.NotificationAction;
import com.ds.dsll.app.smart.intelligence.action.SceneAction;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.app.smart.intelligence.bean.SwitchBean;

import java.util.ArrayList;
import java.util.List;

public class SceneOpenActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Filled only by setData, which copies the given items; the adapter never removes entries on
     * its own.
     */
    public final List<BaseAction> list = new ArrayList<>();

    public SceneOpenActionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BaseAction> data) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_scene_open_action, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // commandType is first mapped to a small index, and the second switch does the cast and
        // the binding. A commandType that matches none of the five strings keeps -1, so no case
        // runs and the three texts are not set in this bind.
        int index = -1;
        switch (list.get(position).commandType) {
            case "notification":
                index = 0;
                break;
            case "scene":
                index = 1;
                break;
            case "switch":
                index = 2;
                break;
            case "auto":
                index = 3;
                break;
            case "delay":
                index = 4;
                break;
        }
        switch (index) {
            case 0:
                // Each cast assumes the item's class matches its commandType; an item marked
                // "notification" that is another subclass throws ClassCastException here. The
                // third slot is cleared because this kind has no trailing label.
                NotificationAction notificationAction = (NotificationAction) list.get(position);
                viewHolder.tv_scene1.setText(notificationAction.getPrefix());
                viewHolder.tv_scene2.setText(notificationAction.notificationName);
                viewHolder.tv_scene3.setText("");
                break;
            case 1:
                SceneAction sceneAction = (SceneAction) list.get(position);
                viewHolder.tv_scene1.setText(sceneAction.getPrefix());
                viewHolder.tv_scene2.setText(sceneAction.name);
                viewHolder.tv_scene3.setText("场景");
                break;
            case 2:
                SwitchAction switchAction = (SwitchAction) list.get(position);
                viewHolder.tv_scene1.setText(switchAction.getPrefix());
                viewHolder.tv_scene2.setText(switchAction.deviceName);
                // A status of "1" shows 开启 and any other value shows 关闭. When commandParam is
                // null, tv_scene3 is cleared.
                SwitchBean switchBean = (SwitchBean) switchAction.commandParam;
                if (switchBean != null) {
                    viewHolder.tv_scene3.setText("1".equals(switchBean.status) ? "开启" : "关闭");
                } else {
                    viewHolder.tv_scene3.setText("");
                }
                break;
            case 3:
                AutoAction autoAction = (AutoAction) list.get(position);
                viewHolder.tv_scene1.setText(autoAction.getPrefix());
                viewHolder.tv_scene2.setText(autoAction.sceneName);
                viewHolder.tv_scene3.setText("自动化");
                break;
            case 4:
                // Example: a DelayAction reads as its getPrefix() text, then its name, then 后 in
                // the third slot.
                DelayAction delayAction = (DelayAction) list.get(position);
                viewHolder.tv_scene1.setText(delayAction.getPrefix());
                viewHolder.tv_scene2.setText(delayAction.name);
                viewHolder.tv_scene3.setText("后");
                break;
        }
        viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so it stays correct after rows above it have
                // been removed and the data reset; onItemClick must be set before any tap.
                int position = viewHolder.getAbsoluteAdapterPosition();
                onItemClick.itemDelete(position);
            }
        });
    }

    public onItemClick onItemClick;

    public void setOnItemClick(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface onItemClick {
        void itemDelete(int position);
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
