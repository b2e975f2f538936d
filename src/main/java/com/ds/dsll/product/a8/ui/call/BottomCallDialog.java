/*
 * Bottom-sheet form of the incoming-call prompt. initView registers three action buttons and fills
 * the connection fields from either a JSON "data" argument or a DoorbellExtra stored under
 * "extra_data". It then picks an image and label from productNo, which a non-empty name overrides,
 * starts the asset sound and posts a 30-second auto-dismiss. The answer actions launch
 * RtcEyeActivity. onDestroyView releases the player and clears the handler, and onPause dismisses
 * the dialog.
 */
package com.ds.dsll.product.a8.ui.call;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.app.msg.DoorbellExtra;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.old.utis.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomCallDialog extends BaseBottomDialog {
    public TextView fromDescTv;
    public ImageView fromDeviceIv;
    /**
     * Empty defaults keep productNo non-null for the checks in initView. If neither argument key
     * is present, productNo stays "", no model branch matches, and the label stays empty.
     */
    public String ip = "";
    public String port = "";
    public String p2pId = "";
    public String productNo = "";
    public String deviceId = "";
    public MediaPlayer player = null;
    /**
     * Only the JSON path sets name. On the DoorbellExtra path it stays null, and the model label
     * is used.
     */
    public String name;
    public Handler handler;

    /**
     * Same extras as the activity version, plus key_from set to true. The dialog is dismissed
     * right after the launch.
     */
    private void startIntent(boolean isMute) {
        Intent intent = new Intent(getContext(), RtcEyeActivity.class);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("isMute", isMute);
        intent.putExtra("port", port);
        intent.putExtra("ip", ip);
        intent.putExtra("key_from", true);
        intent.putExtra("productNo", productNo);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        dismiss();
    }

    public void initData() {
        Bundle arguments = getArguments();
        // With no arguments, every field keeps its default.
        if (arguments == null) {
            return;
        }
        // "data" is checked first, so if both keys are present the JSON wins and extra_data is
        // ignored.
        if (arguments.containsKey("data")) {
            String data = arguments.getString("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
                ip = jsonObject.getString("server");
                port = jsonObject.getString("port");
                p2pId = jsonObject.getString("p2pId");
                productNo = jsonObject.getString("productNo");
                deviceId = jsonObject.getString("deviceId");
                // name is read last, so JSON without a "name" key still fills the five connection
                // fields before the exception is caught.
                name = jsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (arguments.containsKey("extra_data")) {
            // The value is cast to DoorbellExtra, and its address field becomes ip.
            DoorbellExtra doorbellExtra = (DoorbellExtra) arguments.getSerializable("extra_data");
            ip = doorbellExtra.address;
            port = doorbellExtra.port;
            p2pId = doorbellExtra.p2pId;
            productNo = doorbellExtra.productNo;
            deviceId = doorbellExtra.deviceId;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_call;
    }

    @Override
    public void initView() {
        super.initView();
        // Per onClick: action_1 declines, action_2 answers muted and action_3 answers with sound.
        rootView.findViewById(R.id.action_1).setOnClickListener(this);
        rootView.findViewById(R.id.action_2).setOnClickListener(this);
        rootView.findViewById(R.id.action_3).setOnClickListener(this);

        fromDescTv = rootView.findViewById(R.id.from_desc);
        fromDeviceIv = rootView.findViewById(R.id.from_device);
        // initData has to run before the productNo checks below, which depend on the parsed
        // values.
        initData();
        String productName = "";
        // The first case needs an exact match and the rest need a prefix, tested in order. For
        // example, "doorlock_a8c" is not equal to "doorlock_a8", so it reaches the a8c branch,
        // while "doorlock_h8c_x" matches the h8c prefix.
        if (productNo.equals("doorlock_a8")) {
            fromDeviceIv.setImageResource(R.mipmap.doorbell_a8);
            productName = "A8Pro智能门锁";
        } else if (productNo.startsWith("doorlock_l8pro")) {
            fromDeviceIv.setImageResource(R.mipmap.doorbell_l8pro);
            productName = "L8Pro智能门锁";
        } else if (productNo.startsWith("doorlock_h8c")) {
            fromDeviceIv.setImageResource(R.mipmap.doorbell_h8c);
            productName = "H8C智能门锁";
        } else if (productNo.startsWith("doorlock_a8c")) {
            fromDeviceIv.setImageResource(R.mipmap.doorbell_a8c);
            productName = "A8C智能门锁";
        }

        // A non-empty name wins over the model label. For example, name "Front" produces the text
        // "视频请求来自Front".
        if (!TextUtils.isEmpty(name)) {
            productName = name;
        }
        fromDescTv.setText(String.format("视频请求来自%s", productName));

        player = new MediaPlayer();
        AssetManager am = getResources().getAssets();
        AssetFileDescriptor afd = null;//获得该文件的FileDescriptor对象
        try {
            afd = am.openFd("yinyue.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // onDestroyView null-checks this handler because it only exists once initView has reached
        // this point.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isVisible() guards against dismissing a dialog that is no longer shown when the
                // 30 seconds run out.
                if (isVisible()) {
                    dismiss();
                }

            }
        }, 30 * 1000L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_1) {
            dismiss();
        } else if (id == R.id.action_2) {
            startIntent(true);
            dismiss();
        } else if (id == R.id.action_3) {
            startIntent(false);
            dismiss();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("onDetach");
        // Releases the player created in initView, which stops the ring tone when the view goes
        // away.
        player.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onPause() {
        // Dismissing on pause stops the prompt from staying up after the host leaves the
        // foreground.
        dismiss();
        super.onPause();
        LogUtil.d("onPause");
    }
}
