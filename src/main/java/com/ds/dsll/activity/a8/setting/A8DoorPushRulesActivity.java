/*
 * Lists the push-notification rules for one device and lets the user switch each rule on or off.
 * onCreate builds the views, then initData reads the token, userId and device extras and fetches
 * the rules. The "data" list in the response becomes ruleList and backs a new adapter, whose
 * toggle callback calls updatePushRule with that rule's id. onResume logs whether app
 * notifications are enabled, and the settings row opens the system notification settings. Leaving
 * through the back icon or the title sets result code 233.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.A8DoorPushRulesAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class A8DoorPushRulesActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView recucle_view;

    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String deviceDetaiMapper = "";
    public String deviceName = "";
    public int thumb;
    public A8DoorPushRulesAdapter a8DoorPushRulesAdapter;
    /**
     * Replaced entirely by the server's "data" list. The adapter and the toggle callback both read
     * this same list, so adapter positions match list indices.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    /**
     * A new dialog is made for each updatePushRule call and dismissed in either callback.
     */
    public MyProgressDialog myProgressDialog;
    public LinearLayout tv_goto_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_door_push_rules);

        // initView runs first so the view fields exist before the fetch starts and its response
        // fills recucle_view.
        initView();
        initData();
    }

    private void initData() {
        sharePerenceUtils = new SharePerenceUtils(A8DoorPushRulesActivity.this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getIntExtra("thumb", 0);

        getPushRules();
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        recucle_view = findViewById(R.id.recucle_view);
        tv_goto_set = findViewById(R.id.tv_goto_set);
        tv_goto_set.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        bar_title.setText("通知和消息管理");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(233);
    }

    /**
     * Requests the rules for this device and user, with pushType fixed to "app" and the token in
     * the header.
     */
    public void getPushRules() {
        try {
            Map<String, String> map = new HashMap<>();
            //通过map集合上传参数
            map.put("deviceId", deviceId);
            map.put("userId", userId);
            map.put("pushType", "app");
            System.out.println("=======map=====" + map);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e("======onFailure======", "" + e.getMessage());
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A top-level "status" key marks an error body. Otherwise a missing or
                    // non-Integer "code" throws, and the catch shows the parse-failure toast.
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {

                                // If "data" is not a list, the cast throws and lands in the same
                                // catch.
                                ruleList = (List<Map<String, Object>>) map.get("data");

                                a8DoorPushRulesAdapter = new A8DoorPushRulesAdapter(A8DoorPushRulesActivity.this, ruleList);

                                a8DoorPushRulesAdapter.setOnMyItemClickListener(new A8DoorPushRulesAdapter.OnMyItemClickListener() {
                                    @Override
                                    public void myItemClick(int position, boolean isOpen) {

                                        // Turns the toggle state into the appStatus values the
                                        // method's doc names: on sends "1", off sends "2".
                                        String key = "";
                                        if (isOpen) {
                                            key = "1";
                                        } else {
                                            key = "2";
                                        }
                                        // The position indexes ruleList. The rule's "id" is sent
                                        // as text through toString.
                                        updatePushRule(key,ruleList.get(position).get("id").toString());

                                    }
                                });

                                recucle_view.setHasFixedSize(true);
                                recucle_view.setNestedScrollingEnabled(false);
                                // A one-column grid acts as a plain vertical list.
                                recucle_view.setLayoutManager(new GridLayoutManager(A8DoorPushRulesActivity.this, 1)); //设置为单列的纵向网格布局
                                recucle_view.setAdapter(a8DoorPushRulesAdapter);

                            } else {
                                Toast.makeText(A8DoorPushRulesActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkNotifySetting(Context context) {
        //判断通知权限是否被打开 需要androidx.core包中的方法
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // The check only writes to the log; nothing on screen changes.
        if (isOpened) {
            LogUtil.v("通知权限通知权限已经被打开\n" +
                    "手机型号:" + Build.MODEL +
                    "\nSDK版本:" + Build.VERSION.SDK +
                    "\n系统版本:" + Build.VERSION.RELEASE +
                    "\n软件包名:" + context.getPackageName());
        } else {
            LogUtil.v("通知权限还没有开启通知权限，点击去开启");
        }

    }

    /**
     * Checks again on every resume, so the log reflects changes made in system settings after the
     * user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNotifySetting(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_goto_set:
                isNotificationEnable();
                break;
            case R.id.bar_back:
            case R.id.bar_title:
                setResult(233);
                finish();
                break;
        }
    }

    /**
     * First tries the app's notification settings page. It passes the package name under the
     * platform extra and also under the "app_package" and "app_uid" keys. If startActivity throws,
     * for example because nothing handles that action, it falls back to this package's app-details
     * settings screen.
     */
    private void isNotificationEnable() {
        try {
            //跳到应用通知设置界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            //附加包名和uid参数
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //失败时跳到应用详情设置界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * 更新推送规则  1:允许推送  2:不允许推送
     */
    public void updatePushRule(String appStatus, String id) {

        // The dialog can be cancelled and is dismissed in both the failure and response callbacks.
        myProgressDialog = new MyProgressDialog(A8DoorPushRulesActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();

        try {
            Map<String, String> map = new HashMap<>();
            //通过map集合上传参数
            map.put("appStatus", appStatus);
            map.put("id", id);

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

                    // Dismissed before parsing, so the dialog closes even when parsing throws.
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // Code 0 only shows a toast. The adapter and ruleList are not
                            // refetched after a save.
                            if ((int) map.get("code") == 0) {

                                Toast.makeText(A8DoorPushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(A8DoorPushRulesActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
