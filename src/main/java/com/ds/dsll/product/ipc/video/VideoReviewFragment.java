/*
 * Shows one camera's SD-card recordings for a chosen day on two time rulers and a player, and
 * keeps the three in step. getSDCardVideos asks the device's IpcRtc for a date range. The observer
 * registered in initData parses the reply with getVideos into VideoBean parts, gives one shared
 * list to both rulers and starts the first part. Moving a ruler passes through a one-second
 * debounce into refreshVideoView, which picks the part covering that second and then seeks or
 * restarts playback. Player progress is fed back to both rulers, a finished part rolls over to the
 * next, and screenshots and downloads are saved to device folders and announced to the media
 * scanner.
 */
package com.ds.dsll.product.ipc.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.old.utis.SnapUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.ipc.core.IpcManager;
import com.ds.dsll.product.ipc.core.IpcRtc;
import com.ds.dsll.product.ipc.core.IpcSession;
import com.ds.dsll.product.ipc.video.video.MyTimeRuleView;
import com.ds.dsll.product.ipc.video.video.VideoReviewBottomView;
import com.ds.dsll.product.ipc.video.video.VideoReviewVideoController;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.yc.video.player.OnVideoStateListener;
import com.yc.video.player.VideoPlayer;
import com.zjun.widget.TimeRuleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoReviewFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ipc_video_review_detail;
    }

    public static final String TAG = "VideoReviewFragment";

    /**
     * Host activity. initData casts getActivity() to this type, so the fragment only works inside
     * VideoReviewListActivity, whose p2pId selects the camera session.
     */
    public VideoReviewListActivity activity;
    /**
     * Day whose recordings are listed. It starts as today in initView, and the calendar dialog
     * replaces it and sends a new query.
     */
    public CalendarDay chooseTime;
    public TextView tvSelectedTime;
    public MyTimeRuleView timeRuleView;
    public VideoPlayer mVideoPlayer;

    public VideoReviewVideoController controller;

    public IpcSession session;
    public IpcRtc rtc;
    /**
     * Holds the single event observer registered in initData, in slot 0. Disposing it in onDestroy
     * stops list replies from reaching views that are gone.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * Parts of the chosen day in seconds since midnight, in the order the device reply lists them.
     * The list is replaced as a whole and never edited, and both rulers get the same instance, so
     * lookups in refreshVideoView and in the completion handler see exactly what the rulers draw.
     */
    public List<TimeRuleView.TimePart> videoList = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();

        activity = (VideoReviewListActivity) getActivity();
        // With no session for this id, rtc stays null and getSDCardVideos sends no request, so the
        // rulers stay empty.
        session = IpcManager.INSTANCE.getSession(activity.p2pId);
        if (session != null) {
            rtc = session.getIpcRtc();
        }
        disposeArray.set(0, new EventObserver(false) {

            @Override
            public void onEvent(EventInfo eventInfo) {
                // 116: SD card record list received
                if (eventInfo.what == 116) {
                    String jsonResp = (String) eventInfo.arg3;
                    String date = (String) eventInfo.arg2;
                    List<TimeRuleView.TimePart> newList = getVideos(date, jsonResp);
                    // The list is replaced on the UI thread, and both rulers then get the same list
                    // instance.
                    activity.runOnUiThread(() -> {
                        videoList = newList;
                        controller.getBottomView().getTimeRuleView().setTimePartList(videoList);
                        timeRuleView.setTimePartList(videoList);
                        if (videoList.size() == 0) {
                            return;
                        }
                        // The cast holds because getVideos only ever creates VideoBean entries.
                        VideoBean videoBean = (VideoBean) videoList.get(0);
                        // Playback starts at the first listed part of the day, not at the ruler's
                        // current position.
                        playVideo(videoBean);

                    });

                }
            }

        });
    }

    @Override
    public void initView() {
        super.initView();
        chooseTime = CalendarDay.today();
        tvSelectedTime = rootView.findViewById(R.id.tv_selected_time);
        // The month is shown as getMonth() + 1, the same offset getSDCardVideos uses to build its
        // query, so the label and the requested day agree.
        tvSelectedTime.setText(chooseTime.getYear() + "年" + (chooseTime.getMonth() + 1) + "月" + chooseTime.getDay() + "日");
        tvSelectedTime.setOnClickListener(view -> {
            CalendarChooseDialog.showDialog(getParentFragmentManager(), chooseTime)
                    .setOnCalendarChooseDialogListener(chooseTime -> {
                        this.chooseTime = chooseTime;
                        tvSelectedTime.setText(chooseTime.getYear() + "年" + (chooseTime.getMonth() + 1) + "月" + chooseTime.getDay() + "日");
                        getSDCardVideos();
                    });
        });
        timeRuleView = rootView.findViewById(R.id.time_rule_view);
        timeRuleView.setOnTimeChangedListener(new MyTimeRuleView.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(int newTimeValue) {
                // Each change only restarts the debounce timer, and the video is switched once the
                // ruler has been still for a second.
                checkNewTimeValue(newTimeValue);
            }

            @Override
            public void onStartTouch() {
                controller.getBottomView().onStartTouch();
            }
        });
        // Starts with the empty list. The filled list arrives later through the observer set in
        // initData.
        timeRuleView.setTimePartList(videoList);

        mVideoPlayer = rootView.findViewById(R.id.video_player);
        mVideoPlayer.setOnStateChangeListener(new OnVideoStateListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                Log.d(TAG, "onPlayStateChanged: " + playState);
                // 5: playback completed, continue with the next video
                if (playState != 5) {
                    return;
                }
                // Finds the finished part by URL rather than by position, because the list may
                // have been replaced since playback began.
                VideoBean videoBean = controller.getVideoBean();
                if (videoBean == null) {
                    return;
                }
                Log.d(TAG, "onCompleted: " + controller.getVideoBean().url);
                Log.d(TAG, "onCompleted: " + controller.getVideoBean().endTime);
                int index = -1;
                for (int i = 0; i < videoList.size(); i++) {
                    VideoBean videoInfo = (VideoBean) videoList.get(i);
                    if (TextUtils.equals(videoBean.url, videoInfo.url)) {
                        index = i;
                        break;
                    }
                }
                // The last part of the day ends the chain. If the URL is no longer in the list,
                // index stays -1 and the next check also plays nothing.
                if (index == videoList.size() - 1) {
                    return;
                }
                if (index >= 0 && index < videoList.size() - 1) {
                    playVideo((VideoBean) videoList.get(index + 1));
                }
            }
        });
        // The controller carries the VideoBean being played, and the progress and completion
        // handlers read it to map player time onto seconds of the day.
        controller = new VideoReviewVideoController(getContext());
        controller.getBottomView().setListener(new VideoReviewBottomView.OnListener() {

            @Override
            public void changeTime(int newTime) {
                refreshVideoView(newTime);
            }

            @Override
            public void cutDown() {
                VideoReviewFragment.this.cutDown();
            }

            @Override
            public void onProgress(int progress) {
                VideoBean controllerVideoBean = controller.getVideoBean();
                if (controllerVideoBean == null) {
                    return;
                }
                // Progress is treated as milliseconds into the file, and integer division drops
                // the fraction: 7500 on a part starting at 3723 gives 3723 + 7 = 3730.
                progress = progress / 1000;
                int currentTime = controllerVideoBean.startTime + progress;
                MyTimeRuleView timeRuleView = controller.getBottomView().getTimeRuleView();
                // Both rulers are moved so the page ruler and the controller's ruler show the same
                // time.
                VideoReviewFragment.this.timeRuleView.setCurrentTime(currentTime);
                timeRuleView.setCurrentTime(currentTime);

            }

            @Override
            public void screenRecord() {
                VideoReviewFragment.this.screenRecord();
            }
        });
        mVideoPlayer.setController(controller);
        rootView.findViewById(R.id.tv_cutdown).setOnClickListener(v -> {
            cutDown();
        });
        rootView.findViewById(R.id.tv_screen_record).setOnClickListener(v -> {
            screenRecord();
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is disposed so a late list reply cannot touch the views. The timer is
        // cancelled so a pending onFinish cannot call into the released player.
        disposeArray.dispose();
        if (timer != null) {
            timer.cancel();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getSDCardVideos();
    }

    /**
     * Asks for the whole chosen day, from 00:00:00 to 23:59:59, and the answer comes back later as
     * an event handled in initData. Month and day are not zero-padded, so the fifth day of a month
     * is sent as "-5T".
     */
    private void getSDCardVideos() {
        if (rtc == null) {
            return;
        }
        String startUtc = chooseTime.getYear() + "-" + (chooseTime.getMonth() + 1) + "-" + chooseTime.getDay() + "T00:00:00";
        String endUtc = chooseTime.getYear() + "-" + (chooseTime.getMonth() + 1) + "-" + chooseTime.getDay() + "T23:59:59";
        rtc.getSdCardInfo(activity.p2pId, startUtc, endUtc);
    }

    /**
     * Turns the '|'-separated reply into VideoBean parts. Each non-empty entry must be at least 21
     * characters or substring throws. For an entry whose hour, minute and second fields are 01,
     * 02, 03 and whose length field is 0010, startTime = 3600 + 120 + 3 = 3723 and endTime = 3733.
     */
    private List<TimeRuleView.TimePart> getVideos(String date, String jsonResp) {
        // Entries are separated by '|', each like yyyyMMddHHmmss_x_LLLL (LLLL = length in seconds)
        {
            String[] videos = jsonResp.split("\\|");
            if (videos == null || videos.length == 0) {
                return new ArrayList<>();
            }
        }
        List<TimeRuleView.TimePart> videoList = new ArrayList<>();
        String[] videos = jsonResp.split("\\|");
        for (int i = 0; i < videos.length; ++i) {
            String video = videos[i];
            // Empty pieces, which come from a leading or doubled '|' or from an empty reply, are
            // skipped, so an empty reply yields an empty list.
            if (TextUtils.isEmpty(video)) {
                continue;
            }
            String day = video.substring(0, 8);
            String hour = video.substring(8, 10);
            String minute = video.substring(10, 12);
            String second = video.substring(12, 14);
            String length = video.substring(17, 21);
            VideoBean videoInfo = new VideoBean();
            videoInfo.startTime = Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60 + Integer.parseInt(second);
            videoInfo.endTime = videoInfo.startTime + Integer.parseInt(length);
            // The URL is built from the rtc's miniServerIp and p2pId, with the raw entry as the
            // file name, so this method needs rtc to be non-null.
            videoInfo.url = "http://" + rtc.miniServerIp + ":5011/Dev/" + rtc.p2pId + "/DownFile" + date + "/" + day
                    + "/" + hour + "/" + video;
            videoList.add(videoInfo);
        }
        return videoList;
    }

    /**
     * A ruler part that also carries the stream URL. The inherited startTime and endTime hold
     * seconds since midnight.
     */
    public static class VideoBean extends TimeRuleView.TimePart {

        public String date;
        public String hour;
        public String url;
    }

    private void playVideo(VideoBean videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // The previous stream is released before the new URL is set. The controller gets the new
        // bean before start, so progress and completion callbacks map onto this part.
        mVideoPlayer.release();
        controller.setVideoBean(videoInfo);
        mVideoPlayer.setUrl(videoInfo.url);
        LogUtil.d(IpcRtc.TAG, "play url:" + videoInfo.url);
        mVideoPlayer.start();
    }

    private void checkNewTimeValue(int newTimeValue) {
        if (timer != null) {
            timer.cancel();
        }
        // One-shot one-second timer. Each ruler change cancels the previous timer, so only the
        // last value within a second is applied.
        timer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                // After the video is switched, the controller's ruler is moved to the same value
                // and its drag state is ended, matching the onStartTouch sent when the drag began.
                refreshVideoView(newTimeValue);
                controller.getBottomView().onStopTrackingTouch();
                controller.getBottomView().getTimeRuleView().setCurrentTime(newTimeValue);
            }
        };
        timer.start();
    }

    /**
     * Pending debounce timer, or null before the first ruler change. onDestroy cancels it.
     */
    public CountDownTimer timer = null;

    /**
     * Looks up the part whose half-open range [startTime, endTime) holds the second, so a value
     * equal to one part's end falls into the next part.
     */
    private void refreshVideoView(int newTimeValue) {
        Log.d(TAG, "refreshVideoView: start. newTimeValue = " + changeToTime(newTimeValue));
        VideoBean videoBean = null;
        for (TimeRuleView.TimePart part : videoList) {
            if (part.startTime <= newTimeValue && part.endTime > newTimeValue) {
                videoBean = (VideoBean) part;
                break;
            }
        }
        // A gap between recordings stops playback and clears the controller's bean, so the
        // progress and completion handlers do nothing until a part is chosen again.
        if (videoBean == null) {
            mVideoPlayer.release();
            controller.setVideoBean(null);
            return;
        }
        String newUrl = videoBean.url;
        // If the same file is already playing, the player seeks inside it instead of reloading: at
        // 3730 in a part starting at 3723, it seeks to 7 * 1000 = 7000 ms.
        if (mVideoPlayer.isPlaying() && TextUtils.equals(newUrl, mVideoPlayer.getUrl()) && controller.getVideoBean() != null) {
            mVideoPlayer.seekTo((newTimeValue - videoBean.startTime) * 1000L);
        } else {
            playVideo(videoBean);
        }

    }

    private String changeToTime(int newTimeValue) {
        // Formats for logging without zero padding, so 3723 becomes 1:2:3.
        return newTimeValue / 3600 + ":" + newTimeValue % 3600 / 60 + ":" + newTimeValue % 60;
    }

    private void cutDown() {
        Bitmap bitmap = mVideoPlayer.doScreenShot();
        saveBitmap(getActivity(), bitmap);

    }

    private void saveBitmap(Activity activity, Bitmap bitmap) {

        // Each shot gets a file named by the current time in milliseconds, placed in the camera
        // image folder.
        String savePath = PathManager.getIpcImgPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File picFile = new File(savePath);
        SnapUtil.saveSnapFile(bitmap, true, picFile);
        // The scanner broadcast lets the gallery index the new JPEG. The broadcast and the toast
        // are posted to the UI thread.
        activity.runOnUiThread(() -> {
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri localUri = Uri.fromFile(picFile);
            localIntent.setData(localUri);
            activity.sendBroadcast(localIntent);
            ToastUtil.show(activity, "已完成截图，保存到系统相册中");
        });
    }

    /**
     * Downloads the bound files one at a time into the review folder and asks the scanner to index
     * each one once it completes.
     */
    private void screenRecord() {
        // Files go into the review-video folder, with progress callbacks no more often than every
        // 150 ms.
        DownloadContext.Builder builder = new DownloadContext.QueueSet()
                .setParentPathFile(new File(PathManager.getIpcVideoReviewPath()))
                .setMinIntervalMillisCallbackProcess(150)
                .commit();
        // The server base comes from the dsll.ipcServer system property, with a built-in default
        // when the property is unset.
        String server = System.getProperty("dsll.ipcServer", "http://203.0.113.10:5011");
        builder.bind(server + "/Dev/ch2000000020/DownFile/20230407/09/20230407093711_1_0061.mp4");
        builder.bind(server + "/Dev/ch2000000020/DownFile/20230407/09/20230407093812_1_0061.mp4");
        builder.bind(server + "/Dev/ch2000000020/DownFile/20230407/09/20230407093912_1_0061.mp4");
        builder.setListener(new DownloadContextListener() {

            @Override
            public void queueEnd(@NonNull DownloadContext downloadContext) {
                Log.d(TAG, "queueEnd: builder");
            }

            @Override
            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {
                Log.d(TAG, "taskEnd: builder " + task.getUrl());
            }

        });
        // startOnSerial runs the bound tasks one after another, in the order they were bound.
        DownloadContext context = builder.build();
        context.startOnSerial(new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                Log.d(TAG, "taskStart: " + task.getUrl());
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                Log.d(TAG, "taskEnd: " + task.getUrl());
                // Only a completed task is handed to the scanner.
                if (cause == EndCause.COMPLETED) {
                    VideoReviewFragment.this.saveToSystem(task.getFilename());
                }

            }
        });
    }

    private void saveToSystem(String filePath) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // The task's file name is joined to the same review folder the queue downloads into, so
        // the scanner is given the full path.
        File file = new File(PathManager.getIpcVideoReviewPath() + File.separator + filePath);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
        ToastUtil.show(activity, "已完成录像，保存到系统相册中");
    }
}
