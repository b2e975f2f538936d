/*
 * Shows an incoming video-call screen. onCreate reads the connection fields from a JSON string
 * extra named "data", wires the three buttons, plays a sound from the app's assets and schedules
 * the screen to close after 30 seconds. Both answer buttons pass the stored fields to
 * RtcEyeActivity, differing only in the isMute flag, then finish this screen. onDestroy cancels
 * the pending close and releases the player.
 */
package com.ds.dsll.product.a8.ui.call;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.view.MyA8SockView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class A8VideoCallActivity extends AppCompatActivity implements View.OnClickListener {

    public MyA8SockView my_sockview;
    public TextView btn_cancel;
    public TextView btn_mute_check;
    public TextView btn_connect;
    /**
     * Defaults are empty strings, so startIntent has values to forward even if parsing fails.
     * Fields parsed before a missing key keep their values; the rest stay empty.
     */
    public String ip = "";
    public String port = "";
    public String p2pId = "";
    public String productNo = "";
    public String deviceId = "";
    public MediaPlayer player = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed finish() runs on that thread.
     */
    private final Handler closeHandler = new Handler();


    private void initView() {
        my_sockview = (MyA8SockView) findViewById(R.id.my_sockview);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_mute_check = (TextView) findViewById(R.id.btn_mute_check);
        btn_connect = (TextView) findViewById(R.id.btn_connect);
        btn_cancel.setOnClickListener(this);
        btn_mute_check.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
        // 30000 ms is 30 seconds. If no button is pressed by then, the screen closes itself.
        // onDestroy removes this callback when the screen closes another way first.
        closeHandler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 30000);
        my_sockview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a scrolling parent from taking the gesture while a finger is on the sock
                // view, and hands control back on ACTION_UP. Returning false leaves the event to
                // the view's own touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        my_sockview.setUnOnClick(new MyA8SockView.OnUnlockListener() {
            @Override
            public void setUnlock() {
            }
        });
        player = new MediaPlayer();

        AssetManager am = getResources().getAssets();
        AssetFileDescriptor afd = null;//获得该文件的FileDescriptor对象
        try {
            // openFd works only on assets stored uncompressed in the package. Otherwise it throws
            // IOException, which is caught below and leaves the screen silent.
            afd = am.openFd("yinyue.mp3");
            // The offset and length are needed because the descriptor refers to the whole package
            // file, not just this asset.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare() is synchronous, so the file is read on the calling thread before playback
            // starts.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player keeps its own reference once setDataSource returns, so closing the asset
            // descriptor here does not stop playback.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * finish() after startActivity removes the ringing screen, so Back from the call does not
     * return to it. For example, btn_mute_check calls this with isMute true.
     */
    private void startIntent(boolean isMute) {
        Intent intent = new Intent(this, RtcEyeActivity.class);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("isMute", isMute);
        intent.putExtra("port", port);
        intent.putExtra("ip", ip);
        intent.putExtra("productNo", productNo);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }

    public void initData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The JSON key "server" supplies the value stored as ip.
            ip = jsonObject.getString("server");
            port = jsonObject.getString("port");
            p2pId = jsonObject.getString("p2pId");
            productNo = jsonObject.getString("productNo");
            deviceId = jsonObject.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_mute_check:
                startIntent(true);
                break;
            case R.id.btn_connect:
                startIntent(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because findViewById only finds views in the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_video_call);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending 30-second finish so it does not run after the activity is destroyed.
        closeHandler.removeCallbacksAndMessages(null);
        player.release();
    }
}
