/*
 * Shows the home screen for one NAS device. It reads the device identity from the launching intent
 * and the stored login, opens a client session held in SessionManager, then asks the server
 * whether the user administers the device. From that answer and the product number it fills two
 * tile grids; each tile holds a prepared intent that already carries the device extras. Device
 * status comes back through onGetData and is painted by updateDeviceStatus, storage and transfer
 * updates arrive through an EventObserver, and a sticky EventBus message can rename the title. The
 * session and the subscriptions are released on the back key and in onDestroy.
 */
package com.ds.dsll.activity.s8;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.s8.system.NasSystemSettingsActivity;
import com.ds.dsll.activity.s8.system.NasSystemSucceedActivity;
import com.ds.dsll.adapter.NasDeviceTypeAdapter;
import com.ds.dsll.bean.DeviceTypeBean;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.bean.SystemUpgradeBean;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.manager.SystemUpgradeManager;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.session.ClientSession;
import com.ds.dsll.nas.ui.NasFileTransferActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.utis.basedialog.CustomShowDialog;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.MyAlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * description：S8-首页【更多、刷新、添加】
 */
public class NASDeviceHomePageActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {

    /**
     * Backing list for the main tile grid (recycler_view1). It is cleared and refilled by the
     * layout methods, and adapter.notifyDataSetChanged must follow every change.
     */
    public final List<DeviceTypeBean> list = new ArrayList<>();
    /**
     * Backing list for the management grid (recycler_view2), filled only on the admin branches
     * with device management, shared devices and recycle bin.
     */
    public final List<DeviceTypeBean> list2 = new ArrayList<>();
    /**
     * Tile slots reused by every product layout. Their meaning differs per product, so each layout
     * method rebuilds them before adding them to a list.
     */
    public DeviceTypeBean homeBean1, homeBean2, homeBean3, homeBean4, homeBean5, homeBean6, homeBean7, homeBean8, homeBean9, homeBean10;
    public DeviceTypeBean homeBean11, homeBean22, homeBean33, homeBean44;
    public ImageView bar_back, iv_add, iv_nas_nav_more, img_shuaxin;
    public TextView bar_title, tv_device_name, tv_device_capacity, tv_not_upload_num, tv_device_state, tv_wifi, tv_4g, tv_dian, tv_gl, tv_title1;
    public RecyclerView recycler_view1, recycler_view2;
    public NasDeviceTypeAdapter adapter, adapter2;
    public SharePerenceUtils sharePerenceUtils;
    public List<Map<String, Object>> dataList;
    /**
     * Token and userId come from stored preferences; the rest come from the launching intent in
     * initView. Later requests, and every tile intent built by getSetIntent, read these values.
     */
    public String token = "", userId = "", deviceId = "", name = "", deviceRelationId = "", productNo = "", p2pId = "";
    public Intent intent;
    public Disposable disposable;
    /**
     * Static copy of the current deviceId, written in initView, so it holds whichever device page
     * was created last.
     */
    public static String str_deviceId = "";
    /**
     * updateDeviceStatus calls equals on deviceStatus, wifi and fourG, so the launching intent is
     * expected to supply them. Later they are replaced with server values in onGetData.
     */
    public String identify = "", deviceStatus = "", fourG = "", wifi = "";
    /**
     * Set only by the refresh button, so the "操作成功" toast in onGetData appears for a manual
     * refresh and not for the query made in onResume; updateDeviceStatus clears it.
     */
    public boolean refreshFlag;
    /**
     * Static admin flag: 1 for admin, 0 for non-admin. It is set by the layout methods and read by
     * the external storage tile check; it starts at 1 until the server answers.
     */
    public static int int_Admin = 1;
    /**
     * Merged list of unfinished transfer records whose size drives the badge on the upload button.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    public List<StorageBean.Volume> storageUsbList;
    /**
     * Extra right sent by the admin query; together with int_Admin == 0 it decides whether a
     * non-admin may open external storage.
     */
    public boolean permission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initView looks them up.
        setContentView(R.layout.activity_nasdevice_home_page);
        // initView has to run first: it creates the adapters used by initData and fills userId,
        // p2pId and deviceId used by initData and openSession.
        initView();
        // A sticky rename event is delivered inside register and writes the title views.
        EventBus.getDefault().register(this);
        // Sends the admin query and attaches the click listeners to both adapters.
        initData();
        Utils.fullScreen(this, true);
        CacheActivityUtils.addA8Activity(this);
        //正常的初始化对话
        openSession();
        // Listens for session events for as long as the page lives; the Disposable is released in
        // onKeyDown or onDestroy.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what) {
                    // 存储容量结果
                    case 62:
                        // Only arg1 == 0 carries a storage JSONObject in arg2. Used space is total
                        // minus free: total 1000 and free 250 show the formatted 750 over the
                        // formatted 1000.
                        if (info.arg1 == 0) {
                            String string = ((JSONObject) info.arg2).toString();
                            StorageBean storageBean = JSON.parseObject(string, StorageBean.class);
                            long total = storageBean.getTotal();
                            long free = storageBean.getFree();
                            tv_device_capacity.setText(FileUtil.getFormatFileSizes(total - free) + "/" + FileUtil.getFormatFileSizes(total));
                        }

                        break;
                    case 55:
                        // With arg1 == 1 the pending-transfer badge is recounted from the local
                        // transfer records.
                        if (info.arg1 == 1) {
                            getNotUploadFileNum();
                        }

                        break;
                }
            }
        };
    }

    /**
     * Creates and opens a session only when none is stored, so screens opened from here share the
     * same instance until this page closes it.
     */
    private void openSession() {
        //正常的初始化对话
        if (SessionManager.getInstance().clientSession == null) {
            // The local id is derived from userId through CallSession.getP2pId, and the remote id
            // is the device p2pId from the intent.
            ClientSession clientSession = new ClientSession(MainActivity.mqttManager, CallSession.getP2pId(userId), p2pId);
            SessionManager.getInstance().clientSession = clientSession;
            clientSession.open();
        }
    }

    private void initData() {

        // Fires the asynchronous admin query; the grids stay empty until its response builds them.
        isAdminDevice();

        adapter.setOnMyItemClickListener(new NasDeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean deviceTypeBean) {
                if (deviceTypeBean.intent != null) {
                    // Only the external storage tile is gated. If a session exists without a
                    // storage manager, it toasts and requests storage again without opening the
                    // tile; an empty USB list also blocks it.
                    if (deviceTypeBean.getName().equals("外部存储")) {
                        if (SessionManager.getInstance().clientSession != null) {
                            if (SessionManager.getInstance().clientSession.storageManager == null) {
                                ToastUtil.getInstance(NASDeviceHomePageActivity.this, "获取盘符失败").show();
                                SessionManager.getInstance().clientSession.getStorage(0);
                                return;
                            } else {
                                if (SessionManager.getInstance().clientSession.storageManager.storageUsbList.size() <= 0) {
                                    ToastUtil.getInstance(NASDeviceHomePageActivity.this, "外部存储不存在，请重试").show();
                                    return;
                                }
                            }
                        }

                        // Non-admins (int_Admin 0) need the permission flag from the admin query
                        // to enter external storage.
                        if (int_Admin == 0 && !permission) {
                            ToastUtil.getInstance(NASDeviceHomePageActivity.this, "没有该功能的权限，请联系管理员开通").show();
                            return;
                        }
                    }

                    // With no session the tap only creates and opens one and shows "device busy";
                    // the user has to tap again to navigate.
                    if (SessionManager.getInstance().clientSession == null) {
                        ToastUtil.getInstance(NASDeviceHomePageActivity.this, "设备忙，请重试").show();
                        ClientSession session = new ClientSession(MainActivity.mqttManager, CallSession.getP2pId(userId), p2pId);
                        SessionManager.getInstance().clientSession = session;
                        session.open();
                    } else {
                        // The stored intent is reused on every tap, so putExtra overwrites
                        // type_name each time instead of adding a new extra.
                        deviceTypeBean.intent.putExtra("type_name", deviceTypeBean.getName());
                        startActivity(deviceTypeBean.intent);
                    }
                }
            }
        });

        adapter2.setOnMyItemClickListener(new NasDeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean deviceTypeBean) {
                if (deviceTypeBean.intent != null) {

                    // Device management receives the title currently shown, which may have been
                    // renamed by the sticky event, replacing the name extra given when the tile
                    // was built.
                    if (deviceTypeBean.getName().equals("设备管理"))
                        deviceTypeBean.intent.putExtra("name", bar_title.getText().toString());

                    deviceTypeBean.intent.putExtra("type_name", deviceTypeBean.getName());
                    startActivity(deviceTypeBean.intent);
                }
            }
        });
    }

    private void initView() {
        // Stretches the placeholder view to the status bar height to fit the full-screen mode set
        // later in onCreate.
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        // The "add" button uses the upload view id, which onClick routes to the transfer screen.
        iv_add = findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = findViewById(R.id.iv_nas_nav_more);
        tv_not_upload_num = findViewById(R.id.tv_not_upload_num);
        tv_gl = findViewById(R.id.tv_gl);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_capacity = findViewById(R.id.tv_device_capacity);
        tv_device_state = findViewById(R.id.tv_device_state);
        tv_dian = findViewById(R.id.tv_dian);
        tv_wifi = findViewById(R.id.tv_wifi);
        tv_4g = findViewById(R.id.tv_4g);
        img_shuaxin = findViewById(R.id.img_shuaxin);
        tv_title1 = findViewById(R.id.tv_title1);

        // The upload button is shown and given its icon here.
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setBackgroundResource(R.mipmap.ico_nas_nav_upload);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        img_shuaxin.setOnClickListener(this);
        iv_nas_nav_more.setOnClickListener(this);
        recycler_view1 = findViewById(R.id.recycler_view1);
        recycler_view2 = findViewById(R.id.recycler_view2);
        adapter = new NasDeviceTypeAdapter(list, this);
        recycler_view1.setHasFixedSize(true);
        recycler_view1.setNestedScrollingEnabled(false);
        // Both grids use three columns; nested scrolling is off so they scroll with the
        // surrounding layout.
        recycler_view1.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view1.setAdapter(adapter);
        adapter2 = new NasDeviceTypeAdapter(list2, this);
        recycler_view2.setHasFixedSize(true);
        recycler_view2.setNestedScrollingEnabled(false);
        recycler_view2.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view2.setAdapter(adapter2);

        sharePerenceUtils = new SharePerenceUtils(this);

        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        name = intent.getStringExtra("name");
        identify = intent.getStringExtra("identify");
        deviceStatus = intent.getStringExtra("deviceStatus");
        wifi = intent.getStringExtra("wifi");
        fourG = intent.getStringExtra("fourG");
        productNo = intent.getStringExtra("productNo");

        bar_title.setText(name);
        // Device name plus the edition suffix, for example a name "S8" with productNo nas_s8_02
        // shows "S8(企业版)".
        tv_device_name.setText(name + getVersionsName());

        // Paints the status dots from the intent values at once, before the server query in
        // onResume replaces them.
        str_deviceId = deviceId;
        updateDeviceStatus();
    }

    /**
     * Returns the edition suffix for the product number and, for the family edition only, also
     * changes tv_title1. Plain nas_s8 and unknown numbers give an empty suffix; productNo must not
     * be null.
     */
    private String getVersionsName() {
        String str = "";
        if (!productNo.equals("nas_s8")) {
            if (productNo.equals("nas_s8_01")) {
                str = "(家庭版)";
                tv_title1.setText("一封家书");
            } else if (productNo.equals("nas_s8_02")) {
                str = "(企业版)";
            } else if (productNo.equals("nas_s8_03")) {
                str = "(党政版)";
            }
        }
        return str;
    }


    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the back arrow and the title close the page.
            case R.id.bar_back://返回
            case R.id.bar_title://返回
                finish();
                break;

            case R.id.iv_nas_nav_more: //更多按钮
                showPopWindow(iv_nas_nav_more);
                break;

            case R.id.img_shuaxin: //刷新按钮
                // Refresh first makes sure a session exists and asks it for storage, then
                // re-queries device status with refreshFlag set so the result shows a toast.
                if (SessionManager.getInstance().clientSession == null) {
                    ClientSession clientSession = new ClientSession(MainActivity.mqttManager, CallSession.getP2pId(userId), p2pId);
                    SessionManager.getInstance().clientSession = clientSession;
                    clientSession.open();
                    SessionManager.getInstance().clientSession.getStorage(0);
                }
                refreshFlag = true;
                queryStatus();
                break;

            case R.id.iv_nas_nav_upload: //添加按钮
                // Opens the transfer list with the standard device extras.
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
        }
    }

    /**
     * Sticky, so a rename posted before this page registered is still delivered. The MAIN thread
     * mode lets it write the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MesageEventBus event) {
        if (event == null) {
            return;
        }
        if (event != null) {
            String msg = event.getMsg();
            String code = event.getTitleCode();

            // A missing title code becomes empty, so only events addressed to this page's name
            // change the title.
            code = code == null ? "" : code;

            if (code.equals("NASDeviceHomePageActivity")) {
                bar_title.setText(msg);
                // The edition suffix is appended again, so a renamed device keeps its
                // "(家庭版)"-style tag.
                tv_device_name.setText(msg + getVersionsName());
            }
        }
    }

    // 查询失败时的重试次数
    public int index = 0;

    /**
     * 判断是否管理员设备
     */
    private void isAdminDevice() {
        // Query parameters deviceId and userId plus a token header; the response decides admin
        // layout and permission.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("userId", userId);
        System.out.println("=======map=====" + map);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.HOMEISADMINDEVICE, map, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("是否是管理员设备失败");
                // The shared counter is never reset. The first call and two retries give at most
                // three requests: failures raise it to 1 and 2, which retry, and 3 stops.
                index++;
                if (index < 3) {
                    isAdminDevice();
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("是否是管理员设备==" + response);
                LogUtil.e("是什么设备==" + productNo);
                // A response code of 0 means success; any other code leaves the grids empty with
                // no retry.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int code = (Integer) map.get("code");
                if (code == 0) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    // The "more" menu only offers leaving the device, so it is hidden for admins
                    // and shown to other users.
                    boolean isAdmin = (Boolean) data.get("isAdmin");
                    if (data.containsKey("permission"))
                        permission = (Boolean) data.get("permission");

                    if (isAdmin) {
                        iv_nas_nav_more.setVisibility(View.GONE);
                    } else {
                        iv_nas_nav_more.setVisibility(View.VISIBLE);
                    }

                    // Each known product number builds its own tile set; any other product number
                    // builds none.
                    if (productNo.equals("nas_s8")) {
                        setLayout(isAdmin);
                    } else if (productNo.equals("nas_s8_01")) {
                        familyVersions(isAdmin);
                    } else if (productNo.equals("nas_s8_02")) {
                        enterpriseVersions(isAdmin);
                    } else if (productNo.equals("nas_s8_03")) {
                        partyVersions(isAdmin);
                    }
                }
            }
        });
    }

    //管理员与非管理员的视图布局
    private void setLayout(boolean isAdmin) {
        // Admins trigger the upgrade check and get eight file tiles plus the management grid.
        if (isAdmin) {//管理员
            deviceUpgrade();

            int_Admin = 1;

            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            // Clearing before rebuilding keeps repeated calls from duplicating tiles.
            list.clear();
            setDeviceTypeBean();

            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            list.add(homeBean7);
            list.add(homeBean8);
            adapter.notifyDataSetChanged();

            list2.clear();

            homeBean11 = new DeviceTypeBean("设备管理", R.mipmap.ico_nas_home_shebei, true, getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean22 = new DeviceTypeBean("共享设备", R.mipmap.ico_nas_home_zhanghao, true, getSetIntent(NasSharedAccountListActivity.class));
            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list2.add(homeBean11);
            list2.add(homeBean22);
            list2.add(homeBean33);
            adapter2.notifyDataSetChanged();
        } else {
            // Non-admins lose the management grid and its label; the recycle bin is appended as a
            // ninth tile in the main grid.
            int_Admin = 0;

            tv_gl.setVisibility(View.GONE);
            recycler_view2.setVisibility(View.GONE);
            list.clear();
            setDeviceTypeBean();

            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            list.add(homeBean7);
            list.add(homeBean8);
            list.add(homeBean33);
            adapter.notifyDataSetChanged();
        }
    }

    //初始化首页按钮
    private void setDeviceTypeBean() {
        // Builds the eight standard tiles without adding them; the caller decides which list gets
        // them. Media tiles open NasMediaActivity and the others open NasFileManagerActivity, each
        // with its own file_type extra.
        homeBean1 = new DeviceTypeBean("图片", R.mipmap.ico_nas_home_image, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
        homeBean2 = new DeviceTypeBean("视频", R.mipmap.ico_nas_home_shiping, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
        homeBean3 = new DeviceTypeBean("音频", R.mipmap.ico_nas_home_yinpin, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 2));
        homeBean4 = new DeviceTypeBean("文档", R.mipmap.ico_nas_home_wd, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 6));
        homeBean5 = new DeviceTypeBean("压缩包", R.mipmap.ico_nas_home_ysb, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 5));
        homeBean6 = new DeviceTypeBean("全部", R.mipmap.ico_nas_home_wenjian, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
        homeBean7 = new DeviceTypeBean("外部存储", R.mipmap.ico_nas_home_share2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
        homeBean8 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
    }

    //初始化首页党政版按钮
    private void setPartyHomeType() {
        // Builds ten tiles for the party edition. Five of them share file_type 67 and differ only
        // in name, so the receiving screen can tell them apart by the type_name extra added on
        // click.
        homeBean1 = new DeviceTypeBean("思想理论", R.mipmap.ico_nas_home_sxll, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));
        homeBean2 = new DeviceTypeBean("先进典型", R.mipmap.ico_nas_home_xjdx, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));
        homeBean3 = new DeviceTypeBean("文件汇编", R.mipmap.ico_nas_home_wjhb, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));
        homeBean4 = new DeviceTypeBean("党务知识", R.mipmap.ico_nas_home_dwzs, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));
        homeBean5 = new DeviceTypeBean("专题荟萃", R.mipmap.ico_nas_home_zthc, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));
        homeBean6 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
        homeBean7 = new DeviceTypeBean("我的图片", R.mipmap.ico_nas_home_image, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
        homeBean8 = new DeviceTypeBean("我的视频", R.mipmap.ico_nas_home_shiping, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
        homeBean9 = new DeviceTypeBean("外部存储", R.mipmap.ico_nas_home_share2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
        homeBean10 = new DeviceTypeBean("个人空间", R.mipmap.ico_nas_home_grkj, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
    }

    //家庭版
    private void familyVersions(boolean isAdmin) {
        // Family edition: setFamilyHomeType both builds and adds the nine tiles, so the list is
        // cleared before it only on the admin branch.
        if (isAdmin) {//管理员
            deviceUpgrade();

            int_Admin = 1;

            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list.clear();
            setFamilyHomeType();
            list2.clear();

            homeBean11 = new DeviceTypeBean("设备管理", R.mipmap.ico_nas_home_shebei, true, getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean22 = new DeviceTypeBean("共享设备", R.mipmap.ico_nas_home_gxzh, true, getSetIntent(NasSharedAccountListActivity.class));
            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list2.add(homeBean11);
            list2.add(homeBean22);
            list2.add(homeBean33);

            adapter2.notifyDataSetChanged();
        } else {
            // Non-admins get the same nine family tiles and no recycle bin tile.
            int_Admin = 0;
            tv_gl.setVisibility(View.GONE);
            setFamilyHomeType();
        }
    }

    //初始化首页家庭版按钮
    private void setFamilyHomeType() {
        // Unlike setDeviceTypeBean and setPartyHomeType, this method appends its tiles to list and
        // notifies the adapter itself. Tiles share file_type 68 or 69, and the "more" tile carries
        // no file_type.
        homeBean1 = new DeviceTypeBean("个人空间", R.mipmap.ico_nas_home_grkj2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
        homeBean2 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
        homeBean3 = new DeviceTypeBean("幸福一家人", R.mipmap.ico_nas_home_wenjian2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean4 = new DeviceTypeBean("旅行日记", R.mipmap.ico_nas_home_lxrj, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean5 = new DeviceTypeBean("宝宝相册", R.mipmap.ico_nas_home_bbxc, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean6 = new DeviceTypeBean("精彩瞬间", R.mipmap.ico_nas_home_jcsj, true, getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("file_type", 69));
        homeBean7 = new DeviceTypeBean("家庭证照", R.mipmap.ico_nas_home_jtzj, true, getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("file_type", 69));
        homeBean8 = new DeviceTypeBean("电子族谱", R.mipmap.ico_nas_home_dzzp, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean9 = new DeviceTypeBean("更多", R.mipmap.ico_nas_home_more, true, getSetIntent(NasFamilyMoreTabsActivity.class));

        list.add(homeBean1);
        list.add(homeBean2);
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);
        list.add(homeBean7);
        list.add(homeBean8);
        list.add(homeBean9);
        adapter.notifyDataSetChanged();
    }

    //企业版
    private void enterpriseVersions(boolean isAdmin) {
        // Enterprise edition: admins get six tiles, including the team space that opens
        // NasTeamRoomActivity, plus the management grid.
        if (isAdmin) {//管理员
            deviceUpgrade();

            int_Admin = 1;

            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list.clear();
            homeBean1 = new DeviceTypeBean("图片", R.mipmap.ico_nas_home_image, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
            homeBean2 = new DeviceTypeBean("视频", R.mipmap.ico_nas_home_shiping, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
            homeBean3 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
            homeBean4 = new DeviceTypeBean("个人空间", R.mipmap.ico_nas_home_grkj, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
            homeBean5 = new DeviceTypeBean("团队空间", R.mipmap.ico_nas_home_wenjian3, true, getSetIntent(NasTeamRoomActivity.class).putExtra("name", "团队空间"));
            homeBean6 = new DeviceTypeBean("外部存储", R.mipmap.ico_nas_home_share2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            adapter.notifyDataSetChanged();

            list2.clear();

            homeBean11 = new DeviceTypeBean("设备管理", R.mipmap.ico_nas_home_shebei, true, getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean22 = new DeviceTypeBean("共享设备", R.mipmap.ico_nas_home_gxzh, true, getSetIntent(NasSharedAccountListActivity.class));
            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list2.add(homeBean11);
            list2.add(homeBean22);
            list2.add(homeBean33);
            adapter2.notifyDataSetChanged();
        } else {//非管理员
            // Non-admins get the same six tiles with the recycle bin appended as a seventh.
            int_Admin = 0;
            tv_gl.setVisibility(View.GONE);
            homeBean1 = new DeviceTypeBean("图片", R.mipmap.ico_nas_home_image, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
            homeBean2 = new DeviceTypeBean("视频", R.mipmap.ico_nas_home_shiping, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
            homeBean3 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
            homeBean4 = new DeviceTypeBean("个人空间", R.mipmap.ico_nas_home_grkj, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
            homeBean5 = new DeviceTypeBean("团队空间", R.mipmap.ico_nas_home_wenjian3, true, getSetIntent(NasTeamRoomActivity.class).putExtra("name", "团队空间"));
            homeBean6 = new DeviceTypeBean("外部存储", R.mipmap.ico_nas_home_share2, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            list.add(homeBean33);
            adapter.notifyDataSetChanged();
        }
    }

    //党政版
    private void partyVersions(boolean isAdmin) {
        // Party edition admins get ten tiles plus the management grid.
        if (isAdmin) {//管理员
            deviceUpgrade();

            int_Admin = 1;
            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list.clear();

            setPartyHomeType();

            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            list.add(homeBean7);
            list.add(homeBean8);
            list.add(homeBean9);
            list.add(homeBean10);
            adapter.notifyDataSetChanged();

            list2.clear();

            homeBean11 = new DeviceTypeBean("设备管理", R.mipmap.ico_nas_home_shebei, true, getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean22 = new DeviceTypeBean("共享设备", R.mipmap.ico_nas_home_gxzh, true, getSetIntent(NasSharedAccountListActivity.class));
            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list2.add(homeBean11);
            list2.add(homeBean22);
            list2.add(homeBean33);
            adapter2.notifyDataSetChanged();

        } else {//非管理员
            // Non-admins get the ten party tiles with the recycle bin appended as an eleventh.
            int_Admin = 0;
            tv_gl.setVisibility(View.GONE);
            setPartyHomeType();

            homeBean33 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list.add(homeBean1);
            list.add(homeBean2);
            list.add(homeBean3);
            list.add(homeBean4);
            list.add(homeBean5);
            list.add(homeBean6);
            list.add(homeBean7);
            list.add(homeBean8);
            list.add(homeBean9);
            list.add(homeBean10);
            list.add(homeBean33);
            adapter.notifyDataSetChanged();

        }
    }

    //点击更多按钮弹出退出
    private void showPopWindow(View v) {
        // Reuses the add-file popup layout: the second entry is hidden and the first becomes
        // "退出设备".
        final View popView = View.inflate(this, R.layout.layout_add_file_pop, null);
        final PopupWindow win = new PopupWindow(popView);
        win.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setFocusable(true);
        win.setOutsideTouchable(true);
        // A non-null background drawable is what lets outside touches and back dismiss a
        // PopupWindow on older platform versions.
        win.setBackgroundDrawable(new BitmapDrawable());

        // Dims the window from 1 to 0.75 over 240 ms; the dismiss listener restores it over 300
        // ms.
        setBackgroundAlpha(1f, 0.75f, 240);// 0.75f表示透明度，范围0~1，1表示不透明

        //计算距离右边的距离
        popView.measure(0, 0);
        // measure(0, 0) measures with unspecified size, giving the popup's natural width.
        // Offsetting by anchor width minus popup width lines up the right edges: a popup 300 px
        // wide under a 60 px anchor is shifted by -240 px, and 14 px lower.
        int x = -popView.getMeasuredWidth();
        int width = v.getWidth();
        win.showAsDropDown(v, x + width, 14);

        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });

        TextView tv_select_file = popView.findViewById(R.id.tv_select_file);
        TextView tv_add_folder = popView.findViewById(R.id.tv_add_folder);
        tv_add_folder.setVisibility(View.GONE);

        tv_select_file.setText("退出设备");
        tv_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();
                win.dismiss();
            }
        });
    }

    //改变背景透明度
    private void setBackgroundAlpha(float from, float to, int duration) {
        // The same attributes object is changed and reapplied on every frame, so the window alpha
        // follows the animated value.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        animator.start();
    }

    //退出
    private void showMyDialog() {
        // Confirming calls the unbind request; the negative button has no extra action of its own.
        MyAlertDialog myAlertDialog = new MyAlertDialog(NASDeviceHomePageActivity.this).builder()
                .setMsg("<br />是否退出该设备<br />")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDeviceRelation();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        TextView tv_qx = myAlertDialog.getNegativeButton();
        // ARGB colours: a red-toned cancel and a blue-toned confirm, both at 18 text size.
        tv_qx.setTextColor(0xffe95362);
        tv_qx.setTextSize(18);

        TextView tv_qd = myAlertDialog.getPositiveButton();
        tv_qd.setTextColor(0xff02acd0);
        tv_qd.setTextSize(18);

        myAlertDialog.show();
    }

    /**
     * 退出设备
     */
    private void deleteDeviceRelation() {
        // Unbinds the user from the device by relation id; the result comes back through onGetData
        // under the DELETEDEVICERELATION key.
        Map<String, String> map = new HashMap<>();
        map.put("deviceRelationId", deviceRelationId);

        HttpRequestManager hm = HttpRequestManager.getInstance(this);
        hm.addCallback(this);
        hm.HttpPostRequest(this, map, HttpUrl.DELETEDEVICERELATION);
    }

    @Override
    public void onGetData(String reID, Map<String, Object> map, String mesg) {
        // Both requests report through this one callback, told apart by the request URL passed as
        // reID.
        if (reID.equals(HttpUrl.GET_DEVICE_INFO_BY_ID)) {
            System.out.println("=======map=====" + map);
            Map<String, Object> value1 = (Map<String, Object>) map.get("data");
            // The status fields are stored as strings because updateDeviceStatus compares them
            // with "0".
            deviceStatus = value1.get("deviceStatus").toString();
            fourG = value1.get("fourG").toString();
            wifi = value1.get("wifi").toString();
            if (refreshFlag){
                ToastUtil.getInstance(NASDeviceHomePageActivity.this, "操作成功").show();
            }
            updateDeviceStatus();
        } else if (reID.equals(HttpUrl.DELETEDEVICERELATION)) {
            // Broadcasts action com.update with event unbindingDevice so other screens can drop
            // the device, then closes this page.
            Intent intent = new Intent();
            intent.setAction("com.update");
            intent.putExtra("event", "unbindingDevice");
            sendBroadcast(intent);
            Toast.makeText(NASDeviceHomePageActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Posts the id under the key deviceid; the answer is handled in the GET_DEVICE_INFO_BY_ID
     * branch of onGetData.
     */
    public void queryStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId);

        HttpRequestManager hm = HttpRequestManager.getInstance(this);
        hm.addCallback(this);
        hm.HttpPostRequest(this, map, HttpUrl.GET_DEVICE_INFO_BY_ID);
    }

    private void updateDeviceStatus() {
        // "0" means offline and turns all three dots red. Otherwise the power dot is blue and the
        // wifi and 4G dots follow their own values: wifi "0" and fourG "1" show a red wifi dot and
        // a blue 4G dot.
        if (deviceStatus.equals("0")) {
            tv_device_state.setText("离线");
            tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            tv_dian.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
        } else {
            tv_device_state.setText("在线");
            tv_dian.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            if (wifi.equals("0")) {
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            } else {
                tv_wifi.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
            if (fourG.equals("0")) {
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_ff0000_shape);
            } else {
                tv_4g.setBackgroundResource(R.drawable.bg_yuan_1fc8f2_shape);
            }
        }
        // Cleared after every repaint, so only the next manual refresh shows the success toast
        // again.
        refreshFlag = false;
    }

    /**
     * 获取未上传文件个数
     */
    private void getNotUploadFileNum() {
        // The badge counts unfinished records of both transfer kinds for this device: list 0 and
        // list 1 are fetched with false and merged.
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);

        List<TransferHistory> downLoadNoList = TransferHistoryDao.getTransferList(1, p2pId, false);

        upLoadNoList.addAll(downLoadNoList);

        // Empty hides the badge, 1 to 9 shows the exact count, and more shows "9+"; for example 4
        // plus 7 records gives "9+".
        if (upLoadNoList.size() == 0) {
            tv_not_upload_num.setVisibility(View.GONE);
        } else if (upLoadNoList.size() > 0 && upLoadNoList.size() <= 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText(upLoadNoList.size() + "");
        } else if (upLoadNoList.size() > 9) {
            tv_not_upload_num.setVisibility(View.VISIBLE);
            tv_not_upload_num.setText("9+");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing and nulling the shared session means the next device page creates a fresh one in
        // openSession.
        if (SessionManager.getInstance().clientSession != null) {
            SessionManager.getInstance().clientSession.close();
            SessionManager.getInstance().clientSession = null;
        }
        EventBus.getDefault().unregister(this);
        if (null != disposable) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries status on every return to the page without setting refreshFlag, so no toast.
        // It also recounts the badge and requests storage from the session.
        queryStatus();
        getNotUploadFileNum();

        SessionManager.getInstance().clientSession.getStorage(0);
    }

    /**
     * Base intent for every tile and the transfer screen, carrying deviceId, deviceRelationId,
     * p2pId and identify as they are when the tile is built.
     */
    private Intent getSetIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("identify", identify);
        return intent;
    }

    private void deviceUpgrade() {
        Map<String, String> parameMap = new HashMap<>();
        // The upgrade query is keyed by the device identify and sent with the login token.
        parameMap.put("key", identify);

        Map<String, String> header = new HashMap<>();
        header.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.QUERYUPGRADE, parameMap, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On any failure the cached upgrade data is cleared so no stale result is shown.
                SystemUpgradeManager.getsInstance().clear();
                Log.d("wzd", "e:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Log.d("wzd", "response:" + response.toString());
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int code = (int) map.get("code");
                List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                if (code == 0) {
                    // An empty or missing data list clears the cache and stops without prompting.
                    if (data == null || data.size() <= 0) {
                        SystemUpgradeManager.getsInstance().clear();
                        return;
                    }
                    // The same response is parsed again with Gson into a typed bean, whose data
                    // list and code are stored in SystemUpgradeManager for the settings screens.
                    SystemUpgradeBean upgradeBean = new Gson().fromJson(response, SystemUpgradeBean.class);
                    List<SystemUpgradeBean.Data> systemUpgradeResult = upgradeBean.getData();
                    SystemUpgradeManager.getsInstance().setSystemUpgradeResult(systemUpgradeResult);
                    int code2 = upgradeBean.getCode();
                    SystemUpgradeManager.getsInstance().setCode(code2);
                    SystemUpgradeBean.Data firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
                    SystemUpgradeBean.Data appData = SystemUpgradeManager.getsInstance().getAppData();

                    // statusType is copied from status before it is checked; a statusType of "1"
                    // on the firmware or app entry opens NasSystemSucceedActivity with type "-1"
                    // and ends the check.
                    firmwareData.setStatusType(firmwareData.getStatus());
                    appData.setStatusType(appData.getStatus());

                    if (firmwareData.getStatusType().equals("1")) {
                        startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSucceedActivity.class).putExtra("deviceId", deviceId).putExtra("identify", identify).putExtra("type", "-1"));
                        return;
                    } else if (appData.getStatusType().equals("1")) {
                        startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSucceedActivity.class).putExtra("deviceId", deviceId).putExtra("identify", identify).putExtra("type", "-1"));
                        return;
                    }
                    // A missing target version falls back to the current one, so the two compare
                    // equal and no prompt appears. For example firmware current "1.0" with
                    // versionCode "1.1" prompts for firmware.
                    String firmwareCurrentVersion = TextUtils.isEmpty(firmwareData.getCurrentVersioncode()) ? "" : firmwareData.getCurrentVersioncode();
                    String firmwareVersion = TextUtils.isEmpty(firmwareData.getVersionCode()) ? firmwareCurrentVersion : firmwareData.getVersionCode();
                    String appCurrentVersion = TextUtils.isEmpty(appData.getCurrentVersioncode()) ? "" : appData.getCurrentVersioncode();
                    String appVersion = TextUtils.isEmpty(appData.getVersionCode()) ? appCurrentVersion : appData.getVersionCode();
                    // A firmware prompt takes priority; app versions are only compared when the
                    // firmware versions match, so at most one dialog is shown.
                    if (!TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(firmwareCurrentVersion)) {
                        if (!firmwareVersion.equals(firmwareCurrentVersion)) {
                            String title = "设备固件升级提示";
                            String content = "最新固件版本:" + firmwareVersion;
                            systemUpdate(title, content, firmwareData.getContent());
                        } else {
                            if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(appCurrentVersion)) {
                                if (!appVersion.equals(appCurrentVersion)) {
                                    String title = "设备应用升级提示";
                                    String content = "最新应用版本:" + appVersion;
                                    systemUpdate(title, content, appData.getContent());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the upgrade dialog; tapping it opens the system settings screen with p2pId, deviceId
     * and identify.
     */
    private void systemUpdate(String title, String content, String upgradeContent) {
        CustomShowDialog.SystemUpgradeCustomDialog(this, title, content, upgradeContent, new CustomShowDialog.OnDialogClick() {
            @Override
            public void onClick() {
                startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSettingsActivity.class).putExtra("p2pId", p2pId).putExtra("deviceId", deviceId).putExtra("identify", identify));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes and nulls the shared session and drops both subscriptions before the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SessionManager.getInstance().clientSession != null) {
                SessionManager.getInstance().clientSession.close();
                SessionManager.getInstance().clientSession = null;
            }
            EventBus.getDefault().unregister(this);
            if (null != disposable) {
                disposable.dispose();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
