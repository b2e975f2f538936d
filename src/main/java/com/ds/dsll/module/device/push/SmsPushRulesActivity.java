/*
 * Shows the SMS alert rules for one device in a two-column grid and lets the user turn each rule's
 * SMS notice on or off. initData reads the token and user id from UserData and the device id from
 * the launching Intent. initView then builds the adapter and calls getPushRules, which posts to
 * the server and hands the returned list to the adapter. A switch tap calls updatePushRule with
 * that row's id, and a failed save reloads the list. Each onResume fetches membership through
 * MeberStatusTask and passes the flag to the adapter through setSwitch.
 */
package com.ds.dsll.module.device.push;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.MemberStatus;
import com.ds.dsll.module.task.MeberStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.adapter.NewDoorPushRulesAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SmsPushRulesActivity extends BaseActivity {
    public TextView tv_title_sb_name,tv_goto_open,tv_taocan_title,tv_time;

    public RecyclerView recucle_view;

    public MyProgressDialog myProgressDialog;

    /**
     * Filled in initData. The empty defaults keep these non-null until then, but deviceId becomes
     * null if the launching Intent has no "deviceId" extra.
     */
    public String token="",deviceId="",userId="";
    /**
     * Replaced by the server's data array on each successful load. Item clicks index into it by
     * adapter position, so it must hold the same rows, in the same order, as the last setData
     * call.
     */
    public List<Map<String,Object>> ruleList = new ArrayList<>();
    public NewDoorPushRulesAdapter newDoorPushRulesAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_new_door_push_rules2;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView mCenterTextView = (TextView) findViewById(R.id.center_text_view);
        mCenterTextView.setText("短信提醒设置");
        tv_goto_open = findViewById(R.id.tv_goto_open);
        recucle_view = findViewById(R.id.recucle_view);
        tv_taocan_title = findViewById(R.id.tv_taocan_title);
        tv_time = findViewById(R.id.tv_time);
        // The adapter reports two events: a rule switch toggled (myItemClick) and a request for
        // the membership prompt (mySwitchChanged).
        newDoorPushRulesAdapter = new NewDoorPushRulesAdapter(this, new NewDoorPushRulesAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isSwitch) {
                String isStatus;
                // A checked switch is sent as "1" and an unchecked one as "2". updatePushRule
                // forwards the value unchanged as smsStatus.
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
                ActionSheet.showSheet(SmsPushRulesActivity.this, "开通云管家服务后，可开启短信提醒功能", "去开通", 0xFFFF9223,
                        new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only button code 200 opens the membership page. The page URL
                                // carries the user id and token as query parameters.
                                if (whichButton == 200){
                                    Intent intent = new Intent(SmsPushRulesActivity.this, JavaScriptActivity.class);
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
        // The first load runs here, after the adapter is attached, so the list can be shown as
        // soon as it arrives.
        getPushRules();
        tv_goto_open.setOnClickListener(this);
    }
    /**
     * Posts deviceId, userId and pushType "sms" with the token as a header. Network failures and
     * error replies only show a toast, leaving the current list in place.
     */
    public void getPushRules(){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("userId", userId);
            params.put("pushType","sms");
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(SmsPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A body that contains a "status" key is treated as an error reply. Only
                    // bodies without it are read for code, data and msg.
                    if (!map.containsKey("status")) {
                        try {
                            // The cast unboxes an Integer. A missing code, or one parsed as
                            // another type, throws here and ends in the catch below with the
                            // parse-failure toast.
                            int code = (int) map.get("code");
                            if (code == 0) { // 成功
                                // The reference is swapped rather than copied into, so later
                                // clicks read exactly what the adapter was given.
                                ruleList= (List<Map<String, Object>>) map.get("data");
                                newDoorPushRulesAdapter.setData(ruleList);
                            } else {
                                Toast.makeText(SmsPushRulesActivity.this,(String) map.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsPushRulesActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
                startActivity(new Intent(SmsPushRulesActivity.this,PayActivity.class));
                break;

        }
    }

    /**
     * Shows a cancelable progress dialog, then posts the new smsStatus and the rule id with the
     * token header. Each call creates a new dialog and stores it in the field that the callbacks
     * dismiss.
     */
    private void updatePushRule(String isStatus,String id) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);//dialog
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("smsStatus", isStatus);
            params.put("id", id);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(SmsPushRulesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    // The switch has already moved in the UI, so the list is reloaded to bring it
                    // back in line with what the server holds.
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
                                Toast.makeText(SmsPushRulesActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SmsPushRulesActivity.this,(String) map.get("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsPushRulesActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void finish() {
        // Set just before finishing, so the caller receives result code 336 on every finish,
        // including the back arrow handled in onClick.
        setResult(336);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the payment or membership page updates whether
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
                // The adapter receives only the boolean; what it does with a non-member is decided
                // there.
                newDoorPushRulesAdapter.setSwitch(isMember);

            }
        }).action();
    }

}
