/*
 * Shows a device's push rules for the type given in the "key_type" extra and lets the user switch
 * each rule or open a further screen. setDataToView loads the rules into PushRuleListAdapter. Each
 * toggle is sent to the server, and if the update fails the list is reloaded, so the switches
 * return to the server's state. A door-lock rule row opens OpenDoorPushConfigActivity for the same
 * device, and a separate row opens the system notification settings for this app.
 */
package com.ds.dsll.module.device.push;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.PushRule;
import com.ds.dsll.module.http.bean.response.Response;

public class PushConfigActivity extends BaseActivity {

    public RelativeLayout setSystemNotificationRl;
    public TextView centerTv;
    public RecyclerView recyclerView;
    /**
     * The "app" default is replaced in initData by the "key_type" extra, which is sent as the type
     * of the rule fetch.
     */
    public String type = "app";
    public String token;
    public String userId;
    public String deviceId;
    public PushRuleListAdapter pushRuleListAdapter;
    /**
     * Slot 0 holds the rule fetch and slot 1 the latest rule update. Both are disposed in
     * onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_door_push_rules;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        deviceId = getIntent().getStringExtra("deviceId");
        type = getIntent().getStringExtra("key_type");
        // Created before initView so the list gets its adapter. A rule turned on sends "1" and a
        // rule turned off sends "2".
        pushRuleListAdapter = new PushRuleListAdapter(new PushRuleListAdapter.PushItemClick() {
            @Override
            public void onClick(boolean on, long ruleId) {
                String status = on ? "1" : "2";
                updateAppPushRule(status, ruleId);
            }

            @Override
            public void onClick(int id) {
                // The adapter only sends id 1, from a door-lock rule row. deviceId is passed on to
                // the per-user screen.
                if (id == 1) {
                    Intent intent = new Intent(PushConfigActivity.this, OpenDoorPushConfigActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        recyclerView = findViewById(R.id.recucle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(pushRuleListAdapter);
        centerTv = findViewById(R.id.center_text_view);
        setSystemNotificationRl = findViewById(R.id.tv_goto_set);
        setSystemNotificationRl.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getPushRules();
        centerTv.setText(R.string.app_notice_manager);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.tv_goto_set) {
            setNotificationEnable();
        }
    }

    /**
     * Tries the per-app notification settings screen first. If starting it throws, for example
     * when no activity handles that action, it falls back to this app's details page in system
     * settings.
     */
    private void setNotificationEnable() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);

            // The app_package and app_uid keys are the ones older Android settings screens read,
            // so they are added next to the standard extras.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void getPushRules() {
        // No request is made when deviceId is empty, and the list stays as laid out.
        if (deviceId.equals("")) return;
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getPushRules(deviceId, userId, type, token)).subscribeWith(new RespObserver<PushRule>() {
            @Override
            public void onCompleted(int code, PushRule response) {
                disposeArray.dispose(0);
                // A missing or empty list hides the RecyclerView rather than showing it with no
                // rows.
                if (response != null && response.data != null && response.data.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    pushRuleListAdapter.setData(response.data);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }));
    }

    private void updateAppPushRule(String status, long ruleId) {
        // Only status, rule id and token are sent; the update carries no device or user id.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateAppPushConfig(status, ruleId, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);
                // A failure is a null response or any nonzero code. Reloading the rules resets the
                // switch the user flipped back to the server's value. On success nothing changes,
                // because the switch already shows the new state.
                if (response == null || response.code != 0) {
                    LogUtil.d("pcm", "修改推送规则失败");
                    getPushRules();
                } else {
                    LogUtil.d("pcm", "修改推送规则成功");
                }
            }
        }));
    }
}
