/*
 * Shows a door-control device's detail page: it reads the device id, picture and name from the
 * starting intent, puts the name in the title and reads the token from user preferences. onCreate
 * binds the views in initView before initData, because initData writes the title and attaches
 * listeners to those views. Each click target opens its own screen through onClick: the more icon
 * opens GateMagnetismSetActivity with signType doorControl, and the three rows open the rules,
 * personnel and records lists without extras.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.activity.GateMagnetismSetActivity;

public class DoorControlDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_mj_back;
    public TextView tv_mj_title;
    public ImageView img_mj_more;
    public LinearLayout ll_access_rules;
    public LinearLayout ll_personnel_management;
    public LinearLayout ll_access_records;
    public TextView tv_access_rules_num;
    public TextView tv_personnel_management_num;
    public TextView tv_access_records_num;
    public Intent intent;
    public String token = "";
    public String deviceId = "";
    public String pic = "";
    public String name = "";
    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 去掉标题栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_control_detail);
        // initView must run first, because initData dereferences the views it assigns.
        initView();
        initData();
    }

    private void initData() {
        /**
         * 获取传过来的设备信息
         */
        intent = getIntent();
        // A missing extra leaves its field null; a null name shows as empty text in the title.
        deviceId = intent.getStringExtra("deviceId");
        pic = intent.getStringExtra("pic");
        name =intent.getStringExtra("name");
        tv_mj_title.setText(name);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        img_mj_back.setOnClickListener(this);
        img_mj_more.setOnClickListener(this);
        ll_access_rules.setOnClickListener(this);
        ll_personnel_management.setOnClickListener(this);
        ll_access_records.setOnClickListener(this);
    }

    private void initView() {
        img_mj_back = findViewById(R.id.img_mj_back);
        tv_mj_title = findViewById(R.id.tv_mj_title);
        img_mj_more = findViewById(R.id.img_mj_more);
        ll_access_rules = findViewById(R.id.ll_access_rules);
        ll_personnel_management = findViewById(R.id.ll_personnel_management);
        ll_access_records = findViewById(R.id.ll_access_records);
        tv_access_rules_num = findViewById(R.id.tv_access_rules_num);
        tv_personnel_management_num = findViewById(R.id.tv_personnel_management_num);
        tv_access_records_num = findViewById(R.id.tv_access_records_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mj_back:
                finish();
                break;
            case R.id.img_mj_more:
                // The local declared here shadows the field and stays in scope for the later
                // cases, each of which assigns a new Intent before using it.
                Intent intent = new Intent(this, GateMagnetismSetActivity.class);
                intent.putExtra("signType","doorControl");
                startActivity(intent);
                break;
            case R.id.ll_access_rules:
                intent = new Intent(this, PassRulesListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_personnel_management:
                intent = new Intent(this, PersonnelManagementListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_access_records:
                intent = new Intent(this, ViewTrafficRecordsActivity.class);
                startActivity(intent);
                break;
        }
    }
}
