/*
 * Hosts a C8 device's main and settings fragments in a drawer screen. initData copies the device
 * fields from the intent and requests a SaaS token for this sn with the user's mobile number and
 * token. The reply stores saasToken and sends event 606 with the reply code, or -1 when there is
 * no reply, so listeners learn that the request has finished either way. setDataToView creates the
 * two fragments and hands them to loadFragment.
 */
package com.ds.dsll.product.c8.ui;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class C8DeviceActivity extends BaseDrawerActivity {
    public String deviceName = "";
    public String deviceRelationId = "";
    public String deviceid = "";
    public String deviceStatus = "";
    public String homeFlag;
    public String sn = "";
    public String roomId = "";
    public String p2pId;
    public String productNo;
    public String adminType;
    public final DisposeArray disposeArray = new DisposeArray(1);
    public String saasToken;//saas绑定的Token

    public C8DeviceFragment deviceFragment;
    public C8SettingFragment settingFragment;

    @Override
    public void initData() {
        deviceName = getIntent().getStringExtra("deviceName");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        deviceid = getIntent().getStringExtra("deviceid");
        deviceStatus = getIntent().getStringExtra("deviceStatus");
        homeFlag = getIntent().getStringExtra("home_flag");
        sn = getIntent().getStringExtra("sn");
        p2pId = getIntent().getStringExtra("p2pId");
        adminType = getIntent().getStringExtra("adminType");
        productNo = getIntent().getStringExtra("productNo");
        roomId = getIntent().getStringExtra("roomId");


        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getSaasToken(UserData.INSTANCE.getMobile(), sn, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {

            @Override
            public void onCompleted(int requestType, Response response) {
                disposeArray.dispose(0);
                // response.data is cast to String; saasToken stays null when the reply carries no
                // data.
                if (response != null && response.data != null) {
                    saasToken = (String) response.data;
                }
                EventBus.send(new EventInfo(606, response != null ? response.code : -1));
            }
        }));
    }

    @Override
    public void setDataToView() {
        deviceFragment = new C8DeviceFragment();
        settingFragment = new C8SettingFragment();

        loadFragment(deviceFragment, settingFragment);
    }

    @Override
    public void onDestroy() {
        // Slot 0 is the only slot, holding the SaaS token request.
        disposeArray.dispose(0);
        super.onDestroy();
    }
}
