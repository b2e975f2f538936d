/*
 * Runs a screen that grants temporary lock access. The user picks a start time, an end time and a
 * use count, and commit checks them. Commit then generates a six-digit code and a key id and shows
 * the code, with a share action that asks for a phone number, typed or picked from contacts.
 * Confirming posts the password record to the server; only if that succeeds is an SMS request
 * sent, and the screen finishes when the SMS call succeeds. Times, code, key id and count live in
 * fields that later callbacks read, so commit must run before sharing.
 */
package com.ds.dsll.old.activity.h05;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

public class AuthorizedOpenLockActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_authorized_commit;
    public Intent intent;
    public Activity getActivity;
    public String token = "";
    public String keyId = "";
    /**
     * The code shown to the user and sent to the server; a fresh value from getRamdonCode replaces
     * it on each passing commit, so later sheets and requests use the latest one.
     */
    public String ramdonCode = "111111";
    public String deviceId = "";
    public LinearLayout ll_authorized_time_start, ll_authorized_time_end, ll_authorized_cishu;
    public TextView edit_authorized_time_start, edit_authorized_time_end;
    public TextView edit_authorized_cishu;
    public TimePickerViewDialog mDialogAll;
    /**
     * 365 days in milliseconds; each picker allows this much on either side of its anchor time.
     */
    public final long tenYears = 365L * 24 * 60 * 60 * 1000;
    /**
     * Epoch millis of the chosen start, or 0 when none; the end picker uses it as both its minimum
     * and its initial value.
     */
    public long Mmillseconds = 0l;
    /**
     * Start and end as yyyy-MM-dd HH:mm:ss, sent to the server and compared as strings at commit;
     * string order matches time order here because every part is zero-padded and fixed width.
     */
    public String start_formatTime;
    public String end_formatTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_open_lock);
        getActivity = this;
        initView();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        ll_authorized_time_start = (LinearLayout) findViewById(R.id.ll_authorized_time_start);
        ll_authorized_time_end = (LinearLayout) findViewById(R.id.ll_authorized_time_end);
        ll_authorized_cishu = (LinearLayout) findViewById(R.id.ll_authorized_cishu);
        edit_authorized_time_start = (TextView) findViewById(R.id.edit_authorized_time_start);
        edit_authorized_time_end = (TextView) findViewById(R.id.edit_authorized_time_end);
        edit_authorized_cishu = (TextView) findViewById(R.id.edit_authorized_cishu);
        tv_authorized_commit = (TextView) findViewById(R.id.tv_authorized_commit);


        ll_authorized_time_start.setOnClickListener(this);
        ll_authorized_time_end.setOnClickListener(this);
        ll_authorized_cishu.setOnClickListener(this);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_authorized_commit.setOnClickListener(this);
        // Read once at setup and sent as the token header on both network requests.
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        // Taken from the launching intent; getStringExtra gives null when the extra is absent, and
        // that value is sent as is.
        deviceId = intent.getStringExtra("deviceId");
        bar_title.setText("授权开锁");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.ll_authorized_time_start:
                // Start picker centred on now, e.g. allowing now minus 365 days to now plus 365
                // days.
                showTime("开始时间", System.currentTimeMillis() - tenYears, System.currentTimeMillis() + tenYears, System.currentTimeMillis());
                break;
            case R.id.ll_authorized_time_end:
                // A blank start field means no start exists yet, so the anchor is reset and the
                // start picker opens instead; this keeps an end time from being chosen before a
                // start.
                if (edit_authorized_time_start.getText().toString().trim().equals("")) {
                    Mmillseconds = 0l;
                }
                if (Mmillseconds == 0l) {

                    showTime("开始时间", System.currentTimeMillis() - tenYears, System.currentTimeMillis() + tenYears, System.currentTimeMillis());
                } else {
                    // End picker bounded below by the chosen start: a start at T allows T to T
                    // plus 365 days.
                    showTime("结束时间", Mmillseconds, Mmillseconds + tenYears, Mmillseconds);
                }

                break;
            case R.id.ll_authorized_cishu:
                // The picked value gets a one-character suffix appended, and sendNote strips the
                // last character again, so both places must change together.
                ActionSheet.showListSheet(getActivity, "选择次数", 1, 10, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String s1) {
                        edit_authorized_cishu.setText(s1 + "次");
                    }
                }, null);
                break;
            case R.id.tv_authorized_commit:
                // Checks run in order (count, start, end, then ordering), and the first failure
                // shows a toast and returns without generating anything.
                if (TextUtils.isEmpty(edit_authorized_cishu.getText().toString().trim())) {
                    Toast.makeText(this, "请选择次数", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(edit_authorized_time_start.getText().toString().trim())) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(edit_authorized_time_end.getText().toString().trim())) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (start_formatTime.compareTo(end_formatTime) > 0) {
                    Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Each passing commit generates a new key id and code, replacing any shown
                    // earlier.
                    keyId = getKeyId();
                    ramdonCode = getRamdonCode();
                    ActionSheet.showAuthorizedSheet(getActivity, "授权成功", "分享", "本次授权临时密码为" + ramdonCode, new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int which, String no) {
                            switch (which) {

                                // Only a which value of 200 from the success sheet leads on, to
                                // phone entry; other values do nothing.
                                case 200:
                                    CommonUtils.hideSoftInput(getActivity, view);
                                    editPhoneDialog();
                                    break;
                            }
                        }
                    }, false, null);
                }
                break;
        }
    }

    /**
     * Builds the password record from the fields set during commit plus the given phone, posts it
     * as JSON with the token header, and calls sendTextMessages on a zero code, so the SMS is only
     * requested after the server accepts the record.
     */
    private void sendNote(String phone) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startTime", start_formatTime);
        jsonObject.put("endTime", end_formatTime);
        jsonObject.put("passwordType", "2");
        String cishu = edit_authorized_cishu.getText().toString().trim();
        // Drops the one-character suffix added by the count sheet, e.g. "3次" becomes "3"; the
        // commit check ensures the text is not empty here.
        jsonObject.put("times", cishu.substring(0, cishu.length() - 1));
        jsonObject.put("authorNum", phone);
        jsonObject.put("status", 0);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("lockUserId", "000");
        jsonObject.put("keyId", keyId);
        jsonObject.put("keyValue", ramdonCode);
        jsonObject.put("keyType", "01");//临时开门密码
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "授权失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    // Any response holding a "status" key counts as failure whatever its value;
                    // otherwise "code" is cast to int, and a missing or non-integer code throws
                    // into the catch below and shows the parse-failure toast.
                    Map parse = JSON.parseObject(response, Map.class);
                    if (parse.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) parse.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "授权成功", Toast.LENGTH_SHORT).show();
                                // Chains the SMS request with the same phone only after a
                                // successful store.
                                sendTextMessages(phone);
                            } else {
                                String msg = (String) parse.get("msg");
                                Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts a form with the code, device id, phone and validity text with the token header; the
     * response is handled as in sendNote, and a zero code finishes the activity.
     */
    private void sendTextMessages(String phone) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("code", ramdonCode);
            map.put("deviceId", deviceId);
            map.put("phone", phone);
            // Uses the displayed minute-precision texts joined by a separator, not the
            // seconds-precision strings sent in sendNote.
            map.put("time", edit_authorized_time_start.getText().toString().trim() + "至" + edit_authorized_time_end.getText().toString().trim());
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, map, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "发送失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map parse = JSON.parseObject(response, Map.class);
                    if (parse.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            int code = (int) parse.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity, "发送成功", Toast.LENGTH_SHORT).show();
                                // The screen closes only on SMS success; any failure leaves it
                                // open, so the share flow can be run again.
                                finish();
                            } else {
                                String msg = (String) parse.get("msg");
                                Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 12 is the request code the contact pick in editPhoneDialog uses; results with other
        // codes go straight to the superclass.
        if (requestCode == 12) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // Reads the "data1" column of the picked phone row, using only the first row.
            Cursor cursor = getContentResolver().query(uri, new String[]{"data1"}, null, null, null);
            if (cursor.moveToFirst()) {
                // Spaces are removed so a number stored with grouped digits can still match the
                // mobile-number check.
                final String NUMBER = cursor.getString(0).replace(" ", "");
                boolean mobileExact = RegexUtils.isMobileExact(NUMBER);
                if (mobileExact) {
                    final String finalPhone = NUMBER;
                    ActionSheet.showEditSheet(getActivity, "分享给：" + finalPhone, "发送", "大门门锁的临时密码为：" + ramdonCode + "  有效期限：" + edit_authorized_time_start.getText().toString().trim() + "至" + edit_authorized_time_end.getText().toString().trim(), new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int which, String no) {
                            switch (which) {

                                case 200:
                                    sendNote(finalPhone);
                                    break;
                            }
                        }
                    }, true, null);
                } else {
                    Toast.makeText(getActivity, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    editPhoneDialog();
                }

            }
            // Runs whether or not a row was found.
            cursor.close();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 编辑手机号dialog
     */
    private void editPhoneDialog() {
        // A which value of 200 takes the typed number in num to a confirmation sheet whose 200
        // calls sendNote; a which value of 100 opens the contact picker instead, continuing in
        // onActivityResult.
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view, int which, String num) {
                if (which == 200) {
                    CommonUtils.hideSoftInput(getActivity, view);
                    ActionSheet.showEditSheet(getActivity, "分享给：" + num, "发送", "大门门锁的临时密码为：" + ramdonCode + "  有效期限：" + edit_authorized_time_start.getText().toString().trim() + "至" + edit_authorized_time_end.getText().toString().trim(), new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int which, String no) {
                            switch (which) {

                                case 200:
                                    sendNote(num);
                                    break;
                            }
                        }
                    }, true, null);
                } else if (which == 100) {
                    CommonUtils.hideSoftInput(getActivity, view);
                    Intent contact = new Intent();
                    contact.setAction(Intent.ACTION_PICK);
                    contact.setType("vnd.android.cursor.dir/phone_v2");
                    // The chosen contact returns to onActivityResult with this request code.
                    startActivityForResult(contact, 12);

                }
            }
        }, false, null);
    }

    /**
     * Builds and shows a full date-time picker with the given bounds and initial time. Its
     * callback tells start from end only by comparing the title with the start-title literal, so
     * that literal must match in onClick and here; any other title is treated as the end.
     */
    private void showTime(final String title, long minMillseconds, long maxMillseconds, long
            currentMillseconds) {
        mDialogAll = new TimePickerViewDialog.Builder()
                .setMinMillseconds(minMillseconds)
                .setMaxMillseconds(maxMillseconds)
                .setCurrentMillseconds(currentMillseconds)
                .setType(Type.ALL)
                .setCyclic(false)
                .setIsInterval20Minute(true)
                .setTitleStringId(title)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar
                            date) {
                        long millseconds = date.getTimeInMillis();
                        if (title.equals("开始时间")) {
                            // Stored so the end picker can use the chosen start as its lower
                            // bound.
                            Mmillseconds = millseconds;
                            Date my_date = new Date(millseconds);
                            // Two formats per choice: minutes for the on-screen field, seconds for
                            // the server and the commit comparison.
                            SimpleDateFormat date_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String startTime = date_Format.format(my_date);
                            edit_authorized_time_start.setText(startTime);
                            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            start_formatTime = formatTime.format(my_date);
                        } else {
                            // Adds one millisecond before formatting, so an instant at .999 of a
                            // second rolls over to the next second; otherwise the formatted second
                            // is unchanged.
                            Date my_date = new Date(millseconds + 1);
                            SimpleDateFormat date_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String endTime = date_Format.format(my_date);
                            edit_authorized_time_end.setText(endTime);
                            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            end_formatTime = formatTime.format(my_date);
                        }
                    }
                })
                .build();
        mDialogAll.show(getSupportFragmentManager(), "All");
    }

    /**
     * 产生一个随机的6位数
     */
    private String getRamdonCode() {
        // Each of six digits is drawn uniformly by SecureRandom; leading zeros are kept, e.g.
        // "042917", which is why a string is returned rather than a number.
        StringBuilder sb = new StringBuilder(6);
        String sss = "0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            char ch = sss.charAt(random.nextInt(sss.length()));
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 产生一个随机的6位数
     */
    private String getKeyId() {
        StringBuilder sb = new StringBuilder(6);
        String sss = "0123456789";
        // Same six-digit scheme, but each digit comes from a newly created java.util.Random.
        for (int i = 0; i < 6; i++) {
            char ch = sss.charAt(new Random().nextInt(sss.length()));
            sb.append(ch);
        }
        return sb.toString();
    }
}
