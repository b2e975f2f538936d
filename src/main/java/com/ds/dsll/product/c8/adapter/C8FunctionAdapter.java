/*
 * Shows a list of call functions as a RecyclerView grid or list, each row with a name, an icon and
 * an optional dot marker. setData copies the given list into the adapter's own list and refreshes
 * every row. A tap reports the row's absolute adapter position to the OnClick listener.
 */
package com.ds.dsll.product.c8.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.product.c8.ui.bean.C8FunctionBean;

import java.util.ArrayList;
import java.util.List;

public class C8FunctionAdapter extends RecyclerView.Adapter<C8FunctionAdapter.VHolder> {

    public OnClick onClick;
    /**
     * Owned by the adapter; setData replaces its contents, so later changes to the caller's list
     * are not seen until setData is called again.
     */
    public final List<C8FunctionBean> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A null argument makes addAll throw after the list was already cleared.
     */
    public void setData(List<C8FunctionBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        holder.tvFunction.setText(this.list.get(position).getName());
        holder.ivFunction.setImageResource(this.list.get(position).getImages());
        // The dot is shown or hidden here on every bind.
        if (this.list.get(position).isShow()) {
            holder.viewDot.setVisibility(View.VISIBLE);
        } else {
            holder.viewDot.setVisibility(View.GONE);
        }
        // onClick must be set before any row is tapped, since it is called without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after rows move.
                onClick.onItemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_c8_function, parent, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public ImageView ivFunction;
        public TextView tvFunction;
        public View viewDot;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            this.ivFunction = itemView.findViewById(R.id.iv_function);
            this.tvFunction = itemView.findViewById(R.id.tv_function);
            this.viewDot = itemView.findViewById(R.id.view_dot);
        }
    }

    public interface OnClick {
        void onItemClick(int position);
    }

}
