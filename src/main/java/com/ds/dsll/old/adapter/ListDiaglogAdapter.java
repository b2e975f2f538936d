/*
 * Shows a list of strings in a RecyclerView, one TextView per row, and reports the tapped string
 * to an OnMyItemClickListener. Only the text view carries the click handler, so taps elsewhere in
 * the row do nothing.
 */
package com.ds.dsll.old.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.ArrayList;

public class ListDiaglogAdapter extends RecyclerView.Adapter<ListDiaglogAdapter.ViewHolder> {
    /**
     * Held by reference, so adding or removing strings needs a matching notify call on the adapter
     * before the rows reflect it.
     */
    public final ArrayList<String> dataList;
    public OnMyItemClickListener listener;

    public ListDiaglogAdapter(ArrayList<String> temp) {
        this.dataList = temp;
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener2) {
        listener = listener2;
    }
    @Override
    public void onBindViewHolder(@NonNull ListDiaglogAdapter.ViewHolder holder, int position) {
        holder.tv_num.setText(dataList.get(position));
        // The string is read again at click time using the position from this bind, and the
        // listener must be set by then.
        holder.tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.myItemClick(dataList.get(position));
            }
        });
    }

    @NonNull
    @Override
    public ListDiaglogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_list_item_layout, null);
        return new ViewHolder(view);
    }

    public interface OnMyItemClickListener{
        void myItemClick(String num);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);

        }
    }
}
