/*
 * Adapter for room tabs, each showing a name and an icon chosen by the room's icon id. setData
 * replaces the tabs. A tap marks that tab as the only selected one and then passes its position to
 * the registered onItemClick. getIconRes is static, so other classes can reuse the same icon id to
 * drawable mapping.
 */
package com.ds.dsll.app.home.adapter;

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
import com.ds.dsll.module.http.bean.response.Room;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> {


    public final List<com.ds.dsll.module.http.bean.response.Room.Data> tabList = new ArrayList<>();
    public onItemClick onItemClick;
    public final Context context;

    public HomePageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<com.ds.dsll.module.http.bean.response.Room.Data> data) {
        tabList.clear();
        tabList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClick(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Changes only the selection flags and does not notify the adapter, so rows show the new state
     * when they are next bound or when the caller refreshes them.
     */
    public void setSelect(int position) {
        for (int i = 0; i < tabList.size(); i++) {
            tabList.get(i).setSelect(position == i);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_page, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(tabList.get(position).getName());
        // The selected state is set on the image view, so a drawable chosen by getIconRes can
        // render it.
        holder.iv_home.setSelected(tabList.get(position).isSelect());
        holder.iv_home.setImageResource(getIconRes(tabList.get(position).getIconId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at tap time rather than the bound one, so
                // the index stays right after items move; onItemClick must be set before any tap.
                setSelect(holder.getAbsoluteAdapterPosition());
                onItemClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }
    /**
     * Null or empty iconId gives the default all_seleted_view drawable. The strings "1" to "11"
     * select a matching drawable; for example, "4" gives shower_seleted_view. Any other number
     * falls to the default, and a non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static  int getIconRes(String iconId) {

        int selectIcon= R.drawable.all_seleted_view;
        if(!TextUtils.isEmpty(iconId)){
            switch (Integer.parseInt(iconId)) {
                case 1:
                    selectIcon = R.drawable.study_seleted_view;
                    break;
                case 2:
                    selectIcon = R.drawable.bedroom_seleted_view;
                    break;
                case 3:
                    selectIcon = R.drawable.guest_seleted_view;
                    break;
                case 4:
                    selectIcon = R.drawable.shower_seleted_view;
                    break;
                case 5:
                    selectIcon = R.drawable.canteen_seleted_view;
                    break;
                case 6:
                    selectIcon = R.drawable.conference_seleted_view;
                    break;
                case 7:
                    selectIcon = R.drawable.tea_seleted_view;
                    break;
                case 8:
                    selectIcon = R.drawable.reception_seleted_view;
                    break;
                case 9:
                    selectIcon = R.drawable.kitchen_seleted_view;
                    break;
                case 10:
                    selectIcon = R.drawable.work_seleted_view;
                    break;
                case 11:
                    selectIcon = R.drawable.record_seleted_view;
                    break;
                default:
                    break;
            }
        }
        return  selectIcon;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public ImageView iv_home;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_home = itemView.findViewById(R.id.iv_home);
        }
    }

    @Override
    public int getItemCount() {
        return tabList.size();
    }

    public interface onItemClick {
        void itemClick(int position);
    }
}
