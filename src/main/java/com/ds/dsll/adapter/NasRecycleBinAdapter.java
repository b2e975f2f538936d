/*
 * Lists recycle-bin NAS files in a RecyclerView using the item_nas_file row layout, showing name,
 * icon, deletion time and a check box. setData or addData fill the nasFiles list and refresh.
 * onBindViewHolder binds a row, and updateView picks the icon from the type and, for type 6, from
 * the extension. A row click toggles that file's check flag, adjusts int_num and reports the
 * position and count to the listener.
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
import com.ds.dsll.utis.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NasRecycleBinAdapter extends RecyclerView.Adapter<NasRecycleBinAdapter.ViewHolder> {
    public Context context;
    /**
     * Backing list for all rows. getNasFiles hands out this same instance, and row clicks change
     * the check flags of its NasFile objects in place.
     */
    public List<NasFile> nasFiles = new ArrayList<>();
    public OnMyItemClickListener listener;
    /**
     * Count of checked rows: +1 on check, -1 on uncheck by row clicks. setData recounts it from the
     * new list; addData does not change it.
     */
    public int int_num = 0;
    /**
     * When true, bound rows show their check box; when false, it is INVISIBLE but keeps its space.
     * Rows reflect a change only after they are bound again, and clicks toggle selection in both
     * states.
     */
    public  boolean flage = false;

    public NasRecycleBinAdapter(Context context){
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
     * Clears the rows and lets addData copy in the given files and refresh. It then counts the
     * checked entries of the adapter's own list to reset int_num, so two checked files out of five
     * give 2.
     */
    public void setData(List<NasFile> nasFiles) {
        this.nasFiles.clear();
        addData(nasFiles);
        int_num = 0;
        for (NasFile nasFile : this.nasFiles) {
            if (nasFile.isCheck()) {
                int_num++;
            }
        }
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
        // The row time is the file's delete time, not its modify time, formatted by DateUtil as
        // year-month-day hour:minute. This holder has no size field.
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm",Long.valueOf(nasFiles.get(position).getDeleteTime())));
        // Check state is read from the model on every bind, so a recycled holder shows this file's
        // state.
        holder.check_file.setChecked(nasFiles.get(position).isCheck());
        if(flage){
            holder.check_file.setVisibility(View.VISIBLE);
        }else{
            holder.check_file.setVisibility(View.INVISIBLE);
        }
        // Toggles the file's check flag and the box together and moves int_num by one to match. It
        // then reports the position and new count to the listener, which must be set beforehand
        // because it is called without a null check. Example: with int_num at 0, clicking an
        // unchecked row checks it and reports 1.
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
         * Picks the thumbnail by type. For types 1 and 3, a non-empty md5 is passed to the String
         * form of setPreView; an empty one gets a fixed mipmap icon. Any type outside 0 to 7
         * matches no case and leaves the preview unchanged.
         */
        public void updateView(final NasFile nasFile){
            nameTv.setText(nasFile.getName());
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
                    // Takes the text after the last dot and lowercases it; a name with no dot
                    // gives lastIndexOf -1, so the whole name is used. "Notes.TXT" becomes "txt"
                    // and gets the text icon, while an unlisted extension gets the unknown icon.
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
                    }else if(format.equals("txt") || format.equals("log") || format.equals("json") || format.equals("text") || format.equals("ini") || format.equals("java") || format.equals("c") || format.equals("h") || format.equals("conf") ||format.equals("bat")){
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
