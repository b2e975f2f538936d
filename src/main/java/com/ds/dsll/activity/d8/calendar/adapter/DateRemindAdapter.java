/*
 * A RecyclerView adapter that lists calendar instances, one row each, showing a 1-based row
 * number, the title, the start time as HH:mm and a delete icon. setData replaces the adapter's own
 * list and redraws every row. Tapping a row's delete icon passes that row's index to the
 * registered onClick listener; the adapter does not remove the item itself.
 */
package com.ds.dsll.activity.d8.calendar.adapter;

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
    
    public Context context;
    /**
     * Owned by the adapter: setData copies the elements into this list, so later changes to the
     * caller's list are not shown until setData is called again.
     */
    public List<CalendarInstancesBean> data = new ArrayList<>();
    /**
     * Must be set with setOnClick before any delete icon is tapped, because the click handler
     * calls it without a null check.
     */
    public onClick onClick;
    
    public DateRemindAdapter(Context context) {
        this.context = context;
        
    }
    
    @Override
    public int getItemCount() {
        return data.size();
    }
    
    /**
     * Clearing before addAll replaces rather than appends; notifyDataSetChanged then rebinds all
     * rows, so their positions and click handlers match the new list.
     */
    public void setData(List<CalendarInstancesBean> bean) {
        data.clear();
        data.addAll(bean);
        notifyDataSetChanged();
    }
    
    public void setOnClick(DateRemindAdapter.onClick onClick) {
        this.onClick = onClick;
    }
    
    public interface onClick {
        
        void OnItemDeleteClick(int position);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Evaluated left to right, so the arithmetic runs before the string join: position 0 shows
        // "1", not "01".
        holder.tv_number.setText(position + 1 + "");
        holder.tv_title.setText(data.get(position).getTitle());
        // HH is the 24-hour clock, so an afternoon start shows as 14:05 rather than 2:05, using
        // the device's default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(data.get(position).getStartTime());
        String startTime = sdf.format(date);
        holder.tv_time.setText(startTime);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the index captured when this row was bound; setData's full rebind keeps
                // that index current after the list is replaced.
                onClick.OnItemDeleteClick(position);
            }
        });
        
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_date_remind, parent, false);
        return new ViewHolder(view);
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        public TextView tv_number, tv_title, tv_time;
        public ImageView iv_delete;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
