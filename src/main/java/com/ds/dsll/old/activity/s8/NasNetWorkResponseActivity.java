/*
 * Shows the network configuration screen, with its layout and view setup supplied through
 * BaseActivity's getLayoutId and initView hooks. On creation it registers itself with
 * CacheActivityUtils. Leaving through the back icon, the title or the hardware back key calls
 * CacheActivityUtils.finishActivity.
 */
package com.ds.dsll.old.activity.s8;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;

/*
 配网管理
 */
public class NasNetWorkResponseActivity extends BaseActivity {

    public ImageView bar_back;
    public TextView bar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheActivityUtils.addActivity(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_net_work_response;
    }

    @Override
    public void initView() {

        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("配网管理");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_title:
            case R.id.bar_back:
                finish();
                // A tap here finishes this activity and also calls finishActivity. The key path
                // below only calls finishActivity.
                CacheActivityUtils.finishActivity();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivityUtils.finishActivity();
        }
        // Returns false for every key, so this method never reports a key event as consumed.
        return false;
    }
}
