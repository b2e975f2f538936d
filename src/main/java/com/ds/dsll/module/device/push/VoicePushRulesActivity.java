/*
 * Shows the phone-call alert rules for one device in a two-column grid, lets the user turn each
 * rule's call alert on or off, and can store the alert number in the device's contacts. initData
 * does all setup. It binds views, reads the token and user id from UserData and the alert number
 * from MMKV, reads device details from the Intent, builds the adapter and loads the list through
 * getPushRules. Switch taps go to updatePushRule as phoneStatus, and a failed save reloads the
 * list. Tapping ll_goto_set shows a consent sheet, asks for contact read and write permission, and
 * calls addDinstechPhone once both are granted. onResume refreshes the membership flag held by the
 * adapter.
 */
package com.ds.dsll.module.device.push;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.MemberStatus;
import com.ds.dsll.module.task.MeberStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.adapter.NewDoorPushPhoneRulesAdapter;
import com.ds.dsll.old.bean.ContactBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.ContactUtils;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VoicePushRulesActivity extends BaseActivity {
    public TextView centerTv,tv_goto_open,tv_taocan_title,tv_time;
    public ImageView img_tssz_back;
    public LinearLayout ll_goto_set;
    public RecyclerView recucle_view;

    public MyProgressDialog myProgressDialog;

    /**
     * Filled in initData from UserData, MMKV and the Intent extras. Any Intent extra that is
     * absent becomes null, replacing the empty default.
     */
    public String token="",deviceId="",userId="",deviceDetaiMapper="" , deviceName = "",thumb = "",phone = "";
    public final String type = "-1";
    /**
     * Replaced by the server's data array on each successful load. Item clicks index into it by
     * adapter position, so its rows and order must match what the adapter was last given.
     */
    public List<Map<String,Object>> ruleList = new ArrayList<>();
    public NewDoorPushPhoneRulesAdapter newDoorPushRulesAdapter;

    public Intent intent;
    @Override
    public int getLayoutId() {
        return R.layout.activity_new_door_push_rules;
    }

    @Override
    public void initData() {
        // Views are bound here rather than in a separate view step, so everything below can use
        // them directly.
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTv = (TextView) findViewById(R.id.center_text_view);
        tv_goto_open = (TextView) findViewById(R.id.tv_goto_open);
        recucle_view = (RecyclerView) findViewById(R.id.recucle_view);
        tv_taocan_title = findViewById(R.id.tv_taocan_title);
        tv_time = findViewById(R.id.tv_time);
        ll_goto_set = findViewById(R.id.ll_goto_set);
        centerTv.setText("电话提醒设置");

        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        // decodeString returns the supplied default when the key is absent, so phone is never
        // null. It is the number written into the contact.
        phone = MmkvHelper.getInstance().decodeString("dinstech_phone","");
        intent = getIntent();
        // Set at the start, so result code 336 is already in place however the activity finishes,
        // including the back arrow.
        setResult(336);

        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getStringExtra("thumb");
        // The adapter reports two events: a rule switch toggled (myItemClick) and a request for
        // the membership prompt (mySwitchChanged).
        newDoorPushRulesAdapter = new NewDoorPushPhoneRulesAdapter(this, new NewDoorPushPhoneRulesAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isSwitch) {
                String isStatus;
                // A checked switch is sent as "1" and an unchecked one as "2". updatePushRule
                // forwards the value unchanged as phoneStatus.
                if(isSwitch == true){
                    isStatus = "1";
                }else {
                    isStatus = "2";
                }
                // The row's "id" entry, turned into a string, names the rule on the server.
                updatePushRule(isStatus,ruleList.get(position).get("id").toString());
            }

            @Override
            public void mySwitchChanged() {
                ActionSheet.showSheet(VoicePushRulesActivity.this, "开通云管家服务后，可开启电话提醒功能", "去开通", 0xFFFF9223,
                        new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only button code 200 opens the membership page. The page URL
                                // carries the user id and token as query parameters.
                                if (whichButton == 200){
                                    Intent intent = new Intent(VoicePushRulesActivity.this, JavaScriptActivity.class);
                                    intent.putExtra("url", HttpUrl.H5BASEURL +"/wap/mobile/member/freeMemberPage?userId=" + userId +"&token=" + token);
                                    startActivity(intent);
                                }
                            }
                        });
            }
        });
        recucle_view.setHasFixedSize(true);
//禁止滑动
        recucle_view.setNestedScrollingEnabled(false);
        // Two columns, so rules are laid out in pairs.
        recucle_view.setLayoutManager(new GridLayoutManager(this,2));
        recucle_view.setAdapter(newDoorPushRulesAdapter);

        // The first load runs after the adapter is attached, so the list can be shown as soon as
        // it arrives.
        getPushRules();

        tv_goto_open.setOnClickListener(this);
        ll_goto_set.setOnClickListener(this);
    }

    /**
     * Posts deviceId, userId and pushType "phone" with the token as a header. It uses the same
     * endpoint and reply format as the SMS screen.
     */
    public void getPushRules(){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("userId", userId);
            params.put("pushType","phone");
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(VoicePushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A body that contains a "status" key is treated as an error reply. Only
                    // bodies without it are read for code, data and msg.
                    if (!map.containsKey("status")) {
                        try {
                            // The cast unboxes an Integer. A missing code, or one parsed as
                            // another type, throws here and is caught below with the parse-failure
                            // toast.
                            int code = (int) map.get("code");
                            if (code == 0) { // 成功
                                // The reference is swapped rather than copied into, so later
                                // clicks read exactly what the adapter was given.
                                ruleList= (List<Map<String, Object>>) map.get("data");
                                newDoorPushRulesAdapter.setData(ruleList);
                            } else {
                                Toast.makeText(VoicePushRulesActivity.this,(String) map.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(VoicePushRulesActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VoicePushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.left_image_view://返回
                finish();
                break;
            // Opens the payment screen. The membership flag is refreshed in onResume when the user
            // comes back.
            case R.id.tv_goto_open://去开通（设置）
                startActivity(new Intent(VoicePushRulesActivity.this,PayActivity.class));
                break;
            case R.id.ll_goto_set:
                // The sheet's onClick below does not check whichButton, so any selection the sheet
                // reports goes on to the permission request.
                DiaglogUtils.showSheet(VoicePushRulesActivity.this, "示例科技想访问你的通讯录",
                        "需要你的同意，才可以把“示例科技”的来电号码存入通讯录中", "同意", 0xFF0090FF,
                        new DiaglogUtils.OnReceiverSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // 定义多个权限
                                String[] permissions = new String[]{
                                        Manifest.permission.READ_CONTACTS,  // 读取联系人
                                        Manifest.permission.WRITE_CONTACTS  // 添加联系人
                                };
                                // 定义权限请求回调
                                RequestCallback mRequestCallback = new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted,
                                                         @NonNull List<String> grantedList,
                                                         @NonNull List<String> deniedList) {
                                        // Only a full grant of both contact permissions writes the
                                        // contact. A partial or total denial does nothing and
                                        // shows no message.
                                        if (allGranted) {
                                            addDinstechPhone();
                                        }
                                    }
                                };
                                // 请求多个权限，并设置权限请求的回调
                                PermissionX
                                        .init(VoicePushRulesActivity.this)
                                        .permissions(permissions)
                                        .request(mRequestCallback);


                            }
                        });
                break;

        }
    }

    /**
     * Shows a cancelable progress dialog, then posts the new phoneStatus and the rule id with the
     * token header. Each call creates a new dialog and stores it in the field that the callbacks
     * dismiss.
     */
    private void updatePushRule(String isStatus,String id) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);//dialog
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("phoneStatus", isStatus);
            params.put("id", id);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(VoicePushRulesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    // The switch has already moved in the UI, so the list is reloaded to bring it
                    // back in line with the server.
                    getPushRules();
                }
                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            // On success nothing is reloaded, and the switch keeps the state the
                            // user set.
                            if (code == 0) { // 成功
                                Toast.makeText(VoicePushRulesActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(VoicePushRulesActivity.this,(String) map.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(VoicePushRulesActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VoicePushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(336);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the payment or membership page updates whether
        // the switches can be used.
        getMemberStatus();
    }

    private void getMemberStatus() {
        new MeberStatusTask(new TaskResult<MemberStatus>() {
            @Override
            public void taskFailed(int code, String message) {
                LogUtil.e("获取失败get");
            }
            @Override
            public void taskComplete(MemberStatus info) {
                LogUtil.e("获取成功get==" +info);
                boolean isMember = info.getData().isIsMember();
                // The adapter receives only the boolean; how switches behave for a non-member is
                // decided there.
                newDoorPushRulesAdapter.setSwitch(isMember);

            }
        }).action();
    }

    //判断是否有，没有就添加，有就修改
    private void addDinstechPhone(){
        // Reads the device's whole contact list. This needs READ_CONTACTS, which is why the method
        // is reached only from the permission callback.
        ArrayList<ContactBean> contactList = ContactUtils.getContactList(VoicePushRulesActivity.this);
        boolean has = false;
        // The scan matches the name exactly. The first match is updated with the current phone and
        // the loop stops there, so later contacts with the same name are left as they are.
        for ( int i = 0;i <contactList.size(); i++ ){
            if ( contactList.get(i).getName().equals("示例智能云管家")) {
                // The existing contact keeps its id and name, and only its number is replaced with
                // the value read from MMKV in initData.
                ContactUtils.updataContact(VoicePushRulesActivity.this,contactList.get(i).getId(),"示例智能云管家",phone);
                LogUtil.e("cq已有此联系人："+"id:"+contactList.get(i).getId()
                        +"=====名字："+contactList.get(i).getName()
                        +"=====原来手机号："+contactList.get(i).getPhone());
                has = true;
                Toast.makeText(VoicePushRulesActivity.this, "修改联系人成功", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        //没有此联系人则新增
        if (!has) {
            ContactBean c = new ContactBean("示例智能云管家", phone);
            ContactUtils.addContact(VoicePushRulesActivity.this, c);
            LogUtil.e("cq新增联系人：手机号："+phone);
            Toast.makeText(VoicePushRulesActivity.this, "新增联系人成功", Toast.LENGTH_SHORT).show();
        }

    }
}
