/*
 * Shows a network-setup screen that has only a header. It registers itself with CacheActivityUtils
 * on creation. The back arrow, a title tap and the hardware back key each call
 * CacheActivityUtils.finishActivity when this screen is left.
 */
package com.ds.dsll.activity.s8;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.Utils;

public class NasNetWorkResponseActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_net_work_response);
        // This registration comes before the views are set up, so the helper already holds this
        // activity before any click or key handler can run.
        CacheActivityUtils.addActivity(this);
        initView();
        Utils.fullScreen(this,true);

    }
    private void initView() {
        findViewById(R.id.statusBarView ).getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("配网管理");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                // This activity is finished first, and then the helper's finishActivity is called.
                finish();
                CacheActivityUtils.finishActivity();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            CacheActivityUtils.finishActivity();
        }
        // Returning false reports every key, back included, as unhandled, and the superclass
        // handler is never called.
        return false;
    }
}
