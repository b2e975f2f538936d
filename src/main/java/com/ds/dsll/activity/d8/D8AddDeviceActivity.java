/*
 * Screen where the user enters an invite code for a device. initView binds the views, loads token
 * and userId from preferences and deviceId from the launching intent, and makes this activity the
 * click listener. Tapping confirm posts deviceId, inviteCode and userId with a token header to
 * DEVICEINVITE. If the reply has a "status" key it is treated as a failed fetch. Otherwise code 0
 * closes the screen and any other code shows the server's msg.
 */
package com.ds.dsll.activity.d8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8AddDeviceActivity extends Activity implements View.OnClickListener {

    public ImageView img_mctj_back; // 标题栏 返回
    public EditText edit_yqm; //邀请码
    public TextView tv_mctj_title; //标题
    public TextView tv_commit; //确定按钮
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    /**
     * These start as empty strings but are overwritten in initView with whatever the preferences
     * and intent return.
     */
    public String token = "";
    public String userId = "";
    public String deviceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_d8_device_add);
        initView();

    }

    private void initView() {
        img_mctj_back = (ImageView) findViewById(R.id.img_mctj_back);
        tv_mctj_title = (TextView) findViewById(R.id.tv_mctj_title);
        edit_yqm = (EditText) findViewById(R.id.edit_yqm);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        // getStringExtra returns null when the caller omits "deviceId". That null is then put into
        // the request map as is.
        deviceId = intent.getStringExtra("deviceId");
        img_mctj_back.setOnClickListener(this);
        tv_mctj_title.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back icon and the title fall through to finish(), so tapping either one
            // closes the screen.
            case R.id.img_mctj_back:
            case R.id.tv_mctj_title:
                finish();
                break;
            // The code is trimmed of surrounding whitespace before sending. No other client-side
            // check is made on it.
            case R.id.tv_commit:
                // 绑定 邀请码
                saveD8DeviceInvite(edit_yqm.getText().toString().trim());
                break;

            default:
                break;
        }
    }


    //设备邀请
    private void saveD8DeviceInvite(String yqm) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("inviteCode", yqm);
            map.put("userId", userId);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            // Despite the "headerMap" label, this prints the form body map, not the headers.
            System.out.println("=======headerMap333=====" + map);
            OkhttpUtil.okHttpPost(HttpUrl.DEVICEINVITE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // Network failures show a toast and leave the screen open, so the user can tap
                    // confirm again.
                    Toast.makeText(D8AddDeviceActivity.this, "网络异常，邀请未发送", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // This local map shadows the request map in the enclosing method and holds
                    // only the parsed reply.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // Any reply with a "status" key goes to the generic failure toast, whatever
                    // else it contains.
                    if (!map.containsKey("status")) {
                        // This inner try covers the cast of "code" and "msg". A reply that lacks
                        // code or has an unexpected type is only logged, and the screen stays as
                        // it is.
                        try {
                            int code = (int) map.get("code");

                            if (code == 0) {
                                Toast.makeText(D8AddDeviceActivity.this, "邀请成功，请等待用户同意", Toast.LENGTH_SHORT).show();
                                // The activity closes only on code 0. The message tells the user
                                // the invite still needs the other party's consent.
                                finish();
                            } else {
                                Toast.makeText(D8AddDeviceActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(D8AddDeviceActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
