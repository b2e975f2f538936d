/*
 * Displays one NAS file full screen and offers download, delete, share, copy or move, rename and
 * info actions on it. Images are decoded from a local file. Videos get a thumbnail loaded on a
 * worker thread and a play button. Launch extras supply the file, device identifiers, a fileType
 * that decides which buttons appear, and an album flag; in album mode horizontal flings walk a
 * list of NasFile and String entries. nas_data and the one-element nasFilesList hold the current
 * file, and every action reads them. Each gated action checks a static rVal on
 * NasFileManagerActivity first, and results come back through the EventObserver, the Handler and
 * EventBus onMessage.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.PlayVideoActivity;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.IntentOpenFileUtils;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ProgressShareFilesDialog;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.NasMediaView;
import com.ds.dsll.product.nas.file.PathUtil;
import com.ds.dsll.product.nas.session.ClientSession;
import com.hb.dialog.myDialog.MyAlertDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NasAlbumDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_back;

    public NasMediaView img_file_jpg;

    public TextView tv_upload;
    public TextView tv_yidong;
    public TextView tv_xinxi;
    public NasFile nas_data;

    public TextView tv_share, tv_del;

    public ImageView img_video_play;
    public TextView tv_video_tip_msg;

    public LinearLayout ll_layout;

    /**
     * When false, initView shows the back button, hides the control console and the view-original
     * button from the start, and taps on ll_layout change nothing.
     */
    public boolean enabled;// true 可以点击切换

    public LinearLayout ll_control_console;

    /**
     * These defaults are replaced in initView by getStringExtra, which returns null for a missing
     * extra.
     */
    public String p2pId = "";
    public String deviceId = "";
    public String volume_path = "";

    /**
     * Read once from the launch intent and used only by the info dialog; SetImagePreView does not
     * update it when the album is swiped.
     */
    public long modifyTime;

    /**
     * Decides which buttons show and their labels, the delete dialog texts, whether tv_yidong
     * copies or moves, and the flags passed to the info dialog; the code compares it with 1, 3,
     * 10, 12, 66, 67 and 68.
     */
    public int fileType = 0;

    /**
     * 点击次数
     */
    public int int_click = 1;

    /**
     * The whole list, not just nas_data, is handed to delete, moveToShare, shareFiles and, wrapped
     * in a ListBean, to NasStorageActivity.
     */
    public final List<NasFile> nasFilesList = new ArrayList<>();

    /**
     * Local copy of the current file, looked up by md5 in TransferHistoryDao when not supplied;
     * set to "" when the lookup returns null, and rewritten by SetImagePreView on every swipe.
     */
    public String download_path = "";

    /**
     * Created only in album mode, so it stays null otherwise, which onTouchEvent checks.
     */
    public GestureDetector mGestureDetector;
    public boolean isAlbum;

    /**
     * Album list from the "list" extra; entries may be NasFile or String, and onFling steps over
     * String entries because SetImagePreView casts the entry it shows to NasFile.
     */
    public List<Object> nasFileList;
    public int nas_data_pos;//滑动后的准位
    public TextView tv_check_tp;//查看原图

    /**
     * Destination returned by downloadFile when a download is queued here; event 55 compares
     * against it so only that download refreshes the preview, and it stays null until one is
     * queued.
     */
    public String dstpath;
    /**
     * 分享
     */
    public ProgressShareFilesDialog progressShareFilesDialog;

    /**
     * Subscription made in onCreate and disposed in onDestroy.
     */
    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_album_details);
        // Registered before initView so that share results are delivered to onMessage. It
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Utils.fullScreen(this, false);
        initView();
        // Handles two event codes and ignores the rest: 43 carries the moveToShare result, 55
        // carries a finished transfer.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {
                switch (eventInfo.what) {
                    case 43:
                        JSONObject result = (JSONObject) eventInfo.arg2;
                        int code = result.optInt("code");
                        // optInt returns 0 for a missing "code", so only an explicit -1 shows the
                        // failure toast; any other value writes a "moveToShare" log entry.
                        if (code == -1) {
                            ToastUtil.makeText(NasAlbumDetailsActivity.this, "移入失败").show();
                        } else {
                            GenerateLogDataUtils.GenerateLog(NasAlbumDetailsActivity.this, "moveToShare", -1, deviceId, NASDeviceHomePageActivity.int_Admin);
                        }
                        break;
                    case 55://下载完成返回
                        // Only arg1 == 1 is handled, and then arg2 must be a NotifyInfo.
                        if (eventInfo.arg1 == 1) {
                            NotifyInfo notifyInfo = (NotifyInfo) eventInfo.arg2;
                            String dstPath = notifyInfo.dstPath;
                            // The event's dstPath is compared with the field dstpath, so transfers
                            // started elsewhere are ignored; the local name differs from the field
                            // only by case.
                            if (dstpath != null && dstpath.equals(dstPath)) {
                                if (new File(dstPath).exists()) {
                                    DisplaybyTypeBitMap(dstPath);
                                } else {
                                    LogUtil.e("disposable:", "==打开失败==");
                                }
                            }
                        }
                        break;
                }

            }
        };
    }

    /**
     * Reads the launch extras, chooses the first preview, configures buttons by fileType and
     * enabled, and in album mode installs the swipe detector.
     */
    private void initView() {

        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);

        ll_layout = findViewById(R.id.ll_layout);
        ll_control_console = findViewById(R.id.ll_control_console);
        img_file_jpg = findViewById(R.id.img_file_jpg);
        img_back = findViewById(R.id.img_back);

        tv_upload = findViewById(R.id.tv_upload);
        tv_yidong = findViewById(R.id.tv_yidong);

        tv_xinxi = findViewById(R.id.tv_xinxi);
        tv_share = findViewById(R.id.tv_share);
        tv_del = findViewById(R.id.tv_del);

        tv_check_tp = findViewById(R.id.tv_check_tp);

        img_video_play = findViewById(R.id.img_video_play);
        tv_video_tip_msg = findViewById(R.id.tv_video_tip_msg);
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        img_file_jpg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // token and userId are used later by getBatchNo and by the ownership checks for delete and
        // rename.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        // nas_data is dereferenced below without a null check, so callers must supply the
        // "nas_data" extra.
        nas_data = getIntent().getParcelableExtra("nas_data");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        volume_path = getIntent().getStringExtra("volume_path");
        modifyTime = getIntent().getLongExtra("modifyTime", 0L);
        fileType = getIntent().getIntExtra("fileType", 0);
        isAlbum = getIntent().getBooleanExtra("isAlbum", false);
        enabled = getIntent().getBooleanExtra("enabled", false);

        download_path = getIntent().getStringExtra("downloadPath");

        // nasFilesList holds the file shown. Swiping in album mode replaces it, so delete, share,
        // copy and move act on that file.
        nasFilesList.clear();
        nasFilesList.add(nas_data);
        img_video_play.setVisibility(View.GONE);
        // TextUtils.isEmpty covers both a missing and an empty "downloadPath" extra; the DAO is
        // queried twice and a null result becomes "".
        if (TextUtils.isEmpty(download_path)) {
            download_path = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5()) == null ? "" : TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
        }

        // Preview priority: downloaded copy, then the file at getPPath(), then the md5 preview
        // drawn by NasMediaView.
        if (new File(download_path).exists()) {  //本地缩列图路径
            DisplaybyTypeBitMap(download_path);
        } else if (new File(nas_data.getPPath()).exists()) {  //服务器缩列图路径
            DisplaybyTypeBitMap(nas_data.getPPath());
        } else {  //都不存在
            // With no local file, images get the view-original button, videos get the tip text,
            // and any type gets the md5 preview.
            if (nas_data.getType() == 1) {
                tv_check_tp.setVisibility(View.VISIBLE);
            } else if (nas_data.getType() == 3) {
                tv_video_tip_msg.setVisibility(View.VISIBLE);
                tv_check_tp.setVisibility(View.GONE);
            }
            img_file_jpg.setPreView(nas_data.getMd5());
        }

        // Placed after the preview code because DisplaybyTypeBitMap and the fallback both change
        // tv_check_tp, and disabled mode must win over them.
        if (!enabled) {
            img_back.setVisibility(View.VISIBLE);
            ll_control_console.setVisibility(View.GONE);
            tv_check_tp.setVisibility(View.GONE);
        }
        tv_upload.setText("下载");

        img_back.setOnClickListener(this);
        img_video_play.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_yidong.setOnClickListener(this);
        tv_xinxi.setOnClickListener(this);
        tv_check_tp.setOnClickListener(this);

        // fileType 12 hides share and relabels tv_yidong as copy; 66, 67, 68 and 10 relabel it as
        // copy too; every other value shows share and keeps the layout's label, which onClick
        // treats as move.
        if (fileType == 12) {
            tv_share.setVisibility(View.GONE);
            tv_yidong.setText("复制");
            TextDrawableUtil.setTopDrawalbes(this, 10, R.mipmap.ico_nas_tab_copy, tv_yidong);
        } else if (fileType == 66 || fileType == 67 || fileType == 68 || fileType == 10) {
            tv_yidong.setVisibility(View.VISIBLE);
            tv_yidong.setText("复制");
            TextDrawableUtil.setTopDrawalbes(this, 10, R.mipmap.ico_nas_tab_copy, tv_yidong);
        } else {
            tv_share.setVisibility(View.VISIBLE);
        }

        // The preview chosen above is replaced at once: SetImagePreView sets nas_data to the list
        // entry at nas_data_pos.
        if (isAlbum) {

            List<Object> nasFileList = (List<Object>) getIntent().getSerializableExtra("list");
            nas_data_pos = getIntent().getIntExtra("nas_data_pos", 0);
            this.nasFileList = nasFileList;

            SetImagePreView(nas_data_pos);

            //在初始化UI后部分new一个GestureDetector
            mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A fling with more than 250 px of vertical travel is rejected, so only
                    // roughly horizontal swipes change the file.
                    if (Math.abs(e1.getY() - e2.getY()) > 250) {// 限定滑动的角度
                        return false;
                    }
                    // pos lets the catch below restore the index when get(pos ± 1) runs past the
                    // list or SetImagePreView fails after the index already moved.
                    final int pos = nas_data_pos;
                    try {
                        // Example: e1.x 600, e2.x 300, velocityX -1200, vertical travel 40 moves
                        // forward; from index 3 with a String at 4 the new index is 5.
                        if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 200) {// 从右往左滑动
                            if (nasFileList.get(nas_data_pos + 1) instanceof String) {
                                //如果下一条是String类型那么跳过
                                nas_data_pos = nas_data_pos + 1;
                            }
                            nas_data_pos = nas_data_pos + 1;
                            SetImagePreView(nas_data_pos);
                            return true;
                        } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 200) {// 从左往右滑动
                            // Example: at index 1 with a String at 0 the index becomes -1, and
                            // SetImagePreView clamps it back to 1.
                            if (nasFileList.get(nas_data_pos - 1) instanceof String) {
                                //如果上一条是String类型那么跳过
                                nas_data_pos = nas_data_pos - 1;
                            }
                            nas_data_pos = nas_data_pos - 1;
                            SetImagePreView(nas_data_pos);
                            return true;
                        }
                    } catch (Exception e) {//当跳到最后一位崩溃后返回数字保护不从0重新计算。
                        nas_data_pos = pos;
                        LogUtil.e("cqcqcq", "崩溃后:" + nas_data_pos);
                    }
                    return false;
                }
            });
        } else {
            // Only outside album mode does tapping the layout toggle the controls.
            ll_layout.setOnClickListener(this);
        }
    }

    /**
     * 判断显示位图
     */
    private void DisplaybyTypeBitMap(String path) {
        // The view-original button is hidden because a local file exists. Type 1 is decoded on the
        // calling thread, falling back to the md5 preview when decoding returns null. Type 3 shows
        // the play button and loads its frame on a getBitMap thread. Any other type only has the
        // button hidden.
        tv_check_tp.setVisibility(View.GONE);
        if (nas_data.getType() == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                img_file_jpg.setPreView(nas_data.getMd5());
            } else {
                img_file_jpg.setPreBitmap(BitmapFactory.decodeFile(path));
            }
        } else if (nas_data.getType() == 3) {
            tv_video_tip_msg.setVisibility(View.GONE);
            // Showing the play button here is what makes a video playable; SetImagePreView hides
            // it when no local file exists.
            img_video_play.setVisibility(View.VISIBLE);
            //异步加载视图
            new getBitMap(path).start();
        }
    }

    /**
     * 加载位图的线程
     */
    public class getBitMap extends Thread {
        public final String path;

        public getBitMap(String path) {
            this.path = path;
        }

        /**
         * Glide's submit().get() blocks until the bitmap is ready, which is why this runs on its
         * own thread. The result is posted to handler as COMPLETED, or ERROR with an md5 so the
         * view can fall back.
         */
        @Override
        public void run() {
            Message msg = new Message();
            try {
                Bitmap bitmap = Glide.with(NasAlbumDetailsActivity.this).asBitmap().load(path).submit().get();
                //返回数据告诉主线程更新数据
                msg.what = COMPLETED;
                msg.obj = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = ERROR;
                // nas_data is read when the load fails, not when it started, so after a swipe this
                // is the newer file's md5.
                msg.obj = nas_data.getMd5();
            }
            // handler was created with the activity on the main thread, so handleMessage runs
            // there and may touch views.
            handler.sendMessage(msg);
        }

    }

    /**
     * These match the literal cases 0 and 1 in handleMessage.
     */
    public static final int COMPLETED = 0;
    public static final int ERROR = 1;
    /**
     * 接受子线程数据，刷新界面
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The cases use the literals that COMPLETED and ERROR hold.
            switch (msg.what) {
                case 0://基本视图
                    Bitmap bitmap = (Bitmap) msg.obj;
                    img_file_jpg.setPreBitmap(bitmap);
                    break;
                case 1://出现错误
                    String md5 = (String) msg.obj;
                    img_file_jpg.setPreView(md5);
                    break;
            }
        }
    };

    /**
     * Any pos of 0 or less becomes 1, so list index 0 is never shown. The entry at pos must be a
     * NasFile or the cast throws. The method sets nas_data, nasFilesList and the download_path
     * field, then repeats initView's preview priority.
     */
    private void SetImagePreView(int pos) {
        LogUtil.e("cqcqcq", "pos:" + pos);
        if (pos <= 0) {
            pos = 1;
            nas_data_pos = 1;
        }
        NasFile nasFile = (NasFile) nasFileList.get(pos);
        nas_data = nasFile;
        nasFilesList.clear();
        nasFilesList.add(nasFile);
        //本地缩列图路径
        download_path = TransferHistoryDao.getDstPathByMd5(nasFile.getMd5()) == null ? "" : TransferHistoryDao.getDstPathByMd5(nasFile.getMd5());
        if (new File(download_path).exists()) {
            DisplaybyTypeBitMap(download_path);
        } else if (new File(nasFile.getPPath()).exists()) {//服务器缩列图路径
            DisplaybyTypeBitMap(nasFile.getPPath());
        } else {
            // A video with no local file gets its play button hidden, so it cannot be played from
            // here until it is downloaded.
            if (nas_data.getType() == 3) {
                tv_check_tp.setVisibility(View.GONE);
                img_video_play.setVisibility(View.GONE);
                tv_video_tip_msg.setVisibility(View.VISIBLE);//显示
                tv_check_tp.setVisibility(View.GONE);
            } else if (nas_data.getType() == 1) {
                tv_check_tp.setVisibility(View.VISIBLE);
            }
            img_file_jpg.setPreView(nasFile.getMd5());
        }
    }

    /**
     * 无权限提示
     */
    private void gobalBuyer(String rVal) {
        // The dialog appears only when fileType is 66 and rVal is "1". For other fileTypes a
        // blocked action shows nothing. Both buttons have empty handlers.
        if (fileType == 66 && rVal.equals("1")) {
            MyAlertDialog dialog = new MyAlertDialog(NasAlbumDetailsActivity.this).builder().setMsg("<br />没有该权限，请联系管理员<br />").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView NegativeButton = dialog.getNegativeButton();
            // Colors are ARGB ints with full alpha.
            NegativeButton.setTextColor(0xFFE95362);
            NegativeButton.setTextSize(18);
            TextView PositiveButton = dialog.getPositiveButton();
            PositiveButton.setTextColor(0xFF0090FF);
            PositiveButton.setTextSize(18);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // These two flags are used only by the tv_xinxi case.
        boolean isSeparate = true;
        boolean isOperable = false;
        switch (v.getId()) {
            case R.id.tv_check_tp://查看原图
                // An rVal of "1" blocks the action. Unlike tv_upload, this queues the download
                // without a confirmation dialog.
                if (NasFileManagerActivity.download_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.download_rVal);
                } else {
                    // Storing dstpath lets event 55 swap in the full image once this download
                    // completes.
                    dstpath = SessionManager.getInstance().clientSession.downloadFile(nas_data);
                    ToastUtil.show(this, "已加入下载队列");
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_video_play:
                //视频播放
                if (nas_data.getType() == 3) {

                    // With no download path recorded and no file at getPPath(), nothing plays.
                    if (TextUtils.isEmpty(download_path) && !new File(nas_data.getPPath()).exists()) {
                        return;
                    }

                    // download_path is tried before getPPath(). An external viewer is started by
                    // intent, and any exception, such as no matching activity, falls back to the
                    // in-app player.
                    File file1 = new File(download_path);
                    if (file1.exists()) {
                        try {
                            Intent videoFileIntent = IntentOpenFileUtils.getVideoFileIntent(this, file1);
                            startActivity(videoFileIntent);
                        } catch (Exception e) { // 使用内置播放器
                            Log.e("VideoFileIntentException_path", e.getMessage());
                            startPlayVideoActivity();
                        }

                    } else {
                        File file2 = new File(nas_data.getPPath());
                        if (file2.exists()) {
                            try {
                                Intent videoFileIntent = IntentOpenFileUtils.getVideoFileIntent(this, file2);
                                startActivity(videoFileIntent);
                            } catch (Exception e) { // 使用内置播放器
                                Log.e("VideoFileIntentException_pPath", e.getMessage());
                                startPlayVideoActivity();
                            }

                        }
                    }
                }
                break;
            case R.id.ll_layout:
                if (enabled) {//可点击
                    // int_click starts at 1, so the first tap makes it 2 and hides the controls
                    // and the second makes it 3 and shows them again.
                    int_click++;
                    if (int_click % 2 == 0) {//偶数自动隐藏
                        img_back.setVisibility(View.GONE);
                        tv_check_tp.setVisibility(View.GONE);
                        ll_control_console.setVisibility(View.GONE);
                    } else {
                        img_back.setVisibility(View.VISIBLE);
                        ll_control_console.setVisibility(View.VISIBLE);
                        // This local shadows the field and is looked up again on each show, so the
                        // view-original button reflects the latest download state.
                        String download_path = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5()) == null ? "" : TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
                        if (new File(download_path).exists()) {
                            tv_check_tp.setVisibility(View.GONE);
                        } else if (new File(nas_data.getPPath()).exists()) {
                            if (nas_data.getType() == 1) {
                                tv_check_tp.setVisibility(View.GONE);
                            } else if (nas_data.getType() == 3) {
                                tv_video_tip_msg.setVisibility(View.GONE);
                                tv_check_tp.setVisibility(View.GONE);
                            }
                        } else {
                            if (nas_data.getType() == 1) {
                                tv_check_tp.setVisibility(View.VISIBLE);
                            } else if (nas_data.getType() == 3) {
                                tv_video_tip_msg.setVisibility(View.VISIBLE);
                                tv_check_tp.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_upload://下载

                if (NasFileManagerActivity.download_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.download_rVal);
                } else {
                    downLoad();
                }
                break;
            case R.id.tv_del://删除
                if (NasFileManagerActivity.delete_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.delete_rVal);
                } else {

                    // For fileType 12, a member with int_Admin 0 or family permission "3" may
                    // delete only when every file's uid equals the user's P2P id; otherwise a
                    // toast is shown and delete is not called.
                    if (fileType == 12 && (NASDeviceHomePageActivity.int_Admin == 0 || "3".equals(UserData.INSTANCE.getFamilyPermission()))) {//普通成员不能删除非本人上传的文件
                        for (int i = 0; i < nasFilesList.size(); i++) {
                            if (!(ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid()))) {
                                Toast.makeText(this, R.string.tips_file_delete_no_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    delete();
                }

                break;
            case R.id.tv_share://分享
                if (NasFileManagerActivity.move_shared_rVal.equals("1")) {
                    gobalBuyer(NasFileManagerActivity.move_shared_rVal);
                } else {
                    moveShare();
                }
                break;
            case R.id.tv_xinxi:

                // In album mode both flags are false; outside it, fileType 66, 67, 68 and 12 give
                // isSeparate false and isOperable true, and every other type gives both true. The
                // dialog returns 300 for share link, 200 for rename and 100 for move.
                String path = nas_data.getPath();
                if (!isAlbum) {
                    if (fileType == 66 || fileType == 67 || fileType == 68 || fileType == 12) {
                        isSeparate = false;
                        isOperable = true;
                    } else {
                        isSeparate = true;
                        isOperable = true;
                    }
                } else {
                    isSeparate = false;
                    isOperable = false;
                }

                DiaglogUtils.ShowPhotoAlbumInfo(this, nas_data.getType(), nas_data.getName(), path, FileUtil.getFormatFileSize(this, nas_data.getSize()), DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime), isSeparate, isOperable, new DiaglogUtils.OnMediaSelected() {
                    @Override
                    public void onClick(int code, String extension) {
                        switch (code) {
                            case 300://分享链接
                                if (NasFileManagerActivity.share_rVal.equals("1")) {
                                    gobalBuyer(NasFileManagerActivity.share_rVal);
                                } else {
                                    showShareLinkTimeDialog();
                                }
                                break;
                            case 200://重命名
                                if (NasFileManagerActivity.rename_rVal.equals("1")) {
                                    gobalBuyer(NasFileManagerActivity.rename_rVal);
                                } else {
                                    // This ownership check tests only int_Admin == 0, without the
                                    // family-permission condition that delete also uses.
                                    if (fileType == 12 && NASDeviceHomePageActivity.int_Admin == 0) {//普通成员不能重命名非本人上传的文件
                                        for (int i = 0; i < nasFilesList.size(); i++) {
                                            if (!(ClientSession.getP2pId(userId).equals(nasFilesList.get(i).getUid()))) {
                                                Toast.makeText(NasAlbumDetailsActivity.this, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    }
                                    //重命名
                                    DiaglogUtils.showMediaDialog(NasAlbumDetailsActivity.this, "重命名", "确定", 0xFF00BFE7, new DiaglogUtils.OnMediaSelected() {

                                        @Override
                                        public void onClick(int code, String data) {
                                            if (code == 200) {
                                                // The new name is the user's text plus "." plus the
                                                // extension from the info dialog; the screen closes
                                                // without waiting for the rename to finish.
                                                SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), data + "." + extension);
                                                finish();
                                            }
                                        }
                                    });
                                }

                                break;
                            // Always opens the storage picker with T_type "Move"; file_type is 12
                            // only for fileType 12 and 10 otherwise, and this screen closes at
                            // once.
                            case 100:
                                Intent intent = new Intent(NasAlbumDetailsActivity.this, NasStorageActivity.class);
                                ListBean listBean = new ListBean();
                                listBean.setList(nasFilesList);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("list", listBean);
                                intent.putExtras(bundle);
                                intent.putExtra("T_type", "Move");
                                intent.putExtra("deviceId", deviceId);

                                if (fileType == 12) {
                                    intent.putExtra("file_type", 12);
                                } else {
                                    intent.putExtra("file_type", 10);
                                }
                                intent.putExtra("isMain", "main");
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }
                });
                break;

            case R.id.tv_yidong://移动

                // These fileTypes copy through startActivityToSelectMRL; all others move through
                // NasMoveToAlbumActivity.
                if (fileType == 12 || fileType == 66 || fileType == 67 || fileType == 68 || fileType == 10) {
                    if (NasFileManagerActivity.copy_rVal.equals("1")) {
                        gobalBuyer(NasFileManagerActivity.copy_rVal);
                        break;
                    }
                    //复制
                    boolean isFloder = false;
                    for (int i = 0; i < nasFilesList.size(); i++) {
                        // Type 7 is a folder, and any folder in the list blocks the copy.
                        if (nasFilesList.get(i).getType() == 7) {//文件夹
                            isFloder = true;
                        }
                    }
                    if (isFloder) {
                        Toast.makeText(this, "文件夹暂不支持复制", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (nasFilesList.size() > 0) {
                        startActivityToSelectMRL("Copy", SessionManager.getInstance().clientSession.storageManager.storageAllList);
                    }
                } else {
                    //移动
                    ArrayList<NasFile> list = new ArrayList<>();
                    list.add(nas_data);
                    // Request code 400 is matched in onActivityResult, which closes this screen
                    // when the move returns RESULT_OK.
                    startActivityForResult(new Intent(this, NasMoveToAlbumActivity.class).putExtra("p2pId", p2pId).putExtra("getAlbumId", "getAlbumId").putExtra("path", nas_data.getPath()).putExtra("volume_path", volume_path).putParcelableArrayListExtra("listPath", list).putExtra("type", nas_data.getType()), 400);
                }
                break;
        }
    }

    private void delete() {
        String title;
        String tip;
        // Only the dialog texts depend on fileType; fileType 12 with a nonzero int_Admin falls
        // through to the last branch.
        if (fileType == 1) {
            title = "删除图片";
            tip = "删除图片后，将可以在回收站内找回";
        } else if (fileType == 3) {
            title = "删除视频";
            tip = "删除视频后，将可以在回收站内找回";
        } else if (fileType == 66 || fileType == 67 || fileType == 68) {
            title = "删除文件";
            tip = "删除后不可恢复，请谨慎删除";
        } else if (fileType == 12 && NASDeviceHomePageActivity.int_Admin == 0) {//普通成员删除
            title = "删除文件";
            tip = "删除后，可联系管理员进行恢复";
        } else {
            title = "删除文件";
            tip = "删除文件后，将可以在回收站内找回";
        }
        DiaglogUtils.showSheet(this, title, tip, "确定删除", 0xFFE95362, new DiaglogUtils.OnReceiverSelected() {
            @Override
            public void onClick(int code) {
                // The whole nasFilesList is deleted with the admin level, and the screen closes
                // without waiting for a result.
                SessionManager.getInstance().clientSession.delete(nasFilesList, NASDeviceHomePageActivity.int_Admin);
                finish();
            }
        });

    }

    /**
     * 下载
     */
    private void downLoad() {
        // Confirming queues the current file and records dstpath, like the view-original button;
        // cancelling does nothing.
        new MyAlertDialog(NasAlbumDetailsActivity.this).builder().setTitle("确认下载").setMsg("确认下载该内容").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dstpath = SessionManager.getInstance().clientSession.downloadFile(nas_data);
                ToastUtil.show(NasAlbumDetailsActivity.this, "已加入下载队列");
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 移入共享空间
     **/

    private void moveShare() {
        // Only code 200 calls moveToShare; its outcome arrives later as event 43.
        DiaglogUtils.showSheet(NasAlbumDetailsActivity.this, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF0090FF, new DiaglogUtils.OnReceiverSelected() {
            @Override
            public void onClick(int code) {
                switch (code) {
                    case 200:
                        SessionManager.getInstance().clientSession.moveToShare(nasFilesList, volume_path);
                        break;
                }
            }
        });
    }


    /**
     * 选择分享链接时间
     **/

    private void showShareLinkTimeDialog() {
        // On code 200 the chosen number is handed to getBatchNo, which converts it to text for
        // shareFiles.
        DiaglogUtils.ShareLinkTimeDialog(NasAlbumDetailsActivity.this, nas_data.getType(), nas_data.getName(), new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int code, int number) {
                switch (code) {
                    case 200:
                        getBatchNo(number);
                        break;
                }
            }
        });
    }

    /**
     * Filled in initView and sent by getBatchNo as request parameters and the token header.
     */
    public String token = "";
    public String userId = "";
    public String deviceRelationId = "";

    /**
     * 获取批次号码
     */
    private void getBatchNo(final int number) {
        // Requests a batch number with deviceId, userId and the token header. On code 0 it
        // subscribes to the per-user, per-device share topic, starts shareFiles with msg as the
        // batch number and shows the progress dialog that onMessage dismisses. Failures are only
        // logged.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:", "SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:", "SOS获取成功==" + response);
                Map<String, Object> map = JSON.parseObject(response, Map.class);

                int code = (int) map.get("code");

                String msg = (String) map.get("msg");//return batchNo
                if (code == 0) {
                    // The subscription is made only when an MQTT client exists; shareFiles and the
                    // dialog go ahead either way.
                    if (AppContext.getMqtt() != null) {
                        LogUtil.e("mqttManager:", "mqtt==subscribe==" + "/s8/" + userId + deviceId + "/s8FileShare");
                        AppContext.getMqtt().subscribe("/s8/" + userId + deviceId + "/s8FileShare", 0);

                    }
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList, msg, deviceId, number + "", token);
                    progressShareFilesDialog = new ProgressShareFilesDialog(NasAlbumDetailsActivity.this);
                    progressShareFilesDialog.show();
                }
            }
        });

    }

    private void startPlayVideoActivity() {
        // The url is always getPPath(), even when the external viewer failed on download_path.
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("ymd", "");
        intent.putExtra("hm", "");
        intent.putExtra("remark_type", "");
        intent.putExtra("url", nas_data.getPPath());// 视频回访链接
        intent.putExtra("videoName", nas_data.getName());
        intent.putExtra("downLoadPath", PathUtil.getDownloadPath(p2pId));
        intent.putExtra("type", "S8");
        startActivity(intent);
    }

    private void startActivityToSelectMRL(String T_type, List<StorageBean.Volume> list) {

        // An empty or null volume list stops the copy with a toast; the list is only checked and
        // is not put in the intent.
        if (list == null || list.size() <= 0) {
            ToastUtil.makeText(this, "没有可复制路径").show();
            return;
        }
        Intent intent = getSetIntent(NasStorageActivity.class);

        ListBean listBean = new ListBean();
        listBean.setList(nasFilesList);

        Bundle bundle = new Bundle();
        bundle.putParcelable("list", listBean);

        intent.putExtras(bundle);
        intent.putExtra("T_type", T_type);
        intent.putExtra("deviceId", deviceId);

        // isMain is "rests" for fileType 12 and "main" otherwise, and the raw fileType is
        // forwarded, unlike the rename dialog's move case, which maps it to 12 or 10.
        if (fileType == 12) {
            intent.putExtra("isMain", "rests");
        } else {
            intent.putExtra("isMain", "main");
        }
        intent.putExtra("file_type", fileType);
        startActivity(intent);
    }

    private Intent getSetIntent(Class targetClass) {
        // Carries the device identifiers every NAS screen launched from here receives.
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 400 closes this screen; every other result is
        // ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 400:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal and unregistering undo the two subscriptions made in onCreate.
        if (disposable != null) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only share results posted while this screen is registered reach it.
     */
    @Subscribe(
            sticky = false,
            threadMode = ThreadMode.MAIN
    )
    public void onMessage(MesageEventBus obj) {
        // A null event, a message that is not JSON, or a parse failure returns before the progress
        // dialog is dismissed.
        if (obj == null) {
            return;
        }
        String msg = obj.getMsg();
        com.alibaba.fastjson.JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            return;
        }
        String extractedCode = jsonObject.getString("extractedCode");
        String shareLink = jsonObject.getString("shareLink");
        String validity = jsonObject.getString("validity");
        // The dialog is null when no share was started from this screen.
        if (progressShareFilesDialog != null) {
            progressShareFilesDialog.dismiss();
        }
        // The extraction code is masked in the log, while the link and validity are logged in
        // full.
        LogUtil.d("pcm", "cqcqc=extractedCode:***");
        LogUtil.d("pcm", "cqcqc=shareLink:" + shareLink);
        LogUtil.d("pcm", "cqcqc=validity:" + validity);
        DiaglogUtils.ShareLinkSuccessDialog(NasAlbumDetailsActivity.this, extractedCode, shareLink, validity);
    }


    /**
     * 在OnTouchEvent中加入mGestureDetector的onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches its views leave unconsumed; the detector exists only
        // in album mode, and the event still goes on to the superclass.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

}
