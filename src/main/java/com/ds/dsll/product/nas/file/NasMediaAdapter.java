/*
 * Turns a list of NasFile records into a grid grouped by day. Each distinct modification day
 * becomes a header row, followed by the files from that day, and all rows sit in one mixed list,
 * filesOrDateList, which backs the item count, view types and binding. Headers are Strings and
 * files are NasFile objects; getItemViewType tells them apart with instanceof, onCreateViewHolder
 * inflates the matching layout, and a span lookup installed on attach stretches headers across a
 * full grid row. Clicks toggle a file's isCheck and report the position to OnMyItemClickListener,
 * while flage decides whether checkboxes are visible.
 */
package com.ds.dsll.product.nas.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class NasMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Accumulates every file passed to addData since the last setData. The grouped list is rebuilt
     * from this whole list each time, not only from the newest batch.
     */
    public final List<NasFile> nasFiles = new ArrayList<>();
    /**
     * Holds one formatted day string per entry of nasFiles, in the same order and with duplicates
     * kept. It is rebuilt on each addData.
     */
    public final List<String> dateList = new ArrayList<>();
    /**
     * RecyclerView positions index into this list. Each entry is either a String day header or a
     * NasFile.
     */
    public final List<Object> filesOrDateList = new ArrayList<>();

    public OnMyItemClickListener listener;


    /**
     * When true, bound file cells show their checkbox. It is read only in onBindViewHolder, so
     * after changing it the caller must notify the adapter before visible rows change.
     */
    public boolean flage = false;
    /**
     * Counts the distinct days found by the last addData. setFileData does not update it.
     */
    public int dateNumber = 0;

    public final Context context;

    public final int DATE = 0;
    public final int PHOTO = 1;

    public NasMediaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends files and then rebuilds the headers from all of nasFiles. For example, files f1 on
     * day A, f2 on day B and f3 on day A give dateList [A, B, A] and distinct days [A, B], so
     * filesOrDateList becomes [A, f1, f3, B, f2]. Days appear in order of first appearance, and
     * files keep their input order within a day. The nested loop costs days times files
     * comparisons.
     */
    public void addData(List<NasFile> files) {
        filesOrDateList.clear();
        dateList.clear();

        nasFiles.addAll(files);

        //算出列表里的全部日期(重复的)
        for (int i = 0; i < nasFiles.size(); i++) {
            Date date = new Date(nasFiles.get(i).getModifyTime());
            // Formats in the device's default time zone and locale, so one timestamp can land
            // under a different day header on devices set to different zones.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            String mTime = simpleDateFormat.format(date);
            dateList.add(mTime);
        }

        //去掉重复的日期
        List<String> newList = new ArrayList<>(new LinkedHashSet<>(dateList));

        //算出日期数量.
        dateNumber = newList.size();

        //将日期顺序打包，并将每个日期对应的文件添加到数组中
        for (int i = 0; i < newList.size(); i++) {
            //添加进去一个年月日
            filesOrDateList.add(newList.get(i));
            // Matches files to a header by comparing formatted strings. Each file therefore lands
            // under exactly one header, the one for its own day.
            for (int j = 0; j < nasFiles.size(); j++) {
                Date date = new Date(nasFiles.get(j).getModifyTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                String mTime = simpleDateFormat.format(date);
                if (newList.get(i).equals(mTime)) {
                    //当前年月日下的文件添加进去
                    filesOrDateList.add(nasFiles.get(j));
                }
            }
        }
        // The list is rebuilt wholesale, so all positions may shift and a full rebind is used
        // rather than range notifications.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy. Editing it without notifying the adapter
     * leaves the RecyclerView out of step with its data.
     */
    public List<Object> getFilesOrDateList() {
        return filesOrDateList;
    }

    @Override
    public int getItemCount() {
        return filesOrDateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        //判断item是属于哪个实体类的,然后返回相应的type

        //true为照片 false为日期.
        boolean isfiles = (filesOrDateList.get(position) instanceof NasFile);
        if (isfiles) {
            return PHOTO;
        } else {
            return DATE;
        }
    }

    public List<NasFile> getNasFiles() {
        return nasFiles;
    }

    /**
     * The span lookup is installed only if a GridLayoutManager is already set when the adapter
     * attaches. With a span count of 4, a header row takes all 4 columns and each file takes 1;
     * without the lookup, headers would occupy a single cell.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == DATE ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Listeners are replaced on every bind, so a recycled holder always acts on the file it
     * currently shows. The positions reported to the listener count header rows as well.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ViewHolderDate) {
            ((ViewHolderDate) holder).tv_time.setText((String) filesOrDateList.get(position));
        } else if (holder instanceof ViewHolder) {
            NasFile nasFile = (NasFile) filesOrDateList.get(position);
            ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.updateView(nasFile);
            // The checked state is applied before visibility, so a hidden checkbox is still
            // correct when flage later turns true.
            viewHolder.check_file.setChecked(nasFile.isCheck());
            if (flage) {
                viewHolder.check_file.setVisibility(View.VISIBLE);

            } else {
                viewHolder.check_file.setVisibility(View.GONE);
            }

            // Toggles the file's isCheck and the checkbox whether or not checkboxes are visible,
            // and only then notifies the listener. The position passed is an index into
            // filesOrDateList, not into nasFiles.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!nasFile.isCheck()) {
                        nasFile.setCheck(true);
                        viewHolder.check_file.setChecked(true);
                    } else {
                        nasFile.setCheck(false);
                        viewHolder.check_file.setChecked(false);
                    }
                    listener.myItemClick(position);
                }
            });
            // Ticks only the checkbox and leaves the file's isCheck unchanged. Returning false
            // leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.myItemLongClick(position);
                    viewHolder.check_file.setChecked(true);
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // DATE rows get the header layout; every other view type gets the thumbnail-and-checkbox
        // layout.
        if (viewType == DATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_date, parent, false);
            return new ViewHolderDate(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_media, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Clears the accumulated files first, so the resulting groups contain only the given list.
     */
    public void setData(List<NasFile> files) {
        nasFiles.clear();
        addData(files);
    }

    //传日期嵌套分组的数据
    public void setFileData(List<Object> files) {
        // Takes a list that is already grouped, made of Strings and NasFiles. nasFiles, dateList
        // and dateNumber are left untouched, so a later addData rebuilds from the old nasFiles and
        // discards this list.
        filesOrDateList.clear();
        filesOrDateList.addAll(files);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final NasMediaView nasMediaView;
        public final CheckBox check_file;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nasMediaView = itemView.findViewById(R.id.thumb);
            check_file = itemView.findViewById(R.id.check_file);
        }

        /**
         * Only the thumbnail is set here. The checkbox state is handled by onBindViewHolder.
         */
        public void updateView(NasFile file) {
            nasMediaView.setPreView(file.getMd5());
        }
    }

    public class ViewHolderDate extends RecyclerView.ViewHolder {

        public final TextView tv_time;

        public ViewHolderDate(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive an index into filesOrDateList, where header rows also take up
     * positions.
     */
    public interface OnMyItemClickListener {
        public void myItemClick(int position);

        public void myItemLongClick(int position);
    }

}
