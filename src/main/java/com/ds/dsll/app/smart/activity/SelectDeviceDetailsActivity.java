/*
 * Shows the operations one device offers and turns the tapped one into a switch action. initData
 * reads the device id and name, and setDataToView queries that device's operations. The response
 * fills list, which the adapter displays. A tap builds a SwitchAction whose status comes from the
 * row name, posts it on event 207 and closes the screen.
 */
package com.ds.dsll.app.smart.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.adapter.SelectDeviceDetailsAdapter;
import com.ds.dsll.app.smart.bean.SelectDeviceDetailsBean;
import com.ds.dsll.app.smart.intelligence.action.SwitchAction;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 SelectDeviceDetailsActivity
 * @描述 选择设备操作详情
 */
public class SelectDeviceDetailsActivity extends BaseActivity {

    public static final String KEY_SELECT_DEVICE_ID = "select_device_id";
    public static final String KEY_DEVICE_NAME = "device_name";

    public RecyclerView rvSelectAction;
    public SelectDeviceDetailsAdapter selectDeviceDetailsAdapter;
    /**
     * Backs the adapter and is the list that itemClick reads by position.
     */
    public final List<SelectDeviceDetailsBean.Data> list = new ArrayList<>();

    /**
     * A single slot, used by the operation query.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    public String deviceId;
    public String deviceName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device_details;
    }

    @Override
    public void initView() {
        super.initView();
        TextView centerTextView = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTextView.setText(R.string.select_device_action);
        rvSelectAction = findViewById(R.id.rv_select_action);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSelectAction.setLayoutManager(linearLayoutManager);
        selectDeviceDetailsAdapter = new SelectDeviceDetailsAdapter();
        rvSelectAction.setAdapter(selectDeviceDetailsAdapter);
        // The click handler is attached before any data arrives; the positions it receives index
        // into list, which the response fills.
        selectDeviceDetailsAdapter.setItemClick(new SelectDeviceDetailsAdapter.ItemClick() {
            @Override
            public void itemClick(int position) {
                // The name "开启" maps to status "1" and any other name to "0". Event 207 delivers
                // the action before the screen closes.
                SwitchAction action = new SwitchAction(getIntent().getStringExtra("device_id"), deviceName, 0, "开启".equals(list.get(position).getName()) ? "1" : "0");
                EventBus.send(new EventInfo(207, action));
                finish();
            }
        });

    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        queryProductAttributeList();
    }

    @Override
    public void initData() {
        super.initData();
        // deviceId must be a decimal integer string, because queryProductAttributeList parses it
        // with Integer.parseInt. That call throws NumberFormatException otherwise, including when
        // the extra is missing.
        deviceId = getIntent().getStringExtra(KEY_SELECT_DEVICE_ID);
        deviceName = getIntent().getStringExtra(KEY_DEVICE_NAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    /**
     * Requests the operations for deviceId with the user's token; the rows appear only after the
     * response completes.
     */
    public void queryProductAttributeList() {
        //查询设备可选操作
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryProductAttributeList(Integer.parseInt(deviceId), UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<SelectDeviceDetailsBean>() {
            @Override
            public void onCompleted(int status, final SelectDeviceDetailsBean data) {
                // Slot 0 is freed once the response is handled.
                disposeArray.dispose(0);
                // Clearing first makes list mirror only the latest response.
                list.clear();
                list.addAll(data.getData());
                // After this call, adapter positions match list indices, which itemClick depends
                // on.
                selectDeviceDetailsAdapter.setData(list);

            }
        }));

    }

    @Override
    public void handleClick(int id) {
        // Only forwards to the base class; this method gives no handling of its own to the back
        // arrow registered in initView.
        super.handleClick(id);
    }
}
