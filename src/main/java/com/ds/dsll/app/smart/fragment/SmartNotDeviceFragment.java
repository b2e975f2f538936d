/*
 * Supplies only its layout resource, and all other behavior is inherited from BaseFragment.
 */
package com.ds.dsll.app.smart.fragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;

public class SmartNotDeviceFragment extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart_not_device;
    }
}
