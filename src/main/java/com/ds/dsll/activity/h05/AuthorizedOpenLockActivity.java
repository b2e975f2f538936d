/*
 * Screen for granting temporary lock access: the user picks a use count and a start and end time,
 * gets a random six-digit code, and shares it with a phone number. Control runs from the commit
 * button through validation and code generation to a chain of ActionSheet dialogs. The number is
 * either typed in or picked from contacts (request 12 to onActivityResult). The last sheet calls
 * sendNote, which registers the password with the server. Only when that returns code 0 does
 * sendTextMessages post the SMS request, and only its success closes the screen. Picked times, the
 * codes and the token live in shared fields that later steps read.
 */
package com.ds.dsll.activity.h05;

import android.app.Activity;
import android.content.ContentResolver;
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
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CommonUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.RegexUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.view.pickerview.data.Type;
import com.ds.dsll.view.pickerview.listener.OnDateSetListener2;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

/**
 * 授权开锁
 */
public class AuthorizedOpenLockActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout ll_authorized_time_start,ll_authorized_time_end,ll_authorized_cishu;
    public TextView edit_authorized_time_start,edit_authorized_time_end,edit_authorized_cishu;
    public TextView tv_authorized_commit,bar_title;
    public ImageView bar_back;
    /**
     * Holds this activity, used as the Context inside anonymous callbacks where "this" would be
     * the listener.
     */
    public Activity getActivity;
    public String token="";
    public SharePerenceUtils sharePerenceUtils;
    public TimePickerViewDialog mDialogAll;
    /**
     * Start and end times as "yyyy-MM-dd HH:mm:ss", set only by the picker callback; sent to the
     * server and compared as strings in onClick.
     */
    public String start_formatTime,end_formatTime;
    /**
     * The default code is overwritten by getRamdonCode before any sheet displays or sends it.
     */
    public String keyId="",ramdonCode="111111";
    public Intent intent;
    public String deviceId="";
    /**
     * Chosen start time in epoch milliseconds; 0 means no start has been picked, which the
     * end-time row checks.
     */
    public long Mmillseconds=0;
    /**
     * Evaluates as 365 × 1000 × 60 × 60 × 24 = 31,536,000,000 ms (365 days). The intermediate
     * 1,314,000,000 still fits in an int, and the final 24L makes the result long.
     */
    public final long tenYears = 365 * 1000 * 60 * 60 * 24L;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_open_lock);
        getActivity=AuthorizedOpenLockActivity.this;
        initView();
    }


    private void initView() {
        bar_back=findViewById(R.id.bar_back);
        bar_title=findViewById(R.id.bar_title);
        ll_authorized_time_start=findViewById(R.id.ll_authorized_time_start);
        ll_authorized_time_end=findViewById(R.id.ll_authorized_time_end);
        ll_authorized_cishu=findViewById(R.id.ll_authorized_cishu);
        edit_authorized_time_start=findViewById(R.id.edit_authorized_time_start);
        edit_authorized_time_end=findViewById(R.id.edit_authorized_time_end);
        edit_authorized_cishu=findViewById(R.id.edit_authorized_cishu);
        tv_authorized_commit=findViewById(R.id.tv_authorized_commit);
        ll_authorized_time_start.setOnClickListener(this);
        ll_authorized_time_end.setOnClickListener(this);
        ll_authorized_cishu.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_authorized_commit.setOnClickListener(this);
        sharePerenceUtils=new SharePerenceUtils(getActivity);
        // The stored login token is cast to String and sent as the "token" header on both
        // requests.
        token= (String) sharePerenceUtils.getUserPreferences().get("token");
        intent=getIntent();
        // Device id passed by the launching screen; it is forwarded unchanged in both request
        // bodies.
        deviceId=intent.getStringExtra("deviceId");
        bar_title.setText("授权开锁");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_authorized_commit:
                // Validation order is count, then start, then end, then ordering; the first
                // failure shows a toast and stops the commit.
                if(TextUtils.isEmpty(edit_authorized_cishu.getText().toString().trim())){
                    Toast.makeText(this,"请选择次数",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(edit_authorized_time_start.getText().toString().trim())){
                    Toast.makeText(this,"请选择开始时间",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(edit_authorized_time_end.getText().toString().trim())){
                    Toast.makeText(this,"请选择结束时间",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fixed-width, zero-padded timestamps sort lexically in time order, so "2024-05-01
                // 09:00:00" versus "2024-04-30 10:00:00" gives a positive result and is rejected.
                // Equal strings give 0 and are allowed.
                if(start_formatTime.compareTo(end_formatTime)>0){
                    Toast.makeText(this,"结束时间不能早于开始时间",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fresh key id and code are drawn on each commit, so cancelling and committing
                // again replaces the code that was shown earlier.
                keyId=getKeyId();
                ramdonCode=getRamdonCode();
                ActionSheet.showAuthorizedSheet(getActivity, "授权成功", "分享", "本次授权临时密码为"+ramdonCode, new ActionSheet.OnActionSheetEditSelected() {
                    @Override
                    public void onLiner(View view, int which, String content) {
                        switch (which) {
                            // 200 is the sheet's share action; it leads to the phone-entry dialog.
                            case 200: // 分享
                                CommonUtils.hideSoftInput(getActivity, view);
                                editPhoneDialog();
                                break;
                        }
                    }

                }, false, null);
                break;
            case R.id.ll_authorized_cishu:
                // List sheet offering values 1 to 10; the chosen value gets the "次" suffix, which
                // sendNote strips again.
                ActionSheet.showListSheet(getActivity, "选择次数", 1, 10, new ActionSheet.OnListActionSheetSelected() {
                    @Override
                    public void onClick(String result) {
                       edit_authorized_cishu.setText(result+"次");

                    }
                }, null);
                break;
            case R.id.ll_authorized_time_start:
                // Picker window is the current time ± 365 days, centred on now.
                showTime("开始时间",System.currentTimeMillis() - tenYears, System.currentTimeMillis() + tenYears, System.currentTimeMillis());
                break;
            case R.id.ll_authorized_time_end:
                // Clearing the start field invalidates any remembered start, so the check below
                // falls back to the start picker.
                if(edit_authorized_time_start.getText().toString().trim().equals("")){
                    Mmillseconds=0;
                }
                if(Mmillseconds==0){
                    // Without a start, the picker is titled "开始时间", and because the callback
                    // branches on the title, the selection fills the start field instead of the
                    // end field.
                    showTime("开始时间",System.currentTimeMillis() - tenYears, System.currentTimeMillis() + tenYears, System.currentTimeMillis());
                }else{
                    // End picker cannot go earlier than the chosen start and reaches 365 days past
                    // it.
                    showTime("结束时间",Mmillseconds, Mmillseconds + tenYears, Mmillseconds);
                }
                break;
        }
    }
    /*底部弹窗*/
    private void editPhoneDialog() {
        ActionSheet.showEditSheet(getActivity, "输入手机号码", "继续", "show", new ActionSheet.OnActionSheetEditSelected() {
            @Override
            public void onLiner(View view, int which, String phone) {
                switch (which) {
                    // 100 opens the system contact picker for phone entries; its result returns
                    // through onActivityResult with request code 12.
                    case 100: // 选择联系人
                        CommonUtils.hideSoftInput(getActivity, view);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.PICK");
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent, 12);
                        break;

                    // 200 confirms the typed number and opens a second sheet previewing the
                    // message with the code and validity window.
                    case 200://确定
                        CommonUtils.hideSoftInput(getActivity, view);
                        ActionSheet.showEditSheet(getActivity, "分享给："+phone, "发送","大门门锁的临时密码为："+ramdonCode+"  有效期限："+edit_authorized_time_start.getText().toString().trim()+"至"+edit_authorized_time_end.getText().toString().trim(), new ActionSheet.OnActionSheetEditSelected() {
                            @Override
                            public void onLiner(View view, int which, String content) {
                                switch (which) {
                                    case 200: // 发送
                                         // Uses the phone captured from the first sheet, not the
                                         // content of this sheet.
                                         sendNote(phone);
                                        break;
                                }
                            }

                        }, true, null);
                }
            }

        }, false, null);
    }

    /**
     * Builds a new minute-precision picker each time, with 20-minute steps, limited to
     * min_time..max_time and opening at center_time. The title decides which field the callback
     * fills.
     */
    private void showTime(String title,long min_time,long max_time,long center_time) {
        //精确到分
        mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerViewDialog, Calendar selectDate) {
                        //此处setCallBack2回调, 月份就不用加一了
                        long millseconds = selectDate.getTimeInMillis();
                        // The title string is the only signal for which field is being set, so
                        // callers must pass exactly "开始时间" for the start time.
                        if(title.equals("开始时间")){
                            // Remembered so a later end-time pick can use it as the lower bound.
                            Mmillseconds=millseconds;
                            Date date=new Date(millseconds);
                            // Display text stops at minutes, while the stored field adds seconds
                            // for the server and for the comparison in onClick.
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String time = sdf.format(date);
                            edit_authorized_time_start.setText(time);
                            SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            start_formatTime=sdf1.format(date);
                        }else{
                            // Adds 1 ms to the picked instant before formatting the end time.
                            Date date=new Date(millseconds+1L);
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String time = sdf.format(date);
                            edit_authorized_time_end.setText(time);
                            SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            end_formatTime=sdf1.format(date);
                        }

                    }
                })
                .setMinMillseconds(min_time)
                .setMaxMillseconds(max_time)

                .setCurrentMillseconds(center_time)
                .setType(Type.ALL)
                .setCyclic(false)
                .setIsInterval20Minute(true)

                .setTitleStringId(title)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();
        // Shown through the support fragment manager under the tag "All".
        mDialogAll.show(getSupportFragmentManager(), "All");
    }
    /*请求网络数据*/
    private void sendNote(String phone) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startTime",start_formatTime);
        jsonObject.put("endTime",end_formatTime);
        // Fixed request values here and below are sent as given, together with the random key id
        // and code from the commit.
        jsonObject.put("passwordType", "2");
        String times=edit_authorized_cishu.getText().toString().trim();
        // Drops the last character, the "次" added by the count sheet: "5次" becomes "5".
        jsonObject.put("times",times.substring(0,times.length()-1));
        jsonObject.put("authorNum",phone);
        jsonObject.put("status",0);
        jsonObject.put("deviceId",deviceId);
        jsonObject.put("lockUserId","000");
        jsonObject.put("keyId",keyId);
        jsonObject.put("keyValue",ramdonCode);
        jsonObject.put("keyType","01");


        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Sends the body as JSON; the token goes only in the header map.
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "授权失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=323232==" + response);

                    // Parses the raw response into a generic map; a "status" key is treated as a
                    // failed response before "code" is looked at.
                    Map<String, Object> map = JSON.parseObject(response, Map.class);

                    if (map.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        // Casts code to int. A missing or non-integer code throws and is caught
                        // below, which shows the parse-failure toast.
                        if (((int) map.get("code"))==0) {

                            Toast.makeText(getActivity,"授权成功",Toast.LENGTH_SHORT).show();
                            // The SMS request is chained here, so no message is sent unless the
                            // password was registered with code 0.
                            sendTextMessages(phone);

                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }catch(Exception e){
            Log.e("msgError",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        //联系人选择结果回调
        if (requestCode == 12) {
            // A cancelled contact pick returns null data; returning here also skips the super call
            // at the end.
            if (data == null) {
                return;
            }
            //处理返回的data,获取选择的联系人信息  mainfest加权限
            Uri uri = data.getData();
            ContentResolver resolver = getContentResolver();

            // Asks only for the "data1" column of the picked phone row, read below as the number.
            Cursor cursor = resolver.query(uri, new String[]{"data1"}, null, null, null);
            if (cursor.moveToFirst()) {
                // Spaces are removed before validation, so "138 0000 0000" is checked as
                // "13800000000".
                final String   finalPhone= cursor.getString(0).replace(" ","");
                // Invalid numbers show a toast and reopen the phone-entry dialog, so the user can
                // try again.
                if(RegexUtils.isMobileExact(finalPhone)){
                    ActionSheet.showEditSheet(getActivity, "分享给："+finalPhone, "发送",
                            "大门门锁的临时密码为："+ramdonCode+"  有效期限："+edit_authorized_time_start.getText().toString().trim()+"至"+edit_authorized_time_end.getText().toString().trim(), new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View view, int which, String content) {
                            switch (which) {

                                case 200: // 发送
                                    // Same send path as a typed number, using the contact's
                                    // cleaned number.
                                    sendNote(finalPhone);
                                    break;

                            }
                        }

                    }, true, null);
                }else{
                    Toast.makeText(getActivity,"手机号码格式有误",Toast.LENGTH_SHORT).show();
                    editPhoneDialog();
                }

            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*请求网络数据*/
    private void sendTextMessages(String phone) {

        try {

            Map<String, String> params = new HashMap<>();
            params.put("code", ramdonCode);
            params.put("deviceId", deviceId);
            params.put("phone", phone);
            // Sends the validity window as the same minute-precision text shown on screen, joined
            // by "至".
            params.put("time",edit_authorized_time_start.getText().toString().trim()+"至"+edit_authorized_time_end.getText().toString().trim());


            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Unlike sendNote, this posts form parameters rather than a JSON body.
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "发送失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=111==" + response);

                    Map<String, Object> map = JSON.parseObject(response, Map.class);

                    // Same response handling as sendNote: a "status" key means failure, then code
                    // 0 means success.
                    if (map.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        if (((int) map.get("code"))==0) {

                            Toast.makeText(getActivity,"发送成功",Toast.LENGTH_SHORT).show();
                            // Success here ends the whole flow and closes the screen.
                            finish();

                        } else {
                            Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds six decimal digits, each an index 0–9 into the digit string, so leading zeros are
     * kept (e.g. "045812"). It draws from a new java.util.Random on each pass.
     */
    private String getKeyId(){
        StringBuilder str = new StringBuilder(6);
        String randomKey = "0123456789";
        for (int i=0;i<6;i++){
            char ch = randomKey.charAt(new Random().nextInt(randomKey.length()));
            str.append(ch);
        }
        return str.toString();
    }
    /**
     * Same six-digit shape as getKeyId but drawn from one SecureRandom. This is the code shown to
     * the user, sent as keyValue, and texted.
     */
    private String getRamdonCode(){
        StringBuilder str = new StringBuilder(6);
        String randomKey = "0123456789";
        SecureRandom random = new SecureRandom();
        for (int i=0;i<6;i++){
            char ch = randomKey.charAt(random.nextInt(randomKey.length()));
            str.append(ch);
        }
        return str.toString();
    }
}
