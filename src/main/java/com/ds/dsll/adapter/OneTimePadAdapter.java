/*
 * A list of one-time passwords in which each row shows the password, its time text and a share
 * control. The host receives share taps through OnCityClickListener along with the row position,
 * and uses that position to look up the entry.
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

public class OneTimePadAdapter extends RecyclerView.Adapter<OneTimePadAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's own list, so the caller's changes
     * show only after it notifies the adapter.
     */
    public List<OneTimePadListBean> data = new ArrayList<>();
    public final Context context;
    public OnCityClickListener onCityClickListener;

    public OneTimePadAdapter(Context context, List<OneTimePadListBean> list) {
        this.context = context;
        data = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_time_pwd, parent, false);
        return new OneTimePadAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Must be called before any share tap, because the click handler calls this listener without
     * checking it.
     */
    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull OneTimePadAdapter.ViewHolder holder, int position) {
        holder.tv_password.setText(data.get(position).getPwd());
        holder.tv_starting_time.setText(data.get(position).getTime());
        // The handler captures the position from bind time. The host maps it back into its own
        // list, which is the same list object as data.
        holder.tv_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCityClickListener.onCityClick(view, position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_fenxiang,tv_password,tv_starting_time;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_fenxiang = itemView.findViewById(R.id.tv_fenxiang);
            tv_password = itemView.findViewById(R.id.tv_password);
            tv_starting_time = itemView.findViewById(R.id.tv_starting_time);
        }
    }

    public interface OnCityClickListener {
        /**
         * view is the tapped share control and position is the row index in data.
         */
        void onCityClick(View view, int position);
    }
}
