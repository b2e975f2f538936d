/*
 * Hooks a screen supplies: layout resource, view binding, data loading, data display.
 */
package com.ds.dsll.module.base.ui;

public interface IBaseUi {

    int getLayoutId();
    void initView();
    void initData();
    void setDataToView();
}
