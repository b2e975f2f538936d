/*
 * Plays one video whose URL and details arrive as intent extras, using JCVideoPlayerStandard, and
 * shows its capture time and type. For type "D8" the user can save the file locally or delete it
 * from the home album on the server. onCreate reads the extras and splits videoName into a base
 * name and a lower-case extension. It also chooses which action row is visible and starts playback
 * at once. Saving runs FileUtils.downPhotos on a new thread and reports back through
 * runOnUiThread. Deleting asks for confirmation, then sends fileId with the token header to
 * REMOVEHOMEPIC, and finishes with RESULT_OK when the reply has code 0.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.hb.dialog.myDialog.MyAlertDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {

    public JCVideoPlayerStandard playerstandard;

    public TextView tv_download;
    /**
     * Target directory for saved videos; it is set in onCreate from the extra or the app's
     * external "Videos/" folder, and a D8 save appends "D8/" to it.
     */
    public String downLoadPath="";
    /**
     * Read from UserData in onCreate and sent as the "token" header on the delete request.
     */
    public String token="";

    public TextView tv_shooting_time;
    public TextView tv_shooting_type;
    public TextView bar_title;
    public ImageView bar_back;
    public LinearLayout ll_layout;
    public LinearLayout ll_down_load;
    public ImageView tv_upload;
    public ImageView tv_del;
    /**
     * Taken from the intent and sent as the "fileId" query parameter when deleting.
     */
    public String fileId = "";

    public String ymd;
    public String hm;
    public String remark_type;
    public String url;
    /**
     * The value "D8" switches both the visible action row and the naming of saved files.
     */
    public String type = "";

    /**
     * After onCreate this holds the name without its extension, which is kept separately in
     * fileType.
     */
    public String videoName;
    public String fileType = "mp4";


    /**
     * Sends a GET to REMOVEHOMEPIC with fileId as a parameter and the token as a header, then
     * parses the body as a JSON map.
     */
    private void removeHomePic() {

        Map<String, String> baseParamsMap = new HashMap<>();
        baseParamsMap.put("fileId", fileId);

        Map<String, String> baseheadersMap = new HashMap<>();
        baseheadersMap.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, baseParamsMap, baseheadersMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除家庭相册失败");
                Toast.makeText(PlayVideoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除家庭相册成功==" + response);

                Map map = JSON.parseObject(response, Map.class);
                // Only a code of 0 counts as success; the activity then reports RESULT_OK to
                // whoever started it and closes, and any other code leaves it open with a failure
                // toast.
                if ((Integer) map.get("code") == 0) {
                    Toast.makeText(PlayVideoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PlayVideoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        playerstandard = (JCVideoPlayerStandard) findViewById(R.id.playerstandard);

        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_shooting_time = (TextView) findViewById(R.id.tv_shooting_time);
        tv_shooting_type = (TextView) findViewById(R.id.tv_shooting_type);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        ll_down_load = (LinearLayout) findViewById(R.id.ll_down_load);
        tv_upload = (ImageView) findViewById(R.id.tv_upload);
        tv_del = (ImageView) findViewById(R.id.tv_del);
        tv_del.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        downLoadPath = getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
        token = UserData.INSTANCE.getToken();

        Intent intent = getIntent();

        ymd = intent.getStringExtra("ymd");
        hm = intent.getStringExtra("hm");
        remark_type = intent.getStringExtra("remark_type");
        url = intent.getStringExtra("url");
        videoName = intent.getStringExtra("videoName");
        type = intent.getStringExtra("type");
        fileId = intent.getStringExtra("fileId");
        // The extra wins when present; with no extra the default external "Videos/" folder is used
        // again, so later checks can compare against it.
        downLoadPath = intent.getStringExtra("downLoadPath") == null ? (getExternalFilesDir(null).getAbsolutePath() + "/Videos/") : intent.getStringExtra("downLoadPath");


        remark_type = (remark_type == null ? "" : remark_type);
        // Takes everything after the last dot, lower-cased: "clip.MP4" gives "mp4" and the name
        // becomes "clip"; a name with no dot yields the whole name as both.
        fileType = videoName.substring(videoName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        videoName = getFileNameNoEx(videoName);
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
        // A caller-supplied directory hides the plain download button, which stays only when the
        // default folder is in use.
        if (!downLoadPath.equals(getExternalFilesDir(null).getAbsolutePath() + "/Videos/"))
            tv_download.setVisibility(View.GONE);

        // D8 items show ll_layout in place of ll_down_load.
        if (type.equals("D8")) {
            ll_down_load.setVisibility(View.GONE);
            ll_layout.setVisibility(View.VISIBLE);
        }

        // Playback starts as soon as the screen is built, with the player's own back, tiny-back
        // and fullscreen controls hidden.
        playerstandard.setUp(url, 0, "");
        playerstandard.tinyBackImageView.setVisibility(View.GONE);
        playerstandard.backButton.setVisibility(View.GONE);
        playerstandard.fullscreenButton.setVisibility(View.GONE);
        playerstandard.startVideo();

    }

    //得到没有后缀的filename
    public String getFileNameNoEx(String filename) {
        // Null or empty names are returned unchanged; otherwise the text before the last dot is
        // kept, so "a.b.mp4" gives "a.b".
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
        // The player sees every key press but back, which onBackPressed hands it, and the volume
        // keys, which leave fullscreen alone, first. Default key handling then still runs.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            JCVideoPlayer.backPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When the player says it handled back, the activity stays open; only otherwise does the
        // normal back close it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing every player when the screen pauses stops playback once it leaves the
        // foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_del:
                // Confirming runs removeHomePic on a new thread; its toasts, result and finish
                // come from the HTTP callbacks.
                MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("确认删除").setMsg("确认删除该内容").setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                removeHomePic();
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                dialog.show();
                break;
            case R.id.tv_download:
            case R.id.tv_upload:
                // For D8 the "D8/" folder is appended only if the path does not already end with
                // it, so repeated taps do not nest it, and each save gets a fresh "dss_" plus
                // millisecond name with an "mp4" extension.
                if (type.equals("D8")) {
                    if (!downLoadPath.endsWith(type + "/")) {
                        downLoadPath = downLoadPath + type + "/";
                    }
                    videoName = "dss_" + System.currentTimeMillis();
                    fileType = "mp4";
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // downPhotos blocks this worker thread until the file is written or
                            // throws, and the extension is passed with its leading dot.
                            FileUtils.downPhotos(url, downLoadPath, videoName, "." + fileType);
                            // The toast is posted to the main thread because this code runs on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayVideoActivity.this, "视频已保存至" + downLoadPath + "文件夹下", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayVideoActivity.this, "视频下载失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
                // The result toast is shown when downPhotos returns or fails.
                break;
        }

    }
}
