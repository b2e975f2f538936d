/*
 * Lists NAS files with name, preview, modification time, size and a check box, and counts how many
 * are selected. setData clears the list and refills it through addData, which appends and
 * refreshes every row. Each bind draws the row from its NasFile and shows the box only when flage
 * is true. It also installs a tap handler that flips the file's own check flag, adjusts int_num
 * and reports the position and count to the listener. The check state lives on each NasFile, so it
 * survives row recycling.
 */
package com.ds.dsll.adapter;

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
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.NasMediaView;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NasFileManagerAdapter extends RecyclerView.Adapter<NasFileManagerAdapter.ViewHolder> {

    /**
     * This is the owned list that setData and addData fill by copying; taps change the check flags
     * on these NasFile objects directly.
     */
    public List<NasFile> nasFiles = new ArrayList<>();
    public OnMyItemClickListener listener;
    public Context context;
    /**
     * Counts files checked by tapping, going up or down by one per tap; loading new data does not
     * reset it.
     */
    public int int_num = 0;
    /**
     * When true, binding shows each row's check box; when false the box is INVISIBLE and still
     * takes its space in the layout.
     */
    public boolean flage = false;

    public NasFileManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the current files and refreshes all rows; the list object is never replaced.
     */
    public void addData(List<NasFile> list) {
        nasFiles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return nasFiles.size();
    }

    public List<NasFile> getNasFiles() {
        return nasFiles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_file, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public NasMediaView nasMediaView;
        public TextView file_time;
        public TextView tv_file_size;
        public CheckBox check_file;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.file_name);
            file_time = itemView.findViewById(R.id.file_time);
            nasMediaView = itemView.findViewById(R.id.thumb);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            check_file = itemView.findViewById(R.id.check_file);
        }

        public void updateView(NasFile nasFile) {
            nameTv.setText(nasFile.getName());
            LogUtil.e("ccqcqc", nasFile.getName());
            // Pick the preview icon by the file's type code
            switch (nasFile.getType()) {
                // Type codes outside 0 to 7 match no case and set no preview.
                case 0:
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    break;
                // Types 1 and 3 use the file's MD5 string for the preview when it is non-empty and
                // fall back to a fixed icon otherwise.
                case 1:
                    if (TextUtils.isEmpty(nasFile.getMd5())) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_home_image);
                    } else {
                        nasMediaView.setPreView(nasFile.getMd5());
                    }
                    break;
                case 2:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_yinpin);
                    break;
                case 3:
                    if (TextUtils.isEmpty(nasFile.getMd5())) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_home_shiping);
                    } else {
                        nasMediaView.setPreView(nasFile.getMd5());
                    }
                    break;
                case 4:
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_apk);
                    break;
                case 5:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_ysb);
                    break;
                case 6:
                    // Type 6 picks the icon from the text after the last dot, lower-cased:
                    // Report.DOCX gives docx and the ico_nas_list_word icon. A name with no dot
                    // yields the whole name, because lastIndexOf returns -1 and substring starts
                    // at 0.
                    String line = nasFile.getName().substring(nasFile.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                    if (line.equals("doc") || line.equals("docx")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_word);
                    } else if (line.equals("xls") || line.equals("xlsx") || line.equals("xlt") || line.equals("xlc") || line.equals("xla") || line.equals("xlm") || line.equals("xlsm") || line.equals("xlsb")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_exel);
                    } else if (line.equals("ppt") || line.equals("pptx") || line.equals("pps") || line.equals("ppx") || line.equals("odp")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_ppt);
                    } else {
                        if (line.equals("xml")) {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                        } else if (line.equals("exe")) {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_disl);
                        } else if (line.equals("pdf")) {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_pdf);
                        } else if (line.equals("txt") || line.equals("log") || line.equals("json") || line.equals("text") || line.equals("ini") || line.equals("java") || line.equals("c") || line.equals("h") || line.equals("conf") || line.equals("bat")) {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_txt);
                        } else if (line.equals("apk")) {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_apk);
                        } else {
                            nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                        }
                    }
                    break;
                case 7:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_wenjian);
                    break;
            }
        }

    }

    /**
     * Clears first, then reuses addData for the append and refresh, so the list ends up holding
     * exactly the given files.
     */
    public void setData(List<NasFile> data) {
        nasFiles.clear();
        addData(data);
    }


    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull NasFileManagerAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.updateView(nasFiles.get(position));
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", Long.valueOf(nasFiles.get(position).getModifyTime())));
        // Type 7 rows set an empty size, so a recycled row does not keep the size text from the
        // file it showed before.
        if (nasFiles.get(position).getType() != 7) {
            holder.tv_file_size.setText(FileUtil.getFormatFileSize(context, nasFiles.get(position).getSize()));
        } else {
            holder.tv_file_size.setText("");
        }
        holder.check_file.setChecked(nasFiles.get(position).isCheck());
        LogUtil.e("cq:","选中状态："+nasFiles.get(position).isCheck());
        if (flage) {
            holder.check_file.setVisibility(View.VISIBLE);
        } else {
            holder.check_file.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NasFile's flag, not the box, decides the toggle, and the box is set to
                // match. The listener then receives the updated running count, not a file size.
                if (nasFiles.get(position).isCheck()) {
                    nasFiles.get(position).setCheck(false);
                    holder.check_file.setChecked(false);
                    int_num--;
                } else {
                    nasFiles.get(position).setCheck(true);
                    holder.check_file.setChecked(true);
                    int_num++;
                }
                listener.myItemClick(position, int_num);
            }
        });
    }

    public interface OnMyItemClickListener {
        /**
         * RecycleView被点击事件回调
         *
         * @param position 点击位置
         */
        void myItemClick(int position, int fileSize);
    }
}
