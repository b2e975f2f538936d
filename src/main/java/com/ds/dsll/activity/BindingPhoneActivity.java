/*
 * Shows a form for binding a phone number to an account, with fields for account, phone,
 * verification code, password and confirmation. A text watcher recolours the get-code button
 * whenever the phone field holds exactly 11 characters. Commit checks the five fields in order and
 * shows a toast for the first one that fails. The get-code tap only reads the phone number into a
 * local.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

/**
 * 绑定手机号界面Activity
 */
public class BindingPhoneActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView tv_binding_back,tv_binding_hqyzm, tv_binding_commit;
    public EditText edit_binding_account,edit_binding_sjhm,edit_binding_yzm,edit_binding_mm,edit_binding_qrmm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_binding_phone);
        initData();
    }

    private void initData() {
        tv_binding_back = findViewById(R.id.tv_binding_back);
        edit_binding_account = findViewById(R.id.edit_binding_account);
        edit_binding_sjhm = findViewById(R.id.edit_binding_sjhm);
        tv_binding_hqyzm = findViewById(R.id.tv_binding_hqyzm);
        edit_binding_yzm = findViewById(R.id.edit_binding_yzm);
        edit_binding_mm = findViewById(R.id.edit_binding_mm);
        edit_binding_qrmm = findViewById(R.id.edit_binding_qrmm);
        tv_binding_commit = findViewById(R.id.tv_binding_commit);

        edit_binding_sjhm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, untrimmed and not only digits. Ten or twelve characters
                // give the yzm_back colour and exactly eleven give color_lan.
                if(s.length() == 11){
                    tv_binding_hqyzm.setBackgroundResource(R.color.color_lan);
                }else {
                    tv_binding_hqyzm.setBackgroundResource(R.color.yzm_back);
                }
            }
        });

        tv_binding_back.setOnClickListener(this);
        tv_binding_hqyzm.setOnClickListener(this);
        tv_binding_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reset on every click, so nothing entered is kept between clicks.
        String name = "", phone = "", yzm = "", password = "", qrPassword = "";
        switch (v.getId()){
            case R.id.tv_binding_back://返回按钮
                finish();
                break;
            case R.id.tv_binding_hqyzm://获取验证码
                phone = edit_binding_sjhm.getText().toString().trim();
                break;
            case R.id.tv_binding_commit://确认提交
                // Commit reads the fields trimmed, so a field holding only spaces fails its
                // empty check.
                name = edit_binding_account.getText().toString().trim();
                phone = edit_binding_sjhm.getText().toString().trim();
                yzm = edit_binding_yzm.getText().toString().trim();
                password = edit_binding_mm.getText().toString().trim();
                qrPassword = edit_binding_qrmm.getText().toString().trim();
                // Checks run in the order name, phone, code, password, confirmation, and each
                // returns at the first failure, so a click shows at most one toast.
                if(name == null || "".equals(name)){
                    Toast.makeText(BindingPhoneActivity.this,"用户名不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(phone == null || "".equals(phone)){
                    Toast.makeText(BindingPhoneActivity.this,"手机号码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(yzm == null || "".equals(yzm)){
                    Toast.makeText(BindingPhoneActivity.this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(password == null || "".equals(password)){
                    Toast.makeText(BindingPhoneActivity.this,"密码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(qrPassword == null || "".equals(qrPassword)){
                    Toast.makeText(BindingPhoneActivity.this,"确认密码不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compared after trimming and case-sensitively, so "abc " and "abc" match but
                // "Abc" and "abc" do not.
                if(!password.equals(qrPassword)){
                    Toast.makeText(BindingPhoneActivity.this,"两次输入的密码不一致！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // When all five fields are filled and the passwords match, the click ends with no
                // further action.
                break;
        }
    }
}
