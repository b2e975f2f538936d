/*
 * Builds the A8 lock's device-settings menu and sends each tapped row to a settings, push, share
 * or record screen. getData picks the row labels from the product number, and getClickAction maps
 * row positions to private launchers. Those launchers copy identifiers and state (device id, P2P
 * id, BLE MAC and bind key, product number, versions) from the host A8DeviceActivity into Intent
 * extras. initView caches that host and subscribes to event 710, which sets hasUpdate and marks a
 * row through setDot; generalSetting later forwards hasUpdate. The subscription is disposed in
 * onDestroy.
 */
package com.ds.dsll.product.a8.ui.home;

import android.content.Intent;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseDeviceSettingFragment;
import com.ds.dsll.module.device.push.PushConfigActivity;
import com.ds.dsll.module.device.push.SmsPushRulesActivity;
import com.ds.dsll.module.device.push.VoicePushRulesActivity;
import com.ds.dsll.module.device.share.DeviceShareActivity;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.product.a8.ui.setting.CameraSettingActivity;
import com.ds.dsll.product.a8.ui.setting.NetworkSettingActivity;
import com.ds.dsll.product.a8.ui.setting.ProGeneralSettingActivity;
import com.ds.dsll.product.a8.ui.setting.SafeSettingActivity;
import com.ds.dsll.product.a8.ui.setting.VoiceSettingActivity;
import com.ds.dsll.product.a8.ui.user.A8UserManagementActivity;
import com.ds.dsll.product.lock.core.LockType;

import io.reactivex.disposables.Disposable;

public class A8SettingFragment extends BaseDeviceSettingFragment {
    /**
     * Host activity, cast and stored in initView; every launcher and getData dereference it, so
     * none of them may run before initView.
     */
    public A8DeviceActivity activity;
    /**
     * Set from event 710 (true only when arg1 is 1) and forwarded as the hasUpdate extra by
     * generalSetting.
     */
    public boolean hasUpdate = false;
    /**
     * Subscription created in initView and disposed in onDestroy; it stays null if initView never
     * ran.
     */
    public Disposable disposable;

    /**
     * 无线网络配置界面
     */
    private void networkSetting() {
        // Passes the network state held by the host (ssid, wifiEnable, isSimAvailable) alongside
        // the device identifiers.
        startActivity(new Intent(activity, NetworkSettingActivity.class).putExtra("deviceId", activity.deviceId)
                                                                        .putExtra("device_mac", activity.bleMac)
                                                                        .putExtra("bleBindKey", activity.bleBindKey)
                                                                        .putExtra("p2pId", activity.p2pId)
                                                                        .putExtra("ssid", activity.ssid)
                                                                        .putExtra("wifiEnable", activity.wifiEnable)
                                                                        .putExtra("isSimAvailable", activity.isSimAvailable)
                                                                        .putExtra("productNo", activity.productNo));

    }

    /**
     * 用户管理
     */
    private void userSetting() {
        // Unlike the other launchers, this one also sends the device display name under the key
        // name.
        Intent intent = new Intent(activity, A8UserManagementActivity.class);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("device_mac", activity.bleMac);
        intent.putExtra("bleBindKey", activity.bleBindKey);
        intent.putExtra("productNo", activity.productNo);
        intent.putExtra("name", activity.name);
        startActivity(intent);
    }

    /**
     * app消息推送
     */
    private void appSetting() {
        Intent intent = new Intent(activity, PushConfigActivity.class);
        // key_type app selects the app-push variant of PushConfigActivity; only deviceId is sent
        // with it.
        intent.putExtra("key_type", "app");
        intent.putExtra("deviceId", activity.deviceId);
        startActivity(intent);
    }

    /**
     * 电话推送
     */
    public void phonePush() {
        Intent intent = new Intent(activity, VoicePushRulesActivity.class);
        // The product number travels under the key deviceDetaiMapper, and thumb is always an empty
        // string; smsPush sends the same four extras to a different screen.
        intent.putExtra("deviceDetaiMapper", activity.productNo);
        intent.putExtra("deviceName", activity.name);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("thumb", "");
        startActivity(intent);
    }

    /**
     * 短信推送
     */
    public void smsPush() {
        Intent intent = new Intent(activity, SmsPushRulesActivity.class);
        intent.putExtra("deviceDetaiMapper", activity.productNo);
        intent.putExtra("deviceName", activity.name);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("thumb", "");
        startActivity(intent);
    }

    //开锁记录
    public void actionRecord() {
        Intent intent = new Intent(activity, JavaScriptActivity.class);
        // The report page is addressed by the P2P id, not the device id: for p2pId X the URL ends
        // in /wap/mobile/a8doorlock/lockReport?deviceid=X.
        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/a8doorlock/lockReport" + "?deviceid=" + activity.p2pId);
        startActivity(intent);
    }

    /**
     * 分享
     */
    private void share() {
        // Registers the host with CacheActivityUtils before the share screen opens; generalSetting
        // does the same, and the other launchers do not.
        CacheActivityUtils.addA8Activity(activity);
        startActivity(new Intent(activity, DeviceShareActivity.class)
                .putExtra("deviceId", activity.deviceId)
                .putExtra("home_flag", activity.homeFlag)
                .putExtra("sharer_userId", activity.sharerUserId));
    }

    /**
     * 通用设置
     */
    private void generalSetting() {
        CacheActivityUtils.addA8Activity(activity);
        // Sends every version field plus the cached hasUpdate flag, so the next screen sees
        // whatever event 710 last reported.
        startActivity(new Intent(activity, ProGeneralSettingActivity.class)
                .putExtra("deviceId", activity.deviceId)
                .putExtra("p2pId", activity.p2pId)
                .putExtra("device_mac", activity.bleMac)
                .putExtra("bleBindKey", activity.bleBindKey)
                .putExtra("deviceStatus", activity.deviceStatus)
                .putExtra("productNo", activity.productNo)
                .putExtra("deviceRelationId", activity.deviceRelationId)
                .putExtra("systemVersion", activity.systemVersion)
                .putExtra("key_thumb_url", activity.pic)
                .putExtra("resourceVersion", activity.dapVersion)
                .putExtra("wifiFwVersion", activity.wifiFwVersion)
                .putExtra("viceVersion", activity.viceVersion)
                .putExtra("hasUpdate", hasUpdate)
                .putExtra("deviceName", activity.name)
        );
    }

    /**
     * 安全设置
     */
    private void safeMode() {
        // mode is fixed to safe; power comes from the host, as in cameraSetting.
        startActivity(new Intent(activity, SafeSettingActivity.class)
                .putExtra("mode", "safe")
                .putExtra("power", activity.power)
                .putExtra("deviceId", activity.deviceId)
                .putExtra("p2pId", activity.p2pId)
                .putExtra("device_mac", activity.bleMac)
                .putExtra("productNo", activity.productNo)
                .putExtra("bleBindKey", activity.bleBindKey)
        );
    }

    /**
     * 摄像头设置
     */
    private void cameraSetting() {
        startActivity(new Intent(activity, CameraSettingActivity.class)
                .putExtra("productNo", activity.productNo)
                .putExtra("p2pId", activity.p2pId)
                .putExtra("deviceId", activity.deviceId)
                .putExtra("device_mac", activity.bleMac)
                .putExtra("power", activity.power)
                .putExtra("bleBindKey", activity.bleBindKey));
    }

    /**
     * Voice settings; reached from position 8 or 9 depending on whether the product has camera
     * settings.
     */
    private void voiceSetting() {
        startActivity(new Intent(activity, VoiceSettingActivity.class)
                .putExtra("deviceId", activity.deviceId)
                .putExtra("p2pId", activity.p2pId)
                .putExtra("device_mac", activity.bleMac)
                .putExtra("bleBindKey", activity.bleBindKey)
                .putExtra("productNo", activity.productNo));
    }

    @Override
    public BaseDeviceSettingFragment.ClickAction getClickAction() {
        // Row positions must line up with the order of the label array returned by getData; a
        // position with no case does nothing.
        return new ClickAction() {
            @Override
            public void action(int position) {
                switch (position) {
                    case 0:
                        networkSetting();
                        break;
                    case 1:
                        userSetting();
                        break;
                    case 2:
                        share();
                        break;
                    case 3:
                        appSetting();
                        break;
                    case 4:
                        phonePush();
                        break;
                    case 5:
                        smsPush();
                        break;
                    case 6:
                        actionRecord();
                        break;
                    case 7:
                        safeMode();
                        break;
                    case 8:
                        // Products with camera settings get one extra row, which shifts later
                        // rows: with camera, 8 is camera, 9 voice and 10 general; without, 8 is
                        // voice, 9 general, and 10 still opens general settings.
                        if (LockType.hasCameraSetting(activity.productNo)) {
                            cameraSetting();
                        } else {
                            voiceSetting();
                        }
                        break;
                    case 9:
                        if (LockType.hasCameraSetting(activity.productNo)) {
                            voiceSetting();
                        } else {
                            generalSetting();
                        }
                        break;
                    case 10:
                        generalSetting();
                        break;
                }
            }
        };
    }

    @Override
    public String[] getData() {
        // Face series is tested first, so a product that is both face series and RTC gets the face
        // list.
        if (LockType.isFaceSeries(activity.productNo)) {
            return getResources().getStringArray(R.array.face_lock_settings);
        }

        if (LockType.hasRTC(activity.productNo)) {
            // RTC products that are not face series get the pro list; anything else falls back to
            // the common list.
            return getResources().getStringArray(R.array.pro_lock_settings);
        }
        return getResources().getStringArray(R.array.comm_lock_settings);
    }

    @Override
    public void initView() {
        // Assigned before super.initView runs, so activity is already set if the base setup calls
        // getData.
        activity = (A8DeviceActivity) getActivity();
        super.initView();
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 710: 固件更新状态
                if (event.what == 710) {
                    // arg1 of 1 means an update is available; any other value clears the flag and
                    // calls setDot(-1).
                    if (event.arg1 == 1) {
                        hasUpdate = true;
                        // Face-series and RTC products pass 10, others 9; for example a plain lock
                        // passes 9, the position that opens generalSetting when the product has no
                        // camera settings.
                        if (LockType.isFaceSeries(activity.productNo) ||
                                LockType.hasRTC(activity.productNo)) {
                            setDot(10);
                        } else {
                            setDot(9);
                        }
                    } else {
                        hasUpdate = false;
                        setDot(-1);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops onEvent from writing hasUpdate or calling setDot after the fragment is
        // destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
