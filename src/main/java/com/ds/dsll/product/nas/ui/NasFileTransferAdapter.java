/*
 * RecyclerView adapter for the transfer history rows of one direction, with a long-press edit mode
 * for picking rows. setData replaces the rows, setProgress updates one row's transferred bytes in
 * place by id, and setSelect selects all rows or none. In edit mode, a tap toggles a row's
 * checkbox and its membership in selectedList, and each change is reported through Callback.
 * Outside edit mode, a tap on a finished download opens it: types 1 and 3 in
 * NasAlbumDetailsActivity, other local files with an external app, and files no longer on disk in
 * NasFileDetailsActivity.
 */
package com.ds.dsll.product.nas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.s8.NasAlbumDetailsActivity;
import com.ds.dsll.old.activity.s8.NasFileDetailsActivity;
import com.ds.dsll.old.utis.IntentOpenFileUtils;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasTransferItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NasFileTransferAdapter extends RecyclerView.Adapter<NasFileTransferAdapter.ViewHolder> {

    /**
     * setData copies the caller's entries into this list, so later structural changes to the
     * caller's list are not seen.
     */
    public final List<TransferHistory> historyList = new ArrayList<>();
    public final Context context;
    public Callback listener;
    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening files.
     */
    public boolean editMode = false;
    public int selectedMode;
    /**
     * Passed to every row view in updateView.
     */
    public final int direct;

    public interface Callback {
        void onSelected(List<TransferHistory> selectedList);
    }

    /**
     * Rows picked in edit mode. contains and remove rely on TransferHistory equality, which is
     * identity unless that class overrides equals.
     */
    public final List<TransferHistory> selectedList = new ArrayList<>();

    public String p2pId = "";
    public String deviceId = "";
    public String volume_path ="";

    public NasFileTransferAdapter(Context context, int direct,String p2pId, String deviceId,String volume_path) {
        this.direct = direct;
        this.context = context;
        this.p2pId = p2pId;
        this.deviceId = deviceId;
        this.volume_path = volume_path;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes to it.
     */
    public List<TransferHistory> getSelectedList() {
        return selectedList;
    }

    public void setCallback(Callback l) {
        this.listener = l;
    }

    /**
     * selectedList is left as it is; only the rows are replaced.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<TransferHistory> datas) {
        this.historyList.clear();
        this.historyList.addAll(datas);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean enabled) {
        // Turning edit mode off empties the selection; turning it on keeps what is already
        // selected, which the long press relies on.
        editMode = enabled;
        if (!enabled) {
            selectedList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only the matching row; an id not in the list is ignored.
     */
    public void setProgress(long id, long transfered){
        int position = getPosition(id, transfered);
        if(position !=-1){
            LogUtil.d("pcm","setProgress");
            notifyItemChanged(position);
        }

    }

    /**
     * Finds the first row with this id, writes the new transferred count into it and returns its
     * index; returns -1 when no row matches.
     */
    private int getPosition(long id, long transfered){
        if(historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                TransferHistory transferHistory = historyList.get(i);
                if (transferHistory.id == id) {
                    transferHistory.transfered = transfered;
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * 添加全选按钮，支持“全选”和“全不选”变换
     * @param mode 1:全选;其他:全不选
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelect(int mode) {
        // Mode 1 selects all rows whatever their status, unlike a long press, which admits only
        // status 2.
        selectedMode = mode;
        // Clearing first means mode 1 adds every row exactly once, and any other mode leaves the
        // selection empty.
        selectedList.clear();
        if (mode == 1) {
            selectedList.addAll(historyList);
        }
        if (listener != null) {
            listener.onSelected(selectedList);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_file_transfer_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(historyList != null && historyList.size()>0) {
            holder.updateView(historyList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public class BaseTransViewHolder extends RecyclerView.ViewHolder{
        public BaseTransViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final NasTransferItemView nasTransferItemView;
        public final CheckBox check_file;

        /**
         * The listeners are set once per holder, so they read the current row through
         * getAdapterPosition when the event happens, not at bind time.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nasTransferItemView = itemView.findViewById(R.id.item_view);
            check_file = itemView.findViewById(R.id.check_file);


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    // A negative position means the holder has no current row, for example while
                    // it is being removed; the press is consumed and ignored.
                    if (position < 0) {
                        return true;
                    }
                    // 只有已完成的记录可进入编辑模式
                    if(historyList.get(position).status == 2) {
                        // The row is added before edit mode is turned on, so the clear in
                        // setEditMode(false) does not apply. A row already selected is not added
                        // again.
                        if (!selectedList.contains(historyList.get(position))) {
                            selectedList.add(historyList.get(position));
                        }
                        setEditMode(true);
                        check_file.setChecked(true);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelected(selectedList);
                        }
                    }

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode, the new check state decides whether the row joins or leaves
                    // selectedList, and the listener hears every change.
                    if (editMode) {
                        check_file.setChecked(!check_file.isChecked());
                        if (check_file.isChecked()) {
                            selectedList.add(historyList.get(getAdapterPosition()));
                        } else {
                            selectedList.remove(historyList.get(getAdapterPosition()));
                        }
                        listener.onSelected(selectedList);
                        return;
                    }
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    TransferHistory transferHistory = historyList.get(position);
                    // Only downloads react to a tap; upload rows do nothing outside edit mode.
                    if(transferHistory.direct == 1){

                        // Rebuilds a NasFile from the history record so that either viewer can
                        // show the remote file's details.
                        NasFile nasFile = new NasFile();
                        nasFile.setModifyTime(transferHistory.createTime);
                        nasFile.setName(transferHistory.name);
                        nasFile.setMd5(transferHistory.md5);
                        nasFile.setSize(transferHistory.total);
                        nasFile.setType(transferHistory.type);
                        nasFile.setPPath(transferHistory.srcPath);

                        File downloadFile = new File(transferHistory.dstPath);
                        // Only finished downloads open; a tap on an unfinished row does nothing.
                        if (transferHistory.status == 2) {
                            if(downloadFile.exists()){

                                // Types 1 and 3 go to the album viewer along with the local
                                // download path. Other types go to whatever app
                                // IntentOpenFileUtils chooses.
                                if(transferHistory.type == 1||transferHistory.type == 3){
                                    context.startActivity(new Intent(context, NasAlbumDetailsActivity.class)
                                            .putExtra("modifyTime", transferHistory.createTime)
                                            .putExtra("nas_data",nasFile)
                                            .putExtra("deviceId",deviceId)
                                            .putExtra("enabled",false)
                                            .putExtra("volume_path",volume_path)
                                            .putExtra("isAlbum",false)
                                            .putExtra("downloadPath", transferHistory.dstPath)
                                            .putExtra("p2pId",p2pId));
                                }else {

                                    // A failure to build or start the intent, such as having no
                                    // app for the type, is logged and the tap is ignored.
                                    try {
                                        Intent intent = IntentOpenFileUtils.getTypeOpenFile(context, downloadFile);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("VideoFileIntentException_path", e.getMessage());
                                    }

                                }

                            }else {
                                // The local copy is gone, so the details screen gets the remote
                                // file info and the device ids instead of a local path.
                                context.startActivity(new Intent(context, NasFileDetailsActivity.class)
                                        .putExtra("fileType", transferHistory.type)
                                        .putExtra("modifyTime", transferHistory.createTime)
                                        .putExtra("nas_data",nasFile)
                                        .putExtra("deviceId",deviceId)
                                        .putExtra("volume_path",volume_path)
                                        .putExtra("p2pId",p2pId));
                            }


                        }

                    }

                }
            });
        }

        /**
         * The box mirrors whether the row is in selectedList. Outside edit mode the list is empty,
         * so the box is cleared.
         */
        public void updateView(TransferHistory transferHistory){
            nasTransferItemView.setHistory(transferHistory,direct);
            check_file.setChecked(selectedList.contains(transferHistory));

            // The checkbox is only visible in edit mode, even when it is checked.
            check_file.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }
}
