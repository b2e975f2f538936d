/*
 * Collects a new password twice and submits it through SetPwdTask, together with the mobile number
 * and code taken from the launching Intent. initView attaches one TextWatcher to both fields. That
 * watcher enables the commit button only while both fields have text. onClick then validates the
 * pair before resetPass sends it. The type extra, read in initData, decides in the success
 * callback whether the flow goes on to HomeActivity or just closes.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.task.SetPwdTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.PwdCheckUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

public class ResetPassActivity extends BaseActivity {
    /**
     * These hold the launch extras. They stay empty strings only when there is no Intent, since
     * getStringExtra returns null for an extra that was not put.
     */
    private String mobile = "";
    private String code = "";
    private String type = "";

    private EditText pwd1Et;
    private EditText pwd2Et;
    private TextView commitTv;
    private TextView errTv;
    private MyProgressDialog myProgressDialog;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            code = intent.getStringExtra("code");
            type = intent.getStringExtra("type");
        }

    }

    @Override
    public void initView() {
        super.initView();
        pwd1Et = findViewById(R.id.edit_mmcz_mm);
        pwd2Et = findViewById(R.id.edit_mmcz_qrmm);
        // Both fields share one watcher, so an edit to either one re-evaluates the pair together.
        pwd1Et.addTextChangedListener(textWatcher);
        pwd2Et.addTextChangedListener(textWatcher);
        commitTv = findViewById(R.id.tv_mmcz_commit);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        commitTv.setOnClickListener(this);
        // Both fields start empty, so the button starts disabled; afterTextChanged turns it on
        // once each field has text.
        commitTv.setEnabled(false);

        errTv = findViewById(R.id.tv_err_msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pass;
    }

    /**
     * Field initializers run at construction, so this watcher already exists when initView
     * registers it; errTv is assigned later in initView but is read only after the user types.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides the last validation message; onClick shows it again on the next
            // failed submit.
            errTv.setVisibility(View.INVISIBLE);

            String pwd1 = pwd1Et.getText().toString();
            String pwd2 = pwd2Et.getText().toString();
            if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                commitTv.setEnabled(false);
                commitTv.setBackground(getDrawable(R.drawable.new_bc_unselect_blue_22));
            } else {
                commitTv.setEnabled(true);
                commitTv.setBackground(getDrawable(R.drawable.new_bc_btn_blue_22));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_mmcz_commit:
                String pwd1 = pwd1Et.getText().toString();
                String pwd2 = pwd2Et.getText().toString();

                // The checks run in this order and the first failure wins: both lengths within 6
                // to 12, then PwdCheckUtil.isLetterDigit on pwd1, then equality. For example,
                // "abc12" against "abc123" fails the length rule before the mismatch is reported.
                if (pwd1.length() > 12 || pwd1.length() < 6
                        || pwd2.length() > 12 || pwd2.length() < 6) {
                    errTv.setVisibility(View.VISIBLE);
                    errTv.setText(R.string.pwd_set_tip1);
                    return;
                }

                // Only pwd1 is tested here; pwd2 is covered because the equality check below must
                // also pass.
                if (!PwdCheckUtil.isLetterDigit(pwd1)) {
                    errTv.setVisibility(View.VISIBLE);
                    errTv.setText(R.string.pwd_set_error_tip_2);
                    return;
                }

                if (!pwd1.equals(pwd2)) {
                    errTv.setVisibility(View.VISIBLE);
                    errTv.setText(R.string.pwd_set_error_tip_1);
                    return;
                }

                resetPass(code, mobile, pwd2);
                break;
            default:
                break;
        }
    }

    public void resetPass(String code, String mobile, final String password) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        // action() starts the task. Both callbacks dismiss the cancelable dialog. Failure shows
        // nothing else, so the user stays on this screen and can submit again.
        new SetPwdTask(new TaskResult() {
            @Override
            public void taskComplete(Object data) {
                myProgressDialog.dismiss();
                // The "szmm" path opens home. Any other type only closes this screen.
                if ("szmm".equals(type)) {
                    Toast.makeText(ResetPassActivity.this, "设置密码成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ResetPassActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ResetPassActivity.this, "重置密码成功!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void taskFailed(int errorCode, String err) {
                myProgressDialog.dismiss();
            }
        }, code, mobile, password).action();
    }
}
