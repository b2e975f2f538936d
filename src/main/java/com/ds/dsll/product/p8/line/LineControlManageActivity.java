/*
 * Lists the line devices of one P8 device in a two-column grid. initData reads deviceId plus the
 * user's id and token, and initView sets up the grid with a TYPE_LINE adapter. setDataToView then
 * starts one HTTP query, and its result fills the adapter.
 */
package com.ds.dsll.product.p8.line;

import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseListActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.view.GridSpacingItemDecoration;

public class LineControlManageActivity extends BaseListActivity {
    public P8DeviceAdapter adapter;
    public String deviceId;
    public String userId;
    public String token;
    /**
     * Its one slot, index 0, holds the pending list request, so the request can be disposed on
     * completion or in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void initView() {
        super.initView();
        TextView textView = findViewById(R.id.center_text_view);
        textView.setText("接线控制");
        // A GridLayoutManager with span 2; the item decoration below uses the same span count with
        // 13dp spacing.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new P8DeviceAdapter(P8DeviceAdapter.TYPE_LINE, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtil.dip2px(this, 13), false));
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getLineDevices();
    }

    private void getLineDevices() {
        // Requires initData to have run, since deviceId, userId and token are sent as the query
        // arguments.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryP8LineDeviceList(deviceId, userId, token)).subscribeWith(new RespObserver<RoomDevices>() {
            @Override
            public void onCompleted(int id, RoomDevices data) {
                disposeArray.dispose(0);
                // setList and the adapter are only touched when at least one device comes back; a
                // null or empty reply leaves the screen as it was.
                if (data != null && data.getData() != null && data.getData().size() > 0) {
                    setList();
                    adapter.setData(data.getData());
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
