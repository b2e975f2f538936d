/*
 * Shows the lock's firmware versions and opens the update screens. Each resume fetches the lock
 * status again from the server and fills the main-board, resource (Dap), sub-board and Wi-Fi
 * version labels, while setDataToView shows only the rows the product number supports. Tapping a
 * row or the one-key button starts OneKeyUpdateActivity with the device extras and the chosen
 * VersionType, hides the red update dot and sends an event. When needSubscribe is set, opening an
 * update screen also subscribes to the lock's MQTT event topic, and onDestroy unsubscribes from
 * it.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.a8.ui.update.DlWifiUpdateActivity;
import com.ds.dsll.product.a8.ui.update.OneKeyUpdateActivity;
import com.ds.dsll.product.a8.ui.update.WifiUpdateActivity;
import com.ds.dsll.product.lock.core.LockType;

public class UpdateVersionActivity extends BaseCustomTitleActivity {
    /**
     * Device details copied from the launching intent in initData and passed on unchanged to the
     * update screens; the version fields are filled from the server reply.
     */
    public String pic, mac, bleBindKey, deviceName, deviceId, mainVersion, subVersion, dapVersion, wifiFwVersion, token, productNo;
    public RelativeLayout maiBoardUpdateLayout, dapUpdateLayout, wifiUpdateLayout, subUpdateLayout;
    public TextView mainBoardVersionTv, subBoardVersionTv, dapVersionTv, wifiVersionTv, updateRedDot;
    public LinearLayout onKeyBtn;
    /**
     * One slot, holding the pending lock-status request.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * When true, opening an update screen also subscribes to the lock's MQTT event topic.
     */
    public boolean needSubscribe;
    public String p2pId;
    public boolean hasUpdate = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_version;
    }

    @Override
    public void initView() {
        super.initView();
        maiBoardUpdateLayout = findViewById(R.id.rv_update_firmware);
        maiBoardUpdateLayout.setOnClickListener(this);
        dapUpdateLayout = findViewById(R.id.rv_update_dap);
        dapUpdateLayout.setOnClickListener(this);
        wifiUpdateLayout = findViewById(R.id.rv_update_wifi);
        wifiUpdateLayout.setOnClickListener(this);
        subUpdateLayout = findViewById(R.id.rv_update_fuban);
        subUpdateLayout.setOnClickListener(this);
        mainBoardVersionTv = findViewById(R.id.tv_system_version);
        subBoardVersionTv = findViewById(R.id.tv_fuban_version);
        dapVersionTv = findViewById(R.id.tv_dap_version);
        wifiVersionTv = findViewById(R.id.tv_wifi_version);
        onKeyBtn = findViewById(R.id.btn_quick_update);
        onKeyBtn.setOnClickListener(this);
        updateRedDot = findViewById(R.id.update_red_dot);
        if (hasUpdate) {
            updateRedDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // productNo must be present, because setDataToView calls startsWith on it.
        productNo = getIntent().getStringExtra("productNo");
        deviceId = getIntent().getStringExtra("deviceId");
        token = UserData.INSTANCE.getToken();
        mac = getIntent().getStringExtra("device_mac");
        bleBindKey = getIntent().getStringExtra("bleBindKey");
        deviceName = getIntent().getStringExtra("key_device_name");
        pic = getIntent().getStringExtra("key_thumb_url");
        p2pId = getIntent().getStringExtra("p2pId");
        needSubscribe = getIntent().getBooleanExtra("needSubscribe", false);
        // Controls the red update dot, which any tap on an update row or the one-key button hides.
        hasUpdate = getIntent().getBooleanExtra("hasUpdate", false);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The resource (Dap) row shows for RTC-capable locks except the plain doorlock_a8 model.
        if (LockType.hasRTC(productNo) && !"doorlock_a8".equals(productNo)) {
            dapUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            dapUpdateLayout.setVisibility(View.GONE);
        }
        // The Wi-Fi row shows for any of the three live or single-communication lock kinds.
        if (LockType.apiLive(productNo) || LockType.commandLive(productNo) || LockType.isSingleCommunicate(productNo)) {
            wifiUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            wifiUpdateLayout.setVisibility(View.GONE);
        }
        // The sub-board row shows only for l8pro variants, matched by prefix, and the exact a8prox
        // model.
        if (productNo.startsWith("doorlock_l8pro") || "doorlock_a8prox".equals(productNo)) {
            subUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            subUpdateLayout.setVisibility(View.GONE);
        }
        // One-key update is offered for every product.
        onKeyBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume so the labels show any update finished in a screen opened
        // from here.
        getDeviceInfo();
    }

    private void getDeviceInfo() {
        // The subscription is stored in slot 0 so that onDestroy can dispose of it if the request
        // is still running.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int resultCode, LockStatusBean bean) {
                        // On a null body, missing data or a non-zero code, the labels keep their
                        // last values and slot 0 is not disposed here.
                        if (bean == null || bean.data == null || bean.code != 0) {
                            return;
                        }
                        disposeArray.dispose(0);
                        // Each version goes to its own label; setVersion skips empty values, so a
                        // blank field does not erase a version already shown.
                        setVersion(bean.data.systemVersion, VersionType.MainBoard);
                        setVersion(bean.data.resourceVersion, VersionType.Dap);
                        setVersion(bean.data.viceVersion, VersionType.SubBoard);
                        setVersion(bean.data.wifiFWVersion, VersionType.WifiFw);
                    }
                }));
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            // Every row follows the same steps: open the one-key screen with its type, hide the
            // red dot and send event 710.
            case R.id.rv_update_firmware:
                toOneKey(VersionType.MainBoard);
                updateRedDot.setVisibility(View.GONE);
                EventBus.send(new EventInfo(710, 0));
                break;
            case R.id.rv_update_dap:
                toOneKey(VersionType.Dap);
                if (needSubscribe) {
                    subscribeMqtt();
                }
                updateRedDot.setVisibility(View.GONE);
                EventBus.send(new EventInfo(710, 0));
                break;
            case R.id.rv_update_fuban:
                toOneKey(VersionType.SubBoard);
                updateRedDot.setVisibility(View.GONE);
                EventBus.send(new EventInfo(710, 0));
                break;
            case R.id.rv_update_wifi:
                toOneKey(VersionType.WifiFw);
                updateRedDot.setVisibility(View.GONE);
                EventBus.send(new EventInfo(710, 0));
                break;
            case R.id.btn_quick_update:
                toOneKey(VersionType.ALL);
                updateRedDot.setVisibility(View.GONE);
                EventBus.send(new EventInfo(710, 0));
                break;
        }
    }

    @Override
    public String getCenterTvString() {
        return "门锁升级";
    }

    private void setVersion(String version, VersionType type) {
        // Null or empty versions are ignored, so earlier values and label text stay.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        switch (type) {
            case MainBoard:
                mainVersion = version;
                mainBoardVersionTv.setText(version);
                break;
            case SubBoard:
                subVersion = version;
                subBoardVersionTv.setText(version);
                break;
            case Dap:
                dapVersion = version;
                dapVersionTv.setText(version);
                break;
            case WifiFw:
                wifiFwVersion = version;
                wifiVersionTv.setText(version);
                break;
            // ALL has no label of its own.
            default:
                break;
        }
    }


    /**
     * Topic set by subscribeMqtt; it stays empty for locks outside the A8, L8 and H8 series, which
     * also skips the unsubscribe in onDestroy.
     */
    public String subscribeTopic = "";

    private void subscribeMqtt() {
        // The topic is doorlock/<series>/<p2pId>/event; the series checks run in the order A8, L8,
        // H8, and the first match wins.
        if (LockType.isA8Series(productNo)) {
            subscribeTopic = "doorlock/a8/" + p2pId + "/event";
        } else if (LockType.isL8Series(productNo)) {
            subscribeTopic = "doorlock/l8/" + p2pId + "/event";
        } else if (LockType.isH8Series(productNo)) {
            subscribeTopic = "doorlock/h8/" + p2pId + "/event";
        }
        // Nothing is subscribed when there is no MQTT client or no topic.
        if (AppContext.getMqtt() == null || TextUtils.isEmpty(subscribeTopic)) {
            return;
        }
        LogUtil.d("UpdateVersion 重新订阅mqtt：" + subscribeTopic);
        AppContext.getMqtt().subscribe(subscribeTopic, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a lock-status request that may still be running.
        disposeArray.dispose(0);
        // Unsubscribes only if a topic was built; the topic is not cleared afterwards.
        if (AppContext.getMqtt() == null || TextUtils.isEmpty(subscribeTopic)) {
            return;
        }
        AppContext.getMqtt().unsubscribe(subscribeTopic);
    }

    /**
     * The update screen receives type as its ordinal under key_update_type, so reordering
     * VersionType changes the value sent.
     */
    private void toOneKey(VersionType type) {
        startActivity(new Intent(this, OneKeyUpdateActivity.class)
                .putExtra("deviceId", deviceId)
                .putExtra("device_mac", mac)
                .putExtra("bleBindKey", bleBindKey)
                .putExtra("productNo", productNo)
                .putExtra("key_device_name", deviceName)
                .putExtra("key_thumb_url", pic)
                .putExtra("key_update_type", type.ordinal())
                .putExtra("p2pId", p2pId));
        if (needSubscribe) {
            subscribeMqtt();
        }
    }

    //wifi的版本升级
    private void toWifiUpdate() {
        // Picks the screen by lock kind: apiLive locks get WifiUpdateActivity with the product
        // number and the MQTT subscription, command-live or single-communicate locks get
        // DlWifiUpdateActivity with the mac and bind key, and any other kind opens nothing.
        if (LockType.apiLive(productNo)) {
            startActivity(new Intent(this, WifiUpdateActivity.class)
                    .putExtra("productNo", productNo)
                    .putExtra("deviceId", deviceId)
                    .putExtra("key_device_name", deviceName)
                    .putExtra("wifiFwVersion", wifiFwVersion)
                    .putExtra("key_thumb_url", pic)
                    .putExtra("p2pId", p2pId));
            if (needSubscribe) {
                subscribeMqtt();
            }
        } else if (LockType.commandLive(productNo) || LockType.isSingleCommunicate(productNo)) {
            startActivity(new Intent(this, DlWifiUpdateActivity.class)
                    .putExtra("deviceId", deviceId)
                    .putExtra("mac", mac)
                    .putExtra("bleBindKey", bleBindKey)
                    .putExtra("key_device_name", deviceName)
                    .putExtra("key_thumb_url", pic)
                    .putExtra("wifiFwVersion", wifiFwVersion)
                    .putExtra("p2pId", p2pId));
        }
    }

}
