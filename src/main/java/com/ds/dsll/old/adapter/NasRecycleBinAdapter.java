/*
 * Lists NasFile entries with a name, a preview, the delete time and a check box, and keeps a count
 * of checked files. setData replaces the rows and recounts int_num from the files' flags, while
 * addData only appends. A row tap flips the file's flag, moves int_num by one and reports the
 * position and the count to the listener. flage only decides whether the box is visible, and a tap
 * toggles the selection either way.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.session.DefaultFileType;

import java.util.ArrayList;
import java.util.List;

public class NasRecycleBinAdapter extends RecyclerView.Adapter<NasRecycleBinAdapter.ViewHolder> {

    /**
     * Displayed files. getNasFiles returns this live list, and each file's check flag marks it as
     * selected.
     */
    public final List<NasFile> nasFiles = new ArrayList<>();
    public final Context context;
    public OnMyItemClickListener listener;

    //选择个数
    public int int_num = 0;
    //是否可见
    public boolean flage = false;

    public NasRecycleBinAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and redraws. int_num is not updated, so checked files added this way are not
     * counted.
     */
    public void addData(List<NasFile> data) {
        nasFiles.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return nasFiles.size();
    }

    public List<NasFile> getNasFiles() {
        return nasFiles;
    }

    /**
     * After clearing, only data is shown. int_num is recounted from its check flags.
     */
    public void setData(List<NasFile> data) {
        nasFiles.clear();
        addData(data);
        // Counted over nasFiles after the append, which at this point holds exactly data's files.
        // For example, two checked files out of five give int_num 2.
        int_num = 0;
        for (NasFile nasFile : nasFiles) {
            if (nasFile.isCheck()) {
                int_num++;
            }
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.updateView(nasFiles.get(position));
        // Uses the delete time rather than the modified time. Rows here show no size.
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", nasFiles.get(position).getDeleteTime()));

        // Set from the file's flag on each bind, so a recycled holder never shows another row's
        // tick.
        holder.check_file.setChecked(nasFiles.get(position).isCheck());

        // INVISIBLE keeps the box's space, so the row does not reflow when flage changes.
        if (flage) {
            holder.check_file.setVisibility(View.VISIBLE);
        } else {
            holder.check_file.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file's flag decides the direction, and the box and int_num then follow. For
                // example, int_num 3 drops to 2 when a checked row is tapped.
                if (nasFiles.get(position).isCheck()) {
                    nasFiles.get(position).setCheck(false);
                    holder.check_file.setChecked(false);
                    int_num--;
                } else {
                    nasFiles.get(position).setCheck(true);
                    holder.check_file.setChecked(true);
                    int_num++;
                }
                // Called without a null check, so a listener must be set before any tap.
                listener.myItemClick(position, int_num);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_file, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameTv;
        public final NasMediaView nasMediaView;
        public final TextView file_time;
        public final CheckBox check_file;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.file_name);
            file_time = itemView.findViewById(R.id.file_time);
            nasMediaView = itemView.findViewById(R.id.thumb);
            check_file = itemView.findViewById(R.id.check_file);
        }

        /**
         * Sets the name and an icon from the type or the name. For type 1 or 3 with a non-empty
         * md5, that icon is replaced by a preview keyed by the md5.
         */
        public void updateView(NasFile nasFile) {
            nameTv.setText(nasFile.getName());

            if (nasFile.getType() == 7) {
                nasMediaView.setPreView(R.mipmap.ico_nas_file_small);
            } else {
                int icons = DefaultFileType.getIcons(nasFile.getName());
                nasMediaView.setPreView(icons);
            }

            //nas获取缩略图
            if (!TextUtils.isEmpty(nasFile.getMd5())) {
                // Other types keep the icon chosen above even when they carry an md5.
                if (nasFile.getType() == 1 || nasFile.getType() == 3) {
                    nasMediaView.setPreView(nasFile.getMd5());
                }
            }
        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position, int num);
    }

}
