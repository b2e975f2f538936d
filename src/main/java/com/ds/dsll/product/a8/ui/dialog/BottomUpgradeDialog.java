/*
 * Bottom dialog that shows an available firmware version and description, then either opens
 * FirmwareUpdateActivity with the device's identifiers or is dismissed. Call setDesc before
 * initView runs, because initView copies versionCode and versionDesc into the text views only
 * once. The key_type argument, held in flag, controls the ignore button: the text "false" relabels
 * it, and tapping it then also finishes the host activity.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.product.a8.ui.update.FirmwareUpdateActivity;

public class BottomUpgradeDialog extends BaseBottomDialog {

    public String p2pId;
    public String mac;
    public String productNo, deviceId;
    public TextView newVersionTv, newVersionDesc;
    public String versionCode, versionDesc;
    public String thumb, deviceName;
    public String bleBindKey;
    public String flag;
    public TextView tvIgnore;

    @Override
    public void initView() {
        super.initView();
        newVersionTv = rootView.findViewById(R.id.tv_version);
        newVersionDesc = rootView.findViewById(R.id.tv_msg);
        tvIgnore=rootView.findViewById(R.id.tv_ignore);
        rootView.findViewById(R.id.tv_goto_upgrade).setOnClickListener(this);
        tvIgnore.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productNo = bundle.getString("productNo");
            deviceId = bundle.getString("deviceId");
            mac = bundle.getString("device_mac");
            bleBindKey = bundle.getString("bleBindKey");
            p2pId = bundle.getString("p2pId");
            // key_type is read as a string. Only the exact text "false" changes behaviour; a
            // missing value counts as any other value.
            flag=bundle.getString("key_type");
            deviceName = bundle.getString("key_device_name");
            thumb=bundle.getString("key_thumb_url");
        }
        if("false".equals(flag)){
            tvIgnore.setText("暂不使用");
        }else {
            tvIgnore.setText(R.string.comm_ignore);
        }
        newVersionTv.setText(versionCode);
        newVersionDesc.setText(versionDesc);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goto_upgrade) {
            gotoUpgrade();
        } else if (v.getId() == R.id.tv_ignore) {
            dismiss();
            if("false".equals(flag)){
                // Finishes the hosting activity, so declining leaves that screen as well as the
                // dialog.
                getActivity().finish();
            }
        }
    }


    private void gotoUpgrade() {
        // productNo travels as deviceDetaiMapper, and the device_mac argument travels as mac.
        // Several extra names therefore differ from the argument keys.
        startActivity(new Intent(getContext(), FirmwareUpdateActivity.class)
                .putExtra("deviceDetaiMapper", productNo)
                .putExtra("deviceId", deviceId)
                .putExtra("mac", mac)
                .putExtra("bleBindKey", bleBindKey)
                .putExtra("key_device_name", deviceName)
                .putExtra("key_thumb_url", thumb)
                .putExtra("p2pId", p2pId));
        dismiss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_upgrade_firmware_layout;
    }


    /**
     * Only stores the values. Later calls don't update views that initView has already filled.
     */
    public void setDesc(String versionCode, String versionDesc) {
        this.versionCode = versionCode;
        this.versionDesc = versionDesc;

    }
}
