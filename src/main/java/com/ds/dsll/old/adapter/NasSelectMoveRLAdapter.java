/*
 * Shows NAS files as rows with a name, an icon or thumbnail preview, a formatted modify time and a
 * checkbox, and keeps a count of checked rows. setData replaces the rows and recounts the checked
 * total from each file's isCheck flag, while addData appends rows and keeps the current count.
 * Tapping a row flips that file's isCheck flag and its checkbox, moves int_num by one, and passes
 * the position and new count to the listener. The flage field decides at bind time whether the
 * checkboxes are visible.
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

public class NasSelectMoveRLAdapter extends RecyclerView.Adapter<NasSelectMoveRLAdapter.ViewHolder> {

    public final Context context;
    /**
     * This is the running count of checked rows, changed by row taps. setData recounts it from the
     * items' isCheck flags; addData leaves it as is.
     */
    public int int_num = 0;
    /**
     * True shows each row's checkbox; false makes it INVISIBLE, so the row keeps its layout space.
     * A change shows only after the rows are bound again.
     */
    public boolean flage = false;
    /**
     * getNasFiles hands out this same list, so a caller who changes it must notify the adapter
     * itself.
     */
    public final List<NasFile> nasFiles = new ArrayList<>();
    public OnMyItemClickListener listener;
    public NasSelectMoveRLAdapter(Context context) {
        this.context = context;
    }

    /**
     * Leaves int_num alone, so checked files in fs are not counted: with int_num at 2, appending a
     * list that has one checked file still leaves 2.
     */
    public void addData(List<NasFile> fs) {
        nasFiles.addAll(fs);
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
     * Replaces all rows and recounts int_num from them.
     */
    public void setData(List<NasFile> fs){
        nasFiles.clear();
        // The count restarts at zero so it covers only fs; three files with two checked give
        // int_num 2 before the rows are appended.
        int_num = 0;
        for (NasFile nasFile : fs) {
            if (nasFile.isCheck()) {
                int_num++;
            }
        }
        addData(fs);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;
        public final TextView file_time;
        public final NasMediaView nasMediaView;
        public final CheckBox check_file;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.file_name);
            file_time = itemView.findViewById(R.id.file_time);
            nasMediaView = itemView.findViewById(R.id.thumb);
            check_file = itemView.findViewById(R.id.check_file);
        }

        /**
         * Type 7 gets the fixed ico_nas_file_small icon, and other types get an icon that
         * DefaultFileType picks from the name. Then a non-empty md5 on type 1 or 3 replaces that
         * icon with an md5 preview, so the order of these calls matters.
         */
        public void updateView(NasFile f){
            nameTv.setText(f.getName());
            if (f.getType() == 7) {
                nasMediaView.setPreView(R.mipmap.ico_nas_file_small);
            }else {
                int icons = DefaultFileType.getIcons(f.getName());
                nasMediaView.setPreView(icons);
            }

            if (!TextUtils.isEmpty(f.getMd5())){
                if (f.getType() == 1 || f.getType() == 3){
                    nasMediaView.setPreView(f.getMd5());
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.updateView(nasFiles.get(position));
        // DateUtil formats the modify time with the pattern yyyy-MM-dd HH:mm.
        holder.file_time.setText(DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", Long.valueOf(nasFiles.get(position).getModifyTime())));

        // Both states are set because holders are reused; without the false branch, a recycled row
        // would keep the last file's tick.
        if (nasFiles.get(position).isCheck()){
            holder.check_file.setChecked(true);
        }else {
            holder.check_file.setChecked(false);
        }

        if (flage){
            holder.check_file.setVisibility(View.VISIBLE);
        }else {
            holder.check_file.setVisibility(View.INVISIBLE);
        }

        // The handler captures position at bind time, and int_num stays in step with the flags
        // only while every toggle goes through here or setData.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nasFiles.get(position).isCheck()){
                    nasFiles.get(position).setCheck(false);
                    holder.check_file.setChecked(false);
                    int_num--;
                }else {
                    nasFiles.get(position).setCheck(true);
                    holder.check_file.setChecked(true);
                    int_num++;
                }
                // The listener is called without a null check, so it has to be set before rows are
                // tapped; two checked rows plus a tap on an unchecked one send num 3.
                listener.myItemClick(position,int_num);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the row the parent's layout params, and
        // RecyclerView attaches the view itself.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nas_file, parent, false);
        return new ViewHolder(inflate);
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position,int num);
    }
}
