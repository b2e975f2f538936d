/*
 * Shows NasFile entries as rows with a name, a preview, the modified time, the size and a check
 * box, and keeps a running count of checked files. setData replaces the rows and recounts int_num
 * from their flags, while addData appends without recounting. A tap flips the file's own check
 * flag, moves int_num by one and passes the position and the new count to the listener. The
 * selection therefore lives in the NasFile flags plus int_num. flage only shows or hides the box,
 * and a tap changes the selection either way.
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
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.session.DefaultFileType;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 文件类型适配器
 */

public class NasFileManagerAdapter extends RecyclerView.Adapter<NasFileManagerAdapter.ViewHolder> {

    /**
     * Rows shown, in order. getNasFiles returns this live list, and the check flags on its NasFile
     * objects hold the selection.
     */
    public final List<NasFile> nasFiles = new ArrayList<>();
    public final Context context;
    public OnMyItemClickListener listener;

    //选择个数
    public int int_num = 0;
    //是否可见
    public boolean flage = false;

    public NasFileManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and redraws but leaves int_num alone, so any checked files in data are not added to
     * the count.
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
     * Clears first, so afterwards the list holds exactly data. int_num is recounted from its check
     * flags.
     */
    public void setData(List<NasFile> data) {
        nasFiles.clear();
        // Reset before counting so that earlier rows do not add to the total. For example, data
        // flagged true, false, true gives int_num 2.
        int_num = 0;
        for (NasFile nasFile : data) {
            if (nasFile.isCheck()) {
                int_num++;
            }
        }
        addData(data);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.updateView(nasFiles.get(position));
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", nasFiles.get(position).getModifyTime()));
        // Type 7 rows get an empty size. Setting "" instead of skipping the call clears text a
        // recycled holder may still show.
        if (nasFiles.get(position).getType() != 7) {
            holder.tv_file_size.setText(FileUtil.getFormatFileSize(context, nasFiles.get(position).getSize()));
        } else {
            holder.tv_file_size.setText("");
        }

        // Set from the file's flag on every bind, so a recycled holder never keeps another row's
        // tick.
        holder.check_file.setChecked(nasFiles.get(position).isCheck());
        LogUtil.e("cq:", "选中状态：" + nasFiles.get(position).isCheck());

        // INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift when
        // the box is shown or hidden.
        if (flage) {
            holder.check_file.setVisibility(View.VISIBLE);
        } else {
            holder.check_file.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file's flag, not the box, decides the direction, and the box and int_num are
                // then brought in line. For example, with int_num at 2, tapping a checked row
                // clears its flag and int_num becomes 1.
                if (nasFiles.get(position).isCheck()) {
                    nasFiles.get(position).setCheck(false);
                    holder.check_file.setChecked(false);
                    int_num--;
                } else {
                    nasFiles.get(position).setCheck(true);
                    holder.check_file.setChecked(true);
                    int_num++;
                }

                // Called without a null check, so a listener must be set before any row can be
                // tapped.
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
        public final TextView tv_file_size;
        public final CheckBox check_file;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.file_name);
            file_time = itemView.findViewById(R.id.file_time);
            nasMediaView = itemView.findViewById(R.id.thumb);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            check_file = itemView.findViewById(R.id.check_file);
        }

        /**
         * Sets the name and a default icon from the type or the name. For type 1 or 3 with a
         * non-empty md5, a preview keyed by that md5 then replaces the icon.
         */
        public void updateView(NasFile nasFile) {
            nameTv.setText(nasFile.getName());
            LogUtil.e("ccqcqc", nasFile.getName());
            if (nasFile.getType() == 7) {
                nasMediaView.setPreView(R.mipmap.ico_nas_file_small);
            } else {
                int icons = DefaultFileType.getIcons(nasFile.getName());
                nasMediaView.setPreView(icons);
            }


            //nas获取缩略图
            if (!TextUtils.isEmpty(nasFile.getMd5())) {
                // Only types 1 and 3 use the md5 preview. Other types keep the icon set above even
                // when they carry an md5.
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
