/*
 * Dialog with two horizontal lists, one of hours and one of minutes, filled from the same string
 * arrays as the duration wheels. Each list's adapter keeps its selection in the outer indexH or
 * indexM. Tapping an item stores its position there and rebinds the whole list, so the highlight
 * moves. No result is pushed out; callers read the choice through getIndexH and getIndexM. These
 * return list positions, not the shown text.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectTimeDialog extends BaseDialogFragment {
    public RecyclerView minuteRv ,hourRv ;
    /**
     * Initial positions, so the first hour and the fourth minute start out selected.
     */
    public int indexH = 0, indexM = 3;

    /**
     * Position of the tapped hour item, or 0 if nothing was tapped.
     */
    public int getIndexH() {
        return indexH;
    }

    public int getIndexM() {
        return indexM;
    }

    @Override
    public void initView() {
        super.initView();
        minuteRv = rootView.findViewById(R.id.minute);
        hourRv = rootView.findViewById(R.id.hour);

        minuteRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        hourRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        String[] hours = getResources().getStringArray(R.array.duration_hour_array);
        String[] minutes = getResources().getStringArray(R.array.duration_minute_array);

        HourAdapter hourAdapter = new HourAdapter();
        hourRv.setAdapter(hourAdapter);
        // Each adapter copies the array into its own list, so later changes to the array do not
        // reach the adapter.
        hourAdapter.setData(hours);

        MinuteAdapter minuteAdapter = new MinuteAdapter();
        minuteRv.setAdapter(minuteAdapter);
        minuteAdapter.setData(minutes);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_sel_time_dialog;
    }


    /**
     * Adapter for the hour row. The item at indexH gets one background drawable and white text,
     * and every other item gets another drawable and a fixed dark text colour.
     */
    public class HourAdapter extends RecyclerView.Adapter<ViewHolder> {
        public final List<String> data = new ArrayList<>();

        private HourAdapter() {}

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text,parent,false);
            return new ViewHolder(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setData(String[] data) {
            this.data.clear();
            this.data.addAll(Arrays.asList(data));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.bind(data.get(position));
            // The position is copied into a local so the click listener below can store it. Since
            // each tap rebinds every item, the copied value is refreshed along with the list.
            int index = holder.getAbsoluteAdapterPosition();
            if (index == indexH){
                holder.textView.setBackgroundResource(R.drawable.new_bc_ff0090ff_20dp);
                holder.textView.setTextColor(Color.WHITE);
            }else {
                holder.textView.setBackgroundResource(R.drawable.new_bc_btn_gary_20);
                holder.textView.setTextColor( 0xff4c5360);
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    indexH = index ;
                    // A full refresh is needed because both the old and the new selected item
                    // change their look.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adapter for the minute row. It binds and handles clicks like HourAdapter, but shades each
     * item by its distance from indexM instead of switching its background.
     */
    public class MinuteAdapter extends RecyclerView.Adapter<ViewHolder> {
        public final List<String> data = new ArrayList<>();

        private MinuteAdapter() {}

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_minute_text,parent,false);
            return new ViewHolder(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setData(String[] data) {
            this.data.clear();
            this.data.addAll(Arrays.asList(data));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.bind(data.get(position));
            int index = holder.getAbsoluteAdapterPosition();
            // items fade out with their distance from the selected minute
            if (index == indexM){
                holder.textView.setTextColor( 0xff7392fc);
            }else if (Math.abs(index-indexM)>=3){
                holder.textView.setTextColor( 0x4c9498a0);
            }else if (Math.abs(index-indexM) >= 2 ){
                holder.textView.setTextColor( 0xb29498a0);
            }else {
                holder.textView.setTextColor( 0xff9498a0);
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    indexM = index ;
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Holder shared by both adapters, so both item layouts must contain a TextView with the id
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textView ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
        public void bind(String data){
            textView.setText(data);
        }
    }
}
