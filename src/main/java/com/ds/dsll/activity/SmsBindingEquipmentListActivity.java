/*
 * Shows the signed-in user's devices that support SMS alerts, together with the user's SMS package
 * state and alert phone number. onCreate reads the token and userId from preferences, builds the
 * single-column list and posts the device-list request. Each onResume posts the package-info
 * request. Tapping a device opens NewDoorPushRulesActivity for a result, and any result with
 * REQUESTCODE reloads the list. The edit icon toggles the phone field between read-only and
 * editable, and the second tap validates and posts the new number. All requests share the token
 * header and the userId parameter, while type and editNameIconFlag hold screen state between
 * callbacks.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.adapter.BindingEquipmentAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.TextDrawableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SmsBindingEquipmentListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the push-rules screen; onActivityResult reloads the device list only when
     * this code comes back.
     */
    private static final int REQUESTCODE = 336;
    /**
     * Set to this activity in onCreate and used as the Context for the adapter, intents and
     * toasts.
     */
    public Activity getActivity;
    public RecyclerView rv_yjbf_list;
    public ImageView bar_back;//返回
    public TextView bar_title;
    public BindingEquipmentAdapter equipmentAdapter;
    public RelativeLayout rl_null_list;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    /**
     * Package status as a string, starting at "-1" and overwritten by getData from the response's
     * "status" field; getData compares it with "-1", "1" and "0".
     */
    public String type = "-1";
    public String userId = "";
    public TextView tv_taocan_title;
    public TextView tv_goto_open;
    public EditText edit_phone;
    public ImageView img_username_edit;
    public TextView tv_time;
    /**
     * Replaced by the response's own list object on each successful device-list response, so the
     * initial empty list only stands until then.
     */
    public List<Map<String, Object>> deviceList = new ArrayList<>();
    /**
     * Holds the last parsed device-list response; getData and updateSmsPhone parse into local maps
     * of the same name instead.
     */
    public Map<String, Object> data;
    /**
     * Filtered devices shown in the list; the same list object is cleared, refilled and passed to
     * setData on every successful response.
     */
    public final List<Map<String, Object>> dList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_equipment_list);
        // Assigned before initView, which uses it as the Context throughout.
        getActivity = this;
        initView();
    }

    private void initView(){
        rv_yjbf_list = findViewById(R.id.rv_yjbf_list);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rl_null_list = findViewById(R.id.rl_null_list);

        tv_taocan_title = findViewById(R.id.tv_taocan_title);
        tv_time = findViewById(R.id.tv_time);
        tv_goto_open = findViewById(R.id.tv_goto_open);

        edit_phone = findViewById(R.id.edit_phone);
        img_username_edit = findViewById(R.id.img_username_edit);
        tv_goto_open.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
        // The phone field starts read-only; it becomes editable only through the edit-icon toggle
        // in onClick.
        editTextAble(edit_phone, false);

        bar_title.setText("短信提醒功能");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        // Token and userId are read once here, and every later request sends them as the header
        // and the body parameter.
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        // Shows the list and hides the empty placeholder until a response decides otherwise.
        rl_null_list.setVisibility(View.GONE);
        rv_yjbf_list.setVisibility(View.VISIBLE);
        //初始化适配器
        equipmentAdapter = new BindingEquipmentAdapter(getActivity, new BindingEquipmentAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(Map<String, Object> deviceInfo) {
                // Only thumb is null-checked, so deviceId and deviceName are expected in every
                // entry.
                String deviceId = deviceInfo.get("deviceId").toString();
                String deviceName = deviceInfo.get("deviceName").toString();
                String thumb = "";
                if (deviceInfo.get("thumb")!=null){
                    thumb = deviceInfo.get("thumb").toString();
                }
                Intent rulesIntent = new Intent(getActivity, NewDoorPushRulesActivity.class);
                // The rules screen always receives "doorlock_a8" as the mapper, whatever the
                // tapped device's type.
                rulesIntent.putExtra("deviceDetaiMapper","doorlock_a8");
                rulesIntent.putExtra("deviceName",deviceName);
                rulesIntent.putExtra("deviceId", deviceId);
                rulesIntent.putExtra("thumb", thumb);
                // Started for a result so that returning from the rules screen triggers a reload
                // through onActivityResult.
                startActivityForResult(rulesIntent, REQUESTCODE);
            }
        });
        rv_yjbf_list.setHasFixedSize(true);
        rv_yjbf_list.setNestedScrollingEnabled(false);
        // A span count of 1 lays the grid out as a single column.
        rv_yjbf_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        rv_yjbf_list.setAdapter(equipmentAdapter);

        // First load of the list; later loads come from onActivityResult.
        getCommonDeviceList();
    }

    /**
     * 获取用户的设备列表，并筛选出支持短信提醒的设备
     */
    public void getCommonDeviceList() {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            System.out.println("=========map==" + paramsMap);
            //请求头参数
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            //网址
            OkhttpUtil.okHttpPost(HttpUrl.USERDEVICEPUSHQUERY, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }
                @Override
                public void onResponse(String response) {
                    System.out.println("======response=getCommonDeviceList333==" + response);
                    // Both lists are emptied before parsing, so on a non-zero code or a parse
                    // error dList stays empty and setData is not called.
                    deviceList.clear();
                    dList.clear();
                    try {
                        data = JSON.parseObject(response, Map.class);
                        // The cast needs "code" parsed as an Integer; any other type throws, and
                        // the catch below only prints the trace.
                        int code = (int) data.get("code");
                        if (code == 0) {
                            deviceList = (List<Map<String, Object>>) data.get("data");
                            // An empty list shows the placeholder, but a non-empty list with no
                            // matching devices still shows the (empty) list view.
                            if (deviceList.size() != 0) {
                                rl_null_list.setVisibility(View.GONE);
                                rv_yjbf_list.setVisibility(View.VISIBLE);
                                for (int i = 0; i < deviceList.size(); i++) {
                                    // Filtering reads deviceDetaiMapper, not an image field,
                                    // despite the variable's name.
                                    String thumb = deviceList.get(i).get("deviceDetaiMapper").toString();
                                    // Keeps an entry when its mapper contains "doorlock_" or
                                    // equals one of the three listed values. For example,
                                    // "smokealarm_cy1" is kept and any other smoke alarm mapper is
                                    // dropped.
                                    if (thumb.contains("doorlock_") || thumb.equals("doorlock_lh01")
                                            || thumb.equals("smokealarm_cy1")
                                            || thumb.equals("doorsensor_sd01")
                                            || thumb.equals("camera_d8") ) {
                                        dList.add(deviceList.get(i));
                                    }
                                }
                                equipmentAdapter.setData(dList);
                            } else {
                                rl_null_list.setVisibility(View.VISIBLE);
                                rv_yjbf_list.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-zero code shows the server's msg text and leaves the list as
                            // it was shown before.
                            Toast.makeText(getActivity, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and the returned intent are ignored; any return carrying REQUESTCODE reloads,
        // and other codes do nothing.
        switch (requestCode){
            case REQUESTCODE:
                getCommonDeviceList();
                break;
        }
    }
    private void hideSoftKeyboard() {
        // 隐藏键盘
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns null instead of throwing on unparseable text; both callers treat null as a failed
     * request.
     */
    private Map<String, Object> parseMap(String response) {
        try {
            return JSON.parseObject(response, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the SMS package info (phone, end time, status) and fills the header views; onResume
     * calls it each time the screen returns to the front.
     */
    private void getData(){
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);

            System.out.println("=======map=====" + paramsMap);
            //请求头参数
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            //网址

            OkhttpUtil.okHttpPost(HttpUrl.QUERYBYUSERID, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==233445=" + response);
                    Map<String, Object> data = parseMap(response);
                    // A parsed body that carries a "status" key at the top level is treated as a
                    // failure, the same as an unparseable body.
                    if (data != null && !data.containsKey("status")) {
                        try {
                            int code = (int) data.get("code");
                            if (code == 0) {
                                Map<String, Object> dataMap = (Map<String, Object>)data.get("data");
                                String endTime = (String) dataMap.get("smsTime");
                                String phone = (String) dataMap.get("smsPhone");
                                // A missing "status" makes the equals calls below throw, which
                                // lands in the catch and shows the parse-failure toast.
                                type = (String) dataMap.get("status");
                                edit_phone.setText(phone);
                                // For "-1" the end time shown becomes "-" and the button text is
                                // set. For "1" and "0" only the badge changes and the server's
                                // smsTime is kept. Any other value leaves the badge unchanged.
                                if (type.equals("-1")) {
                                    endTime = "-";
                                    tv_goto_open.setText("去开通");
                                    TextDrawableUtil.setRightDrawalbes(SmsBindingEquipmentListActivity.this,10, R.mipmap.img_weikaitong,tv_taocan_title);
                                } else if (type.equals("1")) {
                                    TextDrawableUtil.setRightDrawalbes(SmsBindingEquipmentListActivity.this,10, R.mipmap.img_yishengxiao,tv_taocan_title);
                                }else if (type.equals("0")) {
                                    TextDrawableUtil.setRightDrawalbes(SmsBindingEquipmentListActivity.this,10, R.mipmap.img_yiguoqi,tv_taocan_title);
                                }
                                // The end time is prefixed with a fixed label, so a null smsTime
                                // is shown as the text "null".
                                tv_time.setText("有效日期至："+endTime);
                            } else {
                                Toast.makeText(SmsBindingEquipmentListActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsBindingEquipmentListActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsBindingEquipmentListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userId and the new phone number. The outcome is only toasted and package info is not
     * fetched again, so the field keeps the typed value.
     */
    private void updateSmsPhone(String smsPhone){
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("phone", smsPhone);

            System.out.println("=======map=====" + paramsMap);
            //请求头参数
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            //网址

            OkhttpUtil.okHttpPost(HttpUrl.UPDTASMSPHONE, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==233445=" + response);
                    Map<String, Object> data = parseMap(response);
                    if (data != null && !data.containsKey("status")) {
                        try {
                            int code = (int) data.get("code");
                            if (code == 0) {
                                Toast.makeText(SmsBindingEquipmentListActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SmsBindingEquipmentListActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsBindingEquipmentListActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsBindingEquipmentListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * False while the phone field is read-only and true while it is being edited; only the edit
     * icon flips it.
     */
    public boolean editNameIconFlag;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_username_edit:
                // The first tap unlocks the field, opens the keyboard and swaps to the save icon.
                // The second tap locks the field again and then tries to save.
                if (!editNameIconFlag) {
                    editNameIconFlag = true;
                    editTextAble(edit_phone, true);
                    showSoftInputFromWindow(edit_phone);
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit_save).placeholder(R.mipmap.ico_a8_user_edit_save).into(img_username_edit);
                } else {
                    editNameIconFlag = false;
                    hideSoftKeyboard();
                    editTextAble(edit_phone, false);
                    Glide.with(this).load(R.mipmap.ico_a8_user_edit).placeholder(R.mipmap.ico_a8_user_edit).into(img_username_edit);
                    // Validation runs after the field is locked. An invalid number is not sent and
                    // stays in the field until the next getData on resume overwrites it.
                    if (RegexUtils.isMobileExact(edit_phone.getText().toString().trim())){
                        updateSmsPhone(edit_phone.getText().toString().trim());
                    }else {
                        Toast.makeText(getActivity,"手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case  R.id.tv_goto_open:
                //前往支付
                startActivity(new Intent(getActivity, PayActivity.class));
                break;
            // 返回
            case R.id.bar_back:
            // Tapping the title closes the screen just like the back arrow.
            case R.id.bar_title:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Focusability, touch focus and clickability are switched together so the field is either
     * fully editable or fully inert.
     */
    private void editTextAble(EditText editText, boolean isEdit) {
        if (!isEdit) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        }
    }
    private void showSoftInputFromWindow(EditText editText) {
        // Focus must be re-enabled before requestFocus, because a view that cannot take focus
        // rejects the request.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        // Asks the window to keep the soft keyboard shown while this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //将光标移至文字末尾
        editText.setSelection(editText.getText().toString().length());
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 request the keyboard for the field with no extra show options.
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Package info is reloaded on every resume, including after returning from PayActivity or
        // the rules screen.
        getData();
    }
}
