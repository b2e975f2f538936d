/*
 * Lists one-time passwords, showing each entry's password and time, and forwards taps on a row's
 * share text to a listener along with the row's position. The constructor keeps the caller's list
 * itself rather than a copy, so the caller owns it and must notify the adapter after changing it.
 * The click listener is set separately through setOnCityClickListener. It has to be in place
 * before any share tap, because the click handler calls it directly.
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

public class OneTimePadAdapter extends RecyclerView.Adapter<OneTimePadAdapter.ViewHolder>{

    public final Context context;
    /**
     * Holds the caller's own list once constructed; getItemCount and bind read it directly.
     */
    public List<OneTimePadListBean> data = new ArrayList<>();
    public  OnCityClickListener  onCityClickListener;
    public OneTimePadAdapter(Context context, List<OneTimePadListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnCityClickListener(  OnCityClickListener  onCityClickListener){
        this.onCityClickListener = onCityClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tv_password.setText(data.get(position).getPwd());
        holder.tv_starting_time.setText(data.get(position).getTime());
        // The position is captured at bind time, and the listener receives both the tapped view
        // and that position.
        holder.tv_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCityClickListener.onCityClick(v,position);

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_time_pwd, parent,false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_starting_time;
        public TextView tv_password;
        public TextView tv_fenxiang;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_fenxiang = itemView.findViewById(R.id.tv_fenxiang);
            tv_password = itemView.findViewById(R.id.tv_password);
            tv_starting_time = itemView.findViewById(R.id.tv_starting_time);
        }
    }

    /**
     * Callback for share taps; receives the tapped view and the row position.
     */
    public interface OnCityClickListener {
        void onCityClick(View view ,int position);
    }
}
