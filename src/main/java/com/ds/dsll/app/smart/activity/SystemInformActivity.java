/*
 * Takes free text from an edit field and, when the next view is tapped, posts it as a
 * NotificationAction with event code 201 and closes; the back image only closes.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.intelligence.action.NotificationAction;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;

public class SystemInformActivity extends BaseActivity {

    public EditText etSystem;
    public TextView tvSystemNext;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
            return;
        } else if (id == R.id.tv_system_next) {
            // The text is used as entered; no check is made, so empty content is passed through.
            String content = etSystem.getText().toString();
            // The notification action carries empty device id and name and seqNo 0, with the typed
            // text as its content.
            NotificationAction notificationAction = new NotificationAction("", "", 0, content);
            EventBus.send(new EventInfo(201, notificationAction));
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        TextView textView = findViewById(R.id.center_text_view);
        textView.setText(R.string.system_inform);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        etSystem = findViewById(R.id.et_system);
        tvSystemNext = findViewById(R.id.tv_system_next);
        tvSystemNext.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_inform;
    }

}
