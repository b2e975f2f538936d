/*
 * Lists a scene's trigger conditions, each row reading prefix, quoted condition text and 时, with a
 * delete icon. The prefix depends only on the adapter-wide type given to the two-argument
 * constructor, not on the item. Voice and time conditions are the two kinds whose text is shown.
 * setData replaces the items wholesale, and deletions are reported to onItemClick by position for
 * the caller to handle.
 */
package com.ds.dsll.app.smart.adapter;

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
import com.ds.dsll.app.smart.intelligence.condition.BaseCondition;
import com.ds.dsll.app.smart.intelligence.condition.TimeCondition;
import com.ds.dsll.app.smart.intelligence.condition.VoiceCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * description 添加场景点击或说出条件
 */
public class SceneOpenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<BaseCondition> list = new ArrayList<>();

    public SceneOpenAdapter(Context context) {
        this.context = context;
    }

    /**
     * The one-argument constructor leaves type null, which selects the 或说出 prefix.
     */
    public SceneOpenAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void setData(List<BaseCondition> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // "1" 时前缀显示“或”，否则显示“或说出”
    public String type;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_scene_open_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The item's own type string decides the cast: "voice" needs a VoiceCondition and "time" a
        // TimeCondition. Any other type leaves tv_scene2 unchanged in this bind. Example: a time
        // condition whose showStr is 08:00 shows “08:00”.
        if ("voice".equals(list.get(position).type)) {
            VoiceCondition voice = (VoiceCondition) list.get(position);
            viewHolder.tv_scene2.setText("“" + voice.getContent() + "”");
        } else if ("time".equals(list.get(position).type)) {
            TimeCondition time = (TimeCondition) list.get(position);
            viewHolder.tv_scene2.setText("“" + time.showStr + "”");
        }
        // The isEmpty check comes first so that a null type never reaches equals.
        if (!TextUtils.isEmpty(type) && type.equals("1")) {
            viewHolder.tv_scene1.setText("或");
        } else {
            viewHolder.tv_scene1.setText("或说出");
        }
        viewHolder.tv_scene2.setTextColor(context.getResources().getColor(R.color.HomeSelectTextColor));
        viewHolder.tv_scene3.setText("时");
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time rather than from the bind, so it stays correct
                // after earlier rows change; onItemClick must be set before a tap.
                int position = viewHolder.getAbsoluteAdapterPosition();
                onItemClick.itemDelete(position);
            }
        });
    }

    public onItemClick onItemClick;

    public void setOnItemClick(SceneOpenAdapter.onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface onItemClick {
        void itemDelete(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_scene1, tv_scene2, tv_scene3;
        public ImageView iv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_scene1 = itemView.findViewById(R.id.tv_scene1);
            tv_scene2 = itemView.findViewById(R.id.tv_scene2);
            tv_scene3 = itemView.findViewById(R.id.tv_scene3);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
