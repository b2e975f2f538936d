/*
 * Shows a list of recorded clips for a chosen date and plays one clip at a time inside the tapped
 * row, by moving a single shared VideoPlayer into that row's container. initView builds the player
 * and controller, the date label with its calendar picker, and the list. setDataToView hands the
 * list built in initData to the adapter. startPlay, the player's idle listener and
 * releaseVideoView share mCurPos, which is -1 whenever no row holds the player. The player is
 * released when its row scrolls off screen while not in full screen, and when the fragment pauses.
 */
package com.ds.dsll.product.ipc.video;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.product.ipc.video.video.VideoClip;
import com.ds.dsll.product.ipc.video.video.VideoReviewControllerView;
import com.ds.dsll.product.ipc.video.video.VideoReviewVideoController;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.yc.kernel.utils.VideoLogUtils;
import com.yc.video.player.SimpleStateListener;
import com.yc.video.player.VideoPlayer;
import com.yc.video.player.VideoViewManager;
import com.yc.video.tool.PlayerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoReviewListFragment extends BaseFragment {
    /**
     * Clip address that every list entry uses.
     */
    public static final String URL = "https://rtc.ixretro.com/Dev/ch2000000020/DownFile/20221208/17/20221208170238_1_0120.mp4?AuthId=YOUR_AUTH_ID&AuthCode=YOUR_AUTH_CODE&Sign=YOUR_SIGN&Random=BY3Q6J";
    public TextView tvSelectedTime;
    public CalendarDay chooseTime;
    public RecyclerView rvList;
    public VideoReviewItemAdapter itemAdapter;
    public List<VideoReviewItemResult> mVideos;
    public VideoPlayer mVideoView;
    public LinearLayoutManager mLinearLayoutManager;
    public VideoReviewVideoController mController;
    /**
     * Set only by startPlay once playback starts, and reset to -1 by releaseVideoView and by the
     * idle-state listener.
     */
    public int mCurPos = -1; //VideoView正在播放的位置
    /**
     * Starts at -1 because it copies mCurPos at field initialisation; afterwards only the idle
     * listener writes it, just before clearing mCurPos.
     */
    public int mLastPos = mCurPos; //VideoView最后一次播放的位置

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ipc_video_review_list;
    }

    @Override
    public void initData() {
        super.initData();
        mVideos = testData();
    }


    private List<VideoReviewItemResult> testData() {
        List<VideoReviewItemResult> data = new ArrayList<>();
        // Four entries share the same URL and differ only by title, which counts down one second
        // per row.
        data.add(new VideoReviewItemResult(URL, "2022-12-15 10:40:38"));
        data.add(new VideoReviewItemResult(URL, "2022-12-15 10:40:37"));
        data.add(new VideoReviewItemResult(URL, "2022-12-15 10:40:36"));
        data.add(new VideoReviewItemResult(URL, "2022-12-15 10:40:35"));
        return data;
    }

    /**
     * All setters must run before clip(); the working directory sits under the app's external
     * files dir, and any IOException from clip() goes to the caller.
     */
    public void cropMp4(String filePath, long startTime, long endTime, String outfile) throws IOException {
        VideoClip videoTailorHelper = new VideoClip();
        videoTailorHelper.setFilePath(filePath);
        videoTailorHelper.setWorkingPath(getContext().getExternalFilesDir("outfile'").getAbsolutePath());
        videoTailorHelper.setStartTime(startTime);
        videoTailorHelper.setEndTime(endTime);
        videoTailorHelper.setOutName(outfile);
        videoTailorHelper.clip();
    }

    @Override
    public void initView() {
        super.initView();
        chooseTime = CalendarDay.today();

        // Must come before the list listeners below are set, because startPlay and the detach
        // callback dereference mVideoView and mController.
        initVideoView();

        tvSelectedTime = rootView.findViewById(R.id.tv_selected_time);
        // Label shows year, month and day joined with 年, 月 and 日, and is rebuilt the same way when
        // a new day is picked.
        tvSelectedTime.setText(chooseTime.getYear() + "年" + chooseTime.getMonth() + "月" + chooseTime.getDay() + "日");
        tvSelectedTime.setOnClickListener(v -> {
            CalendarChooseDialog.showDialog(getParentFragmentManager(), chooseTime)
                    .setOnCalendarChooseDialogListener(day -> {
                        // Storing the picked day makes the next dialog open on it.
                        chooseTime = day;
                        tvSelectedTime.setText(chooseTime.getYear() + "年" + chooseTime.getMonth() + "月" + chooseTime.getDay() + "日");
                    });
        });
        rvList = rootView.findViewById(R.id.rv_list);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(mLinearLayoutManager);
        itemAdapter = new VideoReviewItemAdapter();
        rvList.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener((adapter, view, position) -> {
            startPlay(position);
        });
        rvList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                VideoLogUtils.i("addOnChildAttachStateChangeListener-----AttachedToWindow---" + view);
            }

            /**
             * 列表滑动时，若播放器所在的item离开窗口且不是全屏模式，则释放VideoView
             */
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                VideoLogUtils.i("addOnChildAttachStateChangeListener-----DetachedFromWindow---" + view);
                FrameLayout playerContainer = view.findViewById(R.id.player_container);
                // The player is always inserted at index 0 by startPlay, so checking the first
                // child is enough to tell whether this row holds it.
                View v = playerContainer.getChildAt(0);
                // Identity check means only the row owning the shared player triggers a release;
                // in full screen the player has left the row, so it is kept.
                if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                    releaseVideoView();
                }
            }
        });
        itemAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            startPlay(position);
        });

    }

    /**
     * 开始播放
     *
     * @param position 列表位置
     */
    public void startPlay(int position) {
        // Tapping the row that is already playing does nothing.
        if (mCurPos == position) {
            return;
        }

        // Stops the clip playing in another row before the player is reused.
        if (mCurPos != -1) {
            releaseVideoView();
        }
        VideoReviewItemResult videoBean = mVideos.get(position);
        // The URL is set before the row checks; if the row or its views are not laid out, the
        // method returns without starting and mCurPos keeps its old value.
        mVideoView.setUrl(videoBean.getUrl());
        View itemView = mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null) return;
        // getViewByPosition gives null for rows that are not bound on screen, which the check
        // below guards.
        VideoReviewControllerView controller = (VideoReviewControllerView) itemAdapter.getViewByPosition(position, R.id.prepare_view);
        FrameLayout playerContainer = (FrameLayout) itemAdapter.getViewByPosition(position, R.id.player_container);

        if (controller == null || playerContainer == null) return;
        //把列表中预置的控制视图添加到控制器中
        mController.addControlComponent(controller, true);
        // An Android View can have only one parent, so the player is detached from its previous
        // row first; otherwise addView would throw IllegalStateException.
        PlayerUtils.removeViewFormParent(mVideoView);
        playerContainer.addView(mVideoView, 0);
        //播放之前将VideoView添加到VideoViewManager
        VideoViewManager.instance().add(mVideoView, "list");
        mVideoView.start();
        // Recorded only after start so a failed lookup above leaves no stale position.
        mCurPos = position;
    }

    public void initVideoView() {
        mVideoView = new VideoPlayer(getContext());
        mVideoView.setOnStateChangeListener(new SimpleStateListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 0) {// 空闲状态
                    // Going idle removes the player from its row and remembers the last row before
                    // clearing mCurPos.
                    PlayerUtils.removeViewFormParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });
        mController = new VideoReviewVideoController(getContext());
        mVideoView.setController(mController);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // Needs itemAdapter from initView and mVideos from initData to exist already.
        itemAdapter.setNewInstance(mVideos);


    }

    /**
     * 离开页面时释放VideoView
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void releaseVideoView() {
        //释放播放器，并恢复竖屏
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        mVideoView.release();
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Clearing the position lets the next startPlay skip a second release.
        mCurPos = -1;
    }


    /**
     * Immutable pair of clip URL and the title shown in its row.
     */
    public static class VideoReviewItemResult {
        public final String url;
        public final String title;

        public VideoReviewItemResult(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class VideoReviewItemAdapter extends BaseQuickAdapter<VideoReviewItemResult, BaseViewHolder> {

        public VideoReviewItemAdapter() {
            super(R.layout.item_ipc_video_review);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, VideoReviewItemResult videoBean) {
            // Registers the player container for the child-click callback; this runs on every bind
            // and repeats the same id each time.
            addChildClickViewIds(R.id.player_container);
            baseViewHolder.setText(R.id.tv_title, videoBean.getTitle());
        }
    }

}
