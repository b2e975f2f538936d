/*
 * Shows a folder's NAS files in a RecyclerView, one item_nas_file row per NasFile, with name,
 * icon, modification time, size and a check box. setData or addData fill the shared nasFiles list
 * and refresh the view. onBindViewHolder fills a row, and updateView picks the icon from the file
 * type and, for type 6, from the name's extension. A row click flips the file's check flag, keeps
 * int_num in step and reports both to the listener.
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

public class NasFolderFileManagerAdapter extends RecyclerView.Adapter<NasFolderFileManagerAdapter.ViewHolder> {
    public Context context;
    /**
     * Backing list for all rows. getNasFiles returns this same instance, so a caller's changes to
     * it appear on the next bind. The check flags that clicks set live on its NasFile objects.
     */
    public List<NasFile> nasFiles = new ArrayList<>();
    public OnMyItemClickListener listener;
    /**
     * Running count of checked rows, changed by row clicks: +1 on check, -1 on uncheck.
     * setData recounts it from the new list; addData leaves it as is.
     */
    public int int_num = 0;
    /**
     * When true, each bound row shows its check box; when false, the box is INVISIBLE and still
     * takes its space. A row picks up a change only when it is bound again. Clicks toggle
     * selection either way.
     */
    public  boolean flage = false;

    public NasFolderFileManagerAdapter(Context context){
        this.context = context;
    }

    public void addData(List<NasFile> data){
        nasFiles.addAll(data);
        notifyDataSetChanged();
    }

    public List<NasFile> getNasFiles() {
        return nasFiles;
    }

    /**
     * Replaces the rows: old entries are dropped, int_num is recounted from the given files' check
     * flags, then addData copies them in and refreshes. For three files of which two are checked,
     * int_num becomes 2.
     */
    public void setData(List<NasFile> nasFiles) {
        this.nasFiles.clear();
        int_num = 0;
        for (NasFile nasFile : nasFiles) {
            if (nasFile.isCheck()) {
                int_num++;
            }
        }
        addData(nasFiles);
    }


    public void setOnMyItemClickListener(final OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return nasFiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Name, time, size and check state are set from the model on every bind, so a recycled
        // holder shows this file's values, not the last one's.
        holder.updateView(nasFiles.get(position));
        // The modify time goes through Long.valueOf and is formatted by DateUtil as year-month-day
        // hour:minute.
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm",Long.valueOf(nasFiles.get(position).getModifyTime())));
        // Type 7 rows get an empty size text; every other type shows its size formatted by
        // FileUtil.
        if(nasFiles.get(position).getType() != 7){
            holder.tv_file_size.setText(FileUtil.getFormatFileSize(context,nasFiles.get(position).getSize()));
        }else{
            holder.tv_file_size.setText("");
        }
        holder.check_file.setChecked(nasFiles.get(position).isCheck());

        LogUtil.e("cq:","选中状态："+nasFiles.get(position).isCheck());
        if(flage){
            holder.check_file.setVisibility(View.VISIBLE);
        }else{
            holder.check_file.setVisibility(View.INVISIBLE);
        }
        // Flips the file's check flag and the box together, moves int_num by one to match, then
        // passes the row position and the new count to the listener. The listener is called
        // without a null check, so it must be set before any click. Example: with int_num at 2,
        // clicking a checked row unchecks it and reports 1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(nasFiles.get(position).isCheck()){
                        nasFiles.get(position).setCheck(false);
                        holder.check_file.setChecked(false);
                        int_num--;
                }else{
                        nasFiles.get(position).setCheck(true);
                        holder.check_file.setChecked(true);
                        int_num++;
                }
                listener.myItemClick(position,int_num);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_nas_file,viewGroup,false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public NasMediaView nasMediaView;
        public TextView nameTv;
        public TextView file_time;
        public TextView tv_file_size;
        public CheckBox check_file;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = (TextView)itemView.findViewById(R.id.file_name);
            file_time = (TextView)itemView.findViewById(R.id.file_time);
            nasMediaView = (NasMediaView)itemView.findViewById(R.id.thumb);
            tv_file_size = (TextView)itemView.findViewById(R.id.tv_file_size);
            check_file = (CheckBox)itemView.findViewById(R.id.check_file);
        }

        /**
         * Sets the name and picks the thumbnail by type. For types 1 and 3, a non-empty md5 goes
         * to the String form of setPreView; otherwise a fixed mipmap icon is used. A type outside
         * 0 to 7 matches no case and leaves the preview as it was.
         */
        public void updateView(final NasFile nasFile){
            nameTv.setText(nasFile.getName());
            LogUtil.e("ccqcqc",nasFile.getName() );
            switch (nasFile.getType()){
                case 1:
                    if(TextUtils.isEmpty(nasFile.getMd5())){
                        nasMediaView.setPreView(R.mipmap.ico_nas_home_image);
                    }else{
                        nasMediaView.setPreView(nasFile.getMd5());
                    }
                    break;
                case 2:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_yinpin);
                    break;
                case 3:
                    if(TextUtils.isEmpty(nasFile.getMd5())){
                        nasMediaView.setPreView(R.mipmap.ico_nas_home_shiping);
                    }else{
                        nasMediaView.setPreView(nasFile.getMd5());
                    }
                    break;
                case 7:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_wenjian);
                    break;
                case 0:
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    break;
                case 4:
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_apk);
                    break;
                case 5:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_ysb);
                    break;
                case 6:
                    // The extension is the text after the last dot, lowercased; with no dot,
                    // lastIndexOf gives -1, so the whole name is used. "Report.DOCX" becomes
                    // "docx" and gets the Word icon, while "README" becomes "readme" and falls to
                    // the unknown icon.
                    String format = nasFile.getName().substring(nasFile.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                    // 设置文档图标
                    if (format.equals("doc") || format.equals("docx")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_word);
                    } else if (format.equals("xls") || format.equals("xlsx") || format.equals("xlt") || format.equals("xlc") ||
                            format.equals("xla") || format.equals("xlm") || format.equals("xlsm") || format.equals("xlsb")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_exel);
                    } else if (format.equals("ppt") || format.equals("pptx") || format.equals("pps") || format.equals("ppx") ||
                            format.equals("odp")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_ppt);
                    } else if (format.equals("xml")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    } else if(format.equals("exe")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_disl);
                    } else if(format.equals("pdf")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_pdf);
                    }else if(format.equals("txt") || format.equals("log") || format.equals("json") || format.equals("text") || format.equals("ini") || format.equals("java") || format.equals("c") || format.equals("h") || format.equals("conf") || format.equals("bat")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_txt);
                    }else if(format.equals("apk")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_apk);
                    }else{
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    }

                    break;
            }
        }
    }

    /**
     * Called after each row click with the clicked position and the updated count of checked rows.
     */
    public interface OnMyItemClickListener {
        void myItemClick(int position,int int_num);
    }
}
