/*
 * Lists records as rows that show an authorNum value and the leading part of createTime. A click
 * on a row reports its bound position to the OnMyItemClickListener. The caller then finds the
 * record in its own list, which this adapter holds by reference.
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

import java.util.List;
import java.util.Map;

public class MandateRecordAdapter extends RecyclerView.Adapter<MandateRecordAdapter.ViewHolder> {
    public MandateRecordAdapter.OnMyItemClickListener listener;
    public final List<Map<String,Object>> list;
    public final Context context;

    public MandateRecordAdapter(Context context, List<Map<String,Object>> deviceMapList) {
        this.context=context;
        list=deviceMapList;
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnMyItemClickListener(MandateRecordAdapter.OnMyItemClickListener listener2) {
        listener = listener2;
    }

    @Override
    public void onBindViewHolder(@NonNull MandateRecordAdapter.ViewHolder holder, int position) {
        // toString() works for any value type, but every map must contain both authorNum and
        // createTime.
        holder.tv_mandate_phone.setText(list.get(position).get("authorNum").toString());
        String s=list.get(position).get("createTime").toString();
        // Keeps only the first ten characters of createTime, so anything after them is dropped
        // from the display. A createTime shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        String date=s.substring(0,10);
        holder.tv_mandate_time.setText(date);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position from this bind, not a record, so the listener indexes into
                // the same list the adapter shows.
                listener.myItemClick(position);
            }
        });

    }

    @NonNull
    @Override
    public MandateRecordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mandate_record_item, parent, false);
        return new MandateRecordAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_mandate_phone,tv_mandate_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_mandate_phone = (TextView) itemView.findViewById(R.id.tv_mandate_phone);
            tv_mandate_time = (TextView) itemView.findViewById(R.id.tv_mandate_time);

        }
    }
}
