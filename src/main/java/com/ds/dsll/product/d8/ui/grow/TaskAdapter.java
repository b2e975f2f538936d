/*
 * Shows a list of task records in a RecyclerView, one row per record, with the creation time, an
 * optional user name, the title, an optional time limit and a colored status label. The status
 * label comes from the record's status code, its task date and how its start and finish times
 * compare with its duration in minutes. Edit mode shows a left delete icon on every row. Taps on a
 * row's content or on either delete icon go to the host's Callback. The row itself is only removed
 * when the host calls delete(int).
 */
package com.ds.dsll.product.d8.ui.grow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.D8TaskListBean.DataBean;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    /**
     * The only backing list. Its indices are the adapter positions that Callback.delete reports
     * and that delete(int) expects.
     */
    public final List<DataBean> taskList = new ArrayList<>();
    /**
     * Read on every bind. Change it through setEditMode so that the visible rows are rebound.
     */
    public boolean isEdit = false;
    public final Callback callback;
    public TaskAdapter(Callback callback) {
        this.callback = callback;
    }
    /**
     * Ignores -1 and any position at or past the end: with 3 items, pos 3 is skipped. After
     * removing the item it rebinds the rows from pos onward, and any exception is printed and
     * swallowed.
     */
    public void delete(int pos){
        try
        {
            if (pos != -1&&taskList.size() > pos)
            {
                taskList.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, taskList.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        return taskList.size();
    }

    /**
     * Copies the elements into taskList, so later changes to the caller's list do not reach the
     * adapter. Passing a null list makes addAll throw.
     */
    public void setData(List<DataBean> data){
        taskList.clear();
        taskList.addAll(data);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean isEdit){
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bind runs before the edit-mode overrides. In edit mode this keeps the limit time hidden
        // even when bind has just shown it for a positive duration.
        holder.bind(taskList.get(position));
        if (isEdit){
            holder.leftDeleteIv.setVisibility(View.VISIBLE);
            holder.limitTimeTv.setVisibility(View.GONE);
        }else {
            // Outside edit mode the limit time keeps whatever visibility bind gave it.
            holder.leftDeleteIv.setVisibility(View.GONE);
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from the bind-time
                // position. After rows above are removed, the tap still maps to the current item,
                // and NO_POSITION (a row mid-removal) is ignored.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                callback.toEdit(taskList.get(pos));
            }
        });

        // One listener serves both delete icons. It only reports the item and its position; the
        // row stays until delete(int) is called.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                callback.delete(taskList.get(pos), pos);
            }
        };
        holder.leftDeleteIv.setOnClickListener(listener);
        holder.rightDeleteIv.setOnClickListener(listener);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载自定义的item布局
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_d8_task_comm, parent, false);
        return new ViewHolder(itemView);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView leftDeleteIv;
        public ImageView rightDeleteIv;
        public TextView limitTimeTv;
        public TextView createTimeTv;
        public TextView statusTv;
        public TextView contentTv;
        public LinearLayout contentLayout;
        public TextView userTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            leftDeleteIv = itemView.findViewById(R.id.left_delete_btn);
            rightDeleteIv = itemView.findViewById(R.id.delete_btn);
            limitTimeTv = itemView.findViewById(R.id.limit_time);
            createTimeTv = itemView.findViewById(R.id.create_time);
            statusTv = itemView.findViewById(R.id.status_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            contentLayout = itemView.findViewById(R.id.content);
            userTv = itemView.findViewById(R.id.user_name);
        }

        public void bind(DataBean data) {
            createTimeTv.setText(String.format("创建于:%s", DateUtil.zipTimeString(data.createTime)));
            // These times are parsed for every row but are used only by the status 2 and status 3
            // branches.
            long startMillis = DateUtils.getTimeByFormat(data.startTime);
            long finishMillis = DateUtils.getTimeByFormat(data.finishTime);

            if (!TextUtils.isEmpty(data.username)){
                userTv.setVisibility(View.VISIBLE);
                userTv.setText(data.username);
            }else {
                userTv.setVisibility(View.GONE);
            }


            // The past-date check comes first: any record whose task date is before today and
            // whose status is not 3 gets the red label, whatever its status.
            if (DateUtils.isBeforeToday(data.taskTime) && data.status != 3) {
                statusTv.setText("未完成");
                statusTv.setBackgroundResource(R.drawable.new_bc_btn_red_17);
            } else {
                // Status values other than 1, 2 and 3 set nothing here, so the label keeps the
                // text and background it already had.
                switch (data.status) {
                    case 1:
                        statusTv.setText("待完成");
                        statusTv.setBackgroundResource(R.drawable.new_bc_btn_yello_14);
                        break;
                    case 2:
                        // Duration is in minutes. The 60L keeps the multiplication in long, so 30
                        // becomes 1,800,000 ms, and a task started 40 minutes ago takes the
                        // overtime branch.
                        if (System.currentTimeMillis() - startMillis > data.duration * 60L * 1000) {
                            statusTv.setBackgroundResource(R.drawable.new_bc_fff96c2a_14dp);
                            statusTv.setText("超时进行中");
                        } else {
                            statusTv.setText("进行中");
                            statusTv.setBackgroundResource(R.drawable.bc_ff0090ff_14dp);
                        }
                        break;
                    case 3:
                        // Needs a positive duration and a start-to-finish span above it. With a
                        // duration of 10, a 12-minute run gives 720,000 > 600,000, so the
                        // overtime-complete label is shown.
                        if (data.duration > 0 && finishMillis - startMillis > data.duration * 60L * 1000) {
                            statusTv.setBackgroundResource(R.drawable.new_bc_ffaece00_14dp);
                            statusTv.setText("超时完成");
                        } else {
                            statusTv.setText("已完成");
                            statusTv.setBackgroundResource(R.drawable.new_bc_btn_green_14dp);
                        }
                        break;
                }
            }
            contentTv.setText(data.title);

            // The limit text appears only for a positive duration; for zero or negative values it
            // is hidden.
            if (data.duration > 0) {
                limitTimeTv.setVisibility(View.VISIBLE);
                limitTimeTv.setText(data.getFormatLimitTime());
            } else {
                limitTimeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host. delete gets the adapter position so that the host can pass it back
     * to delete(int).
     */
    public interface Callback{
        void delete(DataBean dataBean, int pos);
        void toEdit(DataBean dataBean);
    }


}
