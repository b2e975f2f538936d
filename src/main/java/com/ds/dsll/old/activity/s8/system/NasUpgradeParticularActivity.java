/*
 * Shows one device's current and available version for either an app upgrade or a firmware
 * upgrade, and starts that upgrade. The intent's "type" picks the mode: 0 is the app and any other
 * value shows the firmware titles, and it is read into the field type by intentSetting, which
 * initData calls after binding the views. initView takes the version and status records from
 * SystemUpgradeManager. A confirmed tap sends the upgrade command through SessionManager and shows
 * a progress dialog. Event 66 brings the device reply; on success the status is posted over HTTP,
 * and onGetData opens the success screen with request code 1563.
 */
package com.ds.dsll.old.activity.s8.system;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.bean.SystemUpgradeBean;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.dialog.CustomShowDialog;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.d8.conncetion.SessionManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统升级-详情
 */
public class NasUpgradeParticularActivity extends BaseActivity implements View.OnClickListener, HttpRequestManager.Callback {

    /**
     * Subscription created in initData and disposed in onDestroy.
     */
    public Disposable disposable;

    //标题栏
    public TextView bar_title;
    public ImageView bar_back;

    //顶部
    public TextView tv_device_code, tv_now_version, tv_new_version, tv_device_upgrade, tv_msg, tv_device_app_code;

    /**
     * Both come from the launching intent and are forwarded to the status request and the success
     * screen.
     */
    public String deviceId = "", identify = "";
    //更新设备应用、固件升级状态
    public int type, int_type = 2;
    /**
     * Created for each confirmed upgrade; a busy reply or updateDeviceStatus dismisses it.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * Assigned only in updateDeviceStatus, so onDestroy removes the callback only after a status
     * update was sent.
     */
    public HttpRequestManager mHttpRequestManager;

    /**
     * Snapshots read in initView; the event handler writes status through the manager instead of
     * these fields.
     */
    public SystemUpgradeBean.Data firmwareData;//固件升级
    public SystemUpgradeBean.Data appData;//应用升级

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_upgrade_particular;
    }

    @Override
    public void initData() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 66 carries the device's JSON reply to an upgrade command in arg2. A code
                // of -1 means the device is busy: the progress dialog closes and a toast is shown.
                switch (info.what) {
                    case 66:
                        // arg2 must be a non-null JSONObject, or the cast or the optInt call
                        // throws.
                        JSONObject dap_json = (JSONObject) info.arg2;
                        if (dap_json.optInt("code") == -1) {
                            if (null != myProgressDialog) {
                                myProgressDialog.dismiss();
                            }
                            ToastUtil.makeText(NasUpgradeParticularActivity.this, "设备忙请稍后重试").show();
                        } else {
                            // int_type becomes the "type" value of the status request; a type
                            // other than 0 or 1 sends nothing.
                            if (type == 0) {
                                int_type = 2;
                                // statusType "1" is the value initView treats as busy, so
                                // reopening this screen greys out the button. The manager's record
                                // must be non-null here.
                                SystemUpgradeManager.getsInstance().getAppData().setStatusType("1");
                                updateDeviceStatus();
                            } else if (type == 1) {
                                int_type = 3;
                                SystemUpgradeManager.getsInstance().getFirmwareData().setStatusType("1");
                                updateDeviceStatus();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        bar_title = findViewById(R.id.center_text_view);
        bar_back = findViewById(R.id.left_image_view);

        tv_device_code = findViewById(R.id.tv_device_code);
        tv_now_version = findViewById(R.id.tv_now_version);
        tv_new_version = findViewById(R.id.tv_new_version);
        tv_device_upgrade = findViewById(R.id.tv_device_upgrade);
        tv_msg = findViewById(R.id.tv_msg);
        tv_device_app_code = findViewById(R.id.tv_device_app_code);

        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        tv_device_upgrade.setOnClickListener(this);

        // intentSetting writes bar_title and tv_device_app_code, so it must run after those views
        // are bound.
        intentSetting();
    }

    private void intentSetting(){
        Intent intent = getIntent();
        // The default of 0 selects the app mode when the extra is missing.
        type = intent.getIntExtra("type",0);
        deviceId = intent.getStringExtra("deviceId");
        identify = intent.getStringExtra("identify");

        if(type == 0){
            bar_title.setText("应用升级");
            tv_device_app_code.setText("设备应用版本");
        }else{
            bar_title.setText("固件升级");
            tv_device_app_code.setText("设备固件版本");
        }
    }

    @Override
    public void initView() {
        // Read from the singleton, so the values reflect what the event handler last wrote there.
        firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
        appData = SystemUpgradeManager.getsInstance().getAppData();
        String now_version = "", new_version = "";
        if(type == 0){//应用升级
            if(appData != null){//升级信息
                // A null version becomes "". An empty new version falls back to the current one,
                // so the two labels match and a tap reports the latest version: current "1.2" with
                // no new version shows "1.2" twice.
                if(appData.getCurrentVersioncode() == null){
                    now_version = "";
                }else{
                    now_version = appData.getCurrentVersioncode();
                }

                if(appData.getVersionCode() == null){
                    new_version = "";
                }else{
                    new_version = appData.getVersionCode();
                }

                if(TextUtils.isEmpty(new_version)){
                    new_version = now_version;
                }

                // This local type hides the field type for the rest of the block.
                String type = "";
                if(appData.getStatusType() == null){
                    type = "";
                }else{
                    type = appData.getStatusType();
                }
                // Either statusType "1" or status "1" is enough to disable the button.
                if(type.equals("1")){
                    setClickableFalse();
                }

                String status = "";
                if(appData.getStatus() == null){
                    status = "";
                }else{
                    status = appData.getStatus();//升级状态 1 升级中
                }
                if(status.equals("1")){
                    setClickableFalse();
                }
            }

            // With no record, both labels are "", and a tap shows the toast for a version that was
            // not found.
            tv_now_version.setText(now_version);
            tv_new_version.setText(new_version);
        }else{///固件升级
            if(firmwareData != null){//升级信息
                if(firmwareData.getCurrentVersioncode() == null){
                    now_version = "";
                }else{
                    now_version = firmwareData.getCurrentVersioncode();
                }

                if(firmwareData.getVersionCode() == null){
                    new_version = "";
                }else{
                    new_version = firmwareData.getVersionCode();
                }

                if(TextUtils.isEmpty(new_version)){
                    new_version = now_version;
                }

                String type = "";
                if(firmwareData.getStatusType() == null){
                    type = "";
                }else{
                    type = firmwareData.getStatusType();
                }
                if(type.equals("1")){
                    setClickableFalse();
                }

                String status = "";
                if(firmwareData.getStatus() == null){
                    status = "";
                }else{
                    status = firmwareData.getStatus();//升级状态 1 升级中
                }
                if(status.equals("1")){
                    setClickableFalse();
                }
            }

            tv_now_version.setText(now_version);
            tv_new_version.setText(new_version);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1563 is the request code used when onGetData starts the success screen. On return
            // the button is disabled whatever the resultCode.
            case 1563:
                setClickableFalse();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_device_upgrade://设备升级
                // The checks run in order: an empty current version gives one toast, equal
                // versions give another, and only different versions open the warning dialog. The
                // comparison is exact text, so "1.2" and "1.2.0" count as different.
                if(!TextUtils.isEmpty(tv_now_version.getText().toString())){
                    if(!tv_now_version.getText().toString().equals(tv_new_version.getText().toString())){
                        CustomShowDialog.SystemCustomDialog(NasUpgradeParticularActivity.this, "","系统升级过程中，请勿断电，并且设备有可能会重启，请耐心等待", new CustomShowDialog.OnDialogClick() {
                            @Override
                            public void onClick() {
                                CacheActivityUtils.addA8Activity(NasUpgradeParticularActivity.this);
                                if(type == 0){//应用升级
                                    // The app command sends the download URL from the manager's
                                    // app record; the firmware command takes no argument. The
                                    // device answers through event 66.
                                    SessionManager.getInstance().clientSession.upgradeDAPSystem(SystemUpgradeManager.getsInstance().getAppData().getUrl());
                                }else if(type == 1){//固件升级
                                    SessionManager.getInstance().clientSession.upgradeFirmwareSystem();
                                }
                                myProgressDialog = new MyProgressDialog(NasUpgradeParticularActivity.this, R.style.dialog_progress);
                                // The device's reply dismisses this dialog, busy or not. Being
                                // cancelable lets the user close it when no reply comes.
                                myProgressDialog.setCancelable(true);
                                myProgressDialog.show();
                            }
                        });
                    }else{
                        ToastUtil.makeText(this,"已是最新版本").show();
                    }
                }else{
                    ToastUtil.makeText(this,"未能找到设备的固件版本").show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        if (mHttpRequestManager != null) {
            mHttpRequestManager.removeCallback(this);
        }
    }

    /**
     * 更新设备应用/固件升级
     */
    private void updateDeviceStatus(){
        // Posts deviceId, status "1" and int_type (2 or 3), then dismisses the progress dialog
        // without waiting for the HTTP reply.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("status", "1");
        params.put("type", int_type+"");//2：应用升级，3：固件升级
        mHttpRequestManager = HttpRequestManager.getInstance(this);
        mHttpRequestManager.addCallback(this);
        mHttpRequestManager.HttpPostRequest(this,params, HttpUrl.UPDATEDEVICESTATUS);

        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onGetData(String serverapi, Map<String, Object> param, String result) {
        // Only replies to the status endpoint are handled, and the result body is not inspected
        // before the success screen opens.
        if (serverapi.equals(HttpUrl.UPDATEDEVICESTATUS)) {
            startActivityForResult(new Intent(this, NasSystemSucceedActivity.class)
                    .putExtra("deviceId",deviceId).putExtra("identify", identify).putExtra("type",type), 1563);
        }
    }

    /**
     * Shows tv_msg and turns the upgrade button into a grey, unclickable one; nothing on this
     * screen turns it back on.
     */
    private void setClickableFalse(){
        tv_msg.setVisibility(View.VISIBLE);
        tv_device_upgrade.setClickable(false);
        tv_device_upgrade.setBackgroundResource(R.drawable.login_btn_bg_hui_selector);
        tv_device_upgrade.setTextColor(Color.WHITE);
    }
}
