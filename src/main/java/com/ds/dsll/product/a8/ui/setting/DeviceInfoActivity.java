/*
 * Shows a read-only list of lock hardware and firmware details, one labelled InfoView row per
 * item. initData takes the product number, device id and Bluetooth MAC from the launching intent
 * and the token from UserData. initView binds each row and sets its label. setDataToView hides
 * rows the product type does not support, fills in the MAC and then starts getDeviceInfo. That
 * request fills the remaining rows from the lock status response, with setVersion routing version
 * strings to their rows, and the subscription is kept so onDestroy can cancel it.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.text.TextUtils;
import android.view.View;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseCustomTitleActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.product.lock.core.LockType;

import io.reactivex.disposables.Disposable;

public class DeviceInfoActivity extends BaseCustomTitleActivity {

    /**
     * Each row is bound by id and given a fixed label in initView, and gets its value only later,
     * from the intent or from the status response.
     */
    public InfoView bluetoothMacInfoView,
        imeiInfoView,
        imsiInfoView,
        batchInfoView,
        bluetoothInfoView,
        nfcInfoView,
        mainBoardInfoView,
        mainBoardVersionView,
        subBoardVersionView,
        dapVersionView,
        dapSystemInfoView,
        wifiFwVersionView,
        faceInfoView;
   /**
    * Read from the launching intent. productNo decides which rows are visible and must be non-null
    * once setDataToView runs, because startsWith is called on it directly.
    */
   public String productNo, deviceId;
   public String token;
   public String mac;
    /**
     * Holds the status request so onDestroy can dispose it, which keeps the callback from writing
     * into the views of a destroyed screen.
     */
    public Disposable disposable;

    @Override
    public String getCenterTvString() {
        return "设备信息";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_device_info;
    }

    @Override
    public void initData() {
        super.initData();
        productNo = getIntent().getStringExtra("productNo");
        deviceId = getIntent().getStringExtra("deviceId");
        token= UserData.INSTANCE.getToken();
        // Taken from the "device_mac" extra and shown as-is; the status response never overwrites
        // it.
        mac= getIntent().getStringExtra("device_mac");
    }

    @Override
    public void initView() {
        super.initView();

        bluetoothMacInfoView = findViewById(R.id.bluetooth_mac);
        bluetoothMacInfoView.setKey("蓝牙mac地址");

        imeiInfoView = findViewById(R.id.imei);
        imeiInfoView.setKey("imei号");

        imsiInfoView = findViewById(R.id.imsi);
        imsiInfoView.setKey("imsi号");

        batchInfoView = findViewById(R.id.batch_no);
        batchInfoView.setKey("硬件批次号");

        bluetoothInfoView = findViewById(R.id.bluetooth_info);
        bluetoothInfoView.setKey("蓝牙模组信息");

        nfcInfoView = findViewById(R.id.nfc_info);
        nfcInfoView.setKey("NFC模组信息");

        mainBoardInfoView = findViewById(R.id.main_board_info);
        mainBoardInfoView.setKey("主板固件信息");

        mainBoardVersionView = findViewById(R.id.main_board_version);
        mainBoardVersionView.setKey("主板固件版本");

        subBoardVersionView = findViewById(R.id.sub_board_version);
        subBoardVersionView.setKey("副板固件版本");

        dapVersionView = findViewById(R.id.dap_version);
        dapVersionView.setKey("猫眼固件版本");

        dapSystemInfoView = findViewById(R.id.dap_system_info);
        dapSystemInfoView.setKey("猫眼板系统信息");

        wifiFwVersionView = findViewById(R.id.wifi_version);
        wifiFwVersionView.setKey("WIFI模组版本");

        faceInfoView=findViewById(R.id.face_version);
        faceInfoView.setKey("人脸模组信息");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when getDeviceInfo has never run.
        if(disposable != null){
            disposable.dispose();
        }
    }

    /**
     * Requests the lock status with deviceId and token, and fills the rows from the body passed to
     * onCompleted.
     */
    private void getDeviceInfo() {
        disposable = HttpContext
                .apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int code,  LockStatusBean statusBean) {

                        // A missing body, missing data or nonzero code leaves every row as it was,
                        // and no error is shown.
                        if ( statusBean == null || statusBean.data == null || statusBean.code != 0) {
                            return;
                        }
                        // The server may send the literal text "null". Such values, like empty
                        // ones, are skipped so the row keeps its previous text.
                        if (! TextUtils.isEmpty(statusBean.data.imei) && !statusBean.data.imei.equals("null")) {
                            imeiInfoView.setValue( statusBean.data.imei);
                        }
                        if (! TextUtils.isEmpty(statusBean.data.imsi) && !statusBean.data.imsi.equals("null")) {
                            imsiInfoView.setValue( statusBean.data.imsi);
                        }
                        // These fields are written without any filter, so a null or empty field
                        // leaves the row blank.
                        batchInfoView.setValue(statusBean.data.batchNumber);
                        bluetoothInfoView.setValue(statusBean.data.bluetoothVersion);
                        faceInfoView.setValue(statusBean.data.faceVersion);
                        nfcInfoView.setValue(statusBean.data.nfcVersion);
                        mainBoardInfoView.setValue(statusBean.data.firmware);
                        dapSystemInfoView.setValue(statusBean.data.subsystemVersion);
                        // systemVersion goes to the main board row, resourceVersion to the Dap
                        // row, viceVersion to the sub-board row and wifiFWVersion to the Wi-Fi
                        // row.
                        setVersion(statusBean.data.systemVersion, VersionType.MainBoard);
                        setVersion(statusBean.data.resourceVersion, VersionType.Dap);
                        setVersion(statusBean.data.viceVersion, VersionType.SubBoard);
                        setVersion(statusBean.data.wifiFWVersion, VersionType.WifiFw);

                    }
                });

    }

    /**
     * Applies the same filter as imei and imsi: empty or "null" text leaves the target row
     * untouched. Otherwise the value goes to the row chosen by versionType; for example, ("1.2",
     * SubBoard) sets subBoardVersionView to "1.2".
     */
    private void setVersion(String stringVersion, VersionType versionType) {
        if (TextUtils.isEmpty(stringVersion) || stringVersion.equals("null")) {
            return;
        }
        switch (versionType) {
            case MainBoard:
                mainBoardVersionView.setValue(stringVersion);
                break;
            case SubBoard:
                subBoardVersionView.setValue(stringVersion);
                break;
            case Dap:
                dapVersionView.setValue(stringVersion);
                break;
            case WifiFw:
                wifiFwVersionView.setValue(stringVersion);
                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Each check sets visibility in both directions, so the result depends only on productNo
        // and not on the layout's default.
        if (LockType.hasRTC(productNo)) {
            dapVersionView.setVisibility(View.VISIBLE);
            dapSystemInfoView.setVisibility(View.VISIBLE);
        } else {
            dapVersionView.setVisibility(View.GONE);
            dapSystemInfoView.setVisibility(View.GONE);
        }

        if (LockType.apiLive(productNo) || LockType.commandLive(productNo)) {
            wifiFwVersionView.setVisibility(View.VISIBLE);
        } else {
            wifiFwVersionView.setVisibility(View.GONE);
        }

        if (LockType.hasFaceKey(productNo)) {
            faceInfoView.setVisibility(View.VISIBLE);
        } else {
            faceInfoView.setVisibility(View.GONE);
        }

        // The sub-board row appears for any product number that starts with "doorlock_l8pro", such
        // as "doorlock_l8pro_x", or that is exactly "doorlock_a8prox".
        if (productNo.startsWith("doorlock_l8pro") || "doorlock_a8prox".equals(productNo)) {
            subBoardVersionView.setVisibility(View.VISIBLE);
        } else {
            subBoardVersionView.setVisibility(View.GONE);
        }



        bluetoothMacInfoView.setValue(mac);

        // Runs after the visibility checks. Hidden rows still receive values but stay GONE.
        getDeviceInfo();
    }
}
