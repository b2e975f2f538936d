/*
 * Shows a prompt screen before placing a call. The p2p id and user id arrive as intent extras, and
 * the call button asks for camera and microphone access. After that request, the call screen is
 * opened with those ids. The back arrow and the title both close the screen.
 */
package com.ds.dsll.rtc.ui.call;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class CallTipsActivity extends BaseActivity{

    public String p2pId;
    public String userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_call_tips;
    }

    @Override
    public void initData() {
        super.initData();
        // Either extra is null when the caller omits it, and the values are forwarded unchanged in
        // toCall.
        p2pId = getIntent().getStringExtra("p2pId");
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.call_btn).setOnClickListener(this);

        TextView textView = findViewById(R.id.bar_title);
        textView.setText("与本设备进行视频通话");
        textView.setTextSize(18);
        textView.setOnClickListener(this);

        findViewById(R.id.bar_back).setOnClickListener(this);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if(id == R.id.call_btn){
            requestCameraPermission();
        }else if(id == R.id.bar_back || id == R.id.bar_title){
            finish();
        }
    }

    private void requestCameraPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        toCall();
                    }
                });
    }

    private void toCall(){
        // The remote id, role 0 and user id are the only extras the call screen receives from
        // here.
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("key_call_remote_id", p2pId);
        intent.putExtra("key_call_role", 0);
        intent.putExtra("key_user_id", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
