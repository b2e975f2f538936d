/*
 * Shares a device with another account, using the account text the user types. initView reads the
 * token and userId from user preferences and the deviceId from the intent. It then wires the
 * commit button to check the input and post a share request, and the back icon to finish. A
 * response with code 0 returns result code 99 to the caller and closes the screen.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.TextInputHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ShareUserActivity extends AppCompatActivity {


    public ImageView img_msset_back;
    public TextView tv_useredit_commit;
    public EditText edit_phone;
    public String token = "";
    public String userId = "";
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String deviceId = "";

    private void initView() {

        tv_useredit_commit = findViewById(R.id.tv_useredit_commit);
        edit_phone = findViewById(R.id.edit_phone);
        img_msset_back = findViewById(R.id.img_msset_back);

        sharePerenceUtils = new SharePerenceUtils(ShareUserActivity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        TextInputHelper mTextInputHelper = new TextInputHelper(tv_useredit_commit,false);
        mTextInputHelper.addViews(edit_phone);

        tv_useredit_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of spaces counts as empty. The trimmed text is what gets sent.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())){
                    Toast.makeText(ShareUserActivity.this,"请输入被分享者账号",Toast.LENGTH_SHORT).show();
                    return;
                }
                shareDevice(deviceId, edit_phone.getText().toString().trim());
            }
        });

        img_msset_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    /**
     * Sends the current userId, the given deviceId and the typed account as a parameter map, with
     * the stored token in the header.
     */
    private void shareDevice( String deviceId,String phone) {

        try {
            Map<String, String> map = new HashMap<>();
            //通过map集合上传参数
            map.put("userId", userId);
            map.put("deviceId", deviceId);
            map.put("shareUserAccount", phone);
            System.out.println("=======map=====" + map);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.SHAREDEVICE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // Network failures are logged and shown as a generic failure toast. The screen
                    // stays open so the user can try again.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(ShareUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // Any body with a top-level "status" key is treated as an error. Only bodies
                    // without that key are checked for "code".
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // If "code" is missing or is not an Integer, the cast throws and the
                            // catch below shows the parse-failure toast.
                            if ((int) map.get("code") == 0) {
                              // Result 99 tells the calling screen the share succeeded. It is set
                              // before finish so the caller receives it.
                              setResult(99);
                              finish();
                            } else {
                                // Any non-zero code shows the server's "msg" text, and the screen
                                // stays open.
                                Toast.makeText(ShareUserActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShareUserActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ShareUserActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user);

        initView();
    }
}
