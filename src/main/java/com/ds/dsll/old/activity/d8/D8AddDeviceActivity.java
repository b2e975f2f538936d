/*
 * Sends an invite code the user types for a device to a server and reports the outcome. initView
 * reads the session token and user id from UserData and the target device id from the launching
 * Intent. The commit button passes the trimmed input to saveD8DeviceInvite, which posts deviceId,
 * inviteCode and userId as parameters with the token as a header. The response callback closes the
 * screen only when the reply has no "status" key and its "code" is 0; otherwise it shows a message
 * and stays open.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8AddDeviceActivity extends BaseActivity {
  public EditText edit_yqm;
  public String token = "";
  public String userId = "";
  public Intent intent;
  public String deviceId="";

  @Override
  public int getLayoutId() {
    return R.layout.activity_d8_device_add;
  }

  @Override
  public void initView() {
    findViewById(R.id.left_image_view).setOnClickListener(this);
    ((TextView) findViewById(R.id.center_text_view)).setText("添加设备");
    edit_yqm = findViewById(R.id.edit_yqm);
    findViewById(R.id.tv_commit).setOnClickListener(this);
    token = UserData.INSTANCE.getToken();
    userId = UserData.INSTANCE.getUserId();
    intent = this.getIntent();
    // getStringExtra returns null when the caller put no "deviceId" extra, and that value goes
    // into the request parameters unchanged.
    deviceId = intent.getStringExtra("deviceId");
  }

  @Override
  public void handleClick(int id) {
    super.handleClick(id);
    switch (id) {
      case R.id.left_image_view:
        finish();
        break;
      case R.id.tv_commit:
        // The trimmed text is sent even when it is empty, since nothing here checks it first.
        saveD8DeviceInvite(edit_yqm.getText().toString().trim());
        break;
      default:
        break;
    }
  }

  private void saveD8DeviceInvite(String inviteCode) {
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put("deviceId", deviceId);
      params.put("inviteCode", inviteCode);
      params.put("userId", userId);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("token", token);
      OkhttpUtil.okHttpPost(HttpUrl.DEVICEINVITE, params, headers,new CallBackUtil.CallBackString() {

        @Override
        public void onFailure(Call call, Exception e) {
          // Network failures are logged and reported; the screen stays open.
          LogUtil.e("======onFailure======" + e.getMessage());
          Toast.makeText(D8AddDeviceActivity.this, "网络异常，邀请未发送", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
          // Any reply that contains a "status" key is treated as a failure whatever its contents;
          // only replies without it are judged by "code".
          Map map = JSON.parseObject(response, Map.class);
          if (!map.containsKey("status")) {
            try {
              // The cast assumes fastjson parsed "code" as an Integer; a missing code or a value
              // of another type throws, and the catch below then shows no message at all.
              int code = (int) map.get("code");
              if (code == 0) {
                Toast.makeText(D8AddDeviceActivity.this, "邀请成功，请等待用户同意", Toast.LENGTH_SHORT).show();
                // Closing only on code 0 keeps the screen open after an error, so the user can
                // correct the code and retry.
                D8AddDeviceActivity.this.finish();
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
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
