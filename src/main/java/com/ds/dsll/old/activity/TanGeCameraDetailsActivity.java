/*
 * Shows a camera's detail screen built only from the extras of the launching Intent: the title
 * from "name", the image from "pic" or a fallback drawable, and a status label chosen from
 * "deviceStatus". onCreate inflates the layout, records the instance in the static field, then
 * calls initView, which reads the extras, fills the views and registers this activity as click
 * listener for four views. onClick acts only on the back button, which finishes, and the more
 * button, which opens GateMagnetismSetActivity; clicks on the image and ll_camera_110 reach the
 * default branch and do nothing.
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
import com.ds.dsll.module.data.UserData;

public class TanGeCameraDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public static TanGeCameraDetailsActivity getTanGeCameraDetailsActivity;
    public String token = "", pic = "", name = "", uuid = "", deviceStatus = "", deviceRelationId = "";
    public TextView bar_title, tv_camera_state;
    public ImageView img_camera_list, img_camera_more;
    public LinearLayout ll_camera_110;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_details);
        // Keeps a reference to the most recent instance in a static field, which is cleared
        // in onDestroy() so it does not outlive the activity.
        getTanGeCameraDetailsActivity = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only when it still points at this instance, so destroying an older
        // instance does not wipe the reference to a newer one.
        if (getTanGeCameraDetailsActivity == this) {
            getTanGeCameraDetailsActivity = null;
        }
        super.onDestroy();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        img_camera_list = findViewById(R.id.img_camera_list);
        img_camera_more = findViewById(R.id.img_camera_more);
        bar_title = findViewById(R.id.bar_title);
        tv_camera_state = findViewById(R.id.tv_camera_state);
        ll_camera_110 = findViewById(R.id.ll_camera_110);

        intent = getIntent();
        pic = intent.getStringExtra("pic");
        name = intent.getStringExtra("name");
        deviceStatus = intent.getStringExtra("deviceStatus");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        uuid = intent.getStringExtra("uuid");

        // Only "0" (red, offline) and "1" (green, online) change the label; a null or any other
        // status leaves the layout's default text. Calling equals on the literal keeps a missing
        // extra from throwing.
        if ("0".equals(intent.getStringExtra("deviceStatus"))) {
            tv_camera_state.setText("离线");
            tv_camera_state.setTextColor(getResources().getColor(R.color.red));
        } else if ("1".equals(intent.getStringExtra("deviceStatus"))) {
            tv_camera_state.setText("在线");
            tv_camera_state.setTextColor(getResources().getColor(R.color.green));
        }

        // Only a missing "pic" extra falls back to the bundled drawable; an empty string is still
        // passed to Glide.
        if (pic != null) {
            Glide.with(this).load(pic).into(img_camera_list);
        } else {
            Glide.with(this).load(R.mipmap.ic_menjin).into(img_camera_list);
        }
        bar_title.setText(name);

        token = UserData.INSTANCE.getToken();

        bar_back.setOnClickListener(this);
        ll_camera_110.setOnClickListener(this);
        img_camera_list.setOnClickListener(this);
        img_camera_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.img_camera_more:
                //点击更多
                Intent intent = new Intent(TanGeCameraDetailsActivity.this, GateMagnetismSetActivity.class);
                intent.putExtra("signType", "TGcamera");
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("tag", "3");
                startActivity(intent);
                break;
            default:
                break;
        }

    }


}
