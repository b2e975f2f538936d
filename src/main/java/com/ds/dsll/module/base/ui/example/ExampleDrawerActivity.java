/*
 * Example drawer screen that, once the base views are filled, hands a FirstFragment and a
 * SecondFragment to loadFragment.
 */
package com.ds.dsll.module.base.ui.example;

import com.ds.dsll.module.base.ui.BaseDrawerActivity;

public class ExampleDrawerActivity extends BaseDrawerActivity {

    @Override
    public void setDataToView() {
        super.setDataToView();

        SecondFragment secondFragment = new SecondFragment();
        loadFragment(new FirstFragment(), secondFragment);
    }
}
