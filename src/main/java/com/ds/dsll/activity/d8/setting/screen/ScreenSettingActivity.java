/*
 * Screen-lock settings page that talks to the device only through MQTT messages on its command
 * topic. On create it subscribes to events, reads the ids and sends a read request (D8Message 33).
 * When event 73 arrives with JSON mode and duration, the mode icons and duration label are
 * updated. The three mode rows update the icons at once and send 31 with the mode. The duration
 * row opens a bottom list and sends 30 with the chosen value. The album row opens
 * DreamSelectActivity with the same ids. initData runs before initView.
 */
package com.ds.dsll.activity.d8.setting.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.basedialog.BottomListDialog;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public ImageView select1;
    public ImageView select2;
    public ImageView select3;
    public RelativeLayout lockTimeSet;
    public RelativeLayout rlAlbumSelect;
    public TextView autoLockDurationTv;
    public SharePerenceUtils sharePerenceUtils;
    public String userId;
    public String p2pId;
    /**
     * Event subscription created in initData and disposed in onDestroy.
     */
    public Disposable disposable;
    /**
     * The empty default is replaced in initData by the intent extra, which is null when the extra
     * is absent.
     */
    public String deviceId = "";

    private void initData() {
        // Events with any other code are ignored.
        disposable = new EventObserver(true) {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onEvent(EventInfo eventInfo) {
                // 73: screen lock setting reported by the device
                if (eventInfo.what == 73) {
                    int duration;
                    int mode;
                    String action;
                    // arg2 must be a JSON string with integer "duration" and "mode". A parse
                    // failure or missing key is only printed, and setSelect runs only if both keys
                    // were read.
                    action = (String) eventInfo.arg2;
                    try {
                        JSONObject jsonObject = new JSONObject(action);
                        duration = jsonObject.getInt("duration");
                        mode = jsonObject.getInt("mode");
                        setSelect(mode);
                        Log.d("wzd", "duration:" + duration);
                        Log.d("wzd", "mode:" + mode);
                        // The two arrays are parallel: value i is shown as entry i. The duration
                        // is matched as text, e.g. 30 matches "30". With no match, the label keeps
                        // its old text.
                        String[] timeoutValues = getResources().getStringArray(R.array.dream_timeout_values);
                        String[] timeoutEntries = getResources().getStringArray(R.array.dream_timeout_entries);

                        for (int i = 0; i < timeoutValues.length; i++) {
                            if (timeoutValues[i].equals(duration + "")) {
                                autoLockDurationTv.setText(timeoutEntries[i]);
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        sharePerenceUtils = new SharePerenceUtils(this);
        userId = (String) (sharePerenceUtils.getUserPreferences().get("userId"));
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        //查询屏保设置
        readScreenLockSetting();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("屏保与锁屏");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        autoLockDurationTv = findViewById(R.id.lock_duration_set);
        select1 =  findViewById(R.id.select_1);
        select2 =  findViewById(R.id.select_2);
        select3 =  findViewById(R.id.select_3);
        lockTimeSet = findViewById(R.id.lock_time_set);
        rlAlbumSelect = findViewById(R.id.rl_album_select);
        select1.setOnClickListener(this);
        select2.setOnClickListener(this);
        select3.setOnClickListener(this);
        lockTimeSet.setOnClickListener(this);
        rlAlbumSelect.setOnClickListener(this);
    }

    private void readScreenLockSetting() {
        // Sends message 33 with no info; the device's answer comes back as event 73.
        Log.d("wzd", "ACTION_READ_SCREEN_LOCK_SETTING" + "    userId:" + userId + "      p2pId:" + p2pId);
        String uuid = CallSession.getP2pId(userId);
        D8Message obj = new D8Message(33, uuid, 2);
        sendMsg(obj.toString(), p2pId);
    }

    private void sendMsg(final String info, final String p2pId) {
        // Same topic format as DreamSelectActivity. Nothing is sent when mqttManager is null.
        String mqtt_topic = "camera/d8/" + p2pId + "/cmd";
        if(MainActivity.mqttManager!=null) {
            MainActivity.mqttManager.sendMqttMsg(mqtt_topic, info);
        }
    }

    private void setScreenLockMode(int mode) {
        // Payload {"mode": n}, sent as message 31.
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String uuid = CallSession.getP2pId(userId);
        D8Message obj = new D8Message(31,uuid, 2);
        obj.setInfo(json.toString());
        sendMsg(obj.toString(), p2pId);
    }

    private void setScreenLockTime(int timeout) {
        // Payload {"duration": n}, sent as message 30.
        JSONObject json = new JSONObject();

        try {
            json.put("duration", timeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String uuid = CallSession.getP2pId(userId);
        D8Message obj = new D8Message(30,uuid, 2);
        obj.setInfo(json.toString());
        sendMsg(obj.toString(), p2pId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.lock_time_set:
                // The dialog shows the timeout entries; the callback receives the chosen entry
                // text and its matching value as the tag.
                BottomListDialog bottomListDialog = new BottomListDialog();
                bottomListDialog.setTitle(R.string.turn_off_duration_set);
                bottomListDialog.setList( getResources().getStringArray(R.array.dream_timeout_entries),
                        getResources().getStringArray(R.array.dream_timeout_values), (text, tag) -> {
                    // A tag equal to Integer.MAX_VALUE shows "never" and sends 0. Any other value
                    // is sent as is and shown through duration_after_format, e.g. tag "2147483647"
                    // gives label never and duration 0.
                    int second = Integer.parseInt(tag);
                    int real;
                    if (second == Integer.MAX_VALUE) {
                        autoLockDurationTv.setText(R.string.never);
                        real = 0;
                    } else {
                        autoLockDurationTv.setText(String.format(getString(R.string.duration_after_format),text));
                        real = Integer.parseInt(tag);
                    }
                    setScreenLockTime(real);
                });
                bottomListDialog.show(getSupportFragmentManager(), "lockTime");
                break;
            case R.id.rl_album_select:
                // Passes the same deviceId and p2pId on so the album screen can fetch photos and
                // send to this device.
                startActivity(new Intent(this, DreamSelectActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("p2pId", p2pId));
                break;
            case R.id.select_1:
                // The icons change before the device confirms; a later event 73 overwrites them
                // with the device's mode.
                setSelect(1);
                setScreenLockMode(1);
                break;
            case R.id.select_2:
                setSelect(2);
                setScreenLockMode(2);
                break;
            case R.id.select_3:
                setSelect(3);
                setScreenLockMode(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_setting);
        initData();
        // Views are looked up after initData has sent the read request; they are only touched when
        // events arrive.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the event observer so event 73 no longer updates this activity's views.
        disposable.dispose();
    }

    /**
     * Only 1, 2 or 3 change the icons; any other mode, e.g. 0 from the device, leaves them as they
     * were.
     */
    public void setSelect(int num){
        Log.d("wzd", "num:" + num);
        if (num == 1){
            select1.setImageResource(R.mipmap.btn_selected);
            select2.setImageResource(R.mipmap.btn_unselect);
            select3.setImageResource(R.mipmap.btn_unselect);
        } else if (num == 2) {
            select1.setImageResource(R.mipmap.btn_unselect);
            select2.setImageResource(R.mipmap.btn_selected);
            select3.setImageResource(R.mipmap.btn_unselect);
        } else if (num == 3) {
            select1.setImageResource(R.mipmap.btn_unselect);
            select2.setImageResource(R.mipmap.btn_unselect);
            select3.setImageResource(R.mipmap.btn_selected);
        }
    }
}
