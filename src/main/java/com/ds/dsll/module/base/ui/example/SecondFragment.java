/*
 * Example fragment that supplies only the example2 layout and leaves the rest to BaseFragment.
 */
package com.ds.dsll.module.base.ui.example;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;

public class SecondFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.example2;
    }
}
