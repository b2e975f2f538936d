/*
 * Lets the user view and edit up to three emergency contact numbers for one device. onCreate
 * inflates the layout and calls initView, which reads "deviceId" from the intent, asks the server
 * for the saved numbers and shows them through showPhone. When the commit button is pressed,
 * onClick checks each non-empty field as a mobile number, joins the valid ones with commas and
 * sends the string with updateSos. On success it shows a toast and closes. The load request uses
 * slot 0 of disposeArray and the save request uses slot 1, and onDestroy disposes both.
 */
package com.ds.dsll.activity.d8;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.bean.DeviceInfo;
import com.ds.dsll.bean.Response;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.rtc.util.DisplayUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.RegexUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.view.MaxByteLengthEditText;

public class SosSetActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public MaxByteLengthEditText sosContactEt1;
    public MaxByteLengthEditText sosContactEt2;
    public MaxByteLengthEditText sosContactEt3;
    public String deviceId = "";
    /**
     * Holds two slots: index 0 for the load request started in initView and index 1 for the save
     * request started by the commit button.
     */
    public DisposeArray disposeArray = new DisposeArray(2);

    @SuppressLint("AutoDispose")
    private void initView(){
        // Clears the flags that keep the window from taking focus or working with the input
        // method, so the three edit fields can get focus and open the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("紧急联系人设置");
        sosContactEt1 = (MaxByteLengthEditText) this.findViewById(R.id.sos_contact_edit_1);
        sosContactEt2 = (MaxByteLengthEditText) this.findViewById(R.id.sos_contact_edit_2);
        sosContactEt3 = (MaxByteLengthEditText) this.findViewById(R.id.sos_contact_edit_3);
        // Limits each field to 11 bytes of input, measured by MaxByteLengthEditText.
        sosContactEt1.setMaxByteLength(11);
        sosContactEt2.setMaxByteLength(11);
        sosContactEt3.setMaxByteLength(11);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        // The extra is null when the intent lacks it. TextUtils.isEmpty treats null and "" the
        // same, and in either case nothing is loaded and a later commit only logs.
        deviceId = getIntent().getStringExtra("deviceId");
        if (!TextUtils.isEmpty(deviceId)){
            this.disposeArray.set(0, HttpContext
                    .apply(HttpContext.getApi().getSosNumber(deviceId))
                    .subscribeWith(new RespObserver<DeviceInfo>() {
                @Override
                public void onCompleted(int i, DeviceInfo deviceInfo) {

                    // Only response code 0 fills the fields. For any other code the fields stay as
                    // the layout left them.
                    if (deviceInfo.code == 0){

                        showPhone(deviceInfo.data.sosPhone);

                    }
                }

            }));
        }

        findViewById(R.id.commit_btn).setOnClickListener(this);

        // Any touch-down on the window background hides the keyboard for all three fields.
        // Returning true consumes the event, including moves and ups.
        SosSetActivity.this.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("pcm", "onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    DisplayUtil.hideSoftKeyboard(sosContactEt1);
                    DisplayUtil.hideSoftKeyboard(sosContactEt2);
                    DisplayUtil.hideSoftKeyboard(sosContactEt3);
                }
                return true;
            }
        });
    }

    /**
     * Splits the stored comma-separated string and puts entries 0, 1 and 2 into the three fields
     * in order, ignoring any further entries. For example, "a,,b" gives field 1 "a", field 2 ""
     * and field 3 "b". String.split drops trailing empty entries, so "a,," only fills field 1.
     */
    private void showPhone(String phones){
        String[] result = phones.split(",");
        if (result == null)return;

        if (result.length > 0){
            for(int i = 0; i < result.length; i++){
                if (i==0){
                    sosContactEt1.setText(result[0]);
                }
                if (i == 1){
                    sosContactEt2.setText(result[1]);
                }
                if (i == 2){
                    sosContactEt3.setText(result[2]);
                }
            }
        }

    }
    @SuppressLint("AutoDispose")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.bar_back:
            case R.id.bar_title:
                this.finish();
                break;
            case R.id.commit_btn:
                StringBuilder builder = new StringBuilder();

                String phone1 = sosContactEt1.getText().toString().trim();
                String phone2 = sosContactEt2.getText().toString().trim();
                String phone3 = sosContactEt3.getText().toString().trim();

                // Empty fields are skipped. The first non-empty field that fails isMobileExact
                // shows a format-error toast and returns before any request is sent.
                if (!TextUtils.isEmpty(phone1)){
                    if (!RegexUtils.isMobileExact(phone1)) {
                        Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    builder.append(phone1);
                }

                if (!TextUtils.isEmpty(phone2)){
                    if (!RegexUtils.isMobileExact(phone2)) {
                        Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A comma goes in only when a number is already there, so the result never
                    // starts with a comma. For example, field 1 empty with 2 and 3 filled gives
                    // "p2,p3". With all three fields empty, phone is "" and is still sent.
                    if (builder.length() > 0) builder.append(",");
                    builder.append(phone2);
                }

                if (!TextUtils.isEmpty(phone3)){
                    if (!RegexUtils.isMobileExact(phone3)) {
                        Toast.makeText(SosSetActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (builder.length() > 0) builder.append(",");
                    builder.append(phone3);
                }
                String phone = builder.toString();
                if (!TextUtils.isEmpty(deviceId)) {
                    this.disposeArray.set(1, HttpContext
                            .apply(HttpContext.getApi().updateSos(deviceId, phone))
                            .subscribeWith(new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int i, Response response) {
                            // Frees slot 1 as soon as any response arrives. Only code 0 goes on to
                            // the success toast and finish().
                            disposeArray.dispose(1);
                            if (response.code == 0) {
                                LogUtil.d("pcm", "set sos ok:");
                                ToastUtil.getInstance(SosSetActivity.this, "修改成功").show();
                                finish();
                            }
                        }
                    }));
                }else{
                    LogUtil.d("pcm", "deviceId is null");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_set);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Disposes both request slots before the activity is torn down.
        disposeArray.dispose(0);
        disposeArray.dispose(1);
        super.onDestroy();
    }
}
