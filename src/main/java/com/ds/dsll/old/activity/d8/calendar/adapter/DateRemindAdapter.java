/*
 * Shows a list of calendar instances in a RecyclerView, one row per entry with its 1-based number,
 * its title and its start time as HH:mm. Callers replace the whole list through setData, which
 * redraws every row, and receive taps through the onClick listener, which must be set before any
 * row is tapped.
 */
package com.ds.dsll.old.activity.d8.calendar.adapter;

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
import com.kyle.calendarprovider.bean.CalendarInstancesBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateRemindAdapter extends RecyclerView.Adapter<DateRemindAdapter.ViewHolder> {

    public final Context context;
    /**
     * Owned by the adapter; setData copies entries into it, so later changes to the caller's list
     * are not seen until setData is called again.
     */
    public final List<CalendarInstancesBean> data = new ArrayList<>();

    public DateRemindAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clears and then copies, so the adapter shows exactly the given entries in the given order;
     * notifyDataSetChanged redraws all rows because no finer change is reported.
     */
    public void setData(List<CalendarInstancesBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Row tap callbacks: the delete icon and the row body report separately, both by adapter
     * position.
     */
    public interface onClick {
        void OnItemDeleteClick(int position);

        void onItemClick(int position);
    }

    public onClick onClick;

    public void setOnClick(DateRemindAdapter.onClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Positions are zero-based, so the first row shows "1".
        holder.tv_number.setText((position + 1) + "");
        holder.tv_title.setText(data.get(position).getTitle());
        // The start time is read as epoch milliseconds and formatted as hours and minutes only, in
        // the device's default time zone.
        Date date1 = new Date(data.get(position).getStartTime());
         SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String format2 = format.format(date1);
        holder.tv_time.setText(format2);
        // The delete callback receives the position captured when this row was bound, while the
        // row tap below asks the holder for its current position when tapped.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.OnItemDeleteClick(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onItemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent to get layout params but not attached, since RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_date_remind, parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_number;
        public TextView tv_title;
        public TextView tv_time;
        public ImageView iv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
