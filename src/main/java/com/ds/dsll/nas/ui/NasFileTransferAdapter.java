/*
 * Backs a RecyclerView of transfer-history rows, holding the rows in historyList and the user's
 * picks in selectedList, which each ViewHolder reads when it binds. The owner feeds rows through
 * setData, pushes progress with setProgress, and changes selection through setEditMode and
 * setSelect. The long-press and tap handlers in ViewHolder edit selectedList and report it through
 * Callback. Outside edit mode, a tap on a row whose direct is 1 builds a NasFile from that history
 * and opens a detail activity or the local file.
 */
package com.ds.dsll.nas.ui;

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
import com.ds.dsll.activity.s8.NasAlbumDetailsActivity;
import com.ds.dsll.activity.s8.NasFileDetailsActivity;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.NasTransferItemView;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.IntentOpenFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//nas文件传输列表适配器类
public class NasFileTransferAdapter extends RecyclerView.Adapter<NasFileTransferAdapter.ViewHolder> {
    //传输历史数据的集合
    public List<TransferHistory> historyList = new ArrayList<>();
    /**
     * Decides whether checkboxes are shown on bind and whether a tap toggles selection or opens
     * the file; turning it off through setEditMode also empties selectedList.
     */
    public boolean editMode = false;//编辑模式
    //选择列表
    public List<TransferHistory> selectedList = new ArrayList<>();
    public Callback listener;
    /**
     * Records the last mode given to setSelect.
     */
    public int selectedMode;//选择模式
    /**
     * Passed to NasTransferItemView.setHistory on every bind, while the tap handler decides by
     * each row's own direct field instead.
     */
    public int direct;//上传or下载标识
    public Context context;
    /**
     * p2pId, deviceId and volume_path are only forwarded as extras to the detail activities that a
     * tap opens.
     */
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";

    public NasFileTransferAdapter(Context context, int direct, String p2pId, String deviceId,String volume_path){
        super();
        this.direct = direct;
        this.context = context;
        this.p2pId = p2pId;
        this.deviceId = deviceId;
        this.volume_path = volume_path;
    }

    //根据ID查找位置并更新已传输量
    private int getPosition(long tsId, long transfered) {
        // Linear scan by id that also writes the new transfered count into the matching row, so
        // one call both updates the data and gives setProgress the index to redraw; e.g. ids [7,
        // 9] with tsId 9 returns 1, and tsId 4 or an empty list returns -1.
        if(historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                TransferHistory item = historyList.get(i);
                if (item.id == tsId) {
                    item.transfered = transfered;
                    return i;
                }
            }
        }
        return -1;
    }
    //获取数据的个数
    @Override
    public int getItemCount() {
        return historyList.size();
    }

    //获取被选中的数据
    public List<TransferHistory> getSelectedList() {
        // Returns the live list rather than a snapshot, so callers see later selection changes.
        return selectedList ;
    }

    public void setCallback(Callback callback)
    {
        this.listener = callback;
    }

    public void setData(List<TransferHistory> fileList)
    {
        // Rows are copied into the adapter's own list, so a later clear or reassignment of the
        // caller's list does not change what is shown; every row is redrawn because all positions
        // may shift.
        historyList.clear();
        historyList.addAll(fileList);
        notifyDataSetChanged();
    }

    //设置编辑模式
    public void setEditMode(boolean isEdit)
    {
        this.editMode = isEdit;
        // Leaving edit mode drops every pick, so the rebind unchecks all boxes; entering it keeps
        // existing picks, such as the row a long-press just added.
        if (!isEdit)
        {
            selectedList.clear();
        }
        notifyDataSetChanged();
    }
//更新文件的传输进度并刷新对应item
    public void  setProgress(long transferId, long transfered)
    {
        // The row already holds the new count, so only that one item needs rebinding; a transferId
        // not in this list is ignored.
        int index = getPosition(transferId, transfered);
        if (index != -1)
        {
            LogUtil.d("pcm","setProgress");
            notifyItemChanged(index);
        }
    }

    //设置选择模式(1为全选)
    public void setSelect(int mode)
    {
        // Mode 1 selects every row and any other value leaves the selection empty; e.g. with 5
        // rows, mode 1 reports a 5-item list to the listener and mode 0 reports an empty one.
        selectedMode = mode;
        selectedList.clear();
        if (mode == 1)
        {
            selectedList.addAll(historyList);
        }

        if (listener != null) {
            listener.onSelected(selectedList);
        }

        notifyDataSetChanged();
    }
    //将对应位置的数据设置到item数据上
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(historyList != null && historyList.size() > 0) {
            holder.updateView(historyList.get(position));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the row itself while the parent still
        // supplies layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_transfer_layout, parent, false);
        return new ViewHolder(layoutView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public NasTransferItemView nasTransferItemView;
        public CheckBox check_file;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nasTransferItemView = (NasTransferItemView) itemView.findViewById(R.id.item_view);
            check_file = itemView.findViewById(R.id.check_file);
            /*长按状态为2的item时进入编辑模式并选中该项*/
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only rows with status 2 react; other rows still consume the long-press by
                    // returning true. The row is added at most once, so repeated long-presses
                    // don't duplicate it.
                    int index = getAdapterPosition();
                    if(historyList.get(index).status == 2) {
                        if (!selectedList.contains(historyList.get(index))) {
                            selectedList.add(historyList.get(index));
                        }
                        // setEditMode(true) keeps selectedList, so the row just added stays
                        // checked when every row is rebound with its box shown.
                        setEditMode(true);
                        check_file.setChecked(true);
                        if (listener != null) {
                            listener.onSelected(selectedList);
                        }
                    }
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // The box is flipped first and then read to choose add or remove, keeping
                        // selectedList in step with what is shown.
                        check_file.setChecked(!check_file.isChecked());
                        if (check_file.isChecked()) {
                            selectedList.add(historyList.get(getAdapterPosition()));
                        } else {
                            selectedList.remove(historyList.get(getAdapterPosition()));
                        }
                        listener.onSelected(selectedList);
                    } else {
                        int positon = getAdapterPosition();
                        TransferHistory history = historyList.get(positon);
                        // Only rows with direct 1 respond to a tap outside edit mode; the NasFile
                        // copies the history's metadata, with srcPath as its path, for the detail
                        // screens.
                        if (history.direct == 1) {
                            NasFile nasFile = new NasFile();
                            nasFile.setModifyTime(history.createTime);
                            nasFile.setName(history.name);
                            nasFile.setMd5(history.md5);
                            nasFile.setSize(history.total);
                            nasFile.setType(history.type);
                            nasFile.setPPath(history.srcPath);
                            String path = history.dstPath;
                            // dstPath is checked on local storage: if it exists, types 1 and 3
                            // open in NasAlbumDetailsActivity and other types go to the app picked
                            // by IntentOpenFileUtils, with failures only logged; if not,
                            // NasFileDetailsActivity opens with the file type.
                            File file = new File(path);
                            if (file.exists()) {
                                /*可以查看相册的文件格式*/
                                if ((history.type == 1 || history.type == 3)) {
                                    Intent intent = new Intent(context, NasAlbumDetailsActivity.class);
                                    intent.putExtra("modifyTime", history.createTime);
                                    intent.putExtra("nas_data", nasFile);
                                    intent.putExtra("deviceId", deviceId);
                                    intent.putExtra("enabled", false);
                                    intent.putExtra("volume_path", volume_path);
                                    intent.putExtra("isAlbum", false);
                                    intent.putExtra("p2pId", p2pId);
                                    context.startActivity(intent);
                                } else {
                                    try {
                                        Intent intent = IntentOpenFileUtils.getTypeOpenFile(context, file);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("VideoFileIntentException_path", e.getMessage());
                                    }
                                }
                            } else {
                                Intent intent = new Intent(context, NasFileDetailsActivity.class);
                                intent.putExtra("fileType", history.type);
                                intent.putExtra("modifyTime", history.createTime);
                                intent.putExtra("nas_data", nasFile);
                                intent.putExtra("deviceId", deviceId);
                                intent.putExtra("volume_path", volume_path);
                                intent.putExtra("p2pId", p2pId);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }

        public void updateView(TransferHistory history) {
            // Called from onBindViewHolder for every bind, including the single-item rebinds
            // triggered by setProgress.
            nasTransferItemView.setHistory(history, direct);
            // The box mirrors whether the row is in selectedList. Outside edit mode the list is
            // empty, so the box is cleared.
            check_file.setChecked(selectedList.contains(history));
            check_file.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }
    /*文件传输回调列表*/
    public interface Callback
    {
        /**
         * Receives the adapter's live selectedList, not a copy.
         */
        void onSelected(List<TransferHistory> selectedList);
    }
}
