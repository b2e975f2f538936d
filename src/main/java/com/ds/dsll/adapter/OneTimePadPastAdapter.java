/*
 * Shows past one-time passwords with the same row layout as the active list, binding only the
 * password and time text. It has no tap handling, so these rows are display-only.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.OneTimePadListBean;

import java.util.ArrayList;
import java.util.List;

public class OneTimePadPastAdapter extends RecyclerView.Adapter<OneTimePadPastAdapter.ViewHolder> {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    public List<OneTimePadListBean> data = new ArrayList<>();
    public final Context context;

    public OneTimePadPastAdapter(Context context, List<OneTimePadListBean> list) {
        this.context = context;
        data = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_time_pwd, parent, false);
        return new OneTimePadPastAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The share control in the shared layout gets no listener here, so tapping it does
        // nothing.
        holder.tv_password.setText(data.get(position).getPwd());
        holder.tv_starting_time.setText(data.get(position).getTime());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_password,tv_starting_time;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_password = itemView.findViewById(R.id.tv_password);
            tv_starting_time = itemView.findViewById(R.id.tv_starting_time);
        }
    }
}
