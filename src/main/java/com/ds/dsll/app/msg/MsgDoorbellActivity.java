/*
 * Shows an incoming video-call prompt raised by a doorbell event. The DoorbellExtra stored under
 * "extra_data" in the launching intent fills a caller label and a time label. Three buttons
 * follow: action_1 just closes, action_2 opens RtcEyeActivity with isMute set to true, and
 * action_3 picks a call screen by product number. initView calls initData itself before reading
 * doorbellExtra, so the launching intent must carry that extra with a non-null productNo.
 */
package com.ds.dsll.app.msg;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.product.a8.ui.call.RtcEyeActivity;
import com.ds.dsll.product.c8.ui.C8VideoActivity;

public class MsgDoorbellActivity extends BaseActivity {
    public final MediaPlayer player = null;
    public DoorbellExtra doorbellExtra;
    public TextView fromDescTv;
    public TextView timeTv;


    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            doorbellExtra = (DoorbellExtra) intent.getSerializableExtra("extra_data");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_doorbell;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.action_1).setOnClickListener(this);
        findViewById(R.id.action_2).setOnClickListener(this);
        findViewById(R.id.action_3).setOnClickListener(this);

        fromDescTv = findViewById(R.id.from_desc);
        timeTv = findViewById(R.id.time_title);

        initData();

        // Picks a model label from productNo. The first test is an exact match and the rest are
        // prefix tests, so "doorlock_a8c01" skips the A8 branch and gets "A8C智能门锁". An unknown
        // product keeps an empty label and loses the action_2 button.
        String ss = "";
        if (doorbellExtra.productNo.equals("doorlock_a8")) {
            ss = "A8Pro智能门锁";
        } else if (doorbellExtra.productNo.startsWith("doorlock_l8pro")) {
            ss = "L8Pro智能门锁";
        } else if (doorbellExtra.productNo.startsWith("doorlock_h8c")) {
            ss = "H8C智能门锁";
        } else if (doorbellExtra.productNo.startsWith("doorlock_a8c")) {
            ss = "A8C智能门锁";
        } else {
            findViewById(R.id.action_2).setVisibility(View.GONE);
        }

        // A non-empty device name always replaces the model label, so the text reads "视频请求来自" plus
        // that name.
        if (!TextUtils.isEmpty(doorbellExtra.name)) {
            ss = doorbellExtra.name;
        }
        fromDescTv.setText(String.format("视频请求来自%s", ss));
        timeTv.setText(doorbellExtra.time);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_1) {
            finishAndRemoveTask();
        } else if (id == R.id.action_2) {
            // Opens the same RTC screen as the DS-lock call path, but with isMute true, then
            // closes this prompt.
            startIntent(true);
            finishAndRemoveTask();
        } else if (id == R.id.action_3) {
            toCall();
        }
    }


    /**
     * DS locks go to RtcEyeActivity with isMute false, and "doorguard_c8d" goes to C8VideoActivity
     * keyed by identify and p2pId. Any other product launches nothing, but the prompt still
     * closes.
     */
    private void toCall() {
        if (ProductType.isDsLock(doorbellExtra.productNo)) {
            startIntent(false);
        } else if ("doorguard_c8d".equals(doorbellExtra.productNo)) {
            Intent intent1 = new Intent(this, C8VideoActivity.class);
            intent1.putExtra("deviceSn", doorbellExtra.identify);
            intent1.putExtra("p2pId", doorbellExtra.p2pId);
            intent1.putExtra("key_from", 1);
            startActivity(intent1);
        }
        finishAndRemoveTask();
    }

    /**
     * Forwards the stored connection details: port, address as "ip", p2pId, productNo and
     * deviceId. key_from is a boolean true here, while the C8 path sends the int 1 under the same
     * key, so each receiving screen reads its own type.
     */
    private void startIntent(boolean isOpen) {
        Intent intent = new Intent(this, RtcEyeActivity.class);
        intent.putExtra("p2pId", doorbellExtra.p2pId);
        intent.putExtra("isMute", isOpen);
        intent.putExtra("port", doorbellExtra.port);
        intent.putExtra("ip", doorbellExtra.address);
        intent.putExtra("key_from", true);
        intent.putExtra("productNo", doorbellExtra.productNo);
        intent.putExtra("deviceId", doorbellExtra.deviceId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
