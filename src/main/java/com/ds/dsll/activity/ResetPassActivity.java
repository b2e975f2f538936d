/*
 * Screen where the user types a new password twice and submits it together with the mobile number
 * and code handed over by the launching intent. onCreate inflates the layout, initData binds the
 * views and reads the extras, and fullScreen lets the content draw under the status bar. Tapping
 * commit runs local checks in a fixed order, then resetPass posts code, mobile and password while
 * a progress dialog is shown. On a zero result code the "type" extra decides between opening
 * MainActivity and simply closing; otherwise the server's msg is shown.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.PwdCheckUtil;
import com.ds.dsll.view.TextInputHelperChange;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 确认重置密码界面
 */
public class ResetPassActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView tv_mmcz_back;
    public EditText edit_mmcz_mm, edit_mmcz_qrmm;
    public TextView tv_mmcz_commit;
    public Intent intent;
    /**
     * The empty defaults are overwritten in initData, where getStringExtra yields null for any
     * extra the caller did not put.
     */
    public String mobile="", code="",type = "";
    public MyProgressDialog myProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_pass);
        initData();
        fullScreen(this);
    }

    private void initData() {
        tv_mmcz_back = (ImageView) findViewById(R.id.tv_mmcz_back);
        edit_mmcz_mm = (EditText) findViewById(R.id.edit_mmcz_mm);
        edit_mmcz_qrmm = (EditText) findViewById(R.id.edit_mmcz_qrmm);
        tv_mmcz_commit = (TextView) findViewById(R.id.tv_mmcz_commit);
        intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        code = intent.getStringExtra("code");
        type = intent.getStringExtra("type");//切换界面
        // Links the commit button to both password fields, passing two drawables and two text
        // colors; how they are switched is decided inside TextInputHelperChange.
        new TextInputHelperChange(tv_mmcz_commit, false, R.drawable.login_btn_bg_hui7d_selector, R.drawable.login_btn_bg_lan_bfe7_selector, 0xffbfbfbf, Color.WHITE)
                .addViews(edit_mmcz_mm, edit_mmcz_qrmm);
        tv_mmcz_back.setOnClickListener(this);
        tv_mmcz_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mmcz_back:
                finish();
                break;
            case R.id.tv_mmcz_commit:
                String mm = edit_mmcz_mm.getText().toString();
                String qr = edit_mmcz_qrmm.getText().toString();
                // The checks stop at the first failure, so an empty password is reported before an
                // empty confirmation, and the rule check before the match check.
                if (mm == null || "".equals(mm)) {
                    Toast.makeText(ResetPassActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (qr == null || "".equals(qr)) {
                    Toast.makeText(ResetPassActivity.this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PwdCheckUtil.isLetterDigit(mm)) {
                    Toast.makeText(ResetPassActivity.this, "密码需大小写字母及数字中的两种！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only once the first field passed isLetterDigit, so a mismatch is
                // reported only for an acceptable password.
                if (!mm.equals(qr)) {
                    Toast.makeText(ResetPassActivity.this, "两次密码需要一致！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Arguments are passed in the order resetPass declares them: code, mobile,
                // password.
                resetPass(code, mobile, mm);
                break;
            default:
                break;
        }

    }

    public void resetPass(final String code, final String mobile, final String password) {
        // A new dialog is created on every submit; being cancelable, the back key can close it,
        // though nothing here cancels the request itself.
        myProgressDialog = new MyProgressDialog(ResetPassActivity.this,R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("code", code);
            params.put("mobile", mobile);
            params.put("password", password);
            // The three fields go to HttpUrl.RESETPASS as a map, and CallBackString hands the
            // reply body to onResponse as a string.
            OkhttpUtil.okHttpPost(HttpUrl.RESETPASS, params, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // Dismissed first so the dialog never outlives a failed request.
                    myProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(ResetPassActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    // Parsed into an untyped Map, so each value must be cast by hand below.
                    Map map1 = (Map) JSON.parseObject(response, Map.class);
                    try {
                        // A missing "code" makes unboxing throw NullPointerException and a
                        // non-Integer value throws ClassCastException; both reach the catch below
                        // and show the network failure toast.
                        boolean flag = (Integer) map1.get("code") == 0;
                        if (flag) {
                            // Constant-first equals keeps a null type safe: it simply takes the
                            // reset branch.
                            if ("szmm".equals(type)){
                                Toast.makeText(ResetPassActivity.this, "设置密码成功！", Toast.LENGTH_SHORT).show();
                                // Reuses the intent field, replacing the launching intent read in
                                // initData.
                                intent = new Intent(ResetPassActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(ResetPassActivity.this, "重置密码成功!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // Any non-zero code shows the server's msg text as is; it is cast to
                            // String.
                            Toast.makeText(ResetPassActivity.this, (String) map1.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ResetPassActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e2) {
            // Covers only building the map and dispatching the post; failures inside the callbacks
            // are handled there.
            e2.printStackTrace();
        }
    }

    /**
     * 沉浸式
     *
     * @param activity
     */
    private void fullScreen(Activity activity) {
        // Below API 19 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {//4.4
            if (Build.VERSION.SDK_INT >= 21) {//5.0
                View decorView = activity.getWindow().getDecorView();
                // LAYOUT_STABLE plus LAYOUT_FULLSCREEN lets content extend under the status bar,
                // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take
                // effect.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {//sdk>=19 & sdk<21
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // OR-ing keeps the window's existing flags while adding translucent status, and
                // setAttributes applies the changed attributes.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }
}
