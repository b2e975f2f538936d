/*
 * Shows a home's address and lets the user edit and save it unless the role is "3". initData reads
 * the home id, stored address and role from the intent and takes the token from UserData. initView
 * sets the edit state from the role, and setDataToView fills the field. The Save button calls
 * save, which sends an editFamily request and then closes the screen, reporting RESULT_OK only
 * when the server code is 0.
 */
package com.ds.dsll.app.my.family;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

import io.reactivex.disposables.Disposable;

public class FamilyAddressActivity extends BaseActivity {

    public int familyId;
    public String familyAddress;
    public EditText addressEt;
    public TextView rightTv;
    public String token;
    public String role;

    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_address;
    }


    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        familyId = intent.getIntExtra("home_id", -1);
        familyAddress = intent.getStringExtra("home_address");
        final UserData userData = UserData.INSTANCE;
        token = userData.getToken();
        role = intent.getStringExtra("home_role");
    }

    @Override
    public void initView() {
        super.initView();
        addressEt = findViewById(R.id.address);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        final TextView centerTextView = findViewById(R.id.center_text_view);
        centerTextView.setText(R.string.family_address);
        rightTv = findViewById(R.id.txt_right);
        rightTv.setText(R.string.comm_save);

        final ImageView editView = findViewById(R.id.edit_iv);
        // Role "3" may only view the address
        if (role.equals("3")) {
            rightTv.setVisibility(View.GONE);
            addressEt.setEnabled(false);
            editView.setVisibility(View.GONE);
        } else {
            rightTv.setVisibility(View.VISIBLE);
        }
        // The listener is attached for every role; for role "3" the Save view is hidden, so it
        // cannot be tapped.
        rightTv.setOnClickListener(this);

    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        addressEt.setText(familyAddress);
    }

    private void save() {
        // Disabling Save stops repeat taps while a request is pending, and each way out of save
        // enables it again.
        rightTv.setEnabled(false);
        final String address = addressEt.getText().toString().trim();
        // Trimmed text equal to the stored address sends nothing. For example, a stored "Main St"
        // and a typed " Main St " trim to the same value, so save returns here.
        if (address == null || address.equals(familyAddress)) {
            rightTv.setEnabled(true);
            return;
        }
        // editFamily receives the home id, null, the new address and the token read in initData.
        disposable = HttpContext.apply(HttpContext.getApi().editFamily(familyId, null, address, token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int taskId, Response result) {
                        // The observer disposes the field that this same subscribeWith call
                        // assigned.
                        disposable.dispose();
                        // finish runs for any result code, but RESULT_OK is set only for code 0,
                        // so a caller waiting for a result sees a change only on success.
                        if (result.code == 0) {
                            setResult(RESULT_OK);
                        }
                        finish();
                        rightTv.setEnabled(true);
                    }
                });
    }

    @Override
    public void handleClick(int action) {
        super.handleClick(action);
        if (action == R.id.txt_right) {
            save();
        }
    }

}
