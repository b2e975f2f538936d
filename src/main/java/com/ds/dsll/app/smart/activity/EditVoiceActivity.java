/*
 * Collects a voice command phrase, checks it, posts it on the EventBus with code 200 and closes;
 * an invalid phrase shows a toast and keeps the page open.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;

public class EditVoiceActivity extends BaseActivity {


    public EditText etVoice;
    public TextView tvVoiceNext;

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id==R.id.left_image_view) {
            finish();
        }else if (id == R.id.tv_voice_next){
            String msg = etVoice.getText().toString();
            if (isSucceed(msg)) {
                    EventBus.send(new EventInfo(200, msg));
                finish();

            } else {
                Toast.makeText(this, "请输入正确格式的语音", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts 4 to 8 characters inclusive, then defers to checkname; an empty or 9-character entry
     * fails before any character is inspected.
     */
    private boolean isSucceed(String msg){

        if (msg.length() >= 4 && msg.length() <= 8) {
            return checkname(msg);
        } else {
            return false;
        }

    }

        /**
         * Returns false at the first char below 19968 or at or above 40869. An empty string
         * returns true, which isSucceed keeps out through its length check. For example, "abcd"
         * fails at 'a' (97).
         */
        public boolean checkname(String userName) {
            for (int i = 0; i < userName.length(); i++) {
                char c = userName.charAt(i);
                if (c < 19968 || c >= 40869) {
                    return false;
                }
            }
            return true;
        }


    @Override
    public void initData() {
        super.initData();


    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.edit_voice);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        etVoice = findViewById(R.id.et_voice);
        tvVoiceNext = findViewById(R.id.tv_voice_next);

        tvVoiceNext.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_voice;
    }
}
