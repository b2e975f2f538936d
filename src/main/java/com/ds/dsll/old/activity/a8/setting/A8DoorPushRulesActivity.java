/*
 * Shows a door lock's app push rules as a list of switches, lets the user turn each rule on or
 * off, and offers a shortcut to the system notification settings for this app. initData takes the
 * token and userId from UserData and the device extras from the launching intent. setDataToView
 * then starts getPushRules. On a response with code 0, getPushRules replaces ruleList and builds
 * an A8DoorPushRulesAdapter over it. Each switch toggle calls updatePushRule with the rule's id.
 * Every onResume logs whether notifications are currently enabled for the app.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.PushRule;
import com.ds.dsll.old.adapter.A8DoorPushRulesAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class A8DoorPushRulesActivity extends BaseActivity {
    public RelativeLayout tv_goto_set;
    public Intent intent;
    /**
     * Both are empty only until initData replaces them with the values stored in UserData.
     */
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String deviceDetaiMapper = "";
    public String deviceName = "";
    public int thumb;
    public TextView bar_title;
    public RecyclerView recucle_view;
    public A8DoorPushRulesAdapter a8DoorPushRulesAdapter;
    public MyProgressDialog myProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_door_push_rules;
    }

    @Override
    public void initData() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        // getStringExtra returns null when the extra is absent, and getPushRules calls equals on
        // deviceId, so callers must pass a "deviceId" extra.
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getIntExtra("thumb", 0);
        // The result code 233 is set before any user action, so the caller receives it however
        // this screen is closed.
        setResult(233);
    }

    @Override
    public void initView() {
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        recucle_view = findViewById(R.id.recucle_view);
        tv_goto_set = findViewById(R.id.tv_goto_set);
        tv_goto_set.setOnClickListener(this);
        bar_title.setText("APP通知设置");
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getPushRules();
    }

    /**
     * Only logs the state of the notification permission, with the device model, SDK level,
     * release and package name when it is enabled. It changes no UI, and the context argument is
     * not read.
     */
    private void checkNotifySetting(Context context) {
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        String xh = Build.MODEL;
        String banhao = Build.VERSION.RELEASE;

        if (isOpened) {
            LogUtil.v("通知权限通知权限已经被打开\n手机型号:" + xh + "\nSDK版本:" + Build.VERSION.SDK + "\n系统版本:" + banhao + "\n软件包名:" + getPackageName());
        } else {
            LogUtil.v("通知权限还没有开启通知权限，点击去开启");
        }

    }

    /**
     * Despite its name, this launches a settings screen rather than returning a state. It first
     * tries the per-app notification settings action, passing the package and uid under both the
     * platform extra keys and the plain "app_package"/"app_uid" keys. If startActivity throws, for
     * example because no activity handles that action, it opens the generic app details page
     * instead.
     */
    private void isNotificationEnable() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the app details page when the notification settings page is unavailable
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_goto_set:
                isNotificationEnable();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(233);
    }

    /**
     * The check runs on every resume, so returning from the settings page opened by tv_goto_set
     * logs the updated permission state.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNotifySetting(this);
    }

    /**
     * The list is replaced wholesale by each successful load. The adapter and the item-click
     * handler both index into this same list, so a click position maps to the rule shown at that
     * row.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();
    /**
     * Sized for the single subscription stored at slot 0 in getPushRules.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    private void getPushRules() {
        // An empty deviceId skips both requests and leaves the list hidden. A null deviceId throws
        // here instead.
        if (deviceId.equals(""))
            return;

        disposeArray.set(0,
                HttpContext.apply(HttpContext.getApi().getPushRules(
                        deviceId,userId, "app", token)
                ).subscribeWith(new RespObserver<PushRule>() {
                    @Override
                    public void onCompleted(int tag, PushRule mResult) {
                        if (mResult != null) {
                            List<PushRule.DataBean> list = mResult.data;
                            if (list != null) {
                                list.size();
                            }
                        }
                    }
                }));

        // The form body sends deviceId, userId and pushType "app", and the token travels as a
        // "token" header. The result is handled on the callback below.
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("deviceId", deviceId);
            data.put("userId", userId);
            data.put("pushType", "app");
            Map<String, String> header = new HashMap<String, String>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, data,header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e("======onFailure======", "" + e.getMessage());
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map mapObj = JSON.parseObject(response, Map.class);
                    // A reply that contains a "status" key counts as a failure. Otherwise "code"
                    // is unboxed straight to int. A missing code throws a NullPointerException and
                    // a non-Integer code throws a ClassCastException. The catch below turns both
                    // into the parse-failure toast.
                    if (!mapObj.containsKey("status")) {
                        try {
                            int status = (int) mapObj.get("code");
                            if (status == 0) {
                                // The unchecked cast relies on fastjson returning the "data" array
                                // as a JSONArray of JSONObjects, which implement List and Map.
                                ruleList = (List<Map<String, Object>>) mapObj.get("data");
                                // A fresh adapter and listener are created on every successful
                                // load instead of updating an existing one.
                                a8DoorPushRulesAdapter = new A8DoorPushRulesAdapter(A8DoorPushRulesActivity.this, ruleList);
                                a8DoorPushRulesAdapter.setOnMyItemClickListener(new A8DoorPushRulesAdapter.OnMyItemClickListener() {
                                    @Override
                                    public void myItemClick(int position, boolean checked) {
                                        String pushStatus = "";
                                        // The switch state is mapped to the server's values:
                                        // checked sends "1" and unchecked sends "2". For example,
                                        // turning off the rule at position 2 posts appStatus "2"
                                        // with ruleList.get(2)'s id. A rule without an "id" entry
                                        // throws a NullPointerException on toString.
                                        if (checked) {
                                            pushStatus = "1";
                                        } else {
                                            pushStatus = "2";
                                        }
                                        updatePushRule(pushStatus, ruleList.get(position).get("id").toString());
                                    }
                                });
                                recucle_view.setVisibility(View.VISIBLE);
                                recucle_view.setHasFixedSize(true);
                                recucle_view.setNestedScrollingEnabled(false);
                                // A span count of 1 lays the rules out as a single column.
                                recucle_view.setLayoutManager(new GridLayoutManager(A8DoorPushRulesActivity.this, 1));
                                recucle_view.setAdapter(a8DoorPushRulesAdapter);
                            } else {
                                // Any non-zero code shows the server's "msg" text as is.
                                Toast.makeText(A8DoorPushRulesActivity.this, (String) mapObj.get("msg"), Toast.LENGTH_SHORT).show();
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
    /**
     * A new progress dialog is created and shown for each toggle, replacing the field. Both
     * callbacks dismiss it first, so it closes whether the request fails or answers. The response
     * is checked with the same status/code rules as in getPushRules. Only a toast reports the
     * outcome, and the list is not reloaded.
     */
    public void updatePushRule(String appStatus, String id) {
        myProgressDialog = new MyProgressDialog(A8DoorPushRulesActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("appStatus", appStatus);
            data.put("id", id);
            Map<String, String> header = new HashMap<String, String>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, data,header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map mapObj = JSON.parseObject(response, Map.class);
                    if (!mapObj.containsKey("status")) {
                        try {
                            int status = (int) mapObj.get("code");
                            if (status == 0) {
                                Toast.makeText(A8DoorPushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(A8DoorPushRulesActivity.this, (String) mapObj.get("msg"), Toast.LENGTH_SHORT).show();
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
