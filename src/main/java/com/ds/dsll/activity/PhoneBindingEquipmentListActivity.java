/*
 * Shows the phone-alert service for the logged-in user: its status, expiry date and alert phone,
 * plus a filtered list of devices it can notify. Every POST sends the token from initView as a
 * header and the userId from initView in the body. onCreate builds the views and loads the devices
 * once, onResume queries the service status each time the screen shows, and a return from
 * PhonePushRulesActivity with request code 336 reloads the devices. The phone field stays locked
 * until the edit icon opens it, and a second tap locks it again and submits a valid number.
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
import com.ds.dsll.adapter.BindingPhoneEquipmentAdapter;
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

public class PhoneBindingEquipmentListActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rv_yjbf_list;
    public ImageView bar_back;
    public TextView bar_title;
    /**
     * Set to this activity in onCreate before initView runs, and used as the Context for the
     * adapter, intents, toasts and the preferences helper.
     */
    public Activity getActivity;
    public RelativeLayout rl_null_list;
    public TextView tv_taocan_title;
    public TextView tv_time;
    public TextView tv_goto_open;
    public String token = "";
    /**
     * Holds the service status string from the latest status query, and stays "-1" until the first
     * successful response replaces it.
     */
    public String type = "-1";
    public String userId = "";
    public EditText edit_phone;
    public ImageView img_username_edit;
    /**
     * True while the phone field is unlocked; each tap on the edit icon flips it and picks the
     * matching branch in onClick.
     */
    public boolean editNameIconFlag = false;
    public SharePerenceUtils sharePerenceUtils;
    public BindingPhoneEquipmentAdapter equipmentAdapter;
    /**
     * Emptied at the start of every device response, then replaced by the server's data list when
     * the code is 0.
     */
    public List<Map<String, Object>> deviceList = new ArrayList<>();
    /**
     * Holds only the device types the filter accepts; because the field is final, the same list
     * object is cleared, refilled and handed to the adapter on each load.
     */
    public final List<Map<String, Object>> dList = new ArrayList<>();
    public Map<String, Object> data;
    /**
     * Focusability, touch focus and clickability are switched together, so a locked field cannot
     * take focus or keyboard input while its text stays visible.
     */
    private void editTextAble(EditText editText, boolean canclick) {
        if (canclick) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        }
    }

    /**
     * Any parse exception is printed and turned into null, which the callers report with the same
     * toast as a failed fetch.
     */
    private Map<String, Object> parseMap(String response) {
        try {
            return JSON.parseObject(response, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //查询取开通状态和有效日期
    private void getData() {

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            //接口名
            String url = HttpUrl.QUERYBYUSERID;

            OkhttpUtil.okHttpPost(url, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==233445=" + response);
                    Map<String, Object> datamap = parseMap(response);
                    // A body that carries a "status" key is handled the same way as an unparseable
                    // one, whatever its code is.
                    if (datamap != null && !datamap.containsKey("status")) {
                        try {
                            // The code must arrive as an Integer: a missing code or a different
                            // type throws here, and the catch below shows the parse-failure toast.
                            if ((Integer) datamap.get("code") == 0) {
                                Map<String, String> data = (Map<String, String>) datamap.get("data");
                                String smsTime = data.get("smsTime");
                                String voicePhone = data.get("voicePhone");
                                // Status "-1" sets the button text, puts the img_weikaitong icon
                                // on the title and replaces the date with "-"; "1" and "0" each
                                // choose their own icon; any other value leaves the icon and the
                                // button text as they were.
                                type = data.get("status");
                                edit_phone.setText(voicePhone);
                                if (type.equals("-1")) {
                                    smsTime = "-";
                                    tv_goto_open.setText("去开通");
                                    TextDrawableUtil.setRightDrawalbes(
                                            PhoneBindingEquipmentListActivity.this, 10, R.mipmap.img_weikaitong,
                                            tv_taocan_title);
                                } else if (type.equals("1")) {
                                    TextDrawableUtil.setRightDrawalbes(
                                            PhoneBindingEquipmentListActivity.this, 10, R.mipmap.img_yishengxiao,
                                            tv_taocan_title);
                                } else if (type.equals("0")) {
                                    TextDrawableUtil.setRightDrawalbes(
                                            PhoneBindingEquipmentListActivity.this, 10, R.mipmap.img_yiguoqi,
                                            tv_taocan_title);
                                }
                                // This line runs for every status, so for "-1" the label ends with
                                // "-" and shows no date.
                                tv_time.setText("有效日期至：" + smsTime);
                            } else {
                                Toast.makeText(PhoneBindingEquipmentListActivity.this, (String) datamap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PhoneBindingEquipmentListActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhoneBindingEquipmentListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The keyboard is hidden through the focused view's window token, so with no focused view
     * there is no token and the method returns at once.
     */
    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_equipment_list);
        // This has to be assigned before initView, which passes it to the preferences helper, the
        // adapter and the layout manager.
        getActivity = this;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is re-queried on every return to the foreground, including the return from
        // PayActivity, so a change in activation shows without a manual reload.
        getData();
    }

    private void initView() {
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
        editTextAble(edit_phone, false);
        bar_title.setText("电话提醒功能");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        // Token and userId are read once here, and all three requests reuse these values until the
        // activity is created again.
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        rl_null_list.setVisibility(View.GONE);
        rv_yjbf_list.setVisibility(View.VISIBLE);
        // A tapped item supplies its deviceId, deviceName and an optional thumb that falls back to
        // an empty string; the deviceDetaiMapper extra is always the fixed "doorlock_a8" and is
        // not taken from the item.
        equipmentAdapter = new BindingPhoneEquipmentAdapter(getActivity, new BindingPhoneEquipmentAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(Map<String, Object> l) {
                String deviceId = l.get("deviceId").toString();
                String deviceName = l.get("deviceName").toString();
                String thumb = "";
                if (l.get("thumb") != null) {
                    thumb = l.get("thumb").toString();
                }
                Intent intent = new Intent(getActivity, PhonePushRulesActivity.class);
                intent.putExtra("deviceDetaiMapper", "doorlock_a8");
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("thumb", thumb);
                // Request code 336 is matched in onActivityResult to reload the device list,
                // whatever result the rules screen returns.
                startActivityForResult(intent, 336);
            }
        });
        rv_yjbf_list.setHasFixedSize(true);
        rv_yjbf_list.setNestedScrollingEnabled(false);
        // A span count of 1 lays the devices out in a single column.
        rv_yjbf_list.setLayoutManager(new GridLayoutManager(getActivity, 1));
        rv_yjbf_list.setAdapter(equipmentAdapter);
        // This is the first device load; after this, only onActivityResult reloads the list.
        getCommonDeviceList();

    }

    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the window to keep the keyboard up, and the explicit showSoftInput
        // below opens it right away for the focused field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The cursor is placed at the end of the text, so an 11-character number puts it at index
        // 11, ready for appending or backspacing.
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    private void updateSmsPhone(String phone) {

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            // The number was already trimmed and validated in onClick before it reaches this call.
            map.put("phone", phone);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            //接口名
            String url = HttpUrl.UPDTAVOICEPHONE;

            OkhttpUtil.okHttpPost(url, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==233445=" + response);
                    Map<String, Object> datamap = parseMap(response);
                    // Success is shown only when the body parses, has no "status" key and has an
                    // Integer code of 0; in every other case the user sees an error toast.
                    if (datamap != null && !datamap.containsKey("status")) {
                        try {
                            if ((Integer) datamap.get("code") == 0) {
                                Toast.makeText(PhoneBindingEquipmentListActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PhoneBindingEquipmentListActivity.this, (String) datamap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PhoneBindingEquipmentListActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhoneBindingEquipmentListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCommonDeviceList() {
        try {
            Map<String, Object> map = new HashMap<>();//入参
            //参数传递
            map.put("userId", userId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            //接口名
            String url = HttpUrl.USERDEVICEPUSHQUERY;
            OkhttpUtil.okHttpPost(url, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=getCommonDeviceList333==" + response);
                    // Both lists are cleared before parsing, so after a failed or non-zero
                    // response they stay empty until the next successful load.
                    deviceList.clear();
                    dList.clear();
                    // Any exception from parsing, casting or filtering is only printed, so the
                    // views keep whatever state they had before.
                    try {
                        data = JSON.parseObject(response, Map.class);
                        if (((Integer) data.get("code")) == 0) {
                            deviceList = (List<Map<String, Object>>) data.get("data");
                            // The empty placeholder depends on the full server list; when devices
                            // return but none pass the filter, the list stays visible and receives
                            // an empty dList.
                            if (deviceList.size() != 0) {
                                rl_null_list.setVisibility(View.GONE);
                                rv_yjbf_list.setVisibility(View.VISIBLE);
                                for (int i = 0; i < deviceList.size(); i++) {
                                    String deviceDetaiMapper = deviceList.get(i).get("deviceDetaiMapper").toString();
                                    // A mapper is kept if it contains "doorlock_" or exactly
                                    // matches the smoke-alarm, door-sensor or camera type, so
                                    // "doorlock_a8" and "camera_d8" pass and "camera_x1" is
                                    // dropped.
                                    if (deviceDetaiMapper.contains("doorlock_") || deviceDetaiMapper.equals("doorlock_lh01") || deviceDetaiMapper.equals("smokealarm_cy1")
                                            || deviceDetaiMapper.equals("doorsensor_sd01") || deviceDetaiMapper.equals("camera_d8")) {
                                        dList.add(deviceList.get(i));
                                    }
                                }
                                equipmentAdapter.setData(dList);
                            } else {
                                rl_null_list.setVisibility(View.VISIBLE);
                                rv_yjbf_list.setVisibility(View.GONE);
                            }
                        } else {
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
        // Only the request code is checked, so a cancelled or failed rules screen also causes a
        // reload.
        if (requestCode == 336) {
            getCommonDeviceList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.img_username_edit:// 手机号码编辑
                // The first tap unlocks the field, focuses it with the keyboard shown and swaps
                // the icon to the save image.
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
                    // Trimming means that " 13800000000 " is checked and sent as "13800000000".
                    String s = edit_phone.getText().toString().trim();
                    if (RegexUtils.isMobileExact(s)) {
                        updateSmsPhone(s);
                    } else {
                        Toast.makeText(getActivity, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.tv_goto_open:
                // PayActivity opens with no extras, and onResume re-queries the status after the
                // user returns.
                Intent intent13 = new Intent(getActivity, PayActivity.class);
                startActivity(intent13);
                break;
        }
    }
}
