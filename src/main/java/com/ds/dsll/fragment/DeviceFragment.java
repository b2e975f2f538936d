/*
 * Shows the user's devices in a two-column grid, filtered by type through a row of tabs, and
 * offers a popup menu for adding a device by guided setup or by scanning a code. Once the view
 * exists, onViewCreated binds the views, registers with the shared DeviceManager as its Callback,
 * requests the list for the current filter, and registers a broadcast receiver. List results come
 * back through onGetDeviceByType, which toggles between the grid and an empty-state layout. Tab
 * clicks, pull-to-refresh and matching broadcasts all re-request the list with the same deviceType
 * field, so the active filter survives every refresh. onDestroyView undoes both registrations.
 */
package com.ds.dsll.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.GuidanceActivity;
import com.ds.dsll.adapter.CommonEquipmentHAdapter;
import com.ds.dsll.module.data.DeviceManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;
import com.ds.dsll.module.bind.CaptureActivity;

public class DeviceFragment extends Fragment implements View.OnClickListener, OnRefreshListener,
        DeviceManager.Callback {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView rv_device_list;
    public TextView tv_all, tv_mensuo, tv_menci, tv_yanwu, tv_sxt, tv_menjin;
    public ImageView img_cysb_add;
    /**
     * Shared manager obtained in onViewCreated; the fragment must stay registered with it only
     * while its views exist, since every callback writes to those views.
     */
    public DeviceManager deviceDataManager;
    /**
     * Current type filter reused by every list request; tab clicks change it, and the All tab sets
     * it back to an empty string.
     */
    public String deviceType = "";
    public View statusBarView;//状态栏
    public LinearLayout ll_no_equipment;
    public CommonEquipmentHAdapter commonEquipmentAdapter;
    /**
     * Kept so onDestroyView can unregister the same instance; it stays null until onViewCreated
     * runs.
     */
    public MyReceiver myReceiver;

    /**
     * The first argument is the tab being selected and gets the highlighted colours, while the
     * other five get the shared unselected colours. Callers must assign deviceType before calling,
     * because the method ends by requesting the list with it.
     */
    private void ClickColor(TextView text1, TextView text2, TextView text3, TextView text4, TextView text5, TextView text6) {
        text1.setTextColor(0xff00bfe7);
        text1.setBackgroundColor(0xffffffff);
        text2.setTextColor(0xff666666);
        text2.setBackgroundColor(0xfffafafa);
        text3.setTextColor(0xff666666);
        text3.setBackgroundColor(0xfffafafa);
        text4.setTextColor(0xff666666);
        text4.setBackgroundColor(0xfffafafa);
        text5.setTextColor(0xff666666);
        text5.setBackgroundColor(0xfffafafa);
        text6.setTextColor(0xff666666);
        text6.setBackgroundColor(0xfffafafa);
        deviceDataManager.getCommonDeviceList(deviceType, false);
    }

    /**
     * 扫描设备
     */
    private void ScanAddDevice() {
        // With camera permission already granted the scanner opens at once; otherwise the request
        // uses code 1012, which onRequestPermissionsResult matches before opening it.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1012);
        }
    }

    private void fullScreen(Activity activity) {
        // Below KitKat nothing changes and the spacer view still takes the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上:
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //状态栏黑色字体
                window.setStatusBarColor(Color.TRANSPARENT);
                // The light status bar flag asks for dark status bar icons so they stay readable
                // over the transparent bar, while layout fullscreen lets content draw underneath
                // it.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Between KitKat and Lollipop a translucent status bar is the only way to draw
                // under it, so the flag is OR-ed into the existing window flags rather than
                // replacing them.
                WindowManager.LayoutParams localLayoutParams = window
                        .getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

    private void initView() {
        getStatusBarHeight();
        fullScreen(getActivity());
        statusBarView = getView().findViewById(R.id.statusBarView);
        // Because the window now draws under the status bar, this spacer is sized to the bar's
        // height to push the tabs below it; if the height lookup fails it becomes zero.
        statusBarView.getLayoutParams().height = getStatusBarHeight();
        refreshLayout = getView().findViewById(R.id.refreshLayout);
        rv_device_list = getView().findViewById(R.id.rv_device_list);
        tv_all = getView().findViewById(R.id.tv_all);
        tv_mensuo = getView().findViewById(R.id.tv_mensuo);
        tv_yanwu = getView().findViewById(R.id.tv_yanwu);
        tv_menci = getView().findViewById(R.id.tv_menci);
        tv_sxt = getView().findViewById(R.id.tv_sxt);
        tv_menjin = getView().findViewById(R.id.tv_menjin);
        ll_no_equipment = getView().findViewById(R.id.ll_no_equipment);
        img_cysb_add = getView().findViewById(R.id.img_cysb_add);

        img_cysb_add.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_mensuo.setOnClickListener(this);
        tv_yanwu.setOnClickListener(this);
        tv_menci.setOnClickListener(this);
        tv_sxt.setOnClickListener(this);
        tv_menjin.setOnClickListener(this);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Blocks touches on the list while a refresh is running.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        rv_device_list.setHasFixedSize(true);
        // Nested scrolling is turned off on the list so the refresh layout handles the scroll
        // gestures.
        rv_device_list.setNestedScrollingEnabled(false);
        // Two columns, so for example five devices fill three rows with the last row half empty.
        rv_device_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        commonEquipmentAdapter = new CommonEquipmentHAdapter(getActivity());
        rv_device_list.setAdapter(commonEquipmentAdapter);
    }

    /**
     * 修改屏幕亮度，达到背景变暗的效果
     *
     * @param from 开始透明度
     * @param to   结束透明度
     */
    private void setBackgroundAlpha(float from, float to, int time) {
        //Window这个类提供了控制应用程序窗口最通用的属性
        //每一个应用程序都有窗口存在，但是窗口不一定是全屏的，而且窗口还可以放在显示对话框
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // 透明度取值为0.0f~1.0f (完全透明~完全不透明)
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        // 动画执行时长
        valueAnimator.setDuration(time);
        //添加值变化的回调
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The same LayoutParams object captured above is changed on every frame and
                // written back, so the window dims step by step rather than jumping.
                lp.alpha = (Float) animation.getAnimatedValue();
                // 该方法用于修改窗体的透明度
                getActivity().getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    private void toCaptureActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimension, because getIdentifier then
        // returns 0 and the lookup is skipped.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // Each tab case sets deviceType first and then calls ClickColor, which fetches with the
        // new value; for example, tapping tv_menci stores "doorsensor", highlights tv_menci and
        // requests only that type.
        switch (v.getId()) {
            case R.id.tv_all:
                deviceType = "";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_all, tv_sxt, tv_menci, tv_yanwu, tv_mensuo, tv_menjin);
                break;
            case R.id.tv_mensuo:
                deviceType = "doorlock";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_mensuo, tv_all, tv_sxt, tv_menci, tv_yanwu, tv_menjin);
                break;
            case R.id.tv_yanwu:
                deviceType = "smokealarm";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_yanwu, tv_all, tv_sxt, tv_menci, tv_mensuo, tv_menjin);
                break;
            case R.id.tv_menci:
                deviceType = "doorsensor";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_menci, tv_mensuo, tv_yanwu, tv_all, tv_sxt, tv_menjin);
                break;
            case R.id.tv_sxt:
                deviceType = "camera";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_sxt, tv_menci, tv_yanwu, tv_mensuo, tv_all, tv_menjin);
                break;
            case R.id.tv_menjin:
                deviceType = "doorguard";// doorlock》门锁  smokealarm》烟雾 doorsensor》门磁 camera》摄像头 doorguard》门禁
                ClickColor(tv_menjin, tv_sxt, tv_menci, tv_yanwu, tv_mensuo, tv_all);
                break;
            case R.id.img_cysb_add:
                show(img_cysb_add);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devide, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs the addCallback in onViewCreated so the manager stops delivering lists to views
        // that no longer exist.
        deviceDataManager.removeCallback(this);
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onGetDeviceByType(List<Map<String, Object>> deviceList) {
        // An empty list hides the whole refresh layout and shows the empty-state view instead; the
        // adapter only gets new data when at least one device is returned.
        if (deviceList.size() != 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            ll_no_equipment.setVisibility(View.GONE);
            commonEquipmentAdapter.setData(deviceList);
        } else {
            refreshLayout.setVisibility(View.GONE);
            ll_no_equipment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh spinner is finished right away instead of waiting for data; the grid changes
        // only when the manager reports back through onGetDeviceByType.
        deviceDataManager.getCommonDeviceList(deviceType, false);
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1012) {
            // 摄像头权限申请
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){//PERMISSION_GRANTED
                // 用户授予权限
                toCaptureActivity();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the manager is contacted, because its callback writes to
        // refreshLayout, ll_no_equipment and the adapter.
        initView();
        deviceDataManager = DeviceManager.getInstance(getActivity());
        // Registering before the first request means a reply delivered at once still reaches this
        // fragment.
        deviceDataManager.addCallback(this);
        deviceDataManager.getCommonDeviceList(deviceType, false);
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach MyReceiver, which then also checks the event
        // extra.
        intentFilter.addAction("com.update");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    //弹出窗体
    public void show(View view) {
        final View view_device = View.inflate(getActivity(), R.layout.menu_layout, null);
        final PopupWindow win = new PopupWindow(view_device);
        win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a non-null background together let a tap outside the
        // popup dismiss it.
        win.setFocusable(true);
        win.setOutsideTouchable(true);
        win.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window from full to 0.75 alpha over 240 ms; the dismiss listener below brings
        // it back to 1 over 300 ms.
        setBackgroundAlpha(1f, 0.75f, 240);
        // Opens the popup 14 pixels below the add button.
        win.showAsDropDown(view, 0, 14, Gravity.BOTTOM);
        //关闭事件
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });
        TextView tv_add_device = (TextView) view_device.findViewById(R.id.tv_add_device);
        TextView tv_add_device_sao = (TextView) view_device.findViewById(R.id.tv_add_device_sao);
        tv_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                // Both menu entries dismiss the popup after acting, which fires the dismiss
                // listener and restores the window's brightness.
                intent.putExtra("roomName", "");
                intent.putExtra("roomId", "");
                intent.putExtra("signType", "");
                startActivity(intent);
                win.dismiss();
            }
        });
        tv_add_device_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the camera permission check first, so the scanner may open only
                // later from onRequestPermissionsResult.
                ScanAddDevice();
                win.dismiss();
            }
        });
    }

    /**
     * Left empty here; this fragment's grid is driven only by onGetDeviceByType.
     */
    @Override
    public void onGetCommDeviceList(List<Map<String, Object>> deviceList) {

    }

    /**
     * Inner class so it can reach deviceDataManager and deviceType directly.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("event")) {
                String event = intent.getStringExtra("event");
                // Only unbinding and successful-add events trigger a reload, and the reload keeps
                // the tab filter currently in deviceType.
                if ("unbindingDevice".equals(event) || "addSuccess".equals(event)) {
                    //刷新接口
                    deviceDataManager.getCommonDeviceList(deviceType, false);
                }
            }
        }
    }
}
