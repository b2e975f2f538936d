/*
 * Base screen that sets up immersive bars, inflates getLayoutId, then runs initData, initView and
 * setDataToView. It sends each click it listens for to handleClick by view id, keeps a Handler for
 * delayed work and wraps FragmentUtil calls with its own fragment manager.
 */
package com.ds.dsll.module.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.util.FragmentUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 *
 * @description:基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IBaseUi {
    public Handler mHandler;
    public FragmentManager mFragmentManager;

    /**
     * 是否全屏
     */
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 全屏时是否显示状态栏
     */
    public boolean isStatusVisible() {
        return true;
    }

    /**
     * When isStatusVisible returns false, the status bar is hidden as well as applying the default
     * ImmersionBar setup.
     */
    private void fullScreen() {
        if (isStatusVisible()) {
            ImmersionBar.with(this).init();
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        }
    }

    /**
     * Finishes after delayTime ms through mHandler, which exists only once onCreate has run. A
     * finish still pending at onDestroy is dropped when the callbacks are removed there.
     */
    public void delayFinish(long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayTime);
    }

    /**
     * 界面事件（view.onClick视图的点击会进入此方法）
     */
    public void handleClick(int id) {
        // Default handling only closes the screen for the back-arrow id, so overrides keep that by
        // calling super.
        if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    /**
     * 设置布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化所需数据
     */
    public void initData() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar setup runs before setContentView. A getLayoutId of 0 or less skips inflation
        // entirely.
        if (isFullScreen()) {
            fullScreen();
        }
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        mHandler = new Handler();

        mFragmentManager = getSupportFragmentManager();
        // The hooks run in this fixed order once the handler and fragment manager exist, so
        // initView can use initData's results and setDataToView can use initView's views.
        initData();
        initView();
        setDataToView();
    }

    /**
     * 初始化界面所需元素
     */
    public void initView() {}

    /**
     * 为界面元素设置可显示的数据
     */
    public void setDataToView() {}

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as current in AppContext on every resume.
        AppContext.setCurrentActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }


    public void replaceFragment(@IdRes int containerViewId, Fragment fragment, int animType) {
        FragmentUtil.replaceFragment(mFragmentManager, containerViewId, fragment, animType);
    }

    public void showFragment(@IdRes int containerViewId, Fragment fragment, int animType) {
        FragmentUtil.showFragment(mFragmentManager, containerViewId, fragment, animType);
    }

    public void showFragment(@IdRes int containerViewId, Fragment fragment, int animType, String tag) {
        FragmentUtil.showFragment(mFragmentManager, containerViewId, fragment, tag, animType);
    }

    public void hideFragment(Fragment fragment, int animType) {
        FragmentUtil.hideFragment(mFragmentManager, fragment, animType);
    }

    public void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    public void setTransparent(){
        getWindow().setBackgroundDrawable(getDrawable(R.drawable.bc_transpant));
    }





}
