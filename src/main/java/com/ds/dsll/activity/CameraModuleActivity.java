/*
 * Full-screen camera module page that binds a title bar, a device image and a device alert row,
 * and sets the title text. The activity is registered as the click listener for the back button,
 * the device image and the alert row, and a back press finishes it.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

/**
 * Description：摄像头模块
 */
public class CameraModuleActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back ;
    public TextView bar_title ;
    public ImageView img_device ;
    public TextView tv_device_alert_num ;
    public LinearLayout ll_device_alert ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_module);
        // Runs after setContentView so findViewById finds the views of the inflated layout.
        initView() ;
    }

    private void initView(){
        bar_back = findViewById(R.id.bar_back) ;
        bar_title = findViewById(R.id.bar_title) ;
        tv_device_alert_num = findViewById(R.id.tv_device_alert_num) ;
        ll_device_alert = findViewById(R.id.ll_device_alert) ;
        img_device = findViewById(R.id.img_device) ;

        bar_title.setText("摄像头详情") ;
        // The title bar's back button is the case onClick handles, by finishing the activity.
        bar_back.setOnClickListener(this);
        img_device.setOnClickListener(this);
        ll_device_alert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }
    }
}
