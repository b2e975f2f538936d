/*
 * Unbinds a door lock after the user confirms. On creation it reads the token from user
 * preferences and deviceRelationId from the launching intent. Tapping the remove text opens a
 * confirmation sheet, and only its button code 200 starts the delete request. On code 0 the screen
 * updates the application object, broadcasts an "unbindingDevice" event, shows a Toast, and closes
 * itself together with the activities held in the A8 cache.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RemoveBindingActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tv_remove_binding;
    public ImageView bar_back;
    public TextView bar_title;
    public String token = "";
    /**
     * Replaced in onCreate by the "deviceRelationId" extra, which is null when the extra is
     * absent.
     */
    public String deviceRelationId="";
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public MyApplication myApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_binding);
        tv_remove_binding = findViewById(R.id.tv_remove_binding);
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent=getIntent();
        deviceRelationId=intent.getStringExtra("deviceRelationId");
        bar_title.setText("解绑门锁");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_remove_binding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_remove_binding:
                // Only whichButton 200 calls deleteDeviceRelation. Any other value sent to this
                // callback closes the sheet without a request.
                ActionSheet.showSheet(RemoveBindingActivity.this, "解绑后手机app将无法控制门锁", "确定解绑", 0, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        if(whichButton == 200) {
                            deleteDeviceRelation();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 删除设备关系数据
     */
    private void deleteDeviceRelation() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + params);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Form-posts deviceRelationId with the token header. A network failure is only logged
            // and the screen stays open.
            OkhttpUtil.okHttpPost(HttpUrl.DELETEDEVICERELATION, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // This reply is not checked for a "status" key. A missing or non-Integer code
                    // fails the cast inside the try and shows the parse-failure Toast.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);

                    try {
                        if ((int) map.get("code") == 0) {
                            // Sets a fixed string on the application object before the broadcast
                            // goes out.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            intent.putExtra("event", "unbindingDevice");
                            // Any receiver registered for action "com.update" gets the extra event
                            // "unbindingDevice".
                            sendBroadcast(intent);
                            Toast.makeText(RemoveBindingActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                            // Registered right before the cache is finished, so this screen closes
                            // along with the other A8 screens.
                            CacheActivityUtils.addA8Activity(RemoveBindingActivity.this);
                            CacheActivityUtils.finishA8Activity();
                        } else {
                            Toast.makeText(RemoveBindingActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RemoveBindingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
