/*
 * Lets the user pick which switch devices are linked to a gateway button config, then saves that
 * choice. initData reads the device id, the user id, the token and the "data" extra. setDataToView
 * attaches the adapter and loads the switch list, preselecting the ids stored in the extra. The
 * confirm button sends the adapter's comma-joined ids with the config id and closes the screen
 * when the reply code is 0. disposeArray slot 0 holds the load request and slot 1 the save
 * request. Each slot is released when its reply arrives, and both are released in onDestroy.
 */
package com.ds.dsll.product.p8.quick;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.P8BtnSettingBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.p8.bean.PhySwitchDevice;

import java.util.List;

public class LineSwitchSelectActivity extends BaseActivity {

    public RecyclerView switchListView;

    public String deviceId;
    public String userId;
    public String token;
    /**
     * Slot 0 holds the switch list query and slot 1 holds the save request.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    public LineSelectAdapter adapter;
    public P8BtnSettingBean.DataBean preSetBtnData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_line_switch_select;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        //Sure
        if (id == R.id.sure_btn) {
            // Without the extra there is no gatewayDeviceConfigId to save against, so the tap does
            // nothing.
            if (preSetBtnData == null) {
                return;
            }
            String ids = adapter.getSelectDevices();
            // If nothing is checked, ids is "" and the request is still sent.
            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateP8Switch(preSetBtnData.gatewayDeviceConfigId, ids, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int reqeustID, Response data) {
                    disposeArray.dispose(1);
                    // Any other code leaves the screen open so the user can try again.
                    if (data.code == 0) {
                        finish();
                    }
                }
            }));
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The user id and token are read once here and reused for the list query.
        deviceId = getIntent().getStringExtra("deviceId");
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        adapter = new LineSelectAdapter();
        // The "data" extra supplies both the config id used when saving and the preselected
        // switchDeviceId. Its fields are read only when it is present.
        preSetBtnData = (P8BtnSettingBean.DataBean) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText("接线开关选择");

        switchListView = findViewById(R.id.switch_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        switchListView.setLayoutManager(layoutManager);

        // Clicks on sure_btn are routed through handleClick by the activity acting as the
        // listener.
        findViewById(R.id.sure_btn).setOnClickListener(this);

    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The adapter is attached before the query starts, so rows appear as soon as setData runs
        // in the callback.
        switchListView.setAdapter(adapter);
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().querySwitchDeviceList(deviceId, userId, token)).subscribeWith(new RespObserver<PhySwitchDevice>() {
            @Override
            public void onCompleted(int reqeustID, PhySwitchDevice data) {
                disposeArray.dispose(0);
                if (data != null) {
                    List<PhySwitchDevice.DataBean> list = data.data;
                    // A null or empty list leaves the adapter empty, and no preselection is
                    // applied.
                    if (list != null && list.size() > 0) {
                        adapter.setData(data.data, preSetBtnData != null ? preSetBtnData.switchDeviceId : null);
                    }
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }
}
