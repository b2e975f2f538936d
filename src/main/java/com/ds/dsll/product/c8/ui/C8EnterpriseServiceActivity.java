/*
 * Shows the enterprise service screen, with a back button and a text link. Tapping copy puts the
 * link text on the clipboard and confirms with a toast. initData and setDataToView only defer to
 * the base class.
 */
package com.ds.dsll.product.c8.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class C8EnterpriseServiceActivity extends BaseActivity {

    public TextView tvHttp;
    public TextView tvCopy;
    public TextView bar_title;
    public ImageView bar_back;

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        } else if (viewId == R.id.tv_copy) {
            // Copies whatever tv_http shows at tap time, under the clip label SaasHttp, replacing
            // the current primary clip.
            String http = tvHttp.getText().toString();
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SaasHttp", http);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText(R.string.enterprise_service);
        bar_back.setOnClickListener(this);
        tvCopy = findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        // tv_http gets no text here, so it shows whatever the layout sets.
        tvHttp = findViewById(R.id.tv_http);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_enterprise_service;
    }
}
