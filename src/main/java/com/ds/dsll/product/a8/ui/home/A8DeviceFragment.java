/*
 * Drives the home screen of one smart door lock inside its host A8DeviceActivity. It shows a grid
 * of status tiles (Wi-Fi, an optional 4G tile, battery, online state, deadbolt, Bluetooth, double
 * verification and an optional normally-open tile) and a row of action buttons. Tiles are
 * refreshed from three sources: an HTTP lock-status fetch on resume and on pull-to-refresh,
 * event-bus messages carrying MQTT replies, app commands and Bluetooth responses, and parameter
 * requests sent to the lock over MQTT by a product-specific path. Most device state lives in the
 * host activity's public fields, which this fragment both reads and writes. Every tile change ends
 * with notifyDataSetChanged on the shared adapter. The status setters assume initDeviceState has
 * already built the tile beans, and only setBleState checks for that.
 */
package com.ds.dsll.product.a8.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.view.ActionView;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.old.activity.a8.setting.ProtectionModeActivity;
import com.ds.dsll.old.adapter.DeviceTypeAdapter;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.old.bean.LockInfo;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ble.BleClient;
import com.ds.dsll.product.a8.tool.ApiWakeUp;
import com.ds.dsll.product.a8.tool.GenOfflinePwdTask;
import com.ds.dsll.product.a8.tool.GenOnlinePwdTask;
import com.ds.dsll.product.a8.ui.call.RtcEyeActivity;
import com.ds.dsll.product.a8.ui.dialog.PhyKeyTipsDialog;
import com.ds.dsll.product.a8.ui.setting.ConnectWifiActivity;
import com.ds.dsll.product.a8.ui.setting.NetworkSettingActivity;
import com.ds.dsll.product.a8.ui.setting.SafeSettingActivity;
import com.ds.dsll.product.a8.ui.user.A8UserManagementActivity;
import com.ds.dsll.product.lock.core.LockType;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, so onRefresh below is the handler that refreshLayout
 * calls.
 */
public class A8DeviceFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Tiles shown in the grid, in display order; initDeviceState clears and refills this list, and
     * the adapter renders it.
     */
    public final List<DeviceTypeBean> list = new ArrayList<>();
    public A8DeviceActivity activity;
    public ImageView rightIv;
    public View updateBadge;
    /**
     * Volume from the last lock-status fetch; any value above 0 counts as sound on in
     * updateVolumeView and showTips.
     */
    public int volume;
    public TextView tv_device_state, tv_device_tips, tv_device_productno;
    public ImageView img_device_pic, semiAutoOpenTips;
    public ActionView action_volume, action_ble;
    public String sharer_userId = "";
    /**
     * Online flag from the server; updateDeviceStatus treats only "0" as offline, and openEye
     * forwards it.
     */
    public String deviceStatus = "";
    public RecyclerView recycler_view;
    /**
     * Mirrors volume > 0 after each updateVolumeView, and volumeSwitch reads it to choose mute or
     * unmute.
     */
    public boolean flag;
    public LinearLayout ll_protection_mode, ll_lock_mode, ll_doubleverify_mode, ll_capture_records;
    public DeviceTypeAdapter adapter;
    /**
     * Tile beans kept as fields so later updates can change a tile's name and icon in place;
     * homeBean2 (4G) and homeBean8 (normally open) are always created, but they only reach the
     * list for 4G-capable and H8 products.
     */
    public DeviceTypeBean homeBean1, homeBean2, homeBean3, homeBean4, homeBean5, homeBean6, homeBean7, homeBean8;
    public String token;
    /**
     * Slot 0 holds the event-bus observer registered in initData, and slot 1 holds the latest
     * lock-status HTTP request; onDestroy disposes both.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Set from the server's safetyVerification flag and passed to the user-management screen.
     */
    public boolean isSafeSetting = false;
    public SmartRefreshLayout refreshLayout;
    /**
     * Counter passed into each encrypted command frame; getParam increments it before building
     * every command-live request.
     */
    public int mqtt_cmd_code = 0;
    /**
     * MQTT publish topic chosen by product family in initView; it stays null for products outside
     * the A8, L8 and H8 families.
     */
    public String pubTopic;
    public TextView centerTv;
    public FrameLayout action_1;
    /**
     * Pending wake-up task for API-live products; getParam replaces it, and onStop disposes it.
     */
    public ApiWakeUp wakeUp;

    /**
     * Builds the JSON request {"DevId": p2pId, "method": "GetParam"}; the lock's reply with method
     * GetParam is picked up by the event observer in initData.
     */
    private String paramCmd() {
        JSONObject jo = new JSONObject();
        jo.put("DevId", activity.p2pId);
        jo.put("method", "GetParam");
        return jo.toJSONString();
    }

    /**
     * Counts how many low-battery warnings genOncePwd has shown in this fragment instance; only
     * the first one uses the low-power dialog.
     */
    public int index;

    /**
     * Produces a one-time password: offline-capable products generate it locally with no dialog,
     * and the others first confirm through a dialog and then call createPwd.
     */
    private void genOncePwd() {
        //离线密钥，本地生成临时密码
        if (LockType.offLinePwd(activity.productNo)) {
            // The offline task uses the BLE bind key and MAC to derive the code. Its success
            // callback does nothing here, and a failure shows the task's message as a toast.
            new GenOfflinePwdTask(getParentFragmentManager(), activity.bleBindKey,
                    activity.bleMac, activity.p2pId, activity.deviceId,
                    activity.name, activity.productNo, new TaskResult<String>() {

                @Override
                public void taskComplete(String response) {
                }

                @Override
                public void taskFailed(int taskId, String msg) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }).action();
        } else {
            // Online path: both dialog variants call createPwd only from the right-hand button,
            // and the left button just closes the dialog.
            TextDialog textDialog = new TextDialog();
            //电量低于20时，首次弹窗提醒
            if (activity.power <= 20 && index == 0) {
                textDialog.setTitle(R.string.low_power_tips);
                textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_continue});
                textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        createPwd();
                    }
                });
                textDialog.show(getParentFragmentManager(), "lowPower");
                // Incremented when the warning is shown, not when it is confirmed, so cancelling
                // still suppresses the warning next time.
                index++;
            } else {
                textDialog.setTitle(R.string.once_pwd_tips);
                textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
                textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        createPwd();
                    }
                });
                textDialog.show(getParentFragmentManager(), "sure");
            }
        }

    }

    /**
     * Sends a request for an online temporary password and shows a loading spinner; both task
     * callbacks hide the spinner, and a failure also shows a toast saying that issuing the
     * temporary password failed.
     */
    private void createPwd() {
        new GenOnlinePwdTask(getParentFragmentManager(), activity.deviceId, activity.p2pId,
                activity.name, activity.productNo, new TaskResult<String>() {
            @Override
            public void taskFailed(int taskId, String msg) {
                activity.dismissLoading();
                Toast.makeText(activity, "下发临时密码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskComplete(String result) {
                activity.dismissLoading();
            }
        }).action();
        activity.showLoading();
    }

    /**
     * Asks the lock for its Wi-Fi/4G parameters, choosing the transport by product. Plain
     * doorlock_a8 gets the JSON command directly, API-live products are woken through an API
     * first, and command-live products get a wake-up message followed by an encrypted binary
     * frame. Other products send nothing.
     */
    private void getParam() {
        if ("doorlock_a8".equals(activity.productNo)) {
            String cmd = paramCmd();
            if (AppContext.getMqtt() != null) {
                AppContext.getMqtt().sendMqttMsg(pubTopic, cmd);
            }
        } else if (LockType.apiLive(activity.productNo)) {
            if(wakeUp != null) {
                wakeUp.dispose();
                wakeUp = null;
            }
            wakeUp = new ApiWakeUp(activity.p2pId, activity.productNo, new ApiWakeUp.Callback() {
                @Override
                public void onWakeUp(boolean success) {
                    if(success) {
                        LogUtil.d("唤醒成功，get param");
                        if (AppContext.getMqtt() != null) {
                            AppContext.getMqtt().sendMqttMsg(pubTopic, paramCmd());
                        }
                    }
                }
            });
            wakeUp.action();

        } else if (LockType.commandLive(activity.productNo)) {
            // The wake-up text is converted to a hex string and then back to raw bytes, so the
            // lock receives the text's bytes as a binary MQTT payload.
            if (AppContext.getMqtt() != null) {
                String lsW = "WakeUpCommand";
                String lsW2 = DataConvertUtils.strTo16(lsW);
                byte[] bytes = DataConvertUtils.hexStringToBytes(lsW2);
                LogUtil.w("======byte2==" + lsW2);
                AppContext.getMqtt().sendMqttByteMsg(pubTopic, bytes);
            }
            mqtt_cmd_code = mqtt_cmd_code + 1;
            final int length = 5;
            // Builds the plain command as hex: "02" + "11" + the length byte; with length 5 that
            // gives "021105".
            String mCmd0211 = "02" + "11" +
                    String.format("%02X", length);
            // Hex characters divided by two gives the byte count: "021105" has 6 characters, so
            // the checksum covers 3 bytes.
            int lengthLRC = mCmd0211.length() / 2;
            String SX = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(mCmd0211), lengthLRC);
            // Frame = "FA" marker, then the LRC checksum, then the command, e.g. "FA" + checksum +
            // "021105".
            String mCmd = "FA" + SX + mCmd0211;
            // The frame is wrapped by getData_A8_X93 using the BLE bind key, a fixed 16-byte hex
            // string and the current counter, and the resulting hex is turned into bytes for
            // publishing.
            byte[] bytes_93 = DataConvertUtils.hexStringToBytes(DataUtils.getData_A8_X93(Utils.StringToByte(activity.bleBindKey), "000102030405060708090A0B0C0D0E0F", mqtt_cmd_code, mCmd));
            // The encrypted frame goes out 1000 ms after the wake-up bytes. The MQTT client is
            // checked again at send time because it can be gone by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AppContext.getMqtt() != null) {
                        AppContext.getMqtt().sendMqttByteMsg(pubTopic, bytes_93);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Shows three guide overlays in a chain: each one opens from the previous one's onDismiss.
     * Only after the third is dismissed is GuideConfig.setA8 called, which stops showSomeThing
     * from starting the guide again.
     */
    public void showGuideView() {
        LinearLayout ll_frame_layout = rootView.findViewById(R.id.ll_frame_layout);
        // Posting to the RecyclerView delays the first overlay until the grid has been laid out
        // and has a position to highlight.
        recycler_view.post(() -> GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_1,
                recycler_view, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_2,
                                ll_frame_layout, 2, 32, new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_3,
                                                rightIv, new GuideBuilder.OnVisibilityChangedListener() {
                                                    @Override
                                                    public void onShown() {

                                                    }

                                                    @Override
                                                    public void onDismiss() {
                                                        GuideConfig.setA8();
                                                    }
                                                });
                                    }
                                });
                    }
                }));

    }

    /**
     * Shows a still-valid temporary password in the product label, or falls back to the plain
     * product tag once the window has passed.
     */
    private void showKeyFlagLockTempCode() {
        if (LockType.offLinePwd(activity.productNo)) {
            int latest_type = MmkvHelper.getInstance().getInt("latest_offline_pwd_type_" + activity.p2pId, 0);
            //上次生成密码的时间
            int latest_time_key = MmkvHelper.getInstance().getInt("latest_time_key_" + activity.p2pId, 0);
            //当前时间所在的10分钟时间段
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            // Rounds the current time down to a 600-second bucket; e.g. 1000 s gives 1000/600 = 1,
            // and 1 * 600 = 600, so any time from 600 to 1199 maps to 600. A stored offline code
            // is therefore shown only until its bucket ends, which can be less than ten minutes
            // after it was made.
            int interval = currentTime / 600 * 600;
            //判断当前时间是否还在上一次用户获取临时密码同一个10分钟以内
            String pwd = MmkvHelper.getInstance().getString("latest_offline_pwd_" + activity.p2pId, "");
            if (interval == latest_time_key && !TextUtils.isEmpty(pwd)) {
                tv_device_productno.setVisibility(View.VISIBLE);
                // Type 1 is labelled an unlimited-use password; any other stored type is labelled
                // a temporary password.
                if (latest_type == 1) {
                    tv_device_productno.setText("不限次密码：" + pwd + "（10分钟）");
                } else {
                    tv_device_productno.setText("临时密码：" + pwd + "（10分钟）");
                }
            } else {
                getProductNo();
            }
        } else {
            // Online codes store their start time in milliseconds and stay visible for 10 * 60 *
            // 1000 = 600000 ms; e.g. a start at 1,000,000 ms shows the code until 1,600,000 ms.
            long time = MmkvHelper.getInstance().getLong("lock_temp_start_time_" + activity.p2pId, 0);
            String pwd = MmkvHelper.getInstance().getString("lock_temp_code_" + activity.p2pId, "");
            //判断当前时间是否还在上一次用户获取临时密码的10分钟以内
            if (System.currentTimeMillis() < time + 10 * 60 * 1000) {
                tv_device_productno.setVisibility(View.VISIBLE);
                tv_device_productno.setText("临时密码：" + pwd + "（10分钟）");
            } else {
                getProductNo();
            }
        }

    }

    /**
     * Hides the label and resets it to the product tag. For products without RTC it also hides the
     * capture-records entry and the video button (action_1).
     */
    private void getProductNo() {
        tv_device_productno.setVisibility(View.GONE);
        tv_device_productno.setText(LockType.getTagFromProductNo(activity.productNo));
        if (!LockType.hasRTC(activity.productNo)) {
            ll_capture_records.setVisibility(View.GONE);
            action_1.setVisibility(View.GONE);
        }
    }

    /**
     * A server-provided picture is loaded with Glide. Otherwise A8 and L8 products get a built-in
     * image, and other families keep the layout's default.
     */
    private void getProductNoSetImageView() {
        if (!TextUtils.isEmpty(activity.pic)) {
            Glide.with(activity).load(activity.pic).into(img_device_pic);
        } else {
            if (LockType.isA8Series(activity.productNo)) {
                img_device_pic.setImageResource(R.mipmap.ds_device_a8pro);
            } else if (LockType.isL8Series(activity.productNo)) {
                img_device_pic.setImageResource(R.mipmap.ds_device_l8);
            }
        }
    }

    /**
     * Rebuilds the tile list from scratch and attaches a new adapter; it runs from setDataToView,
     * which the status setters rely on having run.
     */
    private void initDeviceState() {
        recycler_view = rootView.findViewById(R.id.recycler_view);
        list.clear();

        // Tiles created with an Intent open a settings screen when tapped, and those created
        // without one only display state.
        homeBean1 = new DeviceTypeBean("WIFI", R.mipmap.lock_state_wifi_disable, true,
                getSetIntent(ConnectWifiActivity.class));
        homeBean2 = new DeviceTypeBean("4G", R.mipmap.lock_state_4g_disable, true,
                getSetIntent(NetworkSettingActivity.class));
        homeBean3 = new DeviceTypeBean("电量充足", R.mipmap.lock_state_battery_1, false);
        homeBean4 = new DeviceTypeBean("设备离线", R.mipmap.lock_state_device_disable, false);
        homeBean5 = new DeviceTypeBean("未反锁", R.mipmap.lock_state_antilock_disable, false);
        homeBean6 = new DeviceTypeBean("蓝牙未连接", R.mipmap.lock_state_bluetooth_disable, false);
        homeBean7 = new DeviceTypeBean("未开启", R.mipmap.lock_state_doublepass_disable, true, getSetIntent(
                SafeSettingActivity.class));
        homeBean8 = new DeviceTypeBean("常开模式关", R.mipmap.normally_open_off, true, getSetIntent(
                SafeSettingActivity.class).putExtra("mode", "safe"));

        // Resulting order: Wi-Fi, 4G (if supported), battery, online, deadbolt, Bluetooth, double
        // verification, normally open (H8 only). The 4-column grid wraps after the fourth tile.
        list.add(homeBean1);
        if (LockType.has4G(activity.productNo)) {
            list.add(homeBean2);
        }
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);
        list.add(homeBean7);
        if (LockType.isH8Series(activity.productNo)) {
            list.add(homeBean8);
        }

        adapter = new DeviceTypeAdapter(list, getActivity());
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recycler_view.setAdapter(adapter);
        adapter.setOnMyItemClickListener(new DeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean bean) {
                // Matches the Bluetooth tile by its current name: the not-connected, not-enabled
                // and disconnected labels set by setBleState trigger a reconnect, while the
                // connecting and connected labels do not.
                if (bean.getName().equals("蓝牙未连接") || bean.getName().equals("蓝牙未开启")
                        || bean.getName().equals("蓝牙断开连接")) {
                    LogUtil.d("myClick:正在连接蓝牙...");
                    activity.connectBle();
                }
                // The Wi-Fi and 4G intents were built when the tiles were created, so their extras
                // are refreshed with the activity's current SSID, Wi-Fi switch and SIM flag before
                // any tile launches. putExtra overwrites an existing key.
                if (bean.intent != null) {
                    homeBean1.intent.putExtra("ssid", activity.ssid)
                            .putExtra("wifiEnable", activity.wifiEnable);
                    homeBean2.intent.putExtra("isSimAvailable", activity.isSimAvailable);
                    startActivity(bean.intent);
                }
            }
        });
    }

    /**
     * Copies the activity's identifiers and state into a new Intent at call time, so later changes
     * to those fields are not seen unless the extras are put again.
     */
    private Intent getSetIntent(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("deviceRelationId", activity.deviceRelationId);
        intent.putExtra("device_mac", activity.bleMac);
        intent.putExtra("bleBindKey", activity.bleBindKey);
        intent.putExtra("deviceStatus", activity.deviceStatus);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("productNo", activity.productNo);

        intent.putExtra("isSimAvailable", activity.isSimAvailable);
        return intent;
    }

    /**
     * Fetches the lock status over HTTP and applies it to the activity fields, the local fields
     * and the tiles. When getParamFromServer is true it also asks the lock for its network
     * parameters. The request is kept in slot 1 so onDestroy can cancel it.
     */
    public void getDoorLockOtherInfo(boolean getParamFromServer) {
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getLockStatus(activity.deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int code, LockStatusBean result) {
                        // The finished request is released from slot 1 before its result is used.
                        disposeArray.dispose(1);
                        if (result != null && result.data != null) {
                            // A non-zero business code leaves every field and tile unchanged.
                            if (result.code != 0)
                                return;
                            activity.power = result.data.power;
                            // Volume is stored on both the fragment and the activity, because
                            // updateVolumeView and showTips read the fragment copy.
                            volume = activity.volume = result.data.volume;
                            sharer_userId = result.data.userId;

                            if ("1".equals(result.data.safetyVerification)) {
                                homeBean7.setName("已开启");
                                homeBean7.setResId(R.mipmap.lock_state_doublepass_enable);
                                isSafeSetting = true;
                            } else {
                                homeBean7.setName("未开启");
                                homeBean7.setResId(R.mipmap.lock_state_doublepass_disable);
                                isSafeSetting = false;
                            }

                            deviceStatus = result.data.deviceStatus;
                            activity.systemVersion = result.data.systemVersion;
                            activity.dapVersion = result.data.resourceVersion;
                            activity.viceVersion = result.data.viceVersion;
                            activity.wifiFwVersion = result.data.wifiFWVersion;
                            activity.setSharerUserId(sharer_userId);

                            // The server sends switch values as strings; only "1" counts as on, so
                            // null or any other value means off.
                            activity.wifiEnable = "1".equals(result.data.switchWifi) ? true : false;
                            activity.enable4G = "1".equals(result.data.switch4g) ? true : false;

                            // Only the off state is applied here. When Wi-Fi is on, the tile's
                            // name and icon are left for setWifiStatus to fill from parameter
                            // replies.
                            if (!activity.wifiEnable) {
                                homeBean1.setName("未开启");
                                homeBean1.setResId(R.mipmap.lock_state_wifi_disable);
                            }

                            if ("1".equals(result.data.normallyOpenState)) {
                                homeBean8.setResId(R.mipmap.normally_open_on);
                                homeBean8.setName("常开模式开");
                            } else {
                                homeBean8.setResId(R.mipmap.normally_open_off);
                                homeBean8.setName("常开模式关");
                            }

                            // As with Wi-Fi, only the disabled 4G icon is set here, and signal
                            // icons come from set4GStatus.
                            if (!activity.enable4G) {
                                homeBean2.setResId(R.mipmap.lock_state_4g_disable);
                            }

                            // onResume passes true; onRefresh passes false because it already
                            // calls getParam itself when Bluetooth is not connected.
                            if (getParamFromServer) {
                                getParam();
                            }

                            // lockStatus2 is mapped to an enum whose ordinal indexes the
                            // LockStatus description, colour and image arrays, so the enum order
                            // and the array order must match. Unknown leaves the state text
                            // unchanged.
                            if (LockType.isH8Series(activity.productNo)) {
                                LockStatus.SemiAutoLockStatus status = LockStatus.getSemiAutoLockStatusByNum(result.data.lockStatus2);
                                if (status != LockStatus.SemiAutoLockStatus.Unknown) {
                                    setSemiAutoDoorStatus(status.ordinal());
                                }
                            } else {
                                LockStatus.AutoLockStatus status = LockStatus.getAutoLockStatusByNum(result.data.lockStatus2);
                                if (status != LockStatus.AutoLockStatus.Unknown) {
                                    setAutoDoorStatus(status.ordinal());
                                }
                            }

                            // updatePowerView runs before showTips because showTips reads the same
                            // power value. A single notifyDataSetChanged at the end redraws every
                            // tile changed above.
                            updatePowerView();
                            updateVolumeView();
                            updateDeviceStatus();
                            // A lockStatus of "0" is shown as the deadbolt engaged; any other
                            // value, including null, shows it as not engaged.
                            setBeLock("0".equals(result.data.lockStatus));
                            showTips();
                            adapter.notifyDataSetChanged();
                        }

                    }
                }));
    }

    /**
     * Sets text, colour and a top drawable from the three LockStatus auto-lock arrays at the same
     * index; the index must be a valid ordinal from the caller.
     */
    private void setAutoDoorStatus(int status) {
        tv_device_state.setText(LockStatus.autoStatusDescription[status]);
        tv_device_state.setTextColor(LockStatus.autoStatusColor[status]);
        TextDrawableUtil.setTopDrawalbes(getActivity(), 10,
                LockStatus.autoStatusImage[status], tv_device_state);
    }

    /**
     * Same as setAutoDoorStatus, but uses the semi-auto arrays used for H8 products.
     */
    private void setSemiAutoDoorStatus(int status) {
        tv_device_state.setText(LockStatus.semiAutoStatusDescription[status]);
        tv_device_state.setTextColor(LockStatus.semiAutoStatusColor[status]);
        TextDrawableUtil.setTopDrawalbes(getActivity(), 10,
                LockStatus.semiAutoStatusImage[status], tv_device_state);
    }

    /**
     * Updates the deadbolt tile's name and icon only; callers decide when to notify the adapter.
     */
    private void setBeLock(boolean isBeLock) {
        homeBean5.setName(isBeLock ? "已反锁" : "未反锁");
        homeBean5.setResId(isBeLock ? R.mipmap.lock_state_antilock_enable : R.mipmap.lock_state_antilock_disable);
    }

    // 更新电压view
    private void updatePowerView() {
        // Thresholds: 20 or less is low (this also covers negatives), 21 to 39 is normal, 40 to 59
        // and 60 to 79 both read as good with different icons, and 80 or more is full. For
        // example, 39 shows normal and 40 shows good.
        int power = activity.power;
        if (power <= 20) {
            homeBean3.setName("电量低");
            homeBean3.setResId(R.mipmap.lock_state_battery_5);
        } else if (power > 20 && power < 40) {
            homeBean3.setName("电量正常");
            homeBean3.setResId(R.mipmap.lock_state_battery_4);
        } else if (power >= 40 && power < 60) {
            homeBean3.setName("电量良好");
            homeBean3.setResId(R.mipmap.lock_state_battery_3);
        } else if (power >= 60 && power < 80) {
            homeBean3.setName("电量良好");
            homeBean3.setResId(R.mipmap.lock_state_battery_2);
        } else if (power >= 80) {
            homeBean3.setName("电量充足");
            homeBean3.setResId(R.mipmap.lock_state_battery_1);
        }
    }

    // 更新音量view
    private void updateVolumeView() {
        // Any positive volume counts as unmuted; 0 or a negative value shows muted and clears
        // flag.
        if (volume > 0) {
            flag = true;
            action_volume.setImageView(R.drawable.selector_btn_sound);
            action_volume.setText("未静音");
        } else {
            flag = false;
            action_volume.setImageView(R.drawable.selector_btn_mute);
            action_volume.setText("已静音");
        }
    }

    /**
     * Only the string "0" counts as offline; null or any other value shows the device as online.
     */
    private void updateDeviceStatus() {
        if ("0".equals(deviceStatus)) {
            homeBean4.setName("设备离线");
            homeBean4.setResId(R.mipmap.lock_state_device_disable);
        } else {
            homeBean4.setName("设备在线");
            homeBean4.setResId(R.mipmap.lock_state_device_enable);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Applies a lock state string pushed by the device. The two "locked" states drive the deadbolt
     * tile: "lockedclose" shows it not engaged and "lockedopen" shows it engaged. Every other
     * string is mapped to an auto or semi-auto door status depending on the product family.
     */
    private void doorLockState(String state) {
        if ("lockedclose".equals(state)) {
            //锁体反锁状态
            setBeLock(false);
            adapter.notifyDataSetChanged();
        } else if ("lockedopen".equals(state)) {
            //锁体反锁状态
            setBeLock(true);
            adapter.notifyDataSetChanged();
        } else {
            if (LockType.isH8Series(activity.productNo)) {
                LockStatus.SemiAutoLockStatus status = LockStatus.getSemiAutoLockStatusByState(state);
                // For H8, "has_close" and "open" also switch the normally-open tile to off,
                // whether or not the state maps to a known status.
                if ("has_close".equals(state) || "open".equals(state)) {
                    LogUtil.d("收到has_close或open状态设置常开模式关");
                    homeBean8.setResId(R.mipmap.normally_open_off);
                    homeBean8.setName("常开模式关");
                    adapter.notifyDataSetChanged();
                }
                if (status != LockStatus.SemiAutoLockStatus.Unknown) {
                    setSemiAutoDoorStatus(status.ordinal());
                }
            } else {
                LockStatus.AutoLockStatus status = LockStatus.getAutoLockStatusByStateString(state);
                if (status != LockStatus.AutoLockStatus.Unknown) {
                    setAutoDoorStatus(status.ordinal());
                }
            }
        }
    }

    /**
     * Picks the tip text from battery and volume. Example: power 15 with volume 0 shows the
     * low-battery-and-muted text, while power 50 with volume 3 shows the no-problems text. A
     * negative volume matches no branch and leaves the previous text.
     */
    private void showTips() {
        if (activity.power <= 20 && volume == 0) {
            tv_device_tips.setText("电量低,已静音");
        } else if (activity.power <= 20 && volume > 0) {
            tv_device_tips.setText("电量低");
        } else if (activity.power > 20 && volume == 0) {
            tv_device_tips.setText("已静音");
        } else if (activity.power > 20 && volume > 0) {
            tv_device_tips.setText("暂无异常");
        }
    }

    /**
     * When the payload carries a deviceId, it must equal this lock's id or the message is ignored.
     * Payloads without a deviceId are always applied.
     */
    private void parseLockState(String arg1) {
        JSONObject jsonObject = JSON.parseObject(arg1);
        if (jsonObject.containsKey("deviceId")) {
            String deviceId = jsonObject.getString("deviceId");
            if (!activity.deviceId.equals(deviceId)) {
                return;
            }
        }
        String state = jsonObject.getString("state");
        doorLockState(state);
    }

    /**
     * Applies a GetParam payload from an app command. Each group (4G, Wi-Fi, SIM) is applied only
     * if its key is present, so partial payloads update only their own tiles.
     */
    private void parseLockParam(String arg1) {
        JSONObject jsonObject = JSON.parseObject(arg1);
        if (jsonObject.containsKey("4gSignal")) {
            int signal4G = jsonObject.getIntValue("4gSignal");
            // The 4G decision uses activity.isSimAvailable as it was before this message, because
            // the payload's isSimAvailable is stored only at the end of the method.
            activity.enable4G = jsonObject.getBoolean("4gEnable");
            if (activity.isSimAvailable&&activity.enable4G){
                set4GStatus(true, signal4G);
            }else{
                set4GStatus(false, 0);
            }
        }
        if (jsonObject.containsKey("wifiEnable")) {
            boolean wifiFlag = jsonObject.getBoolean("wifiEnable");
            int wifiSignal = jsonObject.getIntValue("wifiSignal");
            String wifiSsid = jsonObject.getString("wifiSSID");
            setWifiStatus(wifiFlag, wifiSignal, wifiSsid);
        }
        if (jsonObject.containsKey("isSimAvailable")) {
            boolean isSimAvailable = jsonObject.getBoolean("isSimAvailable");
            activity.isSimAvailable = isSimAvailable;
        }
    }

    /**
     * Applies parameters decoded from an MQTT GetParam reply. Here 4G shows as on only when both
     * the 4G switch and the SIM are available; otherwise it is sent as off with signal 0.
     */
    private void parseLockEventParam(LockInfo.DataBean data) {
        if (data.enable4g && data.isSimAvailable) {
            set4GStatus(true, data.signal4g);
        } else {
            set4GStatus(false, 0);
        }

        setWifiStatus(data.wifiEnable, data.wifiSignal, data.wifiSSID);
        activity.isSimAvailable = data.isSimAvailable;
    }


    //蓝牙应答后数据处理
    private void getWifiDecode(String HexString1, int length) {
        if (HexString1.length() >= length * 2) {//判断接受到的字符串是否完整
            // Skips the first 14 hex characters (7 bytes) of header and keeps the rest up to the
            // announced length as the encrypted body.
            String subCase5 = HexString1.substring(14, length * 2);//蓝牙回复内容
            LogUtil.w("==获取WIFI信息==subCase5==" + subCase5);
            String mKey = "000102030405060708090A0B0C0D0E0F";
            LogUtil.w("==获取WIFI信息==xl==" + mKey);
            // Decrypts the body with the BLE bind key and the same fixed 16-byte hex string used
            // in getParam.
            String mX9 = DataUtils.getData_X9_From(Utils.StringToByte(activity.bleBindKey), subCase5, mKey);
            LogUtil.w("==获取WIFI信息==X9==" + mX9);

            // Treats the reply as a Wi-Fi info answer only if characters 8-9 are "11", 10-11 are
            // "00" and 12-13 are "05". Any other reply is ignored and the loading indicator is
            // left as it is.
            if (mX9.startsWith("11", 8) && mX9.startsWith("05", 12) && mX9.startsWith("00", 10)) {
                LogUtil.d("==获取WIFI信息==成功==");
                // Fixed offsets in the decrypted hex: chars 14-15 are the Wi-Fi switch, 16-17 the
                // connection state, 18-25 the 4-byte signal value, and 26-87 a 31-byte SSID field.
                String flag503 = mX9.substring(12, 14);
                String flag50401 = mX9.substring(14, 16);
                String flag50402 = mX9.substring(16, 18);
                String hex5_4_3 = mX9.substring(18, 26);
                String hex5_4_4 = mX9.substring(26, 88);
                String hex5_4_5 = mX9.substring(88);

                String wiFiName = null;
                try {
                    // Strips zeros from the SSID hex with StringRemove0 before decoding it as
                    // UTF-8. A decoding error is only logged and leaves the name null.
                    byte[] zz_hex = BytesHexStrTranslate.toBytes(Utils.StringRemove0(hex5_4_4));
                    wiFiName = new String(zz_hex, StandardCharsets.UTF_8);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                LogUtil.d("==获取WIFI开关状态====" + flag50401);
                LogUtil.d("==获取WIFI连接状态====" + flag50402);
                LogUtil.d("==获取WIFI信号dbm====" + hex5_4_3);
                // Parses the 4-byte signal hex as an int, passes it through intToBytesLittle and
                // back to hex, then parses that hex again to get the value handed to
                // setWifiStatus.
                int wifi_signal = Integer.parseInt(DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(hex5_4_3, 16))), 16);
                // Switch "01" with connection "01" shows the SSID and signal; switch "01" with
                // connection "00" shows Wi-Fi on with no SSID; switch "00" shows Wi-Fi off. Any
                // other values change nothing.
                if (flag50401.equals("01")) {
                    if (flag50402.equals("01")) {
                        setWifiStatus(true, wifi_signal, wiFiName);
                    } else if (flag50402.equals("00")) {
                        setWifiStatus(true, 0, "");
                    }
                } else if (flag50401.equals("00")) {
                    setWifiStatus(false, 0, "");
                }

                activity.dismissLoading();
            }
        }
    }

    /**
     * Sets the 4G icon from the signal level (4 maps to enable1 down to 0 mapping to enable5); a
     * level outside 0-4 keeps the previous icon. Every call also reports the switch state to the
     * server through activity.updateLockSetting.
     */
    public void set4GStatus(boolean isOpen, int signal) {
        String Open4G = "0";
        if (!isOpen) {
            homeBean2.setResId(R.mipmap.lock_state_4g_disable);
        } else {
            Open4G = "1";
            if (signal == 4) {
                homeBean2.setResId(R.mipmap.lock_state_4g_enable1);
            } else if (signal == 3) {
                homeBean2.setResId(R.mipmap.lock_state_4g_enable2);
            } else if (signal == 2) {
                homeBean2.setResId(R.mipmap.lock_state_4g_enable3);
            } else if (signal == 1) {
                homeBean2.setResId(R.mipmap.lock_state_4g_enable4);
            } else if (signal == 0) {
                homeBean2.setResId(R.mipmap.lock_state_4g_enable5);
            }
        }
        adapter.notifyDataSetChanged();

        // Reports "1" when shown as open and "0" otherwise, together with p2pId, on every call,
        // including calls caused by incoming parameter messages.
        JSONObject params = new JSONObject();
        params.put("switch4g", Open4G);
        params.put("p2pId", activity.p2pId);
        activity.updateLockSetting(params);
    }

    /**
     * Stores the Wi-Fi switch and SSID on the activity so tile taps can pass them on, updates the
     * Wi-Fi tile, and reports the switch to the server on every call.
     */
    public void setWifiStatus(boolean isOpen, int signal, String ssid) {
        activity.wifiEnable = isOpen;
        activity.ssid = ssid;
        String opWifi = "0";
        if (isOpen) {
            opWifi = "1";
            // An empty or null SSID while on shows a placeholder name and leaves the icon as it
            // was. Signal levels 0-3 all select the enabled icon, and any other level keeps the
            // current one.
            if (TextUtils.isEmpty(ssid)){
                homeBean1.setName("<unknown ssid>");
            } else {
                homeBean1.setName(ssid);
                if (signal == 0) {
                    homeBean1.setResId(R.mipmap.lock_state_wifi_enable);
                } else if (signal == 1) {
                    homeBean1.setResId(R.mipmap.lock_state_wifi_enable);
                } else if (signal == 2) {
                    homeBean1.setResId(R.mipmap.lock_state_wifi_enable);
                } else if (signal == 3) {
                    homeBean1.setResId(R.mipmap.lock_state_wifi_enable);
                }
            }
        } else {
            homeBean1.setName("未开启");
            homeBean1.setResId(R.mipmap.lock_state_wifi_disable);
        }
        adapter.notifyDataSetChanged();

        JSONObject params = new JSONObject();
        params.put("switchWifi", opWifi);
        params.put("p2pId", activity.p2pId);
        activity.updateLockSetting(params);

    }

    /**
     * Can be called by the activity before initDeviceState has built the tiles, which is why a
     * missing homeBean6 is skipped.
     */
    public void setBleState(BleClient.State state) {
        LogUtil.d("setBleState:" + state);

        if (homeBean6 == null) {
            return;
        }
        if (state == BleClient.State.Connected) {
            homeBean6.setResId(R.mipmap.lock_state_bluetooth_enable);
            homeBean6.setName("蓝牙已连接");
        } else {
            homeBean6.setResId(R.mipmap.lock_state_bluetooth_disable);
            // Each non-connected state sets its own label. These labels are what the tile click
            // handler compares when deciding whether to reconnect.
            if (state == BleClient.State.NotOpen) {
                homeBean6.setName("蓝牙未开启");
            } else if (state == BleClient.State.Disconnected) {
                homeBean6.setName("蓝牙断开连接");
            } else if (state == BleClient.State.Connecting) {
                homeBean6.setName("正在连接蓝牙");
            } else if (state == BleClient.State.Failed) {
                homeBean6.setName("蓝牙未连接");
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens user management with the lock identifiers and the double-verification flag from the
     * last status fetch.
     */
    private void userSetting() {
        Intent intent = new Intent(activity, A8UserManagementActivity.class);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("device_mac", activity.bleMac);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("bleBindKey", activity.bleBindKey);
        intent.putExtra("productNo", activity.productNo);
        intent.putExtra("isSafeSetting", isSafeSetting);
        intent.putExtra("name", activity.name);
        startActivity(intent);
    }

    private void captureRecords() {
        Intent intent = new Intent(activity, A8PhotoAlbumManagementActivity.class);
        // The album screen receives the p2pId under the "deviceId" key.
        intent.putExtra("deviceId", activity.p2pId);
        intent.putExtra("productNo", activity.productNo);
        startActivity(intent);
    }

    private void protectionMode() {
        Intent intent = new Intent(activity, ProtectionModeActivity.class);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("power", activity.power);
        startActivity(intent);
    }

    private void safeMode() {
        Intent intent = new Intent(activity, SafeSettingActivity.class);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("device_mac", activity.bleMac);
        intent.putExtra("productNo", activity.productNo);
        intent.putExtra("bleBindKey", activity.bleBindKey);
        startActivity(intent);
    }

    /**
     * Opens the live-video screen; it needs the connection endpoint (ip, port) held by the
     * activity as well as the lock identifiers.
     */
    private void openEye() {
        Intent intent = new Intent(activity, RtcEyeActivity.class);
        intent.putExtra("p2pId", activity.p2pId);
        intent.putExtra("ip", activity.ip);
        intent.putExtra("port", activity.port);
        intent.putExtra("deviceId", activity.deviceId);
        intent.putExtra("power", activity.power);
        intent.putExtra("deviceStatus", deviceStatus);
        intent.putExtra("key_device_name", activity.name);
        intent.putExtra("productNo", activity.productNo);
        intent.putExtra("device_mac", activity.bleMac);
        intent.putExtra("bleBindKey", activity.bleBindKey);
        startActivity(intent);
    }

    /**
     * Toggles by the last known state: if sound is on it asks for volume 0, otherwise for volume
     * 10. The button's label is updated by updateVolumeView after the next status fetch.
     */
    private void volumeSwitch() {
        if (flag) {
            activity.setVolume(0);
        } else {
            activity.setVolume(10);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_a8_device;
    }

    /**
     * Routes clicks from the views registered in initView to their actions. Every id is compared
     * in one chain, so each click runs at most one branch.
     */
    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.right_image_view) {
            activity.openDrawer();
        } else if (viewId == R.id.left_image_view) {
            activity.finish();
        } else if (viewId == R.id.action_4) {
            volumeSwitch();
        } else if (viewId == R.id.action_3) {
            genOncePwd();
        } else if (viewId == R.id.action_2) {
            activity.openTheDoor(false);
        } else if (viewId == R.id.action_1) {
            openEye();
        } else if (viewId == R.id.ll_lock_mode) {
            userSetting();
        } else if (viewId == R.id.ll_protection_mode) {
            protectionMode();
        } else if (viewId == R.id.ll_doubleverify_mode) {
            safeMode();
        } else if (viewId == R.id.ll_capture_records) {
            captureRecords();
        }
    }

    /**
     * Registers one event-bus observer in slot 0 that dispatches on msg.what. 101 is an MQTT
     * message, 108 asks for parameters, 106 refreshes the temp-code label, 107 carries a Bluetooth
     * reply, 103 is an app command, 605 renames the device and 710 toggles the update badge.
     */
    @Override
    public void initData() {
        super.initData();

        token = UserData.INSTANCE.getToken();
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo msg) {
                //收到MQTT消息
                if (msg.what == 101
                        && activity.subscribeTopic.equals(msg.arg2)) {
                    // Only messages on the activity's subscribed topic reach this point; empty
                    // payloads are ignored.
                    String msgResult = (String) msg.arg3;
                    if (TextUtils.isEmpty(msgResult)) {
                        return;
                    }
                    // A connection notice is not JSON. Only plain doorlock_a8 requests its
                    // parameters as soon as MQTT connects, because the other products go through a
                    // wake-up path in getParam.
                    if (msgResult.contains("mqtt connected!")) {
                        if ("doorlock_a8".equals(activity.productNo)) {
                            getParam();
                        }
                        return;
                    }
                    JSONObject result = JSON.parseObject((String) msg.arg3);
                    if (result == null) return;
                    if (!result.containsKey("code")) return;
                    int code = (Integer) result.get("code");
                    String method = result.getString("method");

                    // Only code 200 replies are used. A reply counts as a parameter answer if its
                    // method is GetParam or its data map contains 4gEnable.
                    if (code == 200) {
                        Map<String, Object> data = (Map<String, Object>) result.get("data");
                        if ("GetParam".equals(method) || (data != null && data.size() != 0 &&
                                data.containsKey("4gEnable"))) {
                            // Closes the loading dialog that onRefresh opened under the
                            // "onRefresh" tag, then parses the same payload again with Gson into
                            // LockInfo to read typed fields.
                            activity.dismissLoadingDialog("onRefresh");
                            LockInfo lockInfo = new Gson().fromJson(((String) msg.arg3), LockInfo.class);
                            if (lockInfo != null) {
                                LockInfo.DataBean dataBean = lockInfo.data;
                                parseLockEventParam(dataBean);
                            }
                        }
                    }
                } else if (msg.what == 108) {
                    //获取WiFi、4G设备参数
                    LogUtil.d("DOOR_LOCK_CONFIG_WIFI getParam");
                    getParam();
                } else if (msg.what == 106) {
                    showKeyFlagLockTempCode();
                } else if (msg.what == 107) {
                    // 获取当前命令下发的设备返回内容
                    String vLockBleCmd = DataConvertUtils.bytesToHexString((byte[]) msg.arg3);
                    String subCase1 = vLockBleCmd.substring(6, 8);
                    try {
                        int length = Integer.parseInt(subCase1, 16) + 4;
                        // 获取wifi信息
                        getWifiDecode(vLockBleCmd, length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The same string is also tried as JSON carrying a LockState method. Parse
                    // errors are swallowed, and a null result or a missing data object ends
                    // handling.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSON.parseObject(vLockBleCmd);
                    } catch (Exception e) {
                    }
                    if (jsonObject == null) return;
                    String cmd = jsonObject.getString("method");
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (data == null) return;
                    if (cmd.equals("LockState")) {
                        doorLockState(data.getString("state"));
                    }
                } else if (msg.what == 103) {
                    //来自app 命令
                    LogUtil.e("==RECEIVE_APP_CMD_EVENT==:" + msg.arg2);
                    // App commands arrive as JSON in arg2. LockState and GetParam payloads are
                    // handed to their parsers only when data is present.
                    JSONObject jsonObject = JSON.parseObject((String) msg.arg2);
                    if (jsonObject.containsKey("method")) {
                        String method = jsonObject.getString("method");
                        String data = jsonObject.getString("data");

                        if ("LockState".equals(method)) {
                            if (data == null) return;
                            parseLockState(data);
                        } else if ("GetParam".equals(method)) {
                            if (data == null) return;
                            parseLockParam(data);
                        }
                    }
                } else if (msg.what == 605) {
                    //刷新设备信息，修改设备名
                    if (msg.arg2.equals("UpdateDeviceName")) {
                        activity.name = (String) msg.arg3;
                        centerTv.setText((String) msg.arg3);
                    }
                } else if (msg.what == 710) {
                    // arg1 equal to 1 shows the badge, and any other value hides it.
                    updateBadge.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Binds views and click listeners, applies product-specific visibility and chooses the MQTT
     * publish topic. activity is assigned first because every later step reads its fields.
     */
    @Override
    public void initView() {
        super.initView();
        activity = (A8DeviceActivity) getActivity();

        updateBadge = rootView.findViewById(R.id.badge);
        rightIv = rootView.findViewById(R.id.right_image_view);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(this);

        centerTv = rootView.findViewById(R.id.center_text_view);
        centerTv.setText(activity.name);
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);

        semiAutoOpenTips = rootView.findViewById(R.id.semi_auto_open_tips);
        action_1 = rootView.findViewById(R.id.action_1);
        action_1.setOnClickListener(this);

        rootView.findViewById(R.id.action_2).setOnClickListener(this);
        rootView.findViewById(R.id.action_3).setOnClickListener(this);
        rootView.findViewById(R.id.action_4).setOnClickListener(this);

        ll_protection_mode = rootView.findViewById(R.id.ll_protection_mode);
        // H8 products have no protection-mode entry. The listener is still attached, but the view
        // stays hidden.
        if (LockType.isH8Series(activity.productNo)) {
            ll_protection_mode.setVisibility(View.GONE);
        }

        ll_protection_mode.setOnClickListener(this);
        ll_lock_mode = rootView.findViewById(R.id.ll_lock_mode);
        ll_doubleverify_mode = rootView.findViewById(R.id.ll_doubleverify_mode);

        ll_lock_mode.setOnClickListener(this);
        ll_doubleverify_mode.setOnClickListener(this);
        ll_capture_records = rootView.findViewById(R.id.ll_capture_records);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        ll_capture_records.setOnClickListener(this);

        tv_device_state = rootView.findViewById(R.id.tv_device_state);
        tv_device_tips = rootView.findViewById(R.id.tv_device_tips);
        tv_device_productno = rootView.findViewById(R.id.tv_device_productno);
        img_device_pic = rootView.findViewById(R.id.img_device_pic);
        action_volume = rootView.findViewById(R.id.action_volume);
        action_ble = rootView.findViewById(R.id.action_ble);

        // Order matters: getProductNo resets the label to the product tag, and
        // showKeyFlagLockTempCode may then replace it with a still-valid temporary password.
        getProductNoSetImageView();
        getProductNo();
        showKeyFlagLockTempCode();

        // Topic pattern is doorlock/<family>/<p2pId>/cmd. getParam publishes requests here, while
        // replies are read from activity.subscribeTopic.
        if (LockType.isA8Series(activity.productNo)) {
            pubTopic = "doorlock/a8/" + activity.p2pId + "/cmd";
        } else if (LockType.isL8Series(activity.productNo)) {
            pubTopic = "doorlock/l8/" + activity.p2pId + "/cmd";
        } else if (LockType.isH8Series(activity.productNo)) {
            pubTopic = "doorlock/h8/" + activity.p2pId + "/cmd";
        }
    }

    /**
     * Builds the tiles before any status can be applied, then shows first-run help, then starts
     * the Bluetooth connection whose state setBleState will show.
     */
    @Override
    public void setDataToView() {
        super.setDataToView();

        initDeviceState();
        showSomeThing();

        activity.connectBle();
    }

    /**
     * The three-step guide runs until it has been completed once. After that, the physical-key
     * tips dialog appears whenever GuideConfig.getA8Tips() returns false.
     */
    public void showSomeThing() {
        if (!GuideConfig.getA8()) {
            showGuideView();
        } else if (!GuideConfig.getA8Tips()) {
            new PhyKeyTipsDialog()
                    .show(activity.getSupportFragmentManager(), "phyKey");
        }
    }

    /**
     * Disposing the array drops both the event observer and any pending status request, so no
     * callback touches views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    /**
     * Ends the pull-to-refresh animation at once and tracks progress separately. With Bluetooth
     * connected, Wi-Fi/4G state is read over BLE; otherwise getParam goes over MQTT, and a loading
     * dialog tagged "onRefresh" with a 15 000 ms limit waits for the GetParam reply that closes
     * it.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);

        getDoorLockOtherInfo(false);
        if (activity.isBleConnected()) {
            activity.getWifiOr4G();
        } else {
            LogUtil.d("onRefresh, getParam");
            getParam();
            activity.showLoadingDialog("onRefresh", 15 * 1000);
        }
    }

    /**
     * Reloads the token and the host activity on every resume, then fetches the lock status and
     * asks the lock for its parameters.
     */
    @Override
    public void onResume() {
        super.onResume();
        token = UserData.INSTANCE.getToken();
        activity = (A8DeviceActivity) getActivity();

        getDoorLockOtherInfo(true);
    }

    /**
     * Stops any pending wake-up so its callback cannot publish a GetParam after the screen is no
     * longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(wakeUp != null) {
            wakeUp.dispose();
        }
    }


}
