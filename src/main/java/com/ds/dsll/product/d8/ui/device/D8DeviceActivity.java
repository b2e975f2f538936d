/*
 * Runs a drawer screen for one device. It reads the device id and relation id from the launching
 * intent, or from saved state after recreation, and builds a device fragment and a settings
 * fragment that share one argument bundle. It then sends two requests and pushes their results
 * into both fragments. The admin-flag response is copied into userFlag for the device fragment,
 * and its raw data goes to the settings fragment; the status response is stored in deviceData and
 * given to both fragments. Both callbacks dereference deviceFragment and settingFragment, so
 * setDataToView must have created them before either response arrives.
 */
package com.ds.dsll.product.d8.ui.device;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.D8UserFlag;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.task.GetStatusTask;
import com.ds.dsll.module.task.TaskResult;

import io.reactivex.disposables.Disposable;

public class D8DeviceActivity extends BaseDrawerActivity {

    public String deviceId;
    public String userId;
    public String token;
    public String relId;
    public String homeFlag;

    public D8DeviceFragment deviceFragment;
    public D8SettingFragment settingFragment;

    /**
     * The activity owns this instance: getAdminFlag copies four fields into it rather than
     * replacing it, and initData and onRestoreInstanceState reset it to a fresh object before each
     * request.
     */
    public D8UserFlag.Data userFlag;

    public DeviceStatus.Data deviceData;

    /**
     * Holds only the latest admin-flag subscription; the status task started by getData is not
     * tracked here, so onDestroy cannot cancel it.
     */
    public Disposable disposable;

    private void getAdminFlag() {
        disposable = HttpContext.apply(HttpContext.getApi().getAdminFlagByDevice(deviceId, userId, token)).subscribeWith(new RespObserver<D8UserFlag>() {
            @Override
            public void onCompleted(int code, D8UserFlag result) {
                // The request yields a single response, so the subscription disposes itself here;
                // after that, onDestroy only has work to do while the request is still pending.
                disposable.dispose();
                // On a null result or null data nothing changes, and the device fragment keeps
                // whatever admin-action visibility it had before.
                if (result != null && result.data != null) {
                    userFlag.isAdmin = result.data.isAdmin;
                    userFlag.help = result.data.help;
                    userFlag.view = result.data.view;
                    userFlag.pic = result.data.pic;

                    deviceFragment.setFlag(userFlag);
                    settingFragment.setFlagSource(result.data);
                }
            }
        });
    }

    public void getData() {
        new GetStatusTask(deviceId, new TaskResult<DeviceStatus.Data>() {
            @Override
            public void taskFailed(int code, String msg) {
                // A failure still calls setStatus so the fragment dismisses its loading dialog;
                // with null it leaves the status indicators as they were.
                deviceFragment.setStatus(null);
            }

            @Override
            public void taskComplete(DeviceStatus.Data data) {
                deviceData = data;
                deviceFragment.setStatus(data);
                settingFragment.setDataSource(data);
            }
        }).action();
    }

    @Override
    public void initData() {
        super.initData();

        // homeFlag is read only from the intent, and onRestoreInstanceState does not restore it,
        // so after recreation it stays null.
        deviceId = getIntent().getStringExtra("deviceId");
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        userFlag = new D8UserFlag.Data();
        relId = getIntent().getStringExtra("deviceRelationId");
        homeFlag = getIntent().getStringExtra("home_flag");

        getAdminFlag();

        getData();
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();

        // Event 600 is broadcast after teardown on every destroy, whether or not a request was
        // pending.
        EventBus.send(new EventInfo(600));
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        userFlag = new D8UserFlag.Data();
        // Reads back the two keys written in onSaveInstanceState, then re-requests both the flags
        // and the status.
        deviceId = savedInstanceState.getString("deviceId");
        relId = savedInstanceState.getString("deviceRelationId");
        getAdminFlag();
        getData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
        outState.putString("deviceRelationId", relId);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // One bundle is passed to both fragments, so each reads the same deviceId and home_flag
        // values.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("home_flag", homeFlag);

        deviceFragment = new D8DeviceFragment();
        deviceFragment.setArguments(bundle);
        settingFragment = new D8SettingFragment();
        settingFragment.setArguments(bundle);
        loadFragment(deviceFragment, settingFragment);
    }
}
