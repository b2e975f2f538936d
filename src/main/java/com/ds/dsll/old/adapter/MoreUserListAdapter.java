/*
 * Lists user maps as rows, each with a label that joins a fixed prefix to lockUserId and a text
 * that holds lockUserName. Only the lockUserName text responds to taps, and it reports the row's
 * bound position to the listener set through setOnMyItemClickListener. The caller's list is held
 * by reference and is indexed by that position.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class MoreUserListAdapter extends RecyclerView.Adapter<MoreUserListAdapter.ViewHolder> {
    public OnMyItemClickListener listener;
    public final List<Map<String, Object>> list;
    public final Context context;

    public MoreUserListAdapter(Context context, List<Map<String, Object>> deviceMapList) {
        this.context = context;
        list = deviceMapList;
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener2) {
        listener = listener2;
    }

    @Override
    public void onBindViewHolder(@NonNull MoreUserListAdapter.ViewHolder holder, int position) {
        // The prefix means ordinary user, and the id is appended with no separator: a lockUserId
        // of 7 shows as the prefix followed directly by 7.
        holder.tv_more_view.setText("普通用户"+list.get(position).get("lockUserId").toString());
        // toString() lets both numeric and text values display, but a missing lockUserId or
        // lockUserName key throws NullPointerException.
        holder.tv_more_beizhu.setText(list.get(position).get("lockUserName").toString());

        // The click handler sits on the name text, not on itemView, so taps on the label or on the
        // rest of the row are ignored.
        holder.tv_more_beizhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.myItemClick(position);
            }
        });

    }

    @NonNull
    @Override
    public MoreUserListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_user_item, parent, false);
        return new MoreUserListAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_more_beizhu, tv_more_view;

        public LinearLayout ll_more_view;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_more_beizhu = (TextView) itemView.findViewById(R.id.tv_more_beizhu);
            tv_more_view = (TextView) itemView.findViewById(R.id.tv_more_view);
            ll_more_view = (LinearLayout) itemView.findViewById(R.id.ll_more_view);

        }
    }
}
