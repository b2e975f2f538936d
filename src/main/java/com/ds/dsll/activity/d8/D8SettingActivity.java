/*
 * Settings screen for one D8 device: rename it, unbind or leave it, and open the
 * emergency-contact, push-rule and screen-saver screens. initView reads the token and userId from
 * preferences, and the device ids, name and admin flag from the intent. It then lets isAdminDevice
 * set which sections show. Deleting goes through a bottom sheet for admins and a confirm dialog
 * for others, and both end in deleteDeviceRelation. On success that method broadcasts an update,
 * sends an MQTT clear command for admins only, and closes the cached screens. Renaming is a
 * two-tap toggle on the pencil icon. Each onResume re-queries the emergency contact.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.NewDoorPushRulesActivity;
import com.ds.dsll.activity.PhonePushRulesActivity;
import com.ds.dsll.activity.a8.setting.A8DoorPushRulesActivity;
import com.ds.dsll.activity.d8.setting.screen.ScreenSettingActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class D8SettingActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back, iv_alter;
    public TextView bar_title, tv_sos_phone, tv_del_device;
    public EditText et_name;
    /**
     * clear_info is sent as the info of the admin clear command, and this class never reassigns
     * it.
     */
    public String token = "", deviceId = "", deviceRelationId = "", p2pId, name, userId, clear_info= "0";
    public SharePerenceUtils sharePerenceUtils;
    public LinearLayout ll_sos_layout, ll_app_push_setting, ll_sms_push_setting, ll_voice_push_setting, ll_device_layout,ll_screen_saver;
    /**
     * Read from the intent and false when the extra is absent. It decides which sections are
     * visible, which delete path runs, and whether the MQTT clear command is sent.
     */
    public boolean isAdmin;
    public MyApplication myApplication;

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        ll_sos_layout = findViewById(R.id.ll_sos_layout);
        tv_sos_phone = findViewById(R.id.tv_sos_phone);
        tv_del_device = findViewById(R.id.tv_del_device);
        et_name = findViewById(R.id.et_name);
        iv_alter = findViewById(R.id.iv_alter);
        ll_device_layout=findViewById(R.id.ll_device_layout);
        ll_app_push_setting = findViewById(R.id.ll_app_push_setting);
        ll_voice_push_setting = findViewById(R.id.ll_voice_push_setting);
        ll_sms_push_setting = findViewById(R.id.ll_sms_push_setting);
        ll_screen_saver = findViewById(R.id.ll_screen_saver);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        deviceId = getIntent().getStringExtra("deviceId");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");
        name = getIntent().getStringExtra("name");

        // Any caller that does not pass isAdmin is treated as a non-admin.
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        myApplication = (MyApplication) getApplication();
        bar_title.setText("设置");
        et_name.setText(name);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        ll_sos_layout.setOnClickListener(this);
        tv_del_device.setOnClickListener(this);
        iv_alter.setOnClickListener(this);
        ll_app_push_setting.setOnClickListener(this);
        ll_voice_push_setting.setOnClickListener(this);
        ll_sms_push_setting.setOnClickListener(this);
        ll_screen_saver.setOnClickListener(this);

        isAdminDevice();
    }

    /**
     * 判断是管理员还是非管理员
     */
    private void isAdminDevice() {
        // Admins see the unbind label and the emergency-contact and screen-saver rows. Non-admins
        // get the leave label with those rows hidden. The device section is visible in both
        // branches.
        if (isAdmin) {
            tv_del_device.setText("解绑设备");
          ll_sos_layout.setVisibility(View.VISIBLE);
            ll_screen_saver.setVisibility(View.VISIBLE);
            ll_device_layout.setVisibility(View.VISIBLE);
        } else {
            tv_del_device.setText("退出设备");
          ll_sos_layout.setVisibility(View.GONE);
            ll_screen_saver.setVisibility(View.GONE);
            ll_device_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 自定义对话框
     */
    private void showMyDialog() {
        // The non-admin leave path. Confirming calls deleteDeviceRelation, and the cancel listener
        // does nothing itself.
        MyAlertDialog myAlertDialog = new MyAlertDialog(this).builder()
                .setMsg("<br />是否退出该设备<br />")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDeviceRelation();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        // The button colours and sizes are set after the builder call, before show.
        TextView tv_cancel = myAlertDialog.getNegativeButton();
        tv_cancel.setTextColor(0xffE95362);
        tv_cancel.setTextSize(18);
        TextView tv_commit = myAlertDialog.getPositiveButton();
        tv_commit.setTextColor(0xff02ACD0);
        tv_commit.setTextSize(18);
        myAlertDialog.show();
    }

    /**
     * 显示底部选择框
     */
    private void showSheet() {
        // The admin unbind path. Only button code 200 triggers the unbind, and any other code
        // falls through the switch and does nothing.
        ActionSheet.showSheet(this, "解除绑定后将无法使用该设备", "确定解绑", 0xffE95362, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 200:
                        deleteDeviceRelation();
                        break;
                }
            }
        });
    }

    /**
     * 退出设备并清空设备数据
     */
    private void deleteDeviceRelation() {
        // Removes this user's link to the device, identified by deviceRelationId alone. Both admin
        // and non-admin deletes end here.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceRelationId", deviceRelationId);
            System.out.println("========="+"map==" + params);

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("======"+"headerMap====" + headerMap.keySet());

            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======"+"onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======"+"response===" + response);
                    Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                    try {
                        // A missing or non-Integer code throws here. The catch shows the
                        // parse-failure toast, and nothing else in the success path runs.
                        int status = (int) data_map.get("code");
                        if (status == 0) {
                            // Records a value on the shared application object before the other
                            // side effects run.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            // Sends the same com.update broadcast with event unbindingDevice that
                            // a successful rename sends.
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            //通知若果是管理员，还需要通知清楚数据
                            if (isAdmin) {
                                //清楚数据
                                String cmdTopic = "camera/d8/" + p2pId + "/cmd";
                                // For admins only, the clear command is built with userId and
                                // clear_info as its info. Its text form is published to the
                                // device's command topic; for p2pId abc the topic is
                                // camera/d8/abc/cmd.
                                D8Message d8Message_alarm = new D8Message(1002, userId, 2);
                                d8Message_alarm.setInfo(clear_info);
                                // Uses the MQTT manager held statically on MainActivity.
                                MainActivity.mqttManager.sendMqttMsg(cmdTopic,d8Message_alarm.toString());
                            }
                            Toast.makeText(D8SettingActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                            // Registers this screen in the cache and then finishes every cached
                            // screen, so this one closes along with the others.
                            CacheActivityUtils.addA8Activity(D8SettingActivity.this);
                            CacheActivityUtils.finishA8Activity();
                        } else {
                            // On a non-zero code the server's msg is shown, cast to String.
                            Toast.makeText(D8SettingActivity.this, (String) data_map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(D8SettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改设备名称
     *
     * @param name
     */
    private void editDevice(String name) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("deviceName", name);
            params.put("userId", userId);

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======"+"onFailure======" + e.getMessage());
                    Toast.makeText(D8SettingActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                    try {
                        int status = (int) data_map.get("code");
                        if (status == 0) {
                            Toast.makeText(D8SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            sendBroadcast(intent);
                            MesageEventBus mesageEventBus = new MesageEventBus();
                            // Posted as sticky, so a subscriber that registers later still
                            // receives the new name with its title code.
                            mesageEventBus.setMsg(name);
                            mesageEventBus.setTitleCode("NASDeviceHomePageActivity");
                            EventBus.getDefault().postSticky(mesageEventBus);
                        } else {
                            Toast.makeText(D8SettingActivity.this, (String) data_map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(D8SettingActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询紧急联系人
     */
    private void getSosPhone() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        System.out.println("=======map=====" + map);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETD8SOSPHONE, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("SOS获取成功==" + response);
                Map<String, Object> data_map = JSON.parseObject(response, Map.class);
                int status = (int) data_map.get("code");
                if (status == 0) {
                    Map<String, String> map_data = (Map<String, String>) data_map.get("data");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            // Admins get the unbind sheet and other users the leave dialog. Both call the same
            // delete request.
            case R.id.tv_del_device://删除设备
                if (isAdmin) {
                    showSheet();
                } else {
                    showMyDialog();
                }
                break;
            case R.id.iv_alter://修改名称
                // If the field is editable, this tap saves: it locks the field, restores the edit
                // icon and sends the current text. Otherwise the tap unlocks the field and shows
                // the save icon, so a rename takes two taps.
                if (et_name.isEnabled()) {
                    et_name.setEnabled(false);
                    iv_alter.setImageResource(R.mipmap.ico_a8_user_edit);
                    editDevice(et_name.getText().toString());
                } else {
                    et_name.setEnabled(true);
                    iv_alter.setImageResource(R.mipmap.ico_a8_user_edit_save);
                }
                break;
            case R.id.ll_sos_layout://紧急联系人设置
                // Passes the text the SOS view currently shows, trimmed. This class never sets
                // that text.
                startActivity(new Intent(this, SosSetActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("sosPhone", tv_sos_phone.getText().toString().trim())
                        .putExtra("deviceRelationId", deviceRelationId));
                break;
            case R.id.ll_app_push_setting:
                startActivity(new Intent(this, A8DoorPushRulesActivity.class).putExtra("deviceId", deviceId));

                break;
            case R.id.ll_voice_push_setting:
                startActivity(new Intent(this, PhonePushRulesActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.ll_sms_push_setting:
                startActivity(new Intent(this, NewDoorPushRulesActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.ll_screen_saver:
                // The screen-saver screen is the only target that also receives p2pId.
                startActivity(new Intent(this, ScreenSettingActivity.class).putExtra("deviceId",deviceId).putExtra("p2pId",p2pId));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_setting_sos);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying here refreshes the data each time the user returns from a sub-screen.
        getSosPhone();
    }
}
