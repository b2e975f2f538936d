/*
 * Inflated layout, child fragment manager, click routing and the three setup hooks that subclasses
 * override.
 */
package com.ds.dsll.module.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 基类：onCreateView 加载 getLayoutId()，视图创建后依次调用 initData、initView、setDataToView。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, IBaseUi {
    public View rootView;
    public FragmentManager mFragmentManager;

    /**
     * 设置布局
     */
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Child manager, so fragments shown through mFragmentManager are nested in this fragment
        // and follow its lifecycle.
        mFragmentManager = getChildFragmentManager();
        // Not attached here. The fragment framework adds the returned view to container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is already set, so initView overrides can find their views in it.
        initData();
        initView();
        setDataToView();
    }

    /**
     * 初始化所需数据
     */
    public void initData() {}

    /**
     * 初始化界面所需元素
     */
    public void initView() {}

    /**
     * 为界面元素设置可显示的数据
     */
    public void setDataToView() {}

    /**
     * 界面事件（view.onClick视图的点击会进入此方法）
     */
    public void handleClick(int id) {}

    @Override
    public void onClick(View v) {
        // Every view that uses this fragment as its listener ends up in handleClick. The base
        // version ignores all ids.
        handleClick(v.getId());
    }
}
