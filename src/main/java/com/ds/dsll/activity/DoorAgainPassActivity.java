/*
 * Shows a screen with a back button and a password entry field styled through PayPwdEditText. A
 * completion listener is attached to the entry field, and onClick handles the back image by
 * closing the screen.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.view.PayPwdEditText;

public class DoorAgainPassActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_mmqr_back;
    public PayPwdEditText pet_mmqr_mm;
    public TextView tv_mmqr_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 去掉标题栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title-bar request above must come before setContentView, because Android rejects
        // window features once content is set.
        setContentView(R.layout.activity_door_again_pass);
        initData();
    }

    /**
     * Runs after setContentView in onCreate; of these views, only the back image gets this
     * activity as its click listener.
     */
    private void initData() {
        img_mmqr_back = findViewById(R.id.img_mmqr_back);
        img_mmqr_back.setOnClickListener(this);
        pet_mmqr_mm = findViewById(R.id.pet_mmqr_mm);
        tv_mmqr_commit = findViewById(R.id.tv_mmqr_commit);
        //自定义的样式
        pet_mmqr_mm.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.gs_no_check, R.color.gs_no_check, 20);
        //密码输入完成监听
        pet_mmqr_mm.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mmqr_back:
                finish();
                break;
        }
    }
}
