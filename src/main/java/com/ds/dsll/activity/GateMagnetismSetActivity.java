/*
 * A settings screen for a bound device that can remove it from the user's account. The title comes
 * from the signType extra, and the delete button posts deviceRelationId with the saved token to
 * REMOVEDEVICE. On success it records the change on the application object and sends a
 * "com.update" broadcast. It then finishes the detail page chosen by the tag extra through that
 * page's static reference, and finishes itself.
 */
package com.ds.dsll.activity;

import com.ds.dsll.old.activity.CameraDetailsActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GateMagnetismSetActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView img_mcsz_back, img_mcsz_close;
    public TextView tv_mcsz_delete, tv_mcsz_title, tv_push_rule;

    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * tag picks which detail page to close after a removal. The door-sensor detail page sends "1".
     */
    public String token = "", deviceId = "", signType = "",deviceRelationId = "", tag;

    public MyApplication myApplication;


    public MyProgressDialog myProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gate_magnetism_set);

        initData();

    }

    private void initData() {
        img_mcsz_back = (ImageView) findViewById(R.id.img_mcsz_back);
        img_mcsz_close = (ImageView) findViewById(R.id.img_mcsz_close);
        tv_mcsz_delete = (TextView) findViewById(R.id.tv_mcsz_delete);
        tv_mcsz_title = (TextView) findViewById(R.id.tv_mcsz_title);
        tv_push_rule = (TextView)findViewById(R.id.tv_push_rule);



        myApplication = (MyApplication) getApplication();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        signType = intent.getStringExtra("signType");
        tag = intent.getStringExtra("tag");

        // Known signType values choose a device-specific title. Any other value, including a
        // missing extra, gets the door-sensor title.
        if ("smoke".equals(signType)){
            tv_mcsz_title.setText("烟感设置");
        }else if ("doorControl".equals(signType)){
            tv_mcsz_title.setText("智能门禁");
        }else if ("camera".equals(signType)){
            tv_mcsz_title.setText("智能摄像头");
        }else if ("TGcamera".equals(signType)){
            tv_mcsz_title.setText("探鸽云摄像头");
        }else{
            tv_mcsz_title.setText("智能门磁设置");
        }
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");


        img_mcsz_back.setOnClickListener(this);
        img_mcsz_close.setOnClickListener(this);
        tv_mcsz_delete.setOnClickListener(this);
        tv_push_rule.setOnClickListener(this);
    }


    /**
     * 删除设备
     */
    public void deleteDeviceRelation() {
        // A new cancelable progress dialog is created on each removal attempt. The failure and
        // response callbacks each dismiss it.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String,Object> map = new HashMap<String, Object>();
            // The body carries only deviceRelationId; the token travels as a header.
            map.put("deviceRelationId", deviceRelationId);
            System.out.println("=========map==" + map);

            Map<String,Object> headerMap = new HashMap<>();
            headerMap.put("token",token);
            System.out.println("======headerMap====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.REMOVEDEVICE, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(GateMagnetismSetActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        // A code of 0 means removal succeeded; any other code shows the server's
                        // msg.
                        if ((Integer) map.get("code") == 0) {
                            Toast.makeText(GateMagnetismSetActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();

                            // Stores a message on the shared application object, then broadcasts
                            // the "com.update" action to any receivers registered for it.
                            myApplication.setAddDeviceSuccess("新增设备成功");
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            sendBroadcast(intent);
                            // "0" closes smoke detail, "1" door-magnet detail, "2" camera detail,
                            // "3" TanGe camera detail. Other values close only this screen. Each
                            // static reference is cleared when its page is destroyed.
                            if (tag.equals("0")){
                                if (SmokeSensationDetailActivity.smokeSensationDetailActivity != null) {
                                    SmokeSensationDetailActivity.smokeSensationDetailActivity.finish();
                                }
                            }else if (tag.equals("2")){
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
                            // This screen finishes after any detail page it closes, so the user
                            // lands back on whatever screen sat below them.
                            finish();
                        } else {
                            Toast.makeText(GateMagnetismSetActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The dialog was already dismissed when the response arrived; this call
                        // repeats that step on the error path.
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
    public void onClick(View v) {
        // Back and close both just finish the screen. The delete label starts the removal request,
        // and any other view id is ignored.
        switch (v.getId()) {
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
