/*
 * Lets the user choose one of three app-push modes for a device's door-open events: all on, all
 * off, or on only for chosen lock users, each of whom can then be switched separately.
 * setDataToView fetches the saved config, copies its per-user list into switchList and applies the
 * saved mode through openAll, closeAll or openUser. These helpers keep the three check boxes
 * acting as a radio group and show the user list only in the per-user mode. Clicks change the
 * boxes at once and then send the chosen mode, or one user's switch, to the server.
 */
package com.ds.dsll.module.device.push;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.PushUserBean;
import com.ds.dsll.module.http.bean.response.Response;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorPushConfigActivity extends BaseActivity {

    /**
     * Read from the "deviceId" extra and sent with every request, together with userId and token.
     */
    public String deviceId;
    public CheckBox openAllIv;
    public CheckBox closeAllIv;
    public CheckBox openUserIv;
    public RecyclerView userListView;
    public PushUserAdapter pushUserAdapter;
    public String token;
    public String userId;
    /**
     * Last per-user list from the server. openUser hands it to the adapter, so before the first
     * fetch returns the list shows no rows.
     */
    public final List<PushUserBean.DataBean.SwitchListBean> switchList = new ArrayList<>();
    /**
     * One slot per request kind: 0 for the config fetch, 1 for the mode update and 2 for a
     * per-user update. onDestroy disposes all of them.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_door_push;
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();

        // Created here because initView attaches it to the list, so initData has to run before
        // initView. A switch turned on sends status "1" for that lock user, and a switch turned
        // off sends "2".
        pushUserAdapter = new PushUserAdapter(new PushUserAdapter.PushItemClick() {
            @Override
            public void onClick(boolean on, String lockUserId) {
                String status = on ? "1" : "2";
                updateUserSwitchStatus(lockUserId, status);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView title = findViewById(R.id.center_text_view);
        title.setText(R.string.app_notice_manager);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        closeAllIv = findViewById(R.id.close_all);
        closeAllIv.setOnClickListener(this);
        openAllIv = findViewById(R.id.open_all);
        openAllIv.setOnClickListener(this);
        openUserIv = findViewById(R.id.open_user);
        openUserIv.setOnClickListener(this);
        userListView = findViewById(R.id.user_set_list);
        userListView.setHasFixedSize(true);
        userListView.setNestedScrollingEnabled(false);
        userListView.setLayoutManager(new GridLayoutManager(this, 1));
        userListView.setAdapter(pushUserAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeArray.dispose();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getConfig();
    }

    private void getConfig() {
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getOpenSwitchConfig(deviceId, userId, token)).subscribeWith(new RespObserver<PushUserBean>() {
            @Override
            public void onCompleted(int code, PushUserBean response) {
                disposeArray.dispose(0);
                // With no response or no data, the boxes keep their current state.
                if (response != null && response.data != null) {
                    switchList.clear();
                    switchList.addAll(response.data.switchList);
                    // Mode codes: "1" means all on, "2" all off, "3" per-user. Any other value
                    // leaves the boxes as they are.
                    if ("1".equals(response.data.userOpenAppType)) {
                        openAll();
                    } else if ("2".equals(response.data.userOpenAppType)) {
                        closeAll();
                    } else if ("3".equals(response.data.userOpenAppType)) {
                        openUser();
                    }
                }
            }
        }));
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.open_user) {
            // The boxes change before the request is sent. For example, tapping open_user shows
            // the list and sends "3".
            openUser();
            updatePushConfig("3");
        } else if (id == R.id.open_all) {
            openAll();
            updatePushConfig("1");
        } else if (id == R.id.close_all) {
            closeAll();
            updatePushConfig("2");
        }
    }

    //1打开app推送 2关闭app推送 3部分开启
    private void updatePushConfig(String status) {
        // onCompleted only releases slot 1. The code and body are not read, so the boxes stay as
        // clicked whatever the server answers.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateOpenSwitchAppConfig(deviceId, userId, status, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);
            }
        }));
    }

    private void updateUserSwitchStatus(String lockUserId, String status) {
        // All user rows share slot 2, so only the latest per-user request is held there.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().updateUserAppPushSwitch(deviceId, userId, status, lockUserId, token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(2);
            }
        }));
    }

    /**
     * Each of the three helpers checks exactly one box and clears the other two. Only openUser
     * shows the user list.
     */
    private void closeAll() {
        openAllIv.setChecked(false);
        closeAllIv.setChecked(true);
        openUserIv.setChecked(false);
        userListView.setVisibility(View.GONE);
    }

    private void openAll() {
        openAllIv.setChecked(true);
        closeAllIv.setChecked(false);
        openUserIv.setChecked(false);
        userListView.setVisibility(View.GONE);
    }

    private void openUser() {
        openAllIv.setChecked(false);
        closeAllIv.setChecked(false);
        openUserIv.setChecked(true);
        userListView.setVisibility(View.VISIBLE);
        // Local toggles are not written back to switchList, so entering this mode again shows the
        // fetched states.
        pushUserAdapter.setData(switchList);
    }
}
