/*
 * Shows a device's phone-call push rules in a two-column grid, lets the user switch each rule on
 * or off, and can save a phone number from user preferences into the contacts. onCreate reads
 * credentials from preferences and the device from the intent, builds the adapter and requests the
 * rule list. onResume asks the server for membership status each time the screen returns and sets
 * the adapter's switch from it. Toggling an item posts that rule's id with a new status, looked up
 * in ruleList, which the rule request replaces on success. Every request carries the stored token
 * as a header.
 */
package com.ds.dsll.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.adapter.NewDoorPushPhoneRulesAdapter;
import com.ds.dsll.old.bean.ContactBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.ContactUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ActionSheet;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.JavaScriptActivity;

public class PhonePushRulesActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_tssz_back;
    public TextView tv_title_sb_name,tv_goto_open,tv_taocan_title,tv_time;

    /**
     * deviceId, deviceDetaiMapper, deviceName and thumb come from intent extras, and token, userId
     * and phone from stored user preferences; all are filled in initData before any request is
     * sent.
     */
    public String token = "", deviceId = "", userId = "", deviceDetaiMapper = "", deviceName = "", thumb = "", type = "-1",phone = "";

    public RecyclerView recucle_view;

    public NewDoorPushPhoneRulesAdapter newDoorPushRulesAdapter;

    public MyProgressDialog myProgressDialog;
    public Intent intent;

    public LinearLayout ll_goto_set;

    /**
     * Holds the rules last returned by getPushRules; the item listener indexes it by adapter
     * position to find a rule's id, so it must be the same list that was handed to the adapter.
     */
    public List<Map<String,Object>> ruleList = new ArrayList<>();

    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_door_push_rules);
        // Set before anything else, and nothing later changes it, so the caller receives this code
        // whenever the screen finishes.
        setResult(336);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the switch state follows membership
        // after returning from pages started from this screen.
        getMemberStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches membership for userId and, when code is 0, sets the adapter switch to data.isMember;
     * a failure or any other code leaves the switch as it was.
     */
    private void getMemberStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_STATUS, map, headerMap, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取失败get");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取成功get==" + response);
                Map<String, Object> stringObjectMap = JSON.parseObject(response, Map.class);
                int code = (int) stringObjectMap.get("code");
                if (code == 0) {

                    Map<String, Object> data = (Map<String, Object>) stringObjectMap.get("data");
                    boolean isMember = (boolean) data.get("isMember");

                    if (isMember == false) {
                        newDoorPushRulesAdapter.setSwitch(false);
                    } else {
                        newDoorPushRulesAdapter.setSwitch(true);
                    }
                }
            }
        });
    }

    /**
     * Binds views, loads credentials and device extras, and wires the adapter; it must run before
     * getMemberStatus in onResume, which uses the adapter and token set here.
     */
    private void initData() {
        img_tssz_back = findViewById(R.id.bar_back);
        tv_title_sb_name = findViewById(R.id.bar_title);
        tv_goto_open = findViewById(R.id.tv_goto_open);
        recucle_view = findViewById(R.id.recucle_view);
        tv_taocan_title = findViewById(R.id.tv_taocan_title);
        tv_time = findViewById(R.id.tv_time);
        ll_goto_set = findViewById(R.id.ll_goto_set);
        tv_title_sb_name.setText("电话提醒设置");

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        phone = sharePerenceUtils.getUserPreferences().get("dinstech_phone");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getStringExtra("thumb");

        newDoorPushRulesAdapter = new NewDoorPushPhoneRulesAdapter(this, new NewDoorPushPhoneRulesAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position,boolean isChecked) {
                // Checked maps to status "1" and unchecked to "2"; e.g. turning off the rule at
                // position 3 posts phoneStatus "2" with the id of ruleList.get(3).
                String status = "1";

                if (isChecked) {
                    status = "1";
                } else {
                    status = "2";
                }

                updatePushRule(status, ruleList.get(position).get("id").toString());
            }

            @Override
            public void mySwitchChanged() {
                // Invoked by the adapter through mySwitchChanged; the sheet prompts the user to
                // enable the service that allows reminders, and button code 200 opens the member
                // page in a web view with userId and token in the query string.
                ActionSheet.showSheet(PhonePushRulesActivity.this, "开通云管家服务后，可开启短信提醒功能", "去开通", 0xFFFF9223, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                Intent intent = new Intent(PhonePushRulesActivity.this, JavaScriptActivity.class);
                                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage" + "?userId=" + userId + "&token=" + token);
                                startActivity(intent);
                                break;
                        }
                    }
                });

            }
        });

        recucle_view.setHasFixedSize(true);
        recucle_view.setNestedScrollingEnabled(false);

        // Two columns per row.
        GridLayoutManager myGrid = new GridLayoutManager(this, 2);
        recucle_view.setLayoutManager(myGrid);
        recucle_view.setAdapter(newDoorPushRulesAdapter);

        // Requested once per creation; the rule list is not reloaded on resume.
        getPushRules();

        img_tssz_back.setOnClickListener(this);
        tv_title_sb_name.setOnClickListener(this);
        tv_goto_open.setOnClickListener(this);
        ll_goto_set.setOnClickListener(this);
    }

    /**
     * Posts the new status for one rule id behind a cancelable progress dialog, which is dismissed
     * on both failure and response. A response that has a "status" key is treated as an error
     * body; otherwise code 0 shows a saved toast and any other code shows the server's msg. A cast
     * or parse problem inside the inner try shows the parse-failure toast.
     */
    private void updatePushRule(String status, String id) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        try {

            Map<String, String> map = new HashMap<>();
            map.put("phoneStatus", status);
            map.put("id", id);

            Map headerMap = new HashMap<>();
            headerMap.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                    myProgressDialog.dismiss();

                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {

                    myProgressDialog.dismiss();

                    System.out.println("======response===" + response);
                    Map<String, Object> stringObjectMap = JSON.parseObject(response, Map.class);
                    if (!stringObjectMap.containsKey("status")) {
                        try {
                            int code = (int) stringObjectMap.get("code");
                            if (code == 0) {
                                Toast.makeText(PhonePushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                            } else {
                                String msg = (String) stringObjectMap.get("msg");
                                Toast.makeText(PhonePushRulesActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PhonePushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhonePushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts deviceId, userId and pushType "phone"; on code 0 it replaces ruleList with the data
     * array and hands that list to the adapter. Error handling matches updatePushRule: a "status"
     * key means failure, a non-zero code shows msg, and a cast problem shows the parse-failure
     * toast.
     */
    public void getPushRules() {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", userId);
            map.put("pushType", "phone");
            System.out.println("=======map=====" + map);

            Map headerMap = new HashMap<>();
            headerMap.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> stringObjectMap = JSON.parseObject(response, Map.class);
                    if (!stringObjectMap.containsKey("status")) {
                        try {
                            int code = (int) stringObjectMap.get("code");
                            if (code == 0) {
                                // The list is replaced, not merged, so item positions index the
                                // newly loaded rules.
                                ruleList = (List<Map<String,Object>>)stringObjectMap.get("data");
                                newDoorPushRulesAdapter.setData(ruleList);

                            } else {
                                String msg = (String) stringObjectMap.get("msg");
                                Toast.makeText(PhonePushRulesActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PhonePushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhonePushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            // The consent sheet comes first; the permission request starts only from its button
            // callback.
            case R.id.ll_goto_set:
                DiaglogUtils.showSheet(this,"远帆公司想访问你的通讯录","需要你的同意，才可以把“远帆公司”的来电号码存入通讯录中","同意",0xFF02ACD0, new DiaglogUtils.OnReceiverSelected() {
                    @Override
                    public void onClick(int whichButton) {

                        // Both read and write contact permissions are requested; addDinstechPhone
                        // runs only when both are granted.
                        String[] permissions = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};

                        PermissionX.init(PhonePushRulesActivity.this)
                                .permissions(permissions)
                                .request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                        if (allGranted) {
                                            addDinstechPhone();
                                        }
                                    }
                                });

                    }
                });
                break;
            case R.id.tv_goto_open:
                startActivity(new Intent(this,PayActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Scans the device contacts for an entry with the fixed assistant name. The first match gets
     * its number replaced with the stored phone and the loop stops, so later duplicates are left
     * alone. With no match, a new contact is added with that name and number.
     */
    private void addDinstechPhone() {

        ArrayList<ContactBean> arrayList = ContactUtils.getContactList(this);

        boolean find = false;

        for (int i = 0;i < arrayList.size(); i++) {
            // Names are compared exactly, so a contact saved under a slightly different name
            // counts as missing and a new entry is added.
            if (arrayList.get(i).getName().equals("远帆助手")) {
                find = true;
                ContactUtils.updataContact(this,arrayList.get(i).getId(),"远帆助手",phone);
                LogUtil.e("cq已有此联系人：id:" + arrayList.get(i).getId() + "=====名字：" + arrayList.get(i).getName() + "=====原来手机号：" + arrayList.get(i).getPhone());
                Toast.makeText(PhonePushRulesActivity.this, "修改联系人成功", Toast.LENGTH_SHORT).show();
                break;
            }
        }

        if (!find) {
            ContactUtils.addContact(this,new ContactBean("远帆助手",phone));
            LogUtil.e("cq新增联系人：手机号：" + phone);
            Toast.makeText(PhonePushRulesActivity.this, "新增联系人成功", Toast.LENGTH_SHORT).show();
        }

    }
}
