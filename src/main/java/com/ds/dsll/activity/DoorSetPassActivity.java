/*
 * Password-entry screen without a title bar: it styles a segmented password input with
 * PayPwdEditText.initStyle and registers an empty completion callback. The back icon closes the
 * screen.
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

public class DoorSetPassActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView img_szmm_back;
    public PayPwdEditText pet_szmm_mm;
    public TextView tv_szmm_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_set_pass);
        initData();
    }

    private void initData() {
        img_szmm_back = findViewById(R.id.img_szmm_back);
        img_szmm_back.setOnClickListener(this);
        pet_szmm_mm = findViewById(R.id.pet_szmm_mm);
        tv_szmm_commit = findViewById(R.id.tv_szmm_commit);
        pet_szmm_mm.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.gs_no_check, R.color.gs_no_check, 20);//初始化输入框样式
        pet_szmm_mm.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) { //密码输入完成
            }
        });

    }

    /**
     * Only the back icon is registered with this listener, so its id is the only one matched, and
     * matching it finishes the activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.img_szmm_back == id) {
            finish();
        }
    }
}
