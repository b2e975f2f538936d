/*
 * Password-verification screen without a title bar: it styles a segmented password input,
 * registers an empty completion callback and routes clicks through onClick. A click on the back
 * icon finishes the activity.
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

public class DoorVerifyPassActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView img_yzmm_back;
    public PayPwdEditText pet_mm;
    public TextView tv_yzmm_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_door_verify_pass);
        initData();
    }

    private void initData() {
        img_yzmm_back = findViewById(R.id.img_yzmm_back);
        pet_mm = findViewById(R.id.pet_mm);
        tv_yzmm_commit = findViewById(R.id.tv_yzmm_commit);
        pet_mm.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.gs_no_check, R.color.gs_no_check, 20);//初始化输入框样式
        pet_mm.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) { //密码输入完成
            }
        });
        // The back icon and the commit text share this activity as their click listener, and
        // onClick tells them apart by view id.
        img_yzmm_back.setOnClickListener(this);
        tv_yzmm_commit.setOnClickListener(this);
    }

    /**
     * Matches only the back icon id, which finishes the activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.img_yzmm_back == id) {
            finish();
        }
    }
}
