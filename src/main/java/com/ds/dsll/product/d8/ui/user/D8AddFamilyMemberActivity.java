/*
 * Shares a device with another account by phone number. initView reads the device id and a "type"
 * extra and adjusts the form, the commit button validates the number and calls saveD8Family, and a
 * server code of 301 opens a dialog that can call sendSms for the same number. The type string is
 * shared state: initView, saveD8Family and its response handler each read it to choose which views
 * are visible, which request fields are sent, which endpoint is used and whether a log entry is
 * written. A successful share or SMS closes the screen.
 */
package com.ds.dsll.product.d8.ui.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.ClickUtils;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8AddFamilyMemberActivity extends BaseActivity {

    public LinearLayout ll_sms_layout;
    public TextView tv_commit;
    public EditText edit_phone;
    public CheckBox chekbox_consent;
    public Switch switch_family_permission;
    public Switch switch_p2p_video_permission;
    public Switch switch_helper;
    public TextView tv_tip_msg;
    public TextView tv_mctj_title;
    public ImageView ivClear;
    /**
     * Read from UserData in initView and sent as the "token" header on both requests.
     */
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    /**
     * Taken from the "type" extra; "S8" picks the S8 endpoint and hides the SMS section, and any
     * other value uses the default endpoint and sends an isSms flag.
     */
    public String type = "";

    public Intent intent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_add_family_member;
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.center_text_view);
        tvTitle.setText("添加共享成员");
        edit_phone = findViewById(R.id.edit_phone);
        switch_family_permission = findViewById(R.id.switch_family_permission);
        switch_p2p_video_permission = findViewById(R.id.switch_p2p_video_permission);
        switch_helper = findViewById(R.id.switch_helper);
        tv_commit = findViewById(R.id.tv_commit);
        chekbox_consent = findViewById(R.id.checkbox_consent);
        ll_sms_layout = findViewById(R.id.ll_sms_layout);
        ivClear=findViewById(R.id.iv_clear);
        tv_tip_msg=findViewById(R.id.tv_tip_msg);
        ivClear.setOnClickListener(this);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        type=intent.getStringExtra("type");
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Overrides the title set a few lines above, so this second text is the one shown.
        tvTitle.setText("添加成员");
        // "S8" hides both the tip and the SMS layout, "D8" hides only the tip, and any other value
        // leaves both visible.
        if(type.equals("S8")){
            tv_tip_msg.setVisibility(View.GONE);
            ll_sms_layout.setVisibility(View.GONE);
        }else if(type.equals("D8")){
            tv_tip_msg.setVisibility(View.GONE);
        }
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself rather than the callback argument, so the clear icon is
                // shown only while the field holds text.
                if(!TextUtils.isEmpty(edit_phone.getText().toString())){
                    ivClear.setVisibility(View.VISIBLE);
                }else{
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId) {
            case R.id.left_image_view://左侧返回按钮
                finish();
                break;
            case R.id.tv_commit:    //提交保存
                // A second tap within the debounce window is ignored, so one tap sends at most one
                // share request.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // Trimmed before the regex check, so leading or trailing spaces do not fail
                // validation or reach the server.
                String mobile = edit_phone.getText().toString().trim();
                if (!RegexUtils.isMobileExact(mobile)) {
                    Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is passed along so the 301 dialog and sendSms can reuse it without
                // reading the field again.
                saveD8Family(mobile);
                break;
            case R.id.iv_clear:
                edit_phone.setText("");
                break;

        }

    }

    /**
     * 共享设备使用账户添加成员
     * **/
    private void saveD8Family(String mobile) {
        try {
            Map<String, String> paramsValue = new HashMap<>();
            paramsValue.put("deviceId", deviceId);
            paramsValue.put("shareUserAccount", mobile);
            paramsValue.put("userId",userId);
            // isSms is sent only for non-S8 devices: a checked consent box sends "0" and an
            // unchecked one sends "1".
            if(!type.equals("S8")){
                if(chekbox_consent.isChecked()){
                    paramsValue.put("isSms","0");
                }else{
                    paramsValue.put("isSms","1");
                }
            }
            Map<String, String> paramsValusHead = new HashMap<>();
            paramsValusHead.put("token", token);
            String url="";
            // S8 posts to its own share endpoint; every other type, including "D8", uses the
            // common one.
            if(type.equals("S8")){
                url=HttpUrl.S8SHAREDEVICEBYUSER;
            }else{
                url=HttpUrl.SHAREDEVICEBYUSER;
            }
            OkhttpUtil.okHttpPost(url, paramsValue, paramsValusHead,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            Map map = JSON.parseObject(response, Map.class);
                            // Any body containing a "status" key is treated as a failure whatever
                            // its value; only bodies without it reach the code check.
                            if (map.containsKey("status")) {
                                Toast.makeText(D8AddFamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // The cast throws if "code" is missing or not an Integer; the
                                    // catch below then only prints the trace and the user sees
                                    // nothing.
                                    int code = (int) map.get("code");
                                    if (code == 0) {//操作成功
                                        if(type.equals("S8")){
                                            // Only S8 shares write an "invite" log entry, and it
                                            // is written before the toast and finish.
                                            GenerateLogDataUtils.GenerateLog(D8AddFamilyMemberActivity.this, "invite",-1, deviceId, NASDeviceHomePageActivity.int_Admin);//生成日志

                                        }
                                        Toast.makeText(D8AddFamilyMemberActivity.this, "已发送邀请", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if (code == 301) {    //该账号没有注册 是否发送短信，发送短信
                                        showMyDialog(mobile);
                                    }else {
                                        Toast.makeText(D8AddFamilyMemberActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The positive button calls sendSms with the same number; the negative button's listener is
     * empty.
     */
    private void showMyDialog(String mobile) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(D8AddFamilyMemberActivity.this)
                .builder()
                .setMsg("<br />该用户尚未注册成为示例APP用户，可发送邀请注册短信至该用户，待该用户注册成功后，请再次邀请共享设备<br />")

                .setPositiveButton("确定发送", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSms(mobile);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        // Here txt_ok holds the negative button and txt_no the positive one; each gets its own
        // opaque ARGB color and an 18 size before the dialog is shown.
        TextView txt_ok = myAlertDialog.getNegativeButton();//取消按钮
        txt_ok.setTextColor(0xffe95362);
        txt_ok.setTextSize(18);
        TextView txt_no = myAlertDialog.getPositiveButton();//确认按钮
        txt_no.setTextColor(0xff0090ff);
        txt_no.setTextSize(18);
        myAlertDialog.show();

    }

    /**
     * 发送未注册短信
     * **/
    private void sendSms(String mobile) {
        try {
            Map<String, String> paramsValue = new HashMap<>();
            paramsValue.put("mobile", mobile);
            Map<String, String> paramsValusHead = new HashMap<>();
            paramsValusHead.put("token", token);
            OkhttpUtil.okHttpGet(HttpUrl.DOWNLOADSMS, paramsValue, paramsValusHead,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            Map map = JSON.parseObject(response, Map.class);
                            // Same rule as the share response: a "status" key means failure.
                            if (map.containsKey("status")) {
                                Toast.makeText(D8AddFamilyMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            } else {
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
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
