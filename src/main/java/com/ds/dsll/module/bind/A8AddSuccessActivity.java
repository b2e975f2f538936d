/*
 * Shows the completion screen after an A8 device is bound. initData reads the device identifiers
 * and flags from the launching Intent. initView and setDataToView fill in the page, and the
 * identifiers are later passed on to ConfigWifiActivity if the user chooses to set up Wi-Fi. When
 * isSetP2pIdError is set, the Wi-Fi step is hidden and dismissing simply closes the screen. An
 * EventObserver created in initData closes the page on event 18 and is disposed in onDestroy.
 */
package com.ds.dsll.module.bind;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.product.a8.ui.bind.ConfigWifiActivity;

import io.reactivex.disposables.Disposable;

public class A8AddSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These start empty, but initData overwrites them with getStringExtra results, which are null
     * for absent extras; toSetWifi forwards them unchanged.
     */
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    /**
     * Filled from the "productNo" extra and sent on under that same key.
     */
    public String deviceDetaiMapper = "";

    public TextView dismissTv, setWifiTv;
    public Disposable disposable;
    public String pic;
    public ImageView img_doorlock_pic;
    /**
     * True means binding completed but the p2pId step failed, so the screen drops the Wi-Fi
     * configuration path.
     */
    public boolean isSetP2pIdError = false;
    public TextView bindTips1Tv,bindTips2Tv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_a8_success;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            mac = intent.getStringExtra("device_mac");
            bleBindKey = intent.getStringExtra("bleBindKey");
            p2pId = intent.getStringExtra("p2pId");
            deviceDetaiMapper = intent.getStringExtra("productNo");
            pic = intent.getStringExtra("pic");
            // An absent extra yields false, so the normal Wi-Fi flow is the default.
            isSetP2pIdError = intent.getBooleanExtra("isSetP2pIdError",false);
        }
        // Event 18 finishes this screen and any other event code is ignored; the returned
        // Disposable is kept so onDestroy can stop the subscription.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what) {
                    case 18:
                        A8AddSuccessActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        setWifiTv = (TextView) findViewById(R.id.tv_set_wifi);
        setWifiTv.setOnClickListener(this);
        dismissTv = (TextView) findViewById(R.id.tv_dissmiss);
        dismissTv.setOnClickListener(this);
        bindTips1Tv = (TextView) findViewById(R.id.bind_tips_1);
        bindTips2Tv = (TextView) findViewById(R.id.bind_tips_2);
        TextView centerTv = (TextView) findViewById(R.id.center_text_view);
        img_doorlock_pic = (ImageView) findViewById(R.id.img_doorlock_pic);
        centerTv.setTextSize(18f);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        centerTv.setText("绑定完成");

        // Reads the flag set in initData, so initView relies on initData having run first.
        if (isSetP2pIdError){
            setWifiTv.setVisibility(View.GONE);
            dismissTv.setText("确定");
            bindTips2Tv.setVisibility(View.GONE);
            bindTips1Tv.setText("猫眼功能异常，若要使用猫眼功能，可尝试解绑并重置门锁后重新绑定或联系星河客服");
        }
        // Each call increments the shared device count and broadcasts event 600, so running
        // initView twice would count the device twice.
        UserData.INSTANCE.deviceSize++;
        EventBus.send(new EventInfo(600));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the dismiss text share one path. With the error flag set, they
            // close at once. Otherwise a dialog offers skip (left, which finishes) or Wi-Fi setup
            // (right, which calls toSetWifi).
            case R.id.left_image_view:
            case R.id.tv_dissmiss:
                if (isSetP2pIdError){
                    finish();
                }else {
                    TextDialog setWifDialog = new TextDialog();
                    setWifDialog.setTitle(R.string.comm_tips);
                    setWifDialog.setDesc(R.string.config_wifi_tips);
                    setWifDialog.setBottomAction(new int[]{R.string.comm_skip, R.string.to_set_wifi});
                    setWifDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                        @Override
                        public void onLeft() {
                            A8AddSuccessActivity.this.finish();
                        }

                        @Override
                        public void onRight() {
                            A8AddSuccessActivity.this.toSetWifi();
                        }
                    });
                    setWifDialog.show(mFragmentManager, "tips");
                }
                break;
            case R.id.tv_set_wifi:
                toSetWifi();
                break;
        }
    }


    /**
     * Uses the same extra keys this screen received, so ConfigWifiActivity reads identical names.
     * This activity is not finished here and can later be closed by event 18.
     */
    private void toSetWifi() {
        Intent intent = new Intent(this, ConfigWifiActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("device_mac", mac);
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("productNo", deviceDetaiMapper);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Skips Glide when the "pic" extra was missing or empty, leaving the image view as the
        // layout defines it.
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(this).load(pic).into(img_doorlock_pic);
        }

    }
}
