/*
 * Shows the software versions of one device. It takes deviceId from the intent, requests version
 * info with the current user's token once the views exist, and writes frameVersion into the
 * ota_version text and systemVersion into the app_version text. The title comes from the
 * d8_settings string array.
 */
package com.ds.dsll.product.d8.ui.device;

import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.D8Version;

import io.reactivex.disposables.Disposable;

public class D8DeviceInfoActivity extends BaseActivity {

    public String deviceId;
    public TextView frameworkVersionTv, appVersionTv;

    public Disposable disposable;

    private void getVersion() {
        disposable = HttpContext.apply(HttpContext.getApi().getD8VersionInfo(deviceId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<D8Version>() {
            @Override
            public void onCompleted(int code, D8Version result) {
                // The request gives one response, so the subscription disposes itself; onDestroy
                // cancels it only if it is still pending when the screen closes.
                disposable.dispose();
                // When the result or its data is null, both text views keep their layout defaults.
                if (result != null && result.data != null) {
                    frameworkVersionTv.setText(result.data.frameVersion);
                    appVersionTv.setText(result.data.systemVersion);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_info;
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText(getResources().getStringArray(R.array.d8_settings)[7]);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        appVersionTv = findViewById(R.id.app_version);
        frameworkVersionTv = findViewById(R.id.ota_version);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The request starts here, not in initData, so the text views assigned in initView already
        // exist when the callback writes to them.
        getVersion();
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
