/*
 * Shows and changes the device's screen lock settings over MQTT: the auto-lock duration, one of
 * three screensaver modes, and a link to the photo picker. initData creates an event observer and
 * then sends a read request with command 33. The reply arrives as event 73 and sets the mode icons
 * and the duration label. User choices update the screen first and then send command 30 (duration)
 * or 31 (mode). Each message is a D8Message addressed with the id that CallSession derives from
 * userId and published to the device's cmd topic.
 */
package com.ds.dsll.old.activity.d8.setting.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.view.dialog.BottomListDialog;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSettingActivity extends BaseActivity {


    public ImageView bar_back;
    public TextView bar_title;
    public String userId;
    public String p2pId;
    /**
     * Handles replies from the device; it is disposed in onDestroy.
     */
    public Disposable disposable;
    public TextView autoLockDurationTv;
    public ImageView select1, select2, select3;
    public RelativeLayout lockTimeSet;
    public RelativeLayout rlAlbumSelect;

    /**
     * Replaced by the intent extra in initData and passed on to DreamSelectActivity.
     */
    public String deviceId = "";

    @Override
    public void initData() {
        // Created before readScreenLockSetting runs at the end of initData, so it already exists
        // when the reply comes back.
        disposable = new EventObserver(true) {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onEvent(EventInfo eventInfo) {

                switch (eventInfo.what) {
                    case 73:
                        // arg2 must be a JSON string holding integer "duration" and "mode". A
                        // missing or non-integer key throws a JSONException, which is caught
                        // below, and then nothing on screen changes.
                        String msg = (String) eventInfo.arg2;
                        try {
                            JSONObject j = new JSONObject(msg);
                            int duration = j.getInt("duration");
                            int mode = j.getInt("mode");
                            // setSelect only shows the mode; nothing is sent back to the device.
                            setSelect(mode);
                            Log.d("wzd", "duration:" + duration);
                            Log.d("wzd", "mode:" + mode);
                            // The values and entries arrays are read as parallel lists. For
                            // example, duration 30 matches the value "30" at index i and shows
                            // entries[i]; when nothing matches, the label keeps its text.
                            String[] dreamTimeoutsV = getResources().getStringArray(R.array.dream_timeout_values);
                            String[] dreamTimeoutsE = getResources().getStringArray(R.array.dream_timeout_entries);
                            for (int i = 0; i < dreamTimeoutsV.length; i++) {
                                if (dreamTimeoutsV[i].equals(duration + "")) {
                                    autoLockDurationTv.setText(dreamTimeoutsE[i]);
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;

                }


            }
        };

        userId = UserData.INSTANCE.getUserId();
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        // Needs userId and p2pId, which are set on the lines above.
        readScreenLockSetting();
    }


    private void readScreenLockSetting(){
        Log.d("wzd", "ACTION_READ_SCREEN_LOCK_SETTING    userId:" + userId + "      p2pId:" + p2pId);
        String id = CallSession.getP2pId(userId);
        // The read request uses command 33 and carries no info payload.
        D8Message msg = new D8Message(33, id,2);
        sendMsg(msg.toString(), p2pId);
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText("屏保与锁屏");
        autoLockDurationTv=findViewById(R.id.lock_duration_set);
        select1 = findViewById(R.id.select_1);
        select2=findViewById(R.id.select_2);
        select3=findViewById(R.id.select_3);
        lockTimeSet=findViewById(R.id.lock_time_set);
        rlAlbumSelect=findViewById(R.id.rl_album_select);
        select1.setOnClickListener(this);
        select2.setOnClickListener(this);
        select3.setOnClickListener(this);
        lockTimeSet.setOnClickListener(this);
        rlAlbumSelect.setOnClickListener(this);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.lock_time_set:
                BottomListDialog dialog = new BottomListDialog();
                dialog.setTitle(R.string.turn_off_duration_set);
                // The callback receives the chosen entry text and its value string;
                // Integer.parseInt throws on a value that is not a whole number.
                dialog.setList(getResources().getStringArray(R.array.dream_timeout_entries), getResources().getStringArray(R.array.dream_timeout_values), (itemRes, res) -> {
                    int index = Integer.parseInt(res);
                    int time = Integer.parseInt(res);
                    // A value of "2147483647" shows the "never" text and sends 0. Any other value,
                    // such as "60", shows the formatted entry and sends 60.
                    if(index == Integer.MAX_VALUE) {
                        autoLockDurationTv.setText(R.string.never);
                        time=0;
                    } else {
                        autoLockDurationTv.setText(String.format(getString(R.string.duration_after_format), itemRes));
                    }
                    setScreenLockTime(time);
                });
                dialog.show(getSupportFragmentManager(), "lockTime");
                break;
            case R.id.select_1:
                // The icons change before the message is sent, and no confirmation from the device
                // is awaited; the same holds for the other two modes.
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
            case R.id.rl_album_select:
                // DreamSelectActivity reads these two extras in its initView.
                startActivity(new Intent(ScreenSettingActivity.this, DreamSelectActivity.class).putExtra("deviceId",deviceId).putExtra("p2pId", p2pId));
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops handling device replies once the screen is gone.
        if (disposable != null) disposable.dispose();
    }

    /**
     * 设置屏保模式选中状态
     * @param num 1 2 3
     */
    public void setSelect(int num){
        Log.d("wzd","num:"+num);
        if(num==1){
            select1.setImageResource(R.mipmap.btn_selected);
            select2.setImageResource(R.mipmap.btn_unselect);
            select3.setImageResource(R.mipmap.btn_unselect);
        }else if(num==2){
            select1.setImageResource(R.mipmap.btn_unselect);
            select2.setImageResource(R.mipmap.btn_selected);
            select3.setImageResource(R.mipmap.btn_unselect);
        }else if(num==3){
            select1.setImageResource(R.mipmap.btn_unselect);
            select2.setImageResource(R.mipmap.btn_unselect);
            select3.setImageResource(R.mipmap.btn_selected);
        }
    }


    /**
     * 发送mqtt消息
     * @param msg
     */
    private void sendMsg(String msg, String p2pId){
        // Publishes to "camera/d8/<p2pId>/cmd"; the message is dropped without notice when there
        // is no MQTT client.
        String topic = "camera/d8/"+p2pId+"/cmd";
        if(AppContext.getMqtt()!=null){
            AppContext.getMqtt().sendMqttMsg(topic,msg);
        }
    }

    /**
     * 设置锁屏时间
     * @param seconds
     */
    private void setScreenLockTime(int seconds){
        // Sends {"duration":seconds}; the "never" choice arrives here as 0.
        JSONObject object = new JSONObject();
        try {
            object.put("duration",seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String id = CallSession.getP2pId(userId);
        D8Message msg = new D8Message(30, id,2);
        msg.setInfo(object.toString());
        sendMsg(msg.toString(), p2pId);
    }

    /**
     * 设置屏保模式
     * @param mode 1 2 3
     */
    private void setScreenLockMode(int mode){
        // Sends {"mode":n} for n from 1 to 3, as passed by the three mode buttons.
        JSONObject object = new JSONObject();
        try {
            object.put("mode",mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String id = CallSession.getP2pId(userId);
        D8Message msg = new D8Message(31, id,2);
        msg.setInfo(object.toString());
        sendMsg(msg.toString(), p2pId);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_setting;
    }




}
