/*
 * Renders rows of service rights, picking an icon from each map's "rightsType" and showing a
 * settings link for some types only when the user is a member. The data list and the membership
 * flag come from the constructor and are read on every bind. Changing isMember affects only rows
 * bound after the change. A tap on the settings link reports the row position to the listener,
 * which must be set before a link can be tapped.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class ButlerServiceAdapter extends RecyclerView.Adapter<ButlerServiceAdapter.VHolder> {
    public List<Map<String, Object>> data;
    public Context mContext;
    public boolean isMember;

    public ButlerServiceAdapter(Context mContext, List<Map<String, Object>> data, boolean isMember) {
        this.mContext = mContext;
        this.data = data;
        this.isMember = isMember;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnMyItemClickListener {
        void setSettingItemClick(int item);
    }

    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") final int position) {
        Map<String, Object> stringObjectMap = data.get(position);
        String rightsName = (String) stringObjectMap.get("rightsName");
        // rightsType must be present, since equals is called on it directly.
        String rightsType = (String) stringObjectMap.get("rightsType");
        holder.tv_taocan_title.setText(rightsName);
        // This first pass sets the icon and a default link visibility for each type. Types other
        // than "1" to "3" keep whatever icon and visibility the recycled holder last had.
        if (rightsType.equals("1")) {
            holder.img_png.setBackgroundResource(R.mipmap.ico_duanxin);
            holder.tv_goto_set.setVisibility(View.VISIBLE);
        } else if (rightsType.equals("2")) {
            holder.img_png.setBackgroundResource(R.mipmap.ico_yun);
            holder.tv_goto_set.setVisibility(View.GONE);
        } else if (rightsType.equals("3")) {
            holder.img_png.setBackgroundResource(R.mipmap.ico_dianhuatixing);
            holder.tv_goto_set.setVisibility(View.VISIBLE);
        }
        // This second pass overrides visibility by membership. In effect, types 1 and 3 end up
        // visible only for members, and type 2 stays hidden either way. For example, type 3 with
        // isMember false is first made visible and then hidden.
        if (isMember) {
            holder.tv_out_time.setText("已开通");
            if (rightsType.equals("1")) {
                holder.tv_goto_set.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_out_time.setText("未开通");
            if (rightsType.equals("1") || rightsType.equals("3")) {
                holder.tv_goto_set.setVisibility(View.GONE);
            }
        }

        // The click listener is set even when the link is hidden, and it reports the position from
        // this bind.
        holder.tv_goto_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.setSettingItemClick(position);
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_butler_service_layout, null);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_taocan_title, tv_goto_set, tv_out_time;
        public ImageView img_png;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_png = itemView.findViewById(R.id.img_png);
            tv_goto_set = itemView.findViewById(R.id.tv_goto_set);
            tv_taocan_title = itemView.findViewById(R.id.tv_taocan_title);
            tv_out_time = itemView.findViewById(R.id.tv_out_time);
        }
    }
}
