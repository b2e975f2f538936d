/*
 * Edits up to three emergency contact numbers for a device. On setup it loads the saved
 * comma-separated list by deviceId and spreads it across the three fields. On commit each
 * non-empty field must pass the mobile number check; the numbers are then joined with commas and
 * sent through updateSos, and a result code of 0 closes the screen. The two requests are held in
 * disposeArray, the load in slot 0 and the save in slot 1, and onDestroy releases both.
 */
package com.ds.dsll.old.activity.d8;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.bean.DeviceInfo;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;

public class SosSetActivity extends BaseActivity {
    public TextView bar_title;
    public MaxByteLengthEditText sosContactEt1;
    public MaxByteLengthEditText sosContactEt2;
    public MaxByteLengthEditText sosContactEt3;

    public String deviceId = "";
    /**
     * Two subscription slots: index 0 holds the load of saved numbers and index 1 holds the save.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_sos_set;
    }

    /**
     * 初始化sos号码框
     *
     * @param sosPhone 用户存储的sos号码 //电话用逗号分隔
     */
    private void showPhone(String sosPhone) {
        // Splits on commas and fills the fields in order, so "a,b" sets the first two and leaves
        // the third unchanged; any pieces past the third are ignored.
        String[] sosPhoneArr = sosPhone.split(",");
        if (null != sosPhoneArr && sosPhoneArr.length > 0) {
            for (int i = 0; i < sosPhoneArr.length; i++) {
                if (i == 0) {
                    sosContactEt1.setText(sosPhoneArr[0]);
                }
                if (i == 1) {
                    sosContactEt2.setText(sosPhoneArr[1]);
                }
                if (i == 2) {
                    sosContactEt3.setText(sosPhoneArr[2]);
                }
            }
        }
    }

    @Override
    @SuppressLint("AutoDispose")
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText("紧急联系人设置");
        sosContactEt1 = findViewById(R.id.sos_contact_edit_1);
        sosContactEt2 = findViewById(R.id.sos_contact_edit_2);
        sosContactEt3 = findViewById(R.id.sos_contact_edit_3);

        sosContactEt1.setMaxByteLength(11);
        sosContactEt2.setMaxByteLength(11);
        sosContactEt3.setMaxByteLength(11);

        deviceId = getIntent().getStringExtra("deviceId");
        // Without a deviceId nothing is loaded and the fields stay empty; otherwise the load
        // subscription is kept in slot 0 so onDestroy can release it.
        if (!TextUtils.isEmpty(deviceId))
            disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getSosNumber(deviceId)).subscribeWith(new RespObserver<DeviceInfo>() {
                @Override
                public void onCompleted(int code, DeviceInfo deviceInfo) {
                    // Fields are filled only when the body's own code is 0; on any other code they
                    // keep whatever they held.
                    if (deviceInfo.code == 0) {
                        // get sos number ok.
                        showPhone(deviceInfo.data.sosPhone);
                    }
                }
            }));

        findViewById(R.id.commit_btn).setOnClickListener(this);
        // A press on the window background hides the keyboard for all three fields, and returning
        // true consumes the whole touch on the decor view.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("pcm", "onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayUtil.hideSoftKeyboard(sosContactEt1);
                    DisplayUtil.hideSoftKeyboard(sosContactEt2);
                    DisplayUtil.hideSoftKeyboard(sosContactEt3);
                }

                return true;
            }
        });
    }

    @SuppressLint("AutoDispose")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes the screen without saving.
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.commit_btn) {
            // Empty fields are skipped, and the first invalid number aborts the whole save. A
            // separator goes only between numbers: empty, x, y gives "x,y". All three empty sends
            // "".
            StringBuilder sb = new StringBuilder();
            String sosEtStr1 = sosContactEt1.getText().toString().trim();
            String sosEtStr2 = sosContactEt2.getText().toString().trim();
            String sosEtStr3 = sosContactEt3.getText().toString().trim();

            if (!TextUtils.isEmpty(sosEtStr1)) {
                if (RegexUtils.isMobileExact(sosEtStr1)) {
                    sb.append(sosEtStr1);
                } else {
                    Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!TextUtils.isEmpty(sosEtStr2)) {
                if (RegexUtils.isMobileExact(sosEtStr2)) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(sosEtStr2);
                } else {
                    Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!TextUtils.isEmpty(sosEtStr3)) {
                if (RegexUtils.isMobileExact(sosEtStr3)) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(sosEtStr3);
                } else {
                    Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String sosNumbers = sb.toString();

            // Without a deviceId nothing is sent and only a log line is written.
            if (!TextUtils.isEmpty(deviceId)) {
                disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateSos(deviceId, sosNumbers)).subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        // Slot 1 is released as soon as the reply arrives, before the code is
                        // checked; a non-zero code leaves the screen open with no message.
                        disposeArray.dispose(1);
                        if (response.code == 0) {
                            LogUtil.d("pcm", "set sos ok:");
                            ToastUtil.makeText(SosSetActivity.this, "修改成功").show();
                            finish();
                        }
                    }
                }));
            } else {
                LogUtil.d("pcm", "deviceId is null");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the load and save subscriptions before the base class teardown runs.
        disposeArray.dispose(0);
        disposeArray.dispose(1);
        super.onDestroy();
    }
}
