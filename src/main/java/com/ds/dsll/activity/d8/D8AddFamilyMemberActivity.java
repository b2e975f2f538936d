/*
 * Shares a device with another user by phone number. initView loads token and userId from
 * preferences and deviceId and type from the intent. A type of "S8" changes the tip text, leaves
 * isSms out of the request and, on success, logs an invite event. Confirm is debounced and checked
 * against a phone regex before saveD8Family posts to SHAREDEVICEBYUSER. Code 0 finishes the
 * screen. Code 301 opens a dialog whose confirm button calls sendSms, which GETs DOWNLOADSMS and
 * finishes on code 0. Other codes show a generic failure.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.ClickUtils;
import com.ds.dsll.utis.GenerateLogDataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.RegexUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8AddFamilyMemberActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_mctj_back; // 标题栏 返回
    public EditText edit_phone; //手机号码
    public TextView tv_mctj_title; //标题
    public Switch switch_family_permission; //家庭成员权限设置
    public Switch switch_p2p_video_permission; //P2P视频权限设置
    public Switch switch_helper;
    public TextView tv_commit; //确定按钮
    public TextView tv_tip_msg; //提示信息
    public CheckBox chekbox_consent; //同意 消息推送
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    /**
     * type is compared to "S8" in initView, saveD8Family and the response handler. Every other
     * value takes the D8 path.
     */
    public String type = "";//S8或者D8

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_d8_add_family_member);
        initView();

    }

    private void initView() {
        img_mctj_back = (ImageView) findViewById(R.id.img_mctj_back);
        tv_mctj_title = (TextView) findViewById(R.id.tv_mctj_title);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        switch_family_permission = (Switch) findViewById(R.id.switch_family_permission);
        switch_p2p_video_permission = (Switch) findViewById(R.id.switch_p2p_video_permission);
        switch_helper = (Switch) findViewById(R.id.switch_helper);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_tip_msg = (TextView) findViewById(R.id.tv_tip_msg);
        chekbox_consent = (CheckBox) findViewById(R.id.chekbox_consent);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // type must be present in the intent, because initView calls equals on it right away.
        type = intent.getStringExtra("type");

        img_mctj_back.setOnClickListener(this);
        tv_mctj_title.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        // Only S8 replaces the tip text. Other types keep the text from the layout.
        if(type.equals("S8")){
            tv_tip_msg.setText("可通过输入对方的手机号，邀请对方共享该设备");
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mctj_back:
            case R.id.tv_mctj_title:
                finish();
                break;
            case R.id.tv_commit:

                // ClickUtils.isFastDoubleClick drops a repeated tap, so a quick double tap sends
                // one share request instead of two.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                String phone = edit_phone.getText().toString().trim();
                // Only a number that passes RegexUtils.isMobileExact reaches the network. Anything
                // else shows the format toast and stays on screen.
                if (RegexUtils.isMobileExact(phone)) {
                    saveD8Family(phone);
                } else {
                    Toast.makeText(D8AddFamilyMemberActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加 家庭成员 保存
     *
     * @param phone
     */
    private void saveD8Family(String phone) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("shareUserAccount", phone);
            map.put("userId", userId);
            // For non-S8 devices, isSms follows the consent box: checked sends "0" and unchecked
            // sends "1". S8 requests carry no isSms field at all.
            if(!type.equals("S8")) {//s8没有 没有权限设置
                if (chekbox_consent.isChecked()) {//同意 消息推送
                    map.put("isSms", "0");
                } else {
                    map.put("isSms", "1");
                }
            }
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=223====" + map);
            // The request body holds deviceId, shareUserAccount (the phone), userId and, for
            // non-S8 devices, isSms. The token goes in the header.
            OkhttpUtil.okHttpPost(HttpUrl.SHAREDEVICEBYUSER, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged. No toast is shown and the screen stays
                    // open.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // The parsed reply shadows the request map. A "status" key in it means the
                    // generic failure toast below.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");

                            if (code == 0) {
                                if(type.equals("S8")){
                                    // For S8 devices only, GenerateLogDataUtils records an
                                    // "invite" entry with the device id and
                                    // NASDeviceHomePageActivity.int_Admin before the success
                                    // toast.
                                    GenerateLogDataUtils.GenerateLog(D8AddFamilyMemberActivity.this,"invite",-1,deviceId, NASDeviceHomePageActivity.int_Admin);
                                }

                                Toast.makeText(D8AddFamilyMemberActivity.this, "已发送邀请", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 301) {//检测到 手机号码不存在
                                // The same phone is passed on, so the dialog's confirm button can
                                // send the registration SMS to the number the user just entered.
                                showMyDialog(phone);

                            } else {
                                // Unlike code 301, any other code shows a fixed message. The
                                // server's msg is not used here.
                                Toast.makeText(D8AddFamilyMemberActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8AddFamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测检测到 手机号码不存在 往用户发送邀请
     *
     * @param phone
     */
    private void sendSms(String phone) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", phone);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=333====" + map);
            OkhttpUtil.okHttpGet(HttpUrl.DOWNLOADSMS, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // As with the share request, a failure here is only logged and gives the user
                    // no feedback.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======sendSms=response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");

                            if (code == 0) {
                                Toast.makeText(D8AddFamilyMemberActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(D8AddFamilyMemberActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8AddFamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测到 该用户未注册 提示 对话框
     */
    private void showMyDialog(String phone) {
        // The message contains <br /> tags, which are passed to MyAlertDialog unchanged. The
        // cancel listener has an empty body, so cancelling sends no SMS.
        final MyAlertDialog myAlertDialog = new MyAlertDialog(D8AddFamilyMemberActivity.this).builder()
                .setMsg("<br />该用户尚未注册成为示例APP用户，可发送邀请注册短信至该用户，待该用户注册成功后，请再次邀请共享设备<br />")
                .setPositiveButton("确定发送", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(phone);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        // The buttons are restyled after the builder returns but before show(): cancel is opaque
        // red, confirm is opaque blue, and setTextSize(18) is in scaled pixels.
        TextView negativeButton = myAlertDialog.getNegativeButton();
        negativeButton.setTextColor(0xffe95362);
        negativeButton.setTextSize(18);
        TextView positiveButton = myAlertDialog.getPositiveButton();
        positiveButton.setTextColor(0xff02acd0);
        positiveButton.setTextSize(18);
        // show() is called last, so the dialog first appears with the custom button colors and
        // sizes.
        myAlertDialog.show();
    }
}
