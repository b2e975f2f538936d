/*
 * Form screen for adding a device by hand, which binds its views, reads the token and user name
 * from preferences and the product and room values from the launching intent. Clicks go to a
 * single onClick, where only the back button has an action.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ScrollViewForGridView;

/**
 * 手动添加设备
 */
public class DeviceAddActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_dysb_back; // 返回
    public EditText edit_dysb_sbmc; // 设备名称
    public ScrollViewForGridView gv_sbxz_room; // 所属区域
    public Switch switch_yg_bjtx; // 掉线或离线推送
    public TextView tv_dysb_commit; // 提交按钮

    public String token = "", username = "";
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    /**
     * Copied from the intent extras in initData; getStringExtra replaces each initial "" with null
     * when the extra is missing.
     */
    public String productId = "", productName = "", roomId = "", roomName = "";

    private void initData() {
        img_dysb_back = (ImageView) findViewById(R.id.img_dysb_back);
        edit_dysb_sbmc = (EditText) findViewById(R.id.edit_dysb_sbmc);
        gv_sbxz_room = (ScrollViewForGridView) findViewById(R.id.gv_sbxz_room);
        switch_yg_bjtx = (Switch) findViewById(R.id.switch_yg_bjtx);
        tv_dysb_commit = (TextView) findViewById(R.id.tv_dysb_commit);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        username = sharePerenceUtils.getUserPreferences().get("userName");
        intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        roomId = intent.getStringExtra("roomId");
        roomName = intent.getStringExtra("roomName");


        // Both views share this activity's onClick and are told apart by view id.
        img_dysb_back.setOnClickListener(this);
        tv_dysb_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dysb_back:
                finish();
                break;
            // The submit button reaches this branch, so tapping it does nothing.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add);

        initData();
    }
}
