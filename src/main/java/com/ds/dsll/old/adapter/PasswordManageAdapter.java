/*
 * Lists stored unlock keys, each a map, showing a name, a badge and an icon chosen by the
 * adapter's key type. The name is keyName, or keyId when keyName is absent, and the badge appears
 * only for passwordType "1". The type passed to the constructor is fixed for the adapter's life,
 * so one adapter shows one kind of key. Each constructor call and each getItemCount call logs the
 * list size.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.LogUtil;

import java.util.List;
import java.util.Map;

public class PasswordManageAdapter extends RecyclerView.Adapter<PasswordManageAdapter.ViewHolder> {
    public final List<Map<String, Object>> data;
    public final Context context;
    public LayoutInflater inflater;
    public OnMyItemClickListener listener;
    /**
     * 0, 1 or 2 picks the mipmap named password, zhiwen or card respectively.
     */
    public final int type;

    public PasswordManageAdapter(Context context, List<Map<String, Object>> data, int type) {
        LogUtil.e("qqqqqqqqqqq22" + data.size());
        this.data = data;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        LogUtil.e("qqqqqqqqqqq11" + data.size());
        return data.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A row without passwordType leaves the badge's visibility untouched, so a recycled row
        // keeps the state from its earlier item.
        if (data.get(position).get("passwordType") != null) {
            // equals compares against the String "1", so a numeric 1 stored in the map does not
            // match and hides the badge.
            if (data.get(position).get("passwordType").equals("1")) {
                holder.img_xc.setVisibility(View.VISIBLE);
            } else {
                holder.img_xc.setVisibility(View.GONE);
            }
        }
        // keyId is shown when keyName is absent, so each entry needs at least one of the two.
        if (data.get(position).get("keyName") != null) {
            holder.tv_user_item.setText(data.get(position).get("keyName").toString());
        } else {
            holder.tv_user_item.setText(data.get(position).get("keyId").toString());
        }
        // Any type other than 0, 1 or 2 sets no background, leaving whatever the view already had.
        if (type == 0) {
            holder.iv_icon.setBackgroundResource(R.mipmap.password);
        } else if (type == 1) {
            holder.iv_icon.setBackgroundResource(R.mipmap.zhiwen);
        } else if (type == 2) {
            holder.iv_icon.setBackgroundResource(R.mipmap.card);
        }
        holder.tv_user_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, null);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_item;
        public ImageView iv_icon;
        public ImageView img_xc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_item = itemView.findViewById(R.id.tv_user_item);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            img_xc = itemView.findViewById(R.id.img_xc);
        }

    }

    public interface OnMyItemClickListener {
        void myClick(View view, int position);
    }
}
