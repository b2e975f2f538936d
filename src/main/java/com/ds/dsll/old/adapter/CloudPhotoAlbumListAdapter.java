/*
 * Shows cloud videos grouped by day. Each outer item holds a day's date and a nested two-column
 * grid backed by a new CloudPhotoAlbumAdapter. The constructor copies the day entries and the flat
 * video rows into the adapter's own lists. Each bind first assigns every day the videos whose
 * createTime starts with that day's date, then gives the bound day's rows to the nested adapter.
 * One outer item is shown per day entry.
 */
package com.ds.dsll.old.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.CloundPhotoBean;

import java.util.ArrayList;
import java.util.List;

public class CloudPhotoAlbumListAdapter extends RecyclerView.Adapter<CloudPhotoAlbumListAdapter.VHolder> {
    public final Activity context;
    public  final List<CloundPhotoBean.DataBean.RowsBean> videoList = new ArrayList<>();
    /**
     * Day entries, one outer item each; videoList holds the flat video rows that get spread across
     * them.
     */
    public  final List<CloundPhotoBean.DataBean> removeList = new ArrayList<>();
    /**
     * Scratch list rebuilt for each day during grouping.
     */
    public  List<CloundPhotoBean.DataBean.RowsBean> removeList2 =new ArrayList<>();
    public String productNo;






    /**
     * Copies both lists; null or empty input leaves the matching list empty.
     */
    public CloudPhotoAlbumListAdapter(Activity context, List<CloundPhotoBean.DataBean> removeList1 ,List<CloundPhotoBean.DataBean.RowsBean> videoList1,String productNo) {
        this.context = context;
        this.videoList.clear();
        this.removeList.clear();
        if (null != removeList1 && removeList1.size() > 0)
            this.removeList.addAll(removeList1);
        if (null != videoList1 && videoList1.size() > 0)
            this.videoList.addAll(videoList1);
        this.productNo=productNo;

    }

    @Override
    public int getItemCount() {
        return removeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VHolder holder, int position) {
        holder.tv_data_time.setText(removeList.get(position).getTime());
        // Group videos by their creation date (yyyy-MM-dd) into each day entry
        for (int j = 0; j < removeList.size(); j++) {
        removeList2 = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                String s = videoList.get(i).getCreateTime().substring(0, 10);
                if (removeList.get(j).getTime().equals(s)) {
                    removeList2.add(videoList.get(i));
                    removeList.get(j).setRows(removeList2);
                }
            }
        }
        // May be null for a day that never matched; setData treats null as an empty grid.
        List<CloundPhotoBean.DataBean.RowsBean> rows = removeList.get(position).getRows();

        // A new nested adapter is made on each bind. Fixed size and disabled nested scrolling let
        // the inner grid scroll with the outer list instead of on its own.
        CloudPhotoAlbumAdapter cloudPhotoAlbumAdapter = new CloudPhotoAlbumAdapter(context,productNo);
        holder.rv_data_time.setHasFixedSize(true);
        holder.rv_data_time.setNestedScrollingEnabled(false);
        holder.rv_data_time.setLayoutManager(new GridLayoutManager(context, 2));
        holder.rv_data_time.setAdapter(cloudPhotoAlbumAdapter);
        cloudPhotoAlbumAdapter.setData(rows);
    }



    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clound_layout, viewGroup, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public RecyclerView rv_data_time;
        public TextView tv_data_time;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            rv_data_time = itemView.findViewById(R.id.rv_data_time);
            tv_data_time = itemView.findViewById(R.id.tv_data_time);
        }


    }
}
