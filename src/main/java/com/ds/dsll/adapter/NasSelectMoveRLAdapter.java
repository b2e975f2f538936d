/*
 * Shows NAS files as selectable rows in a RecyclerView with the item_nas_file layout: name, type
 * icon, modification time and a check box. setData or addData fill nasFiles and refresh, and
 * onBindViewHolder binds each row. Row clicks toggle a file's check flag and report the position
 * and a running count of checked rows to the listener.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.ds.dsll.utis.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NasSelectMoveRLAdapter extends RecyclerView.Adapter<NasSelectMoveRLAdapter.ViewHolder> {

    public Context context;
    /**
     * Backing list for all rows, returned as the same instance by getNasFiles. Clicks set check
     * flags on its NasFile objects in place.
     */
    public List<NasFile> nasFiles = new ArrayList<>();
    public OnMyItemClickListener listener;
    /**
     * Running count of checked rows, changed only by row clicks: +1 on check, -1 on uncheck.
     * Neither setData nor addData recounts it from the flags of the files they add.
     */
    public int int_num = 0;
    /**
     * When true, bound rows show their check box; when false, it is INVISIBLE and keeps its space.
     * The change shows only when rows are bound again, and clicks toggle selection either way.
     */
    public  boolean flage = false;

    public NasSelectMoveRLAdapter(Context context){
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
     * Drops the old rows and copies in the given ones through addData, which refreshes the view.
     * Check flags already on the new files are shown but not counted into int_num.
     */
    public void setData(List<NasFile> nasFiles) {
        this.nasFiles.clear();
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
        holder.updateView(nasFiles.get(position));
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm",Long.valueOf(nasFiles.get(position).getModifyTime())));
        holder.check_file.setChecked(nasFiles.get(position).isCheck());
        if(flage){
            holder.check_file.setVisibility(View.VISIBLE);
        }else{
            holder.check_file.setVisibility(View.INVISIBLE);
        }

        // Flips the file's check flag and the box together, moves int_num by one and reports the
        // position and new count to the listener. The listener is called without a null check, so
        // it must be set first. Example: with int_num at 1, checking another row reports 2.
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
        public CheckBox check_file;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = (TextView)itemView.findViewById(R.id.file_name);
            file_time = (TextView)itemView.findViewById(R.id.file_time);
            nasMediaView = (NasMediaView)itemView.findViewById(R.id.thumb);
            check_file = (CheckBox)itemView.findViewById(R.id.check_file);
        }

        /**
         * Types 1 and 3 always get fixed icons here, with no md5 preview. Type 4 has no case, so,
         * like any unlisted value, it leaves the preview as it was.
         */
        public void updateView(final NasFile nasFile){
            nameTv.setText(nasFile.getName());
            switch (nasFile.getType()){
                case 1:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_image);
                    break;
                case 2:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_yinpin);
                    break;
                case 3:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_shiping);
                    break;
                case 7:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_wenjian);
                    break;
                case 0:
                    nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    break;
                case 5:
                    nasMediaView.setPreView(R.mipmap.ico_nas_home_ysb);
                    break;
                case 6:
                    // The extension is the text after the last dot, lowercased, or the whole name
                    // when there is no dot. Matching covers fewer extensions than the other
                    // adapters, so "data.xlsm" falls to the unknown icon.
                    String format = nasFile.getName().substring(nasFile.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                    // 设置文档图标
                    if (format.equals("doc") || format.equals("docx")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_word);
                    } else if (format.equals("xls") || format.equals("xlsx")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_exel);
                    } else if (format.equals("ppt") || format.equals("pptx")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_ppt);
                    } else if (format.equals("xml")) {
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_unknow);
                    } else if(format.equals("exe")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_disl);
                    } else if(format.equals("pdf")){
                        nasMediaView.setPreView(R.mipmap.ico_nas_list_pdf);
                    }else if(format.equals("txt") || format.equals("log") || format.equals("json")){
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
     * Receives the clicked position and the updated count of checked rows after each row click.
     */
    public interface OnMyItemClickListener {
        void myItemClick(int position,int int_num);
    }

}
