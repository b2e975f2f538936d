/*
 * Builds a QR code that passes Wi-Fi credentials to a camera. The user picks a network in
 * WifiDetailActivity and types its password; tapping next encodes the chosen SSID and the password
 * into a bitmap. selectSsid is set only from the activity result, and the next button checks it. A
 * successful encode hides the selection and finish layouts and shows the QR layout.
 */
package com.ds.dsll.product.ipc.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;

public class IpcChooseWifiActivity extends BaseActivity {
    /**
     * Request code that links the WifiDetailActivity launch to its result in onActivityResult.
     */
    public static final int CODE_SELECT_NETWORK = 1001;
    public String p2pId;
    public String deviceName;
    public RelativeLayout rl_choose_wifi_root;
    public RelativeLayout rl_finish;
    public TextView tv_wifi_name;
    /**
     * Null until a pick returns; while it is empty, next shows a toast and builds nothing.
     */
    public String selectSsid;
    public EditText et_password;
    public RelativeLayout rl_qrcode;
    public ImageView iv_qrcode;
    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if (viewId == R.id.left_image_view) {
            finish();
        } else if (viewId == R.id.tv_choose_wifi) {
            startActivityForResult(new Intent(this, WifiDetailActivity.class), CODE_SELECT_NETWORK);
        } else if (viewId == R.id.tv_next) {
            // An empty password is accepted; only a missing SSID stops generation here.
            if(TextUtils.isEmpty(selectSsid)){
                ToastUtil.show(this,"请选择一个网络！");
                return;
            }
            // 二维码内容：X64:<SSID的Base64>\n<密码>
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("X64:");
            // Only the SSID goes through DataConvertUtils.getBase64; the password is appended as
            // typed apart from trimming.
            stringBuffer.append(DataConvertUtils.getBase64(selectSsid));
            stringBuffer.append("\n");
            stringBuffer.append(et_password.getText().toString().trim());
            String qrstr = stringBuffer.toString();
            LogUtil.d("pcm","qrssid:"+selectSsid);
            Bitmap bitmap = null;
            try {
                // The side length passed to the encoder is 260 converted by DisplayUtil.dip2px
                // into screen pixels.
                bitmap = EncodingHandler.createQRCode(qrstr, DisplayUtil.dip2px(this,260));
                iv_qrcode.setImageBitmap(bitmap);
                // The layouts switch only after encoding succeeds; on WriterException the
                // selection layout stays visible and a toast explains the error.
                rl_choose_wifi_root.setVisibility(View.GONE);
                rl_qrcode.setVisibility(View.VISIBLE);
                rl_finish.setVisibility(View.GONE);
            } catch (WriterException e) {
                e.printStackTrace();
                ToastUtil.show(this,"生成二维码错误！");
            }

        } else if(viewId == R.id.tv_finish){
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        p2pId = getIntent().getStringExtra("p2pId");
        deviceName = getIntent().getStringExtra("name");
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText("生成配网二维码");
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        findViewById(R.id.tv_choose_wifi).setOnClickListener(this);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.tv_next).setOnClickListener(this);
        rl_choose_wifi_root = findViewById(R.id.rl_choose_wifi_root);
        rl_qrcode = findViewById(R.id.rl_qrcode);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        rl_finish = findViewById(R.id.rl_finish);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the previous SSID in place.
        if (requestCode == CODE_SELECT_NETWORK && resultCode == Activity.RESULT_OK) {
            selectSsid = data.getStringExtra("key_ssid");
            // selectSsid is overwritten even when the result is empty, so an empty result clears
            // the choice and blocks next again while the label still shows the old name.
            if (!TextUtils.isEmpty(selectSsid)) {
                tv_wifi_name.setText(selectSsid);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_choose_wifi;
    }
}
