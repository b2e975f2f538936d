/*
 * Dialog holding two switches whose checked states callers read through getPhoneState and
 * getNetworkState once initView has looked them up.
 */
package com.ds.dsll.module.base.dialog;

import android.widget.Switch;

import com.ds.dsll.R;

public class JpushCollectionSettingDialog extends BaseDialogFragment {
    public Switch phoneStateSw, networkStateSw;

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_jpush_collection_setting;
    }

    @Override
    public void initView() {
        super.initView();
        phoneStateSw = rootView.findViewById(R.id.phone_state_sw);
        networkStateSw = rootView.findViewById(R.id.network_state_sw);
    }

    public boolean getPhoneState() {
        // Reads the live switch state at call time; nothing is stored when the dialog closes.
        return phoneStateSw.isChecked();
    }

    public boolean getNetworkState() {
        return networkStateSw.isChecked();
    }

}
