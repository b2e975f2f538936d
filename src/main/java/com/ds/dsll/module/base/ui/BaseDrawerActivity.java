/*
 * Base activity that uses the activity_base_drawer layout. loadFragment places a main page and a
 * drawer page, and openDrawer slides the drawer in from the end edge.
 */
package com.ds.dsll.module.base.ui;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ds.dsll.R;

/**
 * 主界面 + 右侧抽屉（设置）的基类。
 */
public class BaseDrawerActivity extends BaseActivity {
    public DrawerLayout drawerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_drawer;
    }

    @Override
    public void initView() {
        super.initView();
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    /**
     * 加载主界面与抽屉界面
     */
    public void loadFragment(Fragment mainFragment, Fragment drawerFragment) {
        // Goes through mFragmentManager, which BaseActivity sets in onCreate, so call this only
        // after onCreate.
        replaceFragment(R.id.main_container, mainFragment, FragmentAnimType.ANIM_IN_NULL);
        replaceFragment(R.id.drawer_container, drawerFragment, FragmentAnimType.ANIM_IN_NULL);
    }

    public void openDrawer() {
        // END is the right edge in left-to-right layouts. drawerLayout is null until initView has
        // run.
        drawerLayout.openDrawer(GravityCompat.END);
    }
}
