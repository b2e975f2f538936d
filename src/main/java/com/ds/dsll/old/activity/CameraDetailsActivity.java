/*
 * Shows one camera device from values passed in the launching intent: its picture, its name as the
 * title, and an online or offline label. A static field holds the live instance from onCreate
 * until that same instance is destroyed. The more button opens the shared device settings screen,
 * tagged as a camera and carrying the device relation id.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.utis.SharePerenceUtils;

/**
 * Description：摄像详情页面
 */
public class CameraDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back ;
    public ImageView img_camera_list ;
    public ImageView img_camera_more ;
    public TextView bar_title ;
    public TextView tv_camera_state ;
    public LinearLayout ll_camera_110 ;
    public Intent intent ;
    public String pic = "" ;
    public String name = "" ;
    public String uuid = "";
    /**
     * Holds the intent extra as passed; initView compares the extra against "0" and "1" to pick
     * the label and colour.
     */
    public String deviceStatus = "";//1:在线,0:离线

    /**
     * Static reference to the current instance, so other code can reach this screen while it is
     * alive.
     */
    public static CameraDetailsActivity gateCameraDetailsActivity ;
    public final String initOpenid = "" ;
    public final String initToken = "" ;

    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceRelationId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_details);
        gateCameraDetailsActivity = this ;
        initView() ;
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older instance being destroyed from clearing the reference after a
        // newer instance has taken its place; for example, if B was created after A, destroying A
        // leaves the reference pointing at B.
        if (gateCameraDetailsActivity == this) {
            gateCameraDetailsActivity = null ;
        }
        super.onDestroy();
    }


    private void initView(){
        bar_back = findViewById(R.id.bar_back) ;
        img_camera_list = findViewById(R.id.img_camera_list) ;
        img_camera_more = findViewById(R.id.img_camera_more) ;
        bar_title = findViewById(R.id.bar_title) ;
        tv_camera_state = findViewById(R.id.tv_camera_state) ;
        ll_camera_110 = findViewById(R.id.ll_camera_110) ;

        //通过intent获取上个页面传递的值
        intent = getIntent();
        pic = intent.getStringExtra("pic");
        name = intent.getStringExtra("name");
        deviceStatus = intent.getStringExtra("deviceStatus");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        uuid = intent.getStringExtra("uuid");

        // Calling equals on the literal avoids a null pointer when the extra is missing; any value
        // other than "0" or "1" leaves the label as the layout defines it.
        if("0".equals(intent.getStringExtra("deviceStatus"))){
            tv_camera_state.setText("离线") ;
            tv_camera_state.setTextColor(getResources().getColor(R.color.red));
        }else if("1".equals(intent.getStringExtra("deviceStatus"))){
            tv_camera_state.setText("在线") ;
            tv_camera_state.setTextColor(getResources().getColor(R.color.green));
        }

        // A missing picture extra falls back to the bundled image; any non-null value, even one
        // that cannot load, goes to Glide.
        if(pic != null){
            Glide.with(this).load(pic).into(img_camera_list) ;
        }else{
            Glide.with(this).load(R.mipmap.ic_menjin).into(img_camera_list) ;
        }
        bar_title.setText(name) ;
        sharePerenceUtils = new SharePerenceUtils(this) ;
        // The token comes from the same user preferences the other screens read.
        token =  sharePerenceUtils.getUserPreferences().get("token") ;

        bar_back.setOnClickListener(this);
        ll_camera_110.setOnClickListener(this);
        img_camera_list.setOnClickListener(this);
        img_camera_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
                finish();
                break;
            case R.id.img_camera_more:
                // The settings screen receives "camera" as signType and "2" as tag to mark a
                // camera, plus the deviceRelationId taken from the launching intent.
                Intent intent = new Intent(CameraDetailsActivity.this, GateMagnetismSetActivity.class);
                intent.putExtra("signType", "camera");//camera:摄像头
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("tag", "2");//2:摄像头
                startActivity(intent);
                break;
        }
    }
}
