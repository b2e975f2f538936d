/*
 * Shows the SMS reminder rules for one device in a two-column grid and lets the user switch each
 * rule on or off. initData reads token and userId from SharePerenceUtils and the device fields
 * from the launching Intent. It then builds the adapter and calls getPushRules, whose success
 * replaces ruleList and hands it to the adapter. Toggling an item sends updatePushRule with that
 * rule's id. onResume calls getMemberStatus every time the screen comes back, so the adapter's
 * switch state follows the membership flag. The adapter's switch callback shows an action sheet
 * that leads to the membership web page.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.adapter.NewDoorPushRulesAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.JavaScriptActivity;

public class NewDoorPushRulesActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tv_goto_open, tv_taocan_title, tv_time,tv_title_sb_name;
    public ImageView img_tssz_back;

    /**
     * Filled in by initData: token and userId come from stored preferences and the rest from
     * Intent extras. An absent extra replaces the empty default with null.
     */
    public String token = "", deviceId = "", userId = "", deviceDetaiMapper = "", deviceName = "", thumb = "";
    public SharePerenceUtils sharePerenceUtils;
    public MyProgressDialog myProgressDialog;
    public RecyclerView recucle_view;
    public NewDoorPushRulesAdapter newDoorPushRulesAdapter;
    /**
     * Starts empty and is replaced as a whole by the server list in getPushRules. Item callbacks
     * index it by adapter position, so it has to be the same list the adapter shows.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    public String type = "-1";
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_door_push_rules2);
        // Result code 336 is set up front, so the caller receives it however this screen finishes.
        setResult(336);
        initData();
    }

    private void initData() {
        img_tssz_back = (ImageView) findViewById(R.id.bar_back);
        tv_title_sb_name = (TextView) findViewById(R.id.bar_title);
        tv_goto_open = (TextView) findViewById(R.id.tv_goto_open);
        recucle_view = (RecyclerView) findViewById(R.id.recucle_view);
        tv_taocan_title = (TextView) findViewById(R.id.tv_taocan_title);
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_title_sb_name.setText("短信提醒设置");

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getStringExtra("thumb");
        newDoorPushRulesAdapter = new NewDoorPushRulesAdapter(this, new NewDoorPushRulesAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, boolean isStar) {
                //开启推送规则
                String pushRuleIsOpen = "";
                // The switch state maps to smsStatus: on sends "1" and off sends "2".
                if (isStar) {
                    pushRuleIsOpen = "1";
                } else {
                    pushRuleIsOpen = "2";
                }
                // Looks up the rule id by position, which relies on ruleList already holding the
                // server data in the adapter's order.
                updatePushRule(pushRuleIsOpen, ruleList.get(position).get("id").toString());
            }

            @Override
            public void mySwitchChanged() {
                ActionSheet.showSheet(NewDoorPushRulesActivity.this, "开通云管家服务后，可开启短信提醒功能", "去开通", 0xFFFF9223, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        // Only button code 200 opens the membership page. The page URL carries
                        // userId and token as query parameters.
                        if (whichButton == 200) {
                            Intent intent = new Intent(NewDoorPushRulesActivity.this, JavaScriptActivity.class);
                            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
                            startActivity(intent);
                        }

                    }
                });
            }
        });
        // Nested scrolling is turned off, so the RecyclerView does not join nested scrolling with
        // an enclosing scrolling parent. The grid has two columns.
        recucle_view.setHasFixedSize(true);
        recucle_view.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recucle_view.setLayoutManager(layoutManager);
        recucle_view.setAdapter(newDoorPushRulesAdapter);

        // Rules are requested after the adapter is attached, so the response can fill it directly.
        getPushRules();

        img_tssz_back.setOnClickListener(this);
        tv_title_sb_name.setOnClickListener(this);
        tv_goto_open.setOnClickListener(this);
    }

    private void updatePushRule(String pushRuleIsOpen, String ruleId) {


        // A new cancelable progress dialog is created for each request. Both callbacks dismiss it,
        // on success and on failure.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("smsStatus", pushRuleIsOpen);
            map.put("id", ruleId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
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
                    // A reply that contains a status key counts as an error. Otherwise code 0
                    // means the rule was saved, and any other code shows the server's msg. If code
                    // is not an Integer, the cast throws and the catch shows the parse-failure
                    // toast.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(NewDoorPushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NewDoorPushRulesActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NewDoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewDoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getPushRules() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", userId);
            // Asks only for rules of the sms push type for this device and user.
            map.put("pushType", "sms");
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // Replies are handled the same way as in updatePushRule. On code 0 the data
                    // array becomes the new ruleList and is pushed to the adapter.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                ruleList = (List<Map<String, Object>>) map.get("data");
                                newDoorPushRulesAdapter.setData(ruleList);
                            } else {
                                Toast.makeText(NewDoorPushRulesActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NewDoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(NewDoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
                finish();
                break;
            case R.id.bar_title:
                finish();
                break;

            // Opens PayActivity. When the user comes back, onResume refreshes the member state.
            case R.id.tv_goto_open:
                Intent intent = new Intent(NewDoorPushRulesActivity.this, PayActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a membership change shows in the switches without
        // reopening it.
        getMemberStatus();
    }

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
                Map map = JSON.parseObject(response, Map.class);
                // Expects code as an Integer and, on code 0, a data map holding a boolean
                // isMember. A non-zero code leaves the switches as they are.
                int code = (int) map.get("code");
                if (code == 0) {
                    Map data = (Map) map.get("data");
                    // The isMember value is passed to the adapter's setSwitch: false for
                    // non-members, true for members.
                    if (!(boolean) data.get("isMember")) {
                        newDoorPushRulesAdapter.setSwitch(false);
                    } else {
                        newDoorPushRulesAdapter.setSwitch(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
