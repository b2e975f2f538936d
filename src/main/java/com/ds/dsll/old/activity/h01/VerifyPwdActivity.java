/*
 * Asks the user to re-enter the app login password and posts it, with userId and the session
 * token, to the verify-password endpoint. After a successful check, the next step depends on the
 * activityNum Intent extra. With 100, it opens ChangeAdminPwdKaadasActivity, passing deviceId, mac
 * and bleBindKey, and hands this activity to CacheActivityUtils instead of finishing. With 200 or
 * 300, it returns that number as the result code and finishes. Any other value does nothing after
 * success. A toggle switches the field between masked and plain text.
 */
package com.ds.dsll.old.activity.h01;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 验证密码
 */
public class VerifyPwdActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView bar_title, tv_pwd_confirm;
    public ImageView bar_back;
    public EditText edit_pass;
    public ToggleButton tb_show_pwd;
    /**
     * Holds this activity so the anonymous callbacks can pass it as the Context for toasts and
     * Intents.
     */
    public VerifyPwdActivity getActivity;
    public Intent intent;
    public String deviceId = "", bleBindKey = "";
    /**
     * Defaults to 0 when the extra is missing, and 0 matches no branch in onResponse, so a correct
     * password then leaves the screen open.
     */
    public int activityNum = 0;
    public String mac = ""; //mac地址
    /**
     * token and userId are read from UserData only once, in onCreate, and reused for the request.
     */
    public String token = "";
    public String userId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        getActivity = this;
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        edit_pass = findViewById(R.id.edit_pass);
        tb_show_pwd = findViewById(R.id.tb_show_pwd);
        tv_pwd_confirm = findViewById(R.id.tv_pwd_confirm);
        intent = getIntent();
        activityNum = intent.getIntExtra("activityNum", 0);
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        bar_title.setText("验证密码");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_pwd_confirm.setOnClickListener(this);
        tb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A checked toggle shows the password as plain text.
                    edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // An unchecked toggle masks the characters again.
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        new TextInputHelper(tv_pwd_confirm, false).addViews(edit_pass);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            // The title is also a tap target, so tapping it closes the screen just like the back
            // arrow does.
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_pwd_confirm:
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and no request is sent.
                if (TextUtils.isEmpty(edit_pass.getText().toString().trim())) {
                    Toast.makeText(getActivity, "请验证APP登录密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonUtils.hideSoftInput(getActivity, edit_pass);
                // The trimmed text is what gets sent, so leading and trailing spaces are not part
                // of the checked password.
                getUserPwd(edit_pass.getText().toString().trim());
                break;
        }
    }

    /**
     * 验证用户密码接口
     */
    private void getUserPwd(String pwd) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("password", pwd);
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // The outer try only covers exceptions thrown while building and sending the request;
            // response errors are handled inside the callback.
            OkhttpUtil.okHttpPost(HttpUrl.VERIFYPASSWORD, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is logged and the user is shown a message.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // A reply that carries a "status" key counts as a failure, and its "code" is
                    // never read.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer "code" throws on this cast; the catch below
                            // turns that into the parse-failure toast.
                            int code = (int) map.get("code");
                            if (code == 0) {//成功
                                if (activityNum == 100) {//管理员
                                    Intent intent = new Intent(getActivity, ChangeAdminPwdKaadasActivity.class);
                                    intent.putExtra("deviceId", deviceId);
                                    intent.putExtra("mac", mac);
                                    intent.putExtra("bleBindKey", bleBindKey);
                                    startActivity(intent);
                                    // This activity stays open under the new screen and is given
                                    // to CacheActivityUtils.
                                    CacheActivityUtils.addActivity(getActivity);
                                } else if (activityNum == 200) {
                                    // The result code 200 is the same value as activityNum, just
                                    // as the 300 branch returns activityNum itself.
                                    setResult(200);
                                    finish();
                                } else if (activityNum == 300) {
                                    setResult(activityNum);
                                    finish();
                                }

                            } else {
                                // On a non-zero code, the server's "msg" text is shown as is.
                                String errorMsg = (String) map.get("msg");
                                Toast.makeText(getActivity, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
