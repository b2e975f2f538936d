/*
 * Read-only list of one-time passwords. It shows each entry's password and time in the same row
 * layout as the active list, but has no share action or click handling. The constructor keeps the
 * caller's list itself, so changes to it appear only after the caller notifies the adapter.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.OneTimePadListBean;

import java.util.ArrayList;
import java.util.List;

public class OneTimePadPastAdapter extends RecyclerView.Adapter<OneTimePadPastAdapter.ViewHolder>{

    public final Context context;
    public List<OneTimePadListBean> data = new ArrayList<>();

    public OneTimePadPastAdapter(Context context, List<OneTimePadListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Only the password and time views are bound; this holder never looks up the layout's
        // share text, so that view keeps whatever the layout defines.
        holder.tv_password.setText(data.get(position).getPwd());
        holder.tv_starting_time.setText(data.get(position).getTime());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_time_pwd, parent,false);

        return new ViewHolder(view);
    }

    /**
     * Holds only two of the views found in item_one_time_pwd.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_starting_time;
        public TextView tv_password;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_password = itemView.findViewById(R.id.tv_password);
            tv_starting_time = itemView.findViewById(R.id.tv_starting_time);
        }
    }

}
