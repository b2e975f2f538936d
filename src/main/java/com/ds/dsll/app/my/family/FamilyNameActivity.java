/*
 * Names a new home or renames an existing one, chosen by whether a home_id extra was passed.
 * initData reads the extras and user credentials, and initView makes the field read-only for role
 * "3". Saving sends addHome or editFamily. On success it updates the globally stored family name
 * if that matched the old name, sets RESULT_OK and finishes. The rename path also posts event 608
 * whatever the outcome.
 */
package com.ds.dsll.app.my.family;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import io.reactivex.disposables.Disposable;

public class FamilyNameActivity extends BaseActivity {

    public Disposable disposable;
    public MaxByteLengthEditText nameEditText;
    public TextView rightTv;
    public String token;
    public String userId;

    /**
     * -1 when no home_id extra was given, which makes save create a home instead of renaming one.
     */
    public int homeId;
    /**
     * Also compared with the typed name, so saving an unchanged name is treated like an empty one.
     */
    public String familyName = "";//原始家庭名称
    public String role;//当前用户在该家庭的角色

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_name;
    }

    @Override
    public void initData() {
        super.initData();
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        homeId = getIntent().getIntExtra("home_id", -1);

        if (getIntent().hasExtra("home_name")) {
            familyName = getIntent().getStringExtra("home_name");
        }
        if (getIntent().hasExtra("home_role")) {
            role = getIntent().getStringExtra("home_role");
        }
    }

    @Override
    public void initView() {
        super.initView();
        nameEditText = (MaxByteLengthEditText) findViewById(R.id.family_name);
        // Input is capped at 9 bytes by the custom field, not 9 characters.
        nameEditText.setMaxByteLength(9);

        TextView titleTv = (TextView) findViewById(R.id.center_text_view);
        titleTv.setText(R.string.family_name);

        rightTv = (TextView) findViewById(R.id.txt_right);
        rightTv.setText(R.string.comm_save);
        ImageView editIv = (ImageView) findViewById(R.id.edit_iv);
        // Role "3" can see the name but gets no save button, no edit icon and a disabled field.
        if (!TextUtils.isEmpty(role) && role.equals("3")) {
            rightTv.setVisibility(View.GONE);
            nameEditText.setEnabled(false);
            editIv.setVisibility(View.GONE);
        } else {
            rightTv.setVisibility(View.VISIBLE);
        }
        rightTv.setOnClickListener(this);
        View backBtn = findViewById(R.id.left_image_view);
        backBtn.setOnClickListener(this);

        if (!TextUtils.isEmpty(familyName)) {
            nameEditText.setText(familyName);
        }
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.txt_right) {
            save();
        }
    }

    private void save() {
        // Disabled to block a second submission while a request runs; each branch below enables it
        // again.
        rightTv.setEnabled(false);
        String name = nameEditText.getText().toString().trim();
        // A name that is empty after trimming, or equal to the original, falls through to the
        // prompt toast.
        if (!TextUtils.isEmpty(name) && !name.equals(familyName)) {
            if (homeId == -1) {
                disposable = HttpContext.apply(HttpContext.getApi().addHome(name, userId, token)).subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response data) {
                        // Releases the subscription once the single response has arrived.
                        disposable.dispose();
                        if (data != null && data.code == 0) {
                            setFamilyName(name);
                            setResult(RESULT_OK);
                        }
                        // Finishes on failure too, so the user always returns to the previous
                        // screen, only without RESULT_OK.
                        finish();
                        rightTv.setEnabled(true);
                    }
                });
            } else {
                disposable = HttpContext.apply(HttpContext.getApi().editFamily(homeId, name, null, token)).subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response data) {
                        disposable.dispose();
                        if (data != null && data.code == 0) {
                            setFamilyName(name);
                            setResult(RESULT_OK);
                        }
                        // Event 608 is posted after every rename response, successful or not.
                        EventBus.send(new EventInfo(608));
                        finish();
                        rightTv.setEnabled(true);
                    }
                });
            }
        } else {
            Toast.makeText(this, "请输入家庭名称", Toast.LENGTH_SHORT).show();
            rightTv.setEnabled(true);
        }
    }

    /**
     * 如果修改的家庭名称为当前全局设置的，则更新为新的家庭名称
     */
    private void setFamilyName(String name) {
        // Example: if the global name is "Home A" and this screen opened with "Home A", saving
        // "Home B" updates the global name. Renaming some other home leaves it unchanged. For a
        // new home familyName is "", so the global value changes only if it was also "".
        if (familyName.equals(UserData.INSTANCE.getFamilyName())) {
            UserData.INSTANCE.setFamilyName(name);
        }
    }
}
