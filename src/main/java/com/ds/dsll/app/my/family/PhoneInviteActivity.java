/*
 * Invites a user into a home by mobile number, granting the permission passed in the home_role
 * extra. The number is checked with RegexUtils.isMobileExact before inviteHomeMemberByPhone is
 * sent. Code 0 shows a confirmation and finishes. Code 301 opens a dialog that offers an
 * invitation through WechatUtils.inviteToHome. Any other code shows the server message if one is
 * present. A touch anywhere on the window hides the keyboard.
 */
package com.ds.dsll.app.my.family;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.RegexUtils;

import io.reactivex.disposables.Disposable;

public class PhoneInviteActivity extends BaseActivity {

    public Disposable disposable;
    public EditText phoneEditText;
    public TextView commitBtn;
    public String token;
    public String userId;
    public int homeId;
    /**
     * Passed unchanged both to the phone invitation request and to the WeChat invitation link.
     */
    public String permission;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_invite;
    }

    @Override
    public void initData() {
        super.initData();
        permission = getIntent().getStringExtra("home_role");
        // A missing home_id is sent to the server as -1; nothing here rejects it.
        homeId = getIntent().getIntExtra("home_id", -1);
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void initView() {
        super.initView();
        phoneEditText = (EditText) findViewById(R.id.phone);

        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN hides the keyboard, but returning true consumes every touch
                // that reaches the decor view.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayUtil.hideSoftKeyboard(phoneEditText);
                }
                return true;
            }
        });

        View backBtn = findViewById(R.id.left_image_view);
        backBtn.setOnClickListener(this);

        commitBtn = (TextView) findViewById(R.id.next_btn);
        commitBtn.setOnClickListener(this);

        TextView centerTv = (TextView) findViewById(R.id.center_text_view);
        centerTv.setText(R.string.phone_invite);
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.next_btn) {
            String mobile = phoneEditText.getText().toString().trim();
            // An invalid number only shows a toast; no request is made and the button stays
            // enabled.
            if (RegexUtils.isMobileExact(mobile)) {
                // Disabled while the request is in flight and re-enabled on every response,
                // including a null one.
                commitBtn.setEnabled(false);
                disposable = HttpContext.apply(HttpContext.getApi().inviteHomeMemberByPhone(homeId, permission, mobile, userId, token))
                        .subscribeWith(new RespObserver<Response>() {
                            @Override
                            public void onCompleted(int code, Response data) {
                                disposable.dispose();
                                commitBtn.setEnabled(true);
                                // null data means no usable response: the error toast is shown and
                                // the screen stays open for another try.
                                if (data == null) {
                                    Toast.makeText(PhoneInviteActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (data.code == 0) {
                                    Toast.makeText(PhoneInviteActivity.this, "已发送邀请，等待确认", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (data.code == 301) {
                                    TextDialog textDialog = new TextDialog();
                                    textDialog.setTitle(R.string.comm_tips);
                                    textDialog.setDesc(R.string.invite_home_member_failed_tips);
                                    textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.invite_by_wechat});
                                    textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                        @Override
                                        public void onLeft() {
                                            PhoneInviteActivity.this.finish();
                                        }

                                        @Override
                                        public void onRight() {
                                            // Passes the user id read from UserData at this moment
                                            // rather than the userId field read in initData.
                                            WechatUtils.inviteToHome(PhoneInviteActivity.this, homeId, permission, UserData.INSTANCE.getUserId());
                                            PhoneInviteActivity.this.finish();
                                        }
                                    });
                                    textDialog.show(PhoneInviteActivity.this.getSupportFragmentManager(), "notRegister");
                                } else if (!TextUtils.isEmpty(data.msg)) {
                                    Toast.makeText(PhoneInviteActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
