/*
 * Settings page for one device, with a title chosen from signType and an unbind action. It is
 * opened with deviceId, deviceRelationId, tag and, from some callers, signType. Delete posts
 * deviceRelationId with the user token under a progress dialog. On code 0 it stores a message in
 * MyApplication, broadcasts "com.update", finishes the detail activity that tag selects through
 * that class's static reference, and then finishes itself.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GateMagnetismSetActivity extends AppCompatActivity implements View.OnClickListener {


    public Intent intent;
    public String token = "";
    public String deviceId = "";
    public String signType = "";
    public String deviceRelationId="";
    /**
     * Selects which detail page to close after unbinding: "0" SmokeSensationDetailActivity, "1"
     * GateMagnetismDetailActivity, "2" CameraDetailsActivity, "3" TanGeCameraDetailsActivity.
     */
    public String tag;
    public ImageView img_mcsz_back, img_mcsz_close;
    public TextView tv_mcsz_title, tv_mcsz_delete,tv_push_rule;
    public MyProgressDialog myProgressDialog;
    public MyApplication myApplication;

    private void initData() {
        img_mcsz_back = findViewById(R.id.img_mcsz_back);
        img_mcsz_close = findViewById(R.id.img_mcsz_close);
        tv_mcsz_delete = findViewById(R.id.tv_mcsz_delete);
        tv_mcsz_title = findViewById(R.id.tv_mcsz_title);
        tv_push_rule=findViewById(R.id.tv_push_rule);
        myApplication = (MyApplication) getApplication();
        intent=getIntent();
        deviceId=intent.getStringExtra("deviceId");
        deviceRelationId=intent.getStringExtra("deviceRelationId");
        signType = intent.getStringExtra("signType");
        tag=intent.getStringExtra("tag");
        // Comparing constant-first keeps a null signType safe. GateMagnetismDetailActivity sends
        // no signType, so its null falls through to the last branch's title.
        if ("smoke".equals(signType)) {
            tv_mcsz_title.setText("烟感设置");
        } else if ("doorControl".equals(signType)) {
            tv_mcsz_title.setText("智能门禁");
        } else if ("camera".equals(signType)) {
            tv_mcsz_title.setText("智能摄像头");
        }else if ("TGcamera".equals(signType)) {
            tv_mcsz_title.setText("探鸽云摄像头");
        } else {
            tv_mcsz_title.setText("智能门磁设置");
        }
        token = UserData.INSTANCE.getToken();
        img_mcsz_back.setOnClickListener(this);
        img_mcsz_close.setOnClickListener(this);
        tv_mcsz_delete.setOnClickListener(this);
        tv_push_rule.setOnClickListener(this);
    }

    /**
     * The dialog can be cancelled by the user while the request is pending. Both callbacks also
     * dismiss it.
     */
    public void deleteDeviceRelation() {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            // This local map has the same name as the field, which is why the field is read
            // through this.deviceRelationId.
            Map<String, String> deviceRelationId = new HashMap<>();
            deviceRelationId.put("deviceRelationId", this.deviceRelationId);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.REMOVEDEVICE, deviceRelationId, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    // On failure, the exception message is logged and the unbind-failed toast is
                    // shown; the page stays open.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(GateMagnetismSetActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> mapTypes = JSON.parseObject(response, Map.class);
                    try {
                        if ((int) mapTypes.get("code") == 0) {
                            Toast.makeText(GateMagnetismSetActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();

                            // The message is stored on MyApplication and the "com.update"
                            // broadcast is sent, so other parts of the app can react to the device
                            // list change.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            // Close the detail page that opened this settings page
                            if (tag.equals("0")){
                                if (SmokeSensationDetailActivity.smokeSensationDetailActivity != null) {
                                    SmokeSensationDetailActivity.smokeSensationDetailActivity.finish();
                                }
                            }else  if (tag.equals("2")){
                                if (CameraDetailsActivity.gateCameraDetailsActivity != null) {
                                    CameraDetailsActivity.gateCameraDetailsActivity.finish();
                                }
                            }else if (tag.equals("1")){
                                if (GateMagnetismDetailActivity.gateMagnetismDetailActivity != null) {
                                    GateMagnetismDetailActivity.gateMagnetismDetailActivity.finish();
                                }
                            }else if (tag.equals("3")){
                                if (TanGeCameraDetailsActivity.getTanGeCameraDetailsActivity != null) {
                                    TanGeCameraDetailsActivity.getTanGeCameraDetailsActivity.finish();
                                }
                            }
                            // This page finishes whatever the tag was; an unknown tag closes no
                            // detail page.
                            finish();
                        } else {
                            Toast.makeText(GateMagnetismSetActivity.this, (String) mapTypes.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myProgressDialog.dismiss();
                        Toast.makeText(GateMagnetismSetActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gate_magnetism_set);
        initData();
    }

    @Override
    public void onClick(View view) {
        // Back and close both only finish the page. The delete text starts the unbind request, and
        // other ids fall through to default.
        switch (view.getId()) {
            case R.id.img_mcsz_back:
            case R.id.img_mcsz_close:
                finish();
                break;
            case R.id.tv_mcsz_delete:
               deleteDeviceRelation();
                break;
            default:
                break;
        }
    }


}
