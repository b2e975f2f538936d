/*
 * Shows a list of date sections, each with a date label above a nested two-column grid of videos
 * taken that date. Each bind regroups the whole video list by matching the first ten characters of
 * each video's create time against every date entry's time string, and stores the matches on that
 * entry. It then hands the entry's rows to a new CloudPhotoAlbumAdapter. The playback container,
 * player and text views passed to the constructor are not used here directly and are passed on to
 * that nested adapter.
 */
package com.ds.dsll.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.CloundPhotoBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CloudPhotoAlbumListAdapter extends RecyclerView.Adapter<CloudPhotoAlbumListAdapter.VHolder> {
    public final Activity context;
    /**
     * One entry per section; each entry's rows are overwritten during binding.
     */
    public final List<CloundPhotoBean.DataBean> removeList;
    public final List<CloundPhotoBean.DataBean.RowsBean> videoList;
    public final RecyclerView rl_cloud_layout;
    public final RelativeLayout ll_video_play;
    public final JCVideoPlayerStandard playerstandard;
    public final TextView tv_download;

    public final TextView tv_shooting_type;
    public final TextView tv_shooting_time;
    /**
     * Working list for the date being grouped; after a bind it holds the last entry's list, which
     * is also stored on that entry.
     */
    public List<CloundPhotoBean.DataBean.RowsBean> removeList2;

    public CloudPhotoAlbumListAdapter(Activity context, List<CloundPhotoBean.DataBean> removeList, List<CloundPhotoBean.DataBean.RowsBean> videoList, RecyclerView rl_cloud_layout, RelativeLayout ll_video_play, JCVideoPlayerStandard playerstandard, TextView tv_download, TextView tv_shooting_time, TextView tv_shooting_type) {
        this.context = context;
        this.removeList = removeList;
        this.videoList = videoList;
        this.rl_cloud_layout = rl_cloud_layout;
        this.ll_video_play = ll_video_play;
        this.playerstandard = playerstandard;
        this.tv_download = tv_download;
        this.tv_shooting_time = tv_shooting_time;
        this.tv_shooting_type = tv_shooting_type;
    }

    @Override
    public int getItemCount() {
        // One section per date entry, not per video.
        return removeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int i) {
        holder.tv_data_time.setText(removeList.get(i).getTime());
        // Group the videos by the date part (first 10 chars) of their creation time
        for (int j = 0; j <removeList.size(); j++) {
            removeList2=new ArrayList<>();
            for (int k = 0; k < videoList.size(); k++) {
                String createTime = videoList.get(k).getCreateTime();
                // Requires every create time to have at least ten characters, or substring throws.
                String substring = createTime.substring(0, 10);

                if(removeList.get(j).getTime().equals(substring)){
                    removeList2.add(videoList.get(k));
                    // Sets the same list object each time it grows, so the entry sees every match
                    // added after this call.
                    removeList.get(j).setRows(removeList2);
                }

            }
        }

        List<CloundPhotoBean.DataBean.RowsBean> rows = removeList.get(i).getRows();

        CloudPhotoAlbumAdapter cloudPhotoAlbumAdapter = new CloudPhotoAlbumAdapter(context, rows,rl_cloud_layout,ll_video_play,playerstandard,tv_download,tv_shooting_time,tv_shooting_type);

        holder.rv_data_time.setHasFixedSize(true);
        // Turned off so the inner grid does not scroll by itself inside the outer list.
        holder.rv_data_time.setNestedScrollingEnabled(false);
        holder.rv_data_time.setLayoutManager(new GridLayoutManager(context,2));
        holder.rv_data_time.setAdapter(cloudPhotoAlbumAdapter);
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clound_layout, null);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder{
        public RecyclerView rv_data_time;
        public TextView tv_data_time;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            rv_data_time = (RecyclerView) itemView.findViewById(R.id.rv_data_time);
            tv_data_time = (TextView) itemView.findViewById(R.id.tv_data_time);
        }
    }
}
