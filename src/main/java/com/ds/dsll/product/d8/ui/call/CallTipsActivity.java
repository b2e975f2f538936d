/*
 * Pre-call screen for a device: it shows the device picture, and its call button asks for camera
 * and microphone permission. It then opens the call screen as the caller and closes itself. A type
 * of 0 picks CallActivity and its picture; any other value picks CallT8Activity.
 */
package com.ds.dsll.product.d8.ui.call;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.product.t8.conncetion.CallT8Activity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class CallTipsActivity extends BaseActivity {
    public String p2pId;
    public String userId;
    public int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_call_tips;
    }

    @Override
    public void initData() {
        super.initData();
        // Extras are read with plain string keys; a missing type defaults to 0.
        p2pId = getIntent().getStringExtra("p2pId");
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.call_btn).setOnClickListener(this);
        TextView textView = findViewById(R.id.center_text_view);
        textView.setText("与本设备进行视频通话");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        ImageView ivDeviceImg = findViewById(R.id.iv_device_image);
        if(type==0){
            ivDeviceImg.setImageResource(R.mipmap.ico_peihubao);
        }else{
            ivDeviceImg.setImageResource(R.mipmap.t8_device);
        }
    }

    @Override
    public void handleClick(int clickId) {
        super.handleClick(clickId);
        if (clickId == R.id.call_btn) {
            requestCameraPermission();
        } else if (clickId == R.id.left_image_view) {
            finish();
        }
    }

    private void requestCameraPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // The call screen opens for any result, granted or not, and this screen
                        // then closes.
                        toCall();
                        finish();
                    }
                });
    }


    private void toCall() {

        Intent intent;
        if(type==0){
            intent = new Intent(this, CallActivity.class);
        }else{
            intent = new Intent(this, CallT8Activity.class);
        }
        // Both targets get CallActivity's keys, with role 0 so CallActivity dials at once. No name
        // extra is set.
        intent.putExtra(CallActivity.KEY_EXTRA_CALL_REMOTE_ID, p2pId);
        intent.putExtra(CallActivity.KEY_EXTRA_CALL_ROLE, 0);
        intent.putExtra(CallActivity.KEY_EXTRA_USER_ID, userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
