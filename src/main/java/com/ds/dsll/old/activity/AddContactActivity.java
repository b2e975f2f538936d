/*
 * Edits an emergency contact for the calling screen. Phone and label are pre-filled from the
 * "phone" and "biaoqian" extras. Submit checks that the label is not empty, then that the phone is
 * not empty and matches RegexUtils.isMobileExact. It then returns both values with a result code
 * taken from the "result" extra and closes. Back closes without setting a result.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.RegexUtils;

/**
 * 紧急联系人页面
 */
public class AddContactActivity extends AppCompatActivity{
    public EditText edit_lxr_phone,edit_lxr_biaoqian;//紧急联系人手机号，标签
    public TextView tv_lxr_submit;//提交按钮
    public ImageView bar_back;
    public TextView bar_title;
    public LinearLayout ll_add_user_biaoqian;

    /**
     * Must be present, since equals is called on it at submit. Only "1", "2" and "3" set a result
     * code.
     */
    public String result = "";//用于回传紧急联系人的标记
    public String phone = "";//表示手机号
    public String biaoqian = "";//表示标签

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        initView();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_lxr_submit = findViewById(R.id.tv_lxr_submit);
        edit_lxr_phone = findViewById(R.id.edit_lxr_phone);
        edit_lxr_biaoqian = findViewById(R.id.edit_lxr_biaoqian);
        ll_add_user_biaoqian = findViewById(R.id.ll_add_user_biaoqian);
        bar_title.setText("添加紧急联系人");

        //获取传入的数据
        result = getIntent().getStringExtra("result");
        phone = getIntent().getStringExtra("phone");
        biaoqian = getIntent().getStringExtra("biaoqian");
        edit_lxr_biaoqian.setText(biaoqian);
        edit_lxr_phone.setText(phone);
        tv_lxr_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces counts as empty.
                phone = edit_lxr_phone.getText().toString().trim();
                biaoqian = edit_lxr_biaoqian.getText().toString().trim();
                // The label is checked before the phone, so with both empty only the label toast
                // shows.
                if(TextUtils.isEmpty(biaoqian)){
                    Toast.makeText(AddContactActivity.this, "请输入标签", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(AddContactActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // A non-empty phone must also pass the exact mobile-number check before the
                    // result is sent.
                    if(!RegexUtils.isMobileExact(phone)){
                        Toast.makeText(AddContactActivity.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("phone",phone);
                intent.putExtra("biaoqian",biaoqian);
                // The result code equals the number in the extra. For any other value setResult is
                // never called, so the caller receives RESULT_CANCELED and none of this intent's
                // data.
                if(result.equals("1")){
                    setResult(1,intent);
                }else if(result.equals("2")){
                    setResult(2,intent);
                }else if(result.equals("3")){
                    setResult(3,intent);
                }
                finish();
            }
        });
        bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
