/*
 * Settings screen for one D8 device. It takes the device ids, the name and the admin flag from the
 * launching Intent and uses the admin flag to choose which rows show and how the bottom button
 * reads. Row taps open sub-screens, each given deviceId. The name is renamed through a GET
 * request, and the device is unbound through UnbindTask; after a successful unbind an admin also
 * publishes a clear command over MQTT. Both successful rename and unbind send the same com.update
 * broadcast, and a rename also posts a sticky EventBus message carrying the new name.
 */
package com.ds.dsll.old.activity.d8;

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
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.activity.d8.setting.screen.ScreenSettingActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class D8SettingActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView bar_title, tv_del_device, tv_sos_phone;
    public ImageView bar_back, iv_alter;
    public LinearLayout ll_sos_layout, ll_device_layout, ll_app_push_setting, ll_voice_push_setting, ll_sms_push_setting, ll_screen_saver;
    public EditText et_name;
    /**
     * token and userId come from UserData in initView, while deviceId, deviceRelationId, p2pId and
     * name come from the Intent, so a missing extra leaves null in place of the empty-string
     * default.
     */
    public String token = "", deviceId = "", userId, deviceRelationId = "", name;
    /**
     * Sent as the info field of the clear command that an admin publishes after a successful
     * unbind.
     */
    public final String clear_info ="0";
    /**
     * Defaults to false when the Intent has no isAdmin extra, which gives the member layout and
     * the exit wording.
     */
    public boolean isAdmin;
    public String p2pId;
    public MyApplication myApplication;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_setting_sos);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, including after SosSetActivity closes, so the SOS
        // request repeats each time the screen resumes.
        getSosPhone();
    }

    private void initView() {

        bar_back =  findViewById(R.id.bar_back);
        bar_title =  findViewById(R.id.bar_title);
        ll_sos_layout =  findViewById(R.id.ll_sos_layout);
        tv_sos_phone =  findViewById(R.id.tv_sos_phone);
        tv_del_device =  findViewById(R.id.tv_del_device);
        et_name =  findViewById(R.id.et_name);
        iv_alter = findViewById(R.id.iv_alter);
        ll_device_layout =  findViewById(R.id.ll_device_layout);
        ll_app_push_setting = findViewById(R.id.ll_app_push_setting);
        ll_voice_push_setting = findViewById(R.id.ll_voice_push_setting);
        ll_sms_push_setting = findViewById(R.id.ll_sms_push_setting);
        ll_screen_saver = findViewById(R.id.ll_screen_saver);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        this.deviceId = getIntent().getStringExtra("deviceId");
        this.deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        this.p2pId =  getIntent().getStringExtra("p2pId");
        this.name =  getIntent().getStringExtra("name");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        // The cast is needed to reach setAddDeviceSuccess, which is called after a successful
        // unbind.
        this.myApplication = (MyApplication)getApplication();
        bar_title.setText("设置");
        // The field starts with the name passed in; edits are only sent when iv_alter is pressed a
        // second time.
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
        // Called last so that the role-dependent label and rows are set after every view has been
        // bound.
        isAdminDevice();
    }
    /**
     * 是否是管理员设备
     */
    private void isAdminDevice(){
        // Both roles see the device row, but only admins get the SOS and screen saver rows; the
        // bottom button text changes, yet both roles end up in deleteDeviceRelation.
        if(isAdmin){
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
    
    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Back and title share the close action, and every row launch passes deviceId so the
        // sub-screen works on the same device.
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.ll_sos_layout:
                intent = new Intent(this, SosSetActivity.class);
                intent.putExtra("deviceId", deviceId);
                // Forwards the phone text currently shown and the relation id; SosSetActivity
                // still reloads its numbers from the server by deviceId.
                intent.putExtra("sosPhone", tv_sos_phone.getText().toString().trim());
                intent.putExtra("deviceRelationId", deviceRelationId);
                startActivity(intent);
                break;
            case R.id.tv_del_device:
                // Admins confirm through a bottom sheet, members through a dialog, and both
                // confirmations run the same unbind request.
                if(isAdmin){
                    showSheet();
                }else{
                    showMyDialog();
                }
                break;
            case R.id.iv_alter:
                // Two-state toggle keyed on whether the name field is enabled: the first press
                // unlocks editing and shows the save icon, the second locks the field and sends
                // the name.
                if(et_name.isEnabled()){
                    et_name.setEnabled(false);
                    iv_alter.setImageResource(R.mipmap.ico_a8_user_edit);
                    // The name is sent exactly as typed, without trimming.
                    editDevice(et_name.getText().toString());
                } else {
                    et_name.setEnabled(true);
                    iv_alter.setImageResource(R.mipmap.ico_a8_user_edit_save);
                }
                break;
            case R.id.ll_app_push_setting: {
                intent = new Intent(this, PushConfigActivity.class);
                intent.putExtra("key_type", "app");
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
            break;

            case R.id.ll_voice_push_setting: {
                intent = new Intent(this, VoicePushRulesActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
            break;

            case R.id.ll_sms_push_setting: {
                intent = new Intent(this, SmsPushRulesActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            }
            break;
            case R.id.ll_screen_saver: {
                intent = new Intent(this, ScreenSettingActivity.class);
                // The screen saver screen needs p2pId as well as deviceId.
                intent.putExtra("deviceId", deviceId)
                        .putExtra("p2pId",p2pId);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 显示底部删除
     */
    private void showSheet() {
        ActionSheet.showSheet(this,"解除绑定后将无法使用该设备","确定解绑",0xFFE95362,
                new ActionSheet.OnActionSheetSelected(){
                    @Override
                    public void onClick(int whichButton) {
                        // Only button code 200 starts the unbind; any other code leaves the device
                        // bound.
                        if(whichButton==200 ) {
                            deleteDeviceRelation();
                        }
                    }
                });
    }

    private void showMyDialog(){
        // Member exit confirmation; the positive button runs the same deleteDeviceRelation as the
        // admin sheet, and the negative listener does nothing itself.
        MyAlertDialog myAlertDialog = new MyAlertDialog(this).builder()
                .setMsg("<br />是否退出该设备<br />")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDeviceRelation();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        // Button colours and sizes are set after building and before show, so the dialog appears
        // already styled.
        TextView cancel_view = myAlertDialog.getNegativeButton();
        cancel_view.setTextColor(0xFFE95362);
        cancel_view.setTextSize(18);

        TextView delete_view = myAlertDialog.getPositiveButton();
        delete_view.setTextColor(0xFF0090FF);
        delete_view.setTextSize(18);

        myAlertDialog.show();
    }

    /**
     * 解绑设备
     */
    private void deleteDeviceRelation(){
        // Unbinds by deviceRelationId for both roles; the callbacks decide what happens next.
        UnbindTask task = new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object data) {
                // Sets the flag on the application object before the broadcast goes out.
                myApplication.setAddDeviceSuccess("新增设备成功");
                Intent intent = new Intent();
                // Notifies receivers registered for com.update that a device was unbound.
                intent.setAction("com.update");
                intent.putExtra("event", "unbindingDevice");
                sendBroadcast(intent);
                // Only admins send the clear command, which goes to the device's own topic; for
                // p2pId abc the topic is camera/d8/abc/cmd.
                if(isAdmin) {
                    String topic = "camera/d8/"+p2pId+"/cmd";
                    D8Message message = new D8Message(1002,userId,2);
                    message.setInfo(clear_info);
                    AppContext.getMqtt().sendMqttMsg(topic, message.toString());
                }
                Toast.makeText(D8SettingActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                // Adding this screen first puts it in the set that finishA8Activity then closes,
                // so it goes away along with the other cached screens.
                CacheActivityUtils.addA8Activity(D8SettingActivity.this);
                CacheActivityUtils.finishA8Activity();
            }

            @Override
            public void taskFailed(int code, String data) {
                // On failure the screen stays open and shows the text returned with the error.
                Toast.makeText(D8SettingActivity.this,data,Toast.LENGTH_SHORT).show();
            }
        });
        task.action();
    }

    /**
     * 修改设备名字
     */
    private void editDevice(String name) {
        // The outer try covers building and sending the request, while errors in parsing the reply
        // are caught by the inner try in the callback.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("deviceName", name);
            params.put("userId", userId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // Saves with a GET carrying deviceId, deviceName and userId as parameters and the
            // login token as a header.
            OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(D8SettingActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    final Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        // A missing or non-integer code throws here and falls to the catch, which
                        // shows the same message as a network failure.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Toast.makeText(D8SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            // Reuses the unbindingDevice event on com.update, so the same
                            // receivers are notified after a rename.
                            sendBroadcast(intent);
                            MesageEventBus messageEvent = new MesageEventBus();
                            messageEvent.setMsg(name);
                            messageEvent.setTitleCode("NASDeviceHomePageActivity");
                            // Posted sticky so that a subscriber registering later still receives
                            // the new name, tagged with a title code that subscribers can match.
                            EventBus.getDefault().postSticky(messageEvent);
                        } else {
                            // A non-zero code shows the server's msg text, and the name field
                            // stays locked.
                            String msg = (String) map.get("msg");
                            Toast.makeText(D8SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * GET by deviceId with the token header; a failure is only logged, with no message to the
     * user.
     */
    private void getSosPhone() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);


        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETD8SOSPHONE, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("SOS获取失败");

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("SOS获取成功==" + response);
                Map res = JSON.parseObject(response, Map.class);
                if ((int) res.get("code") == 0) {
                    Map data = (Map) res.get("data");
                }
            }
        });
    }

}
