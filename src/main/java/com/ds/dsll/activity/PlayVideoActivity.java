/*
 * Plays a video from an intent-supplied URL and lets the user save it locally or ask the server to
 * delete it. onCreate reads the capture time, type label, file name and an optional download
 * folder from the intent, splits the file name into base name and extension, fills the labels and
 * starts playback. For type "D8", the save row is swapped for another layout, and saving then
 * writes into a "D8" subfolder under a timestamped name. Saving and deletion each start a new
 * thread, playback is released in onPause, and back presses go to the player first.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.FileUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.hb.dialog.myDialog.MyAlertDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {
    public JCVideoPlayerStandard playerstandard;
    public TextView tv_download, tv_shooting_time, tv_shooting_type;
    public TextView bar_title;
    public ImageView bar_back;
    public LinearLayout ll_layout, ll_down_load;
    public ImageView tv_upload, tv_del;
    /**
     * Target folder for saved videos; it defaults to Videos under the app's external files
     * directory and is replaced by the downLoadPath extra when one is given.
     */
    public String downLoadPath = "";
    public String token = "";
    public String type = "",fileId = "";
    /**
     * fileType starts as "mp4", but onCreate overwrites it from the extension of videoName.
     */
    public String ymd,hm,remark_type,fileType = "mp4",url,videoName;
    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        playerstandard = findViewById(R.id.playerstandard);
        tv_download = findViewById(R.id.tv_download);
        tv_shooting_time = findViewById(R.id.tv_shooting_time);
        tv_shooting_type = findViewById(R.id.tv_shooting_type);
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        ll_layout = findViewById(R.id.ll_layout);
        ll_down_load = findViewById(R.id.ll_down_load);
        tv_upload = findViewById(R.id.tv_upload);
        tv_del = findViewById(R.id.tv_del);

        tv_del.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        // Overwritten a few lines below once the intent is read, so this value only survives when
        // the extra is absent.
        downLoadPath = getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        Intent intent = getIntent();
        ymd = intent.getStringExtra("ymd");
        hm = intent.getStringExtra("hm");
        remark_type = intent.getStringExtra("remark_type");
        url = intent.getStringExtra("url");
        videoName = intent.getStringExtra("videoName");
        type = intent.getStringExtra("type");
        fileId = intent.getStringExtra("fileId");
        downLoadPath = intent.getStringExtra("downLoadPath") == null ? getExternalFilesDir(null).getAbsolutePath() + "/Videos/" : intent.getStringExtra("downLoadPath");

        remark_type = remark_type == null ? "" : remark_type;
        // Everything after the last dot, lowercased: "clip.MP4" gives "mp4". A name with no dot
        // yields the whole name, because lastIndexOf returns -1. videoName must be non-null here.
        fileType = videoName.substring(videoName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        // Strips the extension, so "clip.MP4" becomes "clip".
        videoName = this.getFileNameNoEx(videoName);
        bar_title.setText("视频播放");
        if (!TextUtils.isEmpty(ymd)) {
            tv_shooting_time.setText("抓拍时间：" + ymd + " " + hm);
        } else {
            tv_shooting_time.setText("");
        }
        if (!TextUtils.isEmpty(remark_type)) {
            tv_shooting_type.setText("抓拍类型：" + remark_type);
        } else {
            tv_shooting_type.setText("");
        }
        // A caller-supplied folder hides the download text view; the upload image, which shares
        // the same save handler, is left as it is.
        if (!downLoadPath.equals(getExternalFilesDir(null).getAbsolutePath() + "/Videos/")) tv_download.setVisibility(View.GONE);
        if (type.equals("D8")) {
            ll_down_load.setVisibility(View.GONE);
            ll_layout.setVisibility(View.VISIBLE);
        }
        // Playback starts right after setup, with no tap needed.
        playerstandard.setUp(url, 0, "");
        playerstandard.startVideo();
    }
    /**
     * Returns the name before the last dot: "a.b.mp4" gives "a.b". Null, empty and dotless names
     * come back unchanged.
     */
    public String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets the key first for any key code but back, which onBackPressed hands it,
        // and the volume keys, which leave fullscreen alone; then default handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            JCVideoPlayer.backPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases all players whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press; only otherwise does the
        // screen close.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_del:
                MyAlertDialog myAlertDialog = new MyAlertDialog(this)
                        .builder()
                        .setTitle("确认删除")
                        .setMsg("确认删除该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete request is issued from a new thread rather than the
                                // click handler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeHomePic();
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                myAlertDialog.show();
                break;
            case R.id.tv_download:
            case R.id.tv_upload:
                // For D8, each save gets a fresh "dss_<millis>" name with an mp4 extension. The D8
                // subfolder is appended only once, so repeated saves don't nest it: ".../Videos/"
                // becomes ".../Videos/D8/".
                if (type.equals("D8")) {
                    if (!downLoadPath.endsWith(type + "/")) {
                        downLoadPath = downLoadPath + type + "/";
                    }
                    videoName = "dss_" + System.currentTimeMillis();
                    fileType = "mp4";
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Blocks this worker thread until the download returns; an exception
                            // selects the failure toast. Both toasts go through runOnUiThread
                            // because this code runs off the main thread.
                            FileUtils.downPhotos(url,downLoadPath,videoName,"."+fileType);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(PlayVideoActivity.this, "视频已保存至" + downLoadPath + "文件夹下", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(PlayVideoActivity.this, "视频下载失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }).start();
                // The result toast is shown once the download has ended or failed.
                break;
        }
    }
    /**
     * Sends fileId in a GET with the token header. On code 0 it shows a success toast, sets
     * RESULT_OK so the caller can see the deletion, and closes the screen; a failure or a non-zero
     * code only shows a toast.
     */
    private void removeHomePic() {
        Map<String, String> map = new HashMap<>();
        map.put("fileId", fileId);
        System.out.println("=======map=====" + map);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除家庭相册失败");
                Toast.makeText(PlayVideoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除家庭相册成功==" + response);
                Map<String, Object> stringObjectMap = JSON.parseObject(response, Map.class);
                int code = (int) stringObjectMap.get("code");
                if (code == 0) {
                    Toast.makeText(PlayVideoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PlayVideoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
