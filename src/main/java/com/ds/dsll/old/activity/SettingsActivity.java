/*
 * Runs the settings screen. initView finds the rows and buttons, sets the title, and registers
 * this activity as their click listener. Clicks then reach handleClick by view id, and each id
 * opens another screen or acts on the session. Logging out asks for confirmation in a TextDialog
 * first. On confirm it clears the stored user data and restarts the app at the login screen in a
 * fresh task.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.my.FeedbackActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.init.LoginActivity;
import com.ds.dsll.old.activity.a8.setting.A8DoorPushRulesActivity;
import com.ds.dsll.old.activity.account.EditPwdActivity;

public class SettingsActivity extends BaseActivity {

    /**
     * rlLogout opens CancellationActivity. Quitting the login is handled by btnQuitLogin, not by
     * this row.
     */
    public RelativeLayout rlChangePwd, rlLogout, rlPrivacy, rl_app_push_setting;
    public TextView centerText;
    public ImageView ivBack;
    public Button btnQuitLogin;

    /**
     * Builds and shows a two-button TextDialog with the exit-login prompt as its title. The right
     * button is tinted with the alarm color. Only onRight acts; onLeft is empty, so choosing it
     * leaves the session untouched.
     */
    private void quitLogin() {

        TextDialog textDialog = new TextDialog();
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.btn_quit});
        textDialog.setTitle(R.string.exit_login_tip);
        textDialog.setRightColor(getColor(R.color.alarm));
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // Session data is cleared before LoginActivity starts. CLEAR_TASK with NEW_TASK
                // removes every screen of the task, so Back from the login page returns to none.
                UserData.INSTANCE.clear();
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // The tag "quitlogin" names this dialog fragment in the support fragment manager.
        textDialog.show(getSupportFragmentManager(), "quitlogin");

    }


    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId) {
            case R.id.rl_change_pwd: {
                Intent intent = new Intent(this, EditPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_privacy:
                startActivity(new Intent(this, SecretAgreementActivity.class));
                break;
            // The rl_logs row has no field of its own; its listener is set directly on the
            // looked-up view in initView. It opens FeedbackActivity.
            case R.id.rl_logs:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_logout:
                startActivity(new Intent(this, CancellationActivity.class));
                break;
            case R.id.left_image_view:
                finish();
                break;
            case R.id.btn_quit_login:
                quitLogin();
                break;
            case R.id.rl_app_push_setting:
                // The push-rules screen receives a fixed thumbnail resource and empty strings for
                // the device mapper, name and id. It therefore opens without any specific device.
                startActivity(new Intent(this, A8DoorPushRulesActivity.class).putExtra("thumb", R.mipmap.img_home_add_a8).putExtra("deviceDetaiMapper", "").putExtra("deviceName", "").putExtra("deviceId", ""));
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();

        rlLogout = findViewById(R.id.rl_logout);
        rlPrivacy = findViewById(R.id.rl_privacy);
        rlChangePwd = findViewById(R.id.rl_change_pwd);
        centerText = findViewById(R.id.center_text_view);
        ivBack = findViewById(R.id.left_image_view);

        btnQuitLogin = findViewById(R.id.btn_quit_login);
        rl_app_push_setting = findViewById(R.id.rl_app_push_setting);

        // parseColor reads "#AARRGGBB", so the first byte sets the title's alpha.
        centerText.setTextColor(Color.parseColor("#e6232b3b"));
        centerText.setText("设置");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        btnQuitLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        rlPrivacy.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        rl_app_push_setting.setOnClickListener(this);
        findViewById(R.id.rl_logs).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }
}
