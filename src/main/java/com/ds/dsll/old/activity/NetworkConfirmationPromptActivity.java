/*
 * Shows a consent screen in the network-setup flow, where the next button opens
 * NasApDistributionNetworkActivity only while the consent checkbox is checked and otherwise shows
 * a toast asking the user to tick it first. The checkbox state decides which of two background
 * selectors TextInputHelperChange gets for tv_next. That choice is made once in initView and again
 * on every checkbox click. Back and title clicks close the screen.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.activity.s8.NasApDistributionNetworkActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.TextInputHelperChange;

/**
 * function: 二次确认
 */
public class NetworkConfirmationPromptActivity extends BaseActivity {

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_next;
    public CheckBox chekbox_consent;
    public LinearLayout ll_device_layout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_network_confirmation_prompt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with CacheActivityUtils only after super.onCreate has run.
        CacheActivityUtils.addActivity(this);
    }

    @Override
    public void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        tv_next = (TextView) findViewById(R.id.tv_next);
        chekbox_consent = (CheckBox) findViewById(R.id.checkbox_consent);
        ll_device_layout = (LinearLayout) findViewById(R.id.ll_device_layout);
        bar_title.setText("配网管理");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        ll_device_layout.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        chekbox_consent.setOnClickListener(this);

        // Picks the styling from the checkbox's starting state: both branches pass the same two
        // selectors in swapped order, with the same two text color values and the same false flag.
        if (chekbox_consent.isChecked()) {
            new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_f8_selector, R.drawable.login_btn_bg_lan_bfe7_selector, 0xFFBFBFBF, 0xFFFFFFFF).addViews(chekbox_consent);
        } else {
            new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_lan_bfe7_selector, R.drawable.login_btn_bg_f8_selector, 0xFFBFBFBF, 0xFFFFFFFF).addViews(chekbox_consent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.checkbox_consent:
                // By the time the click listener runs, CompoundButton has already toggled the box,
                // so isChecked here is the new state; a fresh helper is built each time so the
                // button styling follows it.
                if (chekbox_consent.isChecked()) {
                    new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_f8_selector, R.drawable.login_btn_bg_lan_bfe7_selector, 0xFFBFBFBF, 0xFFFFFFFF).addViews(chekbox_consent);
                } else {
                    new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_lan_bfe7_selector, R.drawable.login_btn_bg_f8_selector, 0xFFBFBFBF, 0xFFFFFFFF).addViews(chekbox_consent);
                }
                break;
            case R.id.tv_next:
                // The checkbox is the only gate on moving on; an unchecked box leaves the user on
                // this screen with a toast.
                if (chekbox_consent.isChecked()) {
                    startActivity(new Intent(NetworkConfirmationPromptActivity.this, NasApDistributionNetworkActivity.class));
                } else {
                    ToastUtil.makeText(this, "请先勾选后再试").show();
                }
                break;
        }
    }

}
