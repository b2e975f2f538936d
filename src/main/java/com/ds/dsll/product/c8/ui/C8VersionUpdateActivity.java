/*
 * Shows firmware update details for one device and can start an update. The device id, serial
 * number and product number come from intent extras. On setDataToView the screen asks the server
 * for update info and keeps the first entry in datum. It shows that entry's version and notes when
 * versioncode is non-empty, and "暂无更新" (no update) otherwise. Tapping update opens
 * C8VersionUpdateDialog only when datum has a version; confirming there starts C8UpdateTask with
 * that version's url and md5, and a flag that is true only for "doorguard_c8d".
 */
package com.ds.dsll.product.c8.ui;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.product.c8.dialog.C8VersionUpdateDialog;
import com.ds.dsll.product.c8.task.C8UpdateTask;

public class C8VersionUpdateActivity extends BaseActivity {

    public TextView tvVersionOld;
    public TextView tvVersionUpdate;
    public TextView versionTitle;
    public TextView tvVersionNew;
    public String deviceId;
    /**
     * First entry of the last version reply; it stays null until a reply with data arrives, so an
     * early tap on update only shows the no-upgrade toast.
     */
    public VersionMsg.Version datum;
    public String productNo;

    public String sn;

    /**
     * Extra keys that C8SettingFragment fills when it opens this screen.
     */
    public static final String MSG_DEVICE_ID = "deviceId";
    public static final String MSG_SN = "sn";
    public static final String MSG_PRODUCT_NO = "productNo";

    public final DisposeArray disposeArray = new DisposeArray(1);
    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_version_update;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_version_update:
                // Example: a reply whose data[0].versioncode is "" leaves datum set but fails this
                // check, so the toast 当前固件不需要升级 (firmware needs no upgrade) appears instead of the
                // dialog.
                if (datum != null && !TextUtils.isEmpty(datum.versioncode)) {
                    C8VersionUpdateDialog versionUpdateDialog = new C8VersionUpdateDialog();
                    versionUpdateDialog.setSn(sn);
                    versionUpdateDialog.setItemClick(new C8VersionUpdateDialog.itemClick() {
                        @Override
                        public void accomplish() {
                            // The dialog's accomplish callback closes this screen.
                            finish();
                        }

                        @Override
                        public void update() {
                            new C8UpdateTask(
                                    datum.versioncode,
                                    datum.url,
                                    datum.md5val,
                                    deviceId,
                                    sn,
                                    new TaskResult() {
                                        @Override
                                        public void taskComplete(Object result) {
                                            // Task results and errors are only shown as toasts;
                                            // the screen stays open.
                                            Toast.makeText(C8VersionUpdateActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void taskFailed(int errCode, String msg) {
                                            Toast.makeText(C8VersionUpdateActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }, "doorguard_c8d".equals(productNo)).action();
                        }
                    });
                    versionUpdateDialog.show(getSupportFragmentManager(), "C8VersionUpdateDialog");
                } else {
                    Toast.makeText(this, "当前固件不需要升级", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra(MSG_DEVICE_ID);
        sn = getIntent().getStringExtra(MSG_SN);
        productNo = getIntent().getStringExtra(MSG_PRODUCT_NO);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText("版本更新");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tvVersionOld = findViewById(R.id.tv_version_old);
        tvVersionUpdate = findViewById(R.id.tv_version_update);
        versionTitle = findViewById(R.id.version_title);
        tvVersionNew = findViewById(R.id.tv_version_new);

        tvVersionUpdate.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        getUpdateVersion();
    }

    private void getUpdateVersion(){
        // The constant "2" and the user's token are sent along with the device id.
        disposeArray.set(0, HttpContext.apply(
                HttpContext.getApi().getUpdateVersion(deviceId, "2", UserData.INSTANCE.getToken())
        ).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int id, VersionMsg msg) {
                disposeArray.dispose(0);
                // Only data[0] is used; a null or empty array leaves datum and all labels
                // unchanged.
                if(msg != null && msg.data != null && msg.data.length > 0){
                    datum = msg.data[0];
                    if(!TextUtils.isEmpty(datum.versioncode)) {
                        // The version from the reply goes into tvVersionOld, while tvVersionNew
                        // gets its content text.
                        tvVersionOld.setText(datum.versioncode);
                        versionTitle.setText("当前最新固件版本:");
                        tvVersionNew.setText(datum.content);
                    } else {
                        versionTitle.setText("暂无更新");
                    }

                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Releases the pending version request before the base teardown.
        disposeArray.dispose(0);
        super.onDestroy();
    }

}
