/*
 * Lists the device to connect in the network-setup flow, and tapping its row opens
 * NetworkConfirmationPromptActivity, while back and title clicks finish the screen. Clicks arrive
 * as view ids through handleClick, an override of a BaseActivity method, and the parent's handling
 * runs before this switch. initView registers the screen with CacheActivityUtils and sizes the
 * status-bar spacer to the real status bar height. It then wires the listeners and switches the
 * window to full screen.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.Utils;

/**
 * function: 选择连接的设备
 */
public class NetworkSelectConnectedDeviceActivity extends BaseActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public LinearLayout ll_device_layout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_network_select_connected_device;
    }

    @Override
    public void handleClick(int viewId) {
        // Lets BaseActivity handle the click first, so any shared behavior it has runs before the
        // screen-specific cases below.
        super.handleClick(viewId);
        switch (viewId) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            // Opens the consent prompt on top of this screen without finishing it, so backing out
            // of the prompt returns here.
            case R.id.ll_device_layout:
                startActivity(new Intent(this, NetworkConfirmationPromptActivity.class));
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        //将当前的Activity加入Application管理
        CacheActivityUtils.addActivity(this);

        //自适应状态栏
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams1 = statusBarView.getLayoutParams();
        // Writes the height into the spacer's current LayoutParams object in place, which takes
        // effect when the view is next laid out.
        layoutParams1.height = Utils.getStatusBarHeight(this);

        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        ll_device_layout = (LinearLayout) findViewById(R.id.ll_device_layout);
        bar_title.setText("选择连接的设备");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        ll_device_layout.setOnClickListener(this);
        Utils.fullScreen(NetworkSelectConnectedDeviceActivity.this, true);
    }
}
