/*
 * Shows the coupons screen with a fixed title text and color, and closes it when the left image
 * view is tapped. The activity registers itself as the click listener, and handleClick receives
 * the clicked view's id.
 */
package com.ds.dsll.old.activity;

import android.graphics.Color;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * describe 卡券
 */

public class CouponsActivity extends BaseActivity {
    public TextView centerText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupons;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerText = findViewById(R.id.center_text_view);
        // Color.parseColor reads the eight-digit form as alpha first, then red, green and blue.
        centerText.setTextColor(Color.parseColor("#e6232b3b"));
        centerText.setText("卡券");

    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // Only the left image view is handled here, and tapping it closes the screen.
        if (id == R.id.left_image_view) {
            finish();
        }
    }
}
