/*
 * First step of adding a device. It takes signType, roomId and roomName from its Intent and passes
 * them on to DeviceRadarActivity when the ready button is tapped. Tapping the back image or the
 * title closes the page.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.module.bind.DeviceRadarActivity;

public class GuidanceActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title, tv_be_ready;
    public Intent intent;
    public String roomId = "";
    public String signType = "";
    public String roomName = "";


    private void initView() {
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        tv_be_ready = findViewById(R.id.tv_be_ready);
        bar_title.setText("添加设备");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_be_ready.setOnClickListener(this);


        intent = getIntent();
        signType = intent.getStringExtra("signType");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setForceDarkAllowed exists only from API 29. The version check keeps older devices from
        // calling a method they lack, and the page keeps its own colours under force dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().setForceDarkAllowed(false);
        }
        setContentView(R.layout.activity_guidance);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image_view:
            case R.id.center_text_view:
                finish();
                break;
            case R.id.tv_be_ready:
                Intent intent = new Intent(GuidanceActivity.this, DeviceRadarActivity.class);
                intent.putExtra("roomName", roomName);
                intent.putExtra("roomId", roomId);
                intent.putExtra("signType", signType);
                startActivity(intent);
                // Finishing after starting the radar screen removes this page from the back stack,
                // so pressing back there does not return here.
                finish();
                break;
        }
    }
}
