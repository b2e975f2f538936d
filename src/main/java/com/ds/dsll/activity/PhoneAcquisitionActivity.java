/*
 * Collects a phone number and, once it passes a mobile-number check, opens
 * FillInVerificationCodeActivity with the number and a type extra of "wjmm", then closes itself.
 * onCreate hides the title bar, inflates the layout, wires the views in initData and then lets the
 * content draw under a transparent or translucent status bar. The commit button's appearance is
 * handed to a TextInputHelperChange that is given the number field to watch.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.TextInputHelperChange;

public class PhoneAcquisitionActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView tv_hqsjh_back;
    public EditText edit_hqsjh_sjhm;
    public TextView tv_hqsjh_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部导航栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_acquisition);
        initData();
        fullScreen(this);//设置全屏
    }

    private void initData() {
        tv_hqsjh_back = (ImageView) findViewById(R.id.tv_hqsjh_back);
        edit_hqsjh_sjhm = (EditText) findViewById(R.id.edit_hqsjh_sjhm);
        tv_hqsjh_commit = (TextView) findViewById(R.id.tv_hqsjh_commit);
        // The helper receives the commit view, a false flag, two drawable selectors and two ARGB
        // colors; how these map onto button states is decided inside the helper.
        TextInputHelperChange textInputHelperChange = new TextInputHelperChange(tv_hqsjh_commit,
                false, R.drawable.login_btn_bg_hui7d_selector, R.drawable.login_btn_bg_lan_bfe7_selector,
                0xffBFBFBF, 0xffffffff);
        textInputHelperChange.addViews(edit_hqsjh_sjhm);
        tv_hqsjh_back.setOnClickListener(this);
        tv_hqsjh_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hqsjh_back:
                finish();
                break;
            case R.id.tv_hqsjh_commit:
                String phone = edit_hqsjh_sjhm.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so an input of spaces
                // skips the prompt and goes on to fail the format check.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    if (RegexUtils.isMobileExact(phone)) {
                        Intent intent = new Intent(PhoneAcquisitionActivity.this,FillInVerificationCodeActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("type","wjmm");
                        startActivity(intent);
                        // Calling finish after startActivity drops this screen from the back
                        // stack, so Back from the code screen does not return here.
                        finish();
                    } else {
                        Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    /**
     * 设置全屏
     *
     * @param activity
     */
    private void fullScreen(Activity activity) {
        // Below KitKat the window is left unchanged, KitKat itself gets the translucent-status
        // flag, and Lollipop and later take the transparent-bar branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_FULLSCREEN lets the content extend under the status bar, and
                // LAYOUT_STABLE keeps the reported insets fixed as system bars show or hide.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor only has an effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                // set on the window, so this flag comes before the color.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // OR-ing keeps the flags already on the window, and the change only applies once
                // the attributes are written back with setAttributes.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }
}
