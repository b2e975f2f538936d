/*
 * Base fragment that lists setting labels in a RecyclerView. getData gives the rows,
 * getClickAction handles a tapped row's position, and setDot marks one row with a dot. The adapter
 * reads dotPosition from the fragment on every bind, so setDot only needs to trigger a rebind.
 */
package com.ds.dsll.module.base.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

/**
 * 设备设置列表（抽屉界面）：行文字取自 getData()，点击第 position 行交给 getClickAction()。
 */
public abstract class BaseDeviceSettingFragment extends BaseFragment {

    public interface ClickAction {
        void action(int position);
    }

    public RecyclerView settingList;
    private SettingAdapter adapter;
    /**
     * At most one row shows the dot. -1 matches no position, so none shows.
     */
    private int dotPosition = -1;

    /**
     * 设置项文字
     */
    public abstract String[] getData();

    /**
     * 设置项点击处理
     */
    public abstract ClickAction getClickAction();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_setting;
    }

    @Override
    public void initView() {
        super.initView();
        settingList = rootView.findViewById(R.id.setting_list);
        settingList.setLayoutManager(new LinearLayoutManager(getContext()));
        // getData and getClickAction are called once here. The adapter keeps the array and action
        // from that moment.
        adapter = new SettingAdapter(getData(), getClickAction());
        settingList.setAdapter(adapter);
    }

    /**
     * 在第 position 行显示红点，-1 不显示
     */
    public void setDot(int position) {
        // Before initView there is no adapter yet. The position is still stored and shows when the
        // rows are first bound.
        dotPosition = position;
        if (adapter != null) {
            // Rebinds every row, so the old dot hides and the new one shows.
            adapter.notifyDataSetChanged();
        }
    }

    private class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {
        private final String[] items;
        private final ClickAction clickAction;

        SettingAdapter(String[] items, ClickAction clickAction) {
            this.items = items;
            this.clickAction = clickAction;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_setting, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.name.setText(items[position]);
            holder.dot.setVisibility(position == dotPosition ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (clickAction != null) {
                    // Read when the click happens, so it stays correct after rows move. It can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    clickAction.action(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null array shows an empty list instead of failing.
            return items == null ? 0 : items.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final View dot;

            Holder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.setting_name);
                dot = itemView.findViewById(R.id.setting_dot);
            }
        }
    }
}
