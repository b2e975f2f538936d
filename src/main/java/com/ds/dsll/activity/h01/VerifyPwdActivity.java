/*
 * Asks the user to re-enter their app login password and checks it with the server before letting
 * a device-related flow continue. onCreate reads the routing code and device details from the
 * Intent, and the session token and user id from stored preferences. The confirm button validates
 * the input locally, then getUserPwd posts it. On a successful check, activityNum picks the next
 * step: 100 opens the admin password change screen with the device details, while 200 and 300
 * return that same number as the result code to the caller and close.
 */
package com.ds.dsll.activity.h01;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.CommonUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 输入登录密码
 * */
public class VerifyPwdActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText edit_pass;
    public ToggleButton tb_show_pwd;
    public TextView tv_pwd_confirm;
    public Intent intent;
    public VerifyPwdActivity getActivity;
    public SharePerenceUtils sharePerenceUtils;
    public ImageView bar_back;
    public TextView bar_title;
    public String deviceId = "";
    public String bleBindKey = "";
    /**
     * Defaults to 0 when the extra is missing; any value other than 100, 200 or 300 makes a
     * successful check do nothing visible.
     */
    public int activityNum = 0;
    public String mac = "";
    public String token = "";
    public String userId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        getActivity = VerifyPwdActivity.this;
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        edit_pass = findViewById(R.id.edit_pass);
        tb_show_pwd = findViewById(R.id.tb_show_pwd);
        tv_pwd_confirm = findViewById(R.id.tv_pwd_confirm);

        intent = getIntent();
        activityNum = intent.getIntExtra("activityNum",0);
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        sharePerenceUtils = new SharePerenceUtils(this);
        // Token and user id are read once here, so they reflect the preferences at screen
        // creation, and they go into every verification request.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        bar_title.setText("验证密码");

        bar_back.setOnClickListener(VerifyPwdActivity.this);
        bar_title.setOnClickListener(VerifyPwdActivity.this);
        tv_pwd_confirm.setOnClickListener(VerifyPwdActivity.this);
        tb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        TextInputHelper textInputHelper = new TextInputHelper(tv_pwd_confirm, false);
        textInputHelper.addViews(edit_pass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping either the back arrow or the title closes the screen without setting a
            // result.
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_pwd_confirm:
                String pwd_str = edit_pass.getText().toString().trim();
                // Whitespace-only input is trimmed to empty and stopped here, so no request is
                // sent for it.
                if (TextUtils.isEmpty(pwd_str)){
                    Toast.makeText(getActivity, "请验证APP登录密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //关闭键盘
                CommonUtils.hideSoftInput(getActivity,edit_pass);
                // The text is read and trimmed again, giving the same value that passed the empty
                // check above.
                getUserPwd(edit_pass.getText().toString().trim());
                break;
        }

    }
    private void getUserPwd(String pwd){
        // The try only covers building and sending the request; the callbacks run later, outside
        // it.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("password", pwd);
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.VERIFYPASSWORD, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is logged and the user is shown a message.
                    LogUtil.e("======onFailure======"+e.getMessage());
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                    // A response carrying a status key is treated as an error reply and only shows
                    // a generic failure message; otherwise code decides the outcome.
                    if (!resultMap.containsKey("status")) {
                        try {
                            // The cast throws when code is missing or not an integer, which lands
                            // in the catch below and shows the parse-failure message.
                            int code = (int)resultMap.get("code");
                            if (code == 0){
                                if (activityNum ==100){
                                    Intent intent = new Intent(getActivity, ChangeAdminPwdKaadasActivity.class);
                                    intent.putExtra("deviceId", deviceId);
                                    intent.putExtra("mac", mac);
                                    intent.putExtra("bleBindKey", bleBindKey);
                                    startActivity(intent);
                                    // For 100 this screen is not finished; it stays under the new
                                    // screen and is handed to CacheActivityUtils instead.
                                    CacheActivityUtils.addActivity(getActivity);
                                }else if (activityNum ==200){
                                    // Returning 200 or 300 as the result code lets the caller that
                                    // started this screen for a result tell which flow the
                                    // password check unlocked.
                                    setResult(200);
                                    finish();
                                }else if (activityNum ==300){
                                    setResult(activityNum);
                                    finish();
                                }
                            }else {
                                // A non-zero code shows the server's msg text as given.
                                String  msg = (String)resultMap.get("msg");
                                Toast.makeText(getActivity,msg, Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
