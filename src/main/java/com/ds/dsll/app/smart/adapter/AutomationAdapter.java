/*
 * Shows automation entries in a RecyclerView and decodes each item's conditions and actions JSON
 * at bind time to fill its time, summary and task-count lines. setData replaces the held list. The
 * move and swap callbacks from OnItemPositionListener remove or reorder entries in the same list
 * and notify the view, so positions stay in step. Binding parses conditions with Gson as
 * TimeCondition objects and actions with org.json, turning each known commandType into its action
 * class. Item and setting taps are forwarded to OnClick, which has to be set before any row is
 * tapped.
 */
package com.ds.dsll.app.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SceneOrAutomationBean;
import com.ds.dsll.app.smart.intelligence.action.AutoAction;
import com.ds.dsll.app.smart.intelligence.action.BaseAction;
import com.ds.dsll.app.smart.intelligence.action.DelayAction;
import com.ds.dsll.app.smart.intelligence.action.NotificationAction;
import com.ds.dsll.app.smart.intelligence.action.SceneAction;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.app.smart.intelligence.bean.AutoBean;
import com.ds.dsll.app.smart.intelligence.bean.DelayBean;
import com.ds.dsll.app.smart.intelligence.bean.NotificationBean;
import com.ds.dsll.app.smart.intelligence.bean.SceneBean;
import com.ds.dsll.app.smart.intelligence.bean.SwitchBean;
import com.ds.dsll.app.smart.intelligence.condition.TimeCondition;
import com.ds.dsll.app.smart.move.OnItemPositionListener;
import com.ds.dsll.old.utis.ImageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AutomationAdapter extends RecyclerView.Adapter<AutomationAdapter.ViewHolder> implements OnItemPositionListener {

    /**
     * The adapter keeps its own list; setData copies the caller's items into it instead of keeping
     * the caller's list.
     */
    public final List<SceneOrAutomationBean.Data> list = new ArrayList<>();

    public final Context context;

    public OnClick onClick;

    public AutomationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onItemMoved(int fromPosition) {
        //移除数据
        list.remove(fromPosition);
        // Notifying removal after the list changes lets RecyclerView shift every later row up by
        // one.
        notifyItemRemoved(fromPosition);
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {
        //交换数据，并更新adapter
        SceneOrAutomationBean.Data sceneBean = list.get(fromPosition);
        // Removing and then inserting at toPosition matches notifyItemMoved; for example, moving 0
        // to 2 in [A,B,C] gives [B,C] and then [B,C,A].
        list.remove(fromPosition);
        list.add(toPosition, sceneBean);
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_automation, parent, false);
        return new ViewHolder(inflate);
    }

    public void setData(List<SceneOrAutomationBean.Data> listSource) {
        list.clear();
        list.addAll(listSource);
        notifyDataSetChanged();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_automation_name.setText(list.get(position).alias);
        holder.iv_automation.setImageResource(ImageUtil.getId(list.get(position).iconId));
        Gson gson = new Gson();
        // The conditions field is a JSON array decoded as TimeCondition objects; only the first
        // one's showStr is displayed.
        List<TimeCondition> timeConditions = gson.fromJson(list.get(position).conditions, new TypeToken<List<TimeCondition>>() {
        }.getType());
        // tv_time is written only when at least one condition exists; an empty showStr shows just
        // the prefix.
        if (timeConditions.size() > 0) {
            holder.tv_time.setText("定时：" + (TextUtils.isEmpty(timeConditions.get(0).showStr) ? "" : timeConditions.get(0).showStr));
        }
        List<BaseAction> listBean = new ArrayList<>();
        try {
            // Actions are parsed with org.json; a JSONException stops the loop, and only the
            // actions already built are counted.
            JSONArray jsonArray = new JSONArray(list.get(position).actions);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.getJSONObject(i).optString("commandParams");
                // The action's parameters are read from the "commandParam" key and decoded by Gson
                // into the bean that matches commandType.
                String commandParams = jsonArray.getJSONObject(i).optString("commandParam");
                String commandType = jsonArray.getJSONObject(i).optString("commandType");
                String deviceId = jsonArray.getJSONObject(i).optString("deviceId");
                String deviceName = jsonArray.getJSONObject(i).optString("deviceName");
                int seqNo = jsonArray.getJSONObject(i).optInt("seqNo");
                jsonArray.getJSONObject(i).optString("showStr");
                // Any commandType not listed here is skipped, so it is neither counted nor shown.
                switch (commandType) {
                    case "scene":
                        // Scene actions are built with type 1, the same type
                        // SelectSceneOrAutomationActivity uses when it picks a scene.
                        int type = 1;
                        SceneBean sceneBean = gson.fromJson(commandParams, SceneBean.class);
                        listBean.add(new SceneAction(deviceId, deviceName, seqNo, type, sceneBean));
                        break;
                    case "switch":
                        SwitchBean switchBean = gson.fromJson(commandParams, SwitchBean.class);
                        listBean.add(new SwitchAction(deviceId, deviceName, seqNo, switchBean));
                        break;
                    case "delay":
                        DelayBean delayBean = gson.fromJson(commandParams, DelayBean.class);
                        listBean.add(new DelayAction(deviceId, deviceName, seqNo, delayBean));
                        break;
                    case "auto":
                        AutoBean autoBean = gson.fromJson(commandParams, AutoBean.class);
                        listBean.add(new AutoAction(deviceId, deviceName, seqNo, autoBean));
                        break;
                    case "notification":
                        NotificationBean notificationBean = gson.fromJson(commandParams, NotificationBean.class);
                        listBean.add(new NotificationAction(deviceId, deviceName, seqNo, notificationBean));
                        break;
                    default:
                        break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The count covers only the actions that were recognised; for example, three actions with
        // one unknown type show "共2个任务".
        holder.tv_task.setText("共" + listBean.size() + "个任务");
        // The summary line is the first recognised action's showStr, or empty when none was built.
        holder.tv_content.setText(listBean.size() > 0 ? listBean.get(0).showStr : "");
        // A fresh listener is set on every bind, which replaces any listener left on a recycled
        // row.
        holder.switch_automation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        holder.iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.setting();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, not when it was bound, so it stays
                // correct after moves or removals.
                onClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_state;
        public ImageView iv_automation;
        public Switch switch_automation;
        public TextView tv_time;
        public TextView tv_content;
        public TextView tv_task;
        public ImageView iv_setting;
        public TextView tv_automation_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_automation = itemView.findViewById(R.id.iv_automation);
            switch_automation = itemView.findViewById(R.id.switch_automation);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_task = itemView.findViewById(R.id.tv_task);
            iv_setting = itemView.findViewById(R.id.iv_setting);
            tv_automation_name = itemView.findViewById(R.id.tv_automation_name);
        }
    }

    /**
     * setting() carries no position, while itemClick receives the row's current adapter position.
     */
    public interface OnClick {
        void setting();

        void itemClick(int position);
    }
}
