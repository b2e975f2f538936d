/*
 * Implements the home screen for one S8 NAS device. The launching intent supplies the device
 * identity, and a shared client session is opened through SessionManager. Two tile grids are built
 * whose contents depend on the product number and on the user's admin role. The screen also shows
 * connectivity flags, storage usage and the count of unfinished transfers. Tile taps launch file
 * screens with the device identifiers attached, after checks on the session, external storage and
 * permission. Storage figures and device renames arrive through an event observer created in
 * onCreate. On the first visit a chain of guide overlays runs before the firmware and app upgrade
 * query; later visits query at once.
 */
package com.ds.dsll.old.activity.s8;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.binioter.guideview.GuideBuilder;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.UpdateVersionDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.task.GetStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UnbindTask;
import com.ds.dsll.old.activity.s8.system.NasSystemSettingsActivity;
import com.ds.dsll.old.activity.s8.system.NasSystemSucceedActivity;
import com.ds.dsll.old.adapter.NasDeviceTypeAdapter;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.bean.SystemUpgradeBean;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.session.ClientSession;
import com.ds.dsll.product.nas.ui.NasFileTransferActivity;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.MyAlertDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Screen lifecycle: onCreate registers the event observer, initData reads the identifiers, and
 * setDataToView fills the grids and starts the network requests. onResume refreshes the status,
 * the pending-transfer badge and the storage figures. onDestroy or the back key closes the shared
 * session.
 */
public class NASDeviceHomePageActivity extends BaseActivity {
    /**
     * Tile beans are rebuilt by whichever layout method matches productNo, so the same field can
     * hold a different tile depending on the product.
     */
    public DeviceTypeBean homeBean1, homeBean2, homeBean3, homeBean4, homeBean5, homeBean6, homeBean7,
            homeBean8, homeBean9, homeBean10, homeBean11, homeBean12, homeBean211, homeBean222, homeBean233, homeBean244;
    /**
     * Backs the main grid adapter. The list is final so the adapter keeps the same reference,
     * which is why layouts clear and refill it instead of replacing it; list2 does the same for
     * the management grid.
     */
    public final List<DeviceTypeBean> list = new ArrayList<>();
    public final List<DeviceTypeBean> list2 = new ArrayList<>();
    public NasDeviceTypeAdapter adapter, adapter2;
    /**
     * Static, so it outlives this instance and is overwritten by each new instance's initData.
     */
    public static String str_deviceId = "";
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String name = "";
    public String deviceRelationId = "";
    public String productNo = "";
    public String p2pId = "";
    public String identify = "";
    /**
     * homeFlag 1=管理员
     */
    public static int int_Admin = 1;
    /**
     * Raw "home_flag" extra. It is parsed as an integer both here and in int_Admin, so it must be
     * numeric: Integer.parseInt throws on null or on text.
     */
    public String homeFlag;
    /**
     * Stays false until the isAdminDevice response sets it. Taps made before that response arrive
     * are treated as having no permission.
     */
    public boolean permission;
    public TextView tv_gl, tv_device_name, tv_device_capacity;
    public ImageView iv_add, wifiIv, dataIv, powerIv, iv_nas_nav_more;
    public RecyclerView recycler_view1, recycler_view2;
    public TextView bar_title;
    public TextView img_shuaxin, tv_title1;
    public RelativeLayout ll_1;
    /**
     * Holds the event observer created in onCreate, so that onDestroy and the back key can dispose
     * of it.
     */
    public Disposable disposable;
    /**
     * Replaced, not only cleared, on each count. It holds the unfinished transfers of both kinds
     * returned by TransferHistoryDao for this p2pId.
     */
    public List<TransferHistory> upLoadNoList = new ArrayList<>();
    public TextView tv_not_upload_num;
    public String homeRole;
    public ProgressBar pbRam;

    /**
     * True only between a manual refresh tap and the next status result. It makes getData show the
     * success toast once.
     */
    public boolean refreshFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nasdevice_home_page;
    }

    /**
     * Relies on initData having set productNo, homeFlag and the identifiers, and on initView
     * having bound the views. If the S8 guide has not been shown yet, the upgrade check is
     * deferred until the guide chain finishes.
     */
    @Override
    public void setDataToView() {
        super.setDataToView();
        openSession();
        bar_title.setText(name);
        // The heading is "S8" plus the edition suffix from getVersionsName, for example "S8企业版"
        // for nas_s8_02 and plain "S8" for nas_s8.
        tv_device_name.setText("S8" + getVersionsName());
        isAdminDevice();
        updateDeviceStatus();
        getStatus();
        setByRole();
        if (!GuideConfig.getS8()) {
            showGuideView();
        } else {
            deviceUpgrade();
        }
    }

    /**
     * Creates a session only when the SessionManager singleton has none. The p2p uuid is derived
     * from userId, and the peer id comes from the intent. The session then lives in the singleton
     * until onDestroy or the back key closes it.
     */
    private void openSession() {
        if (SessionManager.getInstance().clientSession == null) {
            ClientSession clientSession;
            String p2pUuid = ClientSession.getP2pId(userId);
            clientSession = new ClientSession(AppContext.getMqtt(), p2pUuid, p2pId);
            SessionManager.getInstance().clientSession = clientSession;
            SessionManager.getInstance().clientSession.open();
        }
    }

    /**
     * Besides returning the edition suffix, this also retitles tv_title1 for nas_s8_01. The
     * event-605 handler calls it again, which repeats that side effect. An unknown productNo
     * yields "", and productNo must not be null.
     */
    private String getVersionsName() {
        String deviceType = "";
        if (productNo.equals("nas_s8")) {
            deviceType = "";
        } else if (productNo.equals("nas_s8_01")) {
            tv_title1.setText("一封家书");
            deviceType = "家庭版";
        } else if (productNo.equals("nas_s8_02")) {
            deviceType = "企业版";
        } else if (productNo.equals("nas_s8_03")) {
            deviceType = "党政版";
        }

        return deviceType;
    }

    /**
     * homeFlag 1 hides the "more" menu, which carries the exit-device action, so only other flag
     * values can leave the device. Exactly one of the four layout builders runs. For any other
     * productNo both grids stay as the layout file defines them.
     */
    private void setByRole() {
        if (Integer.parseInt(homeFlag) == 1) {
            iv_nas_nav_more.setVisibility(View.GONE);
        } else {
            iv_nas_nav_more.setVisibility(View.VISIBLE);
        }
        if (productNo.equals("nas_s8")) {
            setLayout();
        } else if (productNo.equals("nas_s8_01")) {
            familyVersions();
        } else if (productNo.equals("nas_s8_02")) {
            enterpriseVersions();
        } else if (productNo.equals("nas_s8_03")) {
            partyVersions();
        }
    }

    /**
     * The main grid gets ten tiles. When the user counts as a manager (int_Admin 1 and homeRole
     * not "3"), the second grid shows device management, sharing and the recycle bin. Otherwise
     * the recycle bin is appended to the main grid as an eleventh tile.
     */
    private void partyVersions() {
        tv_gl.setVisibility(View.GONE);
        recycler_view2.setVisibility(View.GONE);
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

        // Both conditions must hold. For example, int_Admin 1 with homeRole "3" takes the else
        // branch and gets the recycle bin tile in the main grid.
        if (int_Admin == 1 && !"3".equals(homeRole)) {  //判断管理员和二级管理员只显示管理按钮,删除按钮只对管理员
            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list2.clear();
            homeBean211 = new DeviceTypeBean("设备管理", R.mipmap.icon_color_abdevice, true
                    , getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean222 = new DeviceTypeBean("共享设备", R.mipmap.icon_color_sharedevice, true
                    , getSetIntent(NasSharedAccountListActivity.class));
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.icon_color_recycle, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list2.add(homeBean211);
            list2.add(homeBean222);
            list2.add(homeBean233);
            adapter2.notifyDataSetChanged();
        } else {
            // In this branch the recycle bin uses a different icon from the management-grid
            // version.
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list.add(homeBean233);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The first five category tiles all open the file manager with file_type 67. They differ only
     * by the "type_name" the click handler later adds from the tile name.
     */
    private void setPartyHomeType() {
        homeBean1 = new DeviceTypeBean("思想理论", R.mipmap.icon_color_sxll, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));

        homeBean2 = new DeviceTypeBean("先进典型", R.mipmap.icon_color_xjdx, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));

        homeBean3 = new DeviceTypeBean("文件汇编", R.mipmap.icon_color_wjhb, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));

        homeBean4 = new DeviceTypeBean("党务知识", R.mipmap.icon_color_dwzs, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));

        homeBean5 = new DeviceTypeBean("专题荟萃", R.mipmap.icon_color_zthc, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 67));

        homeBean6 = new DeviceTypeBean("我的图片", R.mipmap.icon_color_img, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));

        homeBean7 = new DeviceTypeBean("视频", R.mipmap.icon_color_video, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));

        homeBean8 = new DeviceTypeBean("共享空间", R.mipmap.icon_color_share, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));

        homeBean9 = new DeviceTypeBean("个人空间", R.mipmap.icon_color_pcspace, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));

        homeBean10 = new DeviceTypeBean("外部存储", R.mipmap.icon_color_usb, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));

    }

    /**
     * Edition with six main tiles, including a team space opened in NasTeamRoomActivity. The
     * manager check and recycle-bin placement are the same as in partyVersions.
     */
    private void enterpriseVersions() {
        tv_gl.setVisibility(View.GONE);
        recycler_view2.setVisibility(View.GONE);
        list.clear();
        homeBean1 = new DeviceTypeBean("我的图片", R.mipmap.icon_color_img, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
        homeBean2 = new DeviceTypeBean("视频", R.mipmap.icon_color_video, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
        homeBean3 = new DeviceTypeBean("共享空间", R.mipmap.icon_color_share, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
        homeBean4 = new DeviceTypeBean("个人空间", R.mipmap.icon_color_pcspace, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
        homeBean5 = new DeviceTypeBean("团队空间", R.mipmap.icon_color_team, true
                , getSetIntent(NasTeamRoomActivity.class).putExtra("name", "团队空间"));
        homeBean6 = new DeviceTypeBean("外部存储", R.mipmap.icon_color_usb, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));

        // Insertion order here is the grid order, with four columns per row in recycler_view1.
        list.add(homeBean1);
        list.add(homeBean2);
        list.add(homeBean3);
        list.add(homeBean4);
        list.add(homeBean5);
        list.add(homeBean6);

        //判断管理员和二级管理员只显示管理按钮,删除按钮只对管理员
        if (int_Admin == 1 && !"3".equals(homeRole)) {
            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list2.clear();
            homeBean211 = new DeviceTypeBean("设备管理", R.mipmap.icon_color_abdevice, true
                    , getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean222 = new DeviceTypeBean("共享设备", R.mipmap.icon_color_sharedevice, true
                    , getSetIntent(NasSharedAccountListActivity.class));
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.icon_color_recycle, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list2.add(homeBean211);
            list2.add(homeBean222);
            list2.add(homeBean233);
            adapter2.notifyDataSetChanged();
        } else {
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.icon_color_recycle, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list.add(homeBean233);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the other editions, a non-manager gets no recycle bin tile at all, because there is
     * no else branch. The main adapter is notified inside setFamilyHomeType.
     */
    private void familyVersions() {
        list.clear();
        tv_gl.setVisibility(View.GONE);
        recycler_view2.setVisibility(View.GONE);
        setFamilyHomeType();

        // The management grid is made visible only after list2 is filled and its adapter notified.
        if (int_Admin == 1 && !"3".equals(homeRole)) {  //判断管理员和二级管理员只显示管理按钮,删除按钮只对管理员
            list2.clear();
            homeBean211 = new DeviceTypeBean("设备管理", R.mipmap.icon_color_abdevice, true
                    , getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean222 = new DeviceTypeBean("共享设备", R.mipmap.icon_color_sharedevice, true
                    , getSetIntent(NasSharedAccountListActivity.class));
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.icon_color_recycle, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list2.add(homeBean211);
            list2.add(homeBean222);
            list2.add(homeBean233);
            adapter2.notifyDataSetChanged();
            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Twelve tiles. file_type 68 opens the plain file manager and 69 opens the tabbed family
     * screen. A few tiles preset "type_name", but the click handler overwrites that key with the
     * tile name anyway.
     */
    private void setFamilyHomeType() {
        homeBean1 = new DeviceTypeBean("个人空间", R.mipmap.icon_color_pcspace, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
        homeBean2 = new DeviceTypeBean("共享空间", R.mipmap.icon_color_share, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
        homeBean3 = new DeviceTypeBean("幸福一家人", R.mipmap.icon_color_xfyjr, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean4 = new DeviceTypeBean("旅行日记", R.mipmap.icon_color_lxrj, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean5 = new DeviceTypeBean("宝宝相册", R.mipmap.icon_color_bbxc, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean6 = new DeviceTypeBean("精彩瞬间", R.mipmap.icon_hascolor_img, true
                , getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("file_type", 69));
        homeBean7 = new DeviceTypeBean("家庭证照", R.mipmap.icon_color_jtzz, true
                , getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("file_type", 69));
        homeBean8 = new DeviceTypeBean("电子族谱", R.mipmap.icon_color_dzzp, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 68));
        homeBean9 = new DeviceTypeBean("全家福", R.mipmap.icon_color_qjf, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("type_name", "全家福").putExtra("file_type", 68));
        homeBean10 = new DeviceTypeBean("纪念日", R.mipmap.icon_color_jnr, true
                , getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("type_name", "纪念日").putExtra("file_type", 69));
        homeBean11 = new DeviceTypeBean("亲友相聚", R.mipmap.icon_color_qyxj, true
                , getSetIntent(NasFamilyMoreTabsActivity.class).putExtra("type_name", "亲友相聚").putExtra("file_type", 69));
        homeBean12 = new DeviceTypeBean("更多", R.mipmap.icon_color_more, true
                , getSetIntent(NasFamilyMoreTabsActivity.class));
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
        list.add(homeBean11);
        list.add(homeBean12);
        adapter.notifyDataSetChanged();
    }

    /**
     * Default layout for nas_s8: eight category tiles, plus the same manager rule for the
     * management grid or the recycle-bin tile.
     */
    private void setLayout() {
        //NAS8 默认的层级结构
        tv_gl.setVisibility(View.GONE);
        recycler_view2.setVisibility(View.GONE);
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

        if (int_Admin == 1 && !"3".equals(homeRole)) {  //判断管理员和二级管理员只显示管理按钮,删除按钮只对管理员
            tv_gl.setVisibility(View.VISIBLE);
            recycler_view2.setVisibility(View.VISIBLE);
            list2.clear();
            homeBean211 = new DeviceTypeBean("设备管理", R.mipmap.icon_color_abdevice, true
                    , getSetIntent(NasDeviceManagerActivity.class).putExtra("name", name));
            homeBean222 = new DeviceTypeBean("共享设备", R.mipmap.icon_color_sharedevice, true
                    , getSetIntent(NasSharedAccountListActivity.class));
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.icon_color_recycle, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));

            list2.add(homeBean211);
            list2.add(homeBean222);
            list2.add(homeBean233);
            adapter2.notifyDataSetChanged();
        } else {
            homeBean233 = new DeviceTypeBean("回收站", R.mipmap.ico_nas_home_huishou, true
                    , getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            list.add(homeBean233);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The "全部" tile uses file_type 10, the same value other editions use for the personal space
     * tile.
     */
    private void setDeviceTypeBean() {
        homeBean1 = new DeviceTypeBean("图片", R.mipmap.ico_nas_home_image, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
        homeBean2 = new DeviceTypeBean("视频", R.mipmap.ico_nas_home_shiping, true
                , getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
        homeBean3 = new DeviceTypeBean("音频", R.mipmap.ico_nas_home_yinpin, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 2));
        homeBean4 = new DeviceTypeBean("文档", R.mipmap.ico_nas_home_wd, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 6));

        homeBean5 = new DeviceTypeBean("压缩包", R.mipmap.ico_nas_home_ysb, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 5));
        homeBean6 = new DeviceTypeBean("全部", R.mipmap.ico_nas_home_wenjian, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));

        homeBean7 = new DeviceTypeBean("外部存储", R.mipmap.ico_nas_home_share2, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
        homeBean8 = new DeviceTypeBean("共享空间", R.mipmap.ico_nas_home_share, true
                , getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
    }

    /**
     * Every tile intent and the transfer-screen intent carry these four identifiers. Each tile's
     * intent is built once and stored in its bean, so extras added on click accumulate on that
     * same intent.
     */
    private Intent getSetIntent(Class c) {
        Intent intent = new Intent(this, c);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("identify", identify);
        return intent;
    }

    /**
     * Reads all device identifiers from the launching intent, and token, userId and family
     * permission from the UserData singleton. The static int_Admin is overwritten here, so the
     * last opened instance decides it for all code that reads it.
     */
    @Override
    public void initData() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        name = intent.getStringExtra("name");
        identify = intent.getStringExtra("identify");
        productNo = intent.getStringExtra("productNo");
        homeFlag = intent.getStringExtra("home_flag");
        homeRole = UserData.INSTANCE.getFamilyPermission();
        // homeFlag must be a numeric string, otherwise parseInt throws here, before any view is
        // filled.
        int_Admin = Integer.parseInt(homeFlag);
        str_deviceId = deviceId;
    }

    /**
     * Binds the views and wires the title, upload icon, refresh label and "more" icon to onClick.
     * It also builds both grids on the shared lists and installs the tile click handlers.
     */
    @Override
    public void initView() {
        findViewById(R.id.bar_back).setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        iv_add = findViewById(R.id.iv_nas_nav_upload);
        iv_nas_nav_more = findViewById(R.id.iv_nas_nav_more);
        tv_not_upload_num = findViewById(R.id.tv_not_upload_num);
        tv_gl = findViewById(R.id.tv_gl);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_capacity = findViewById(R.id.tv_size);
        wifiIv = findViewById(R.id.iv_wifi);
        dataIv = findViewById(R.id.iv_4g);
        powerIv = findViewById(R.id.iv_start);
        pbRam = findViewById(R.id.pb_ram);
        ll_1 = findViewById(R.id.ll_1);
        img_shuaxin = (TextView) findViewById(R.id.tv_device_refresh);
        tv_title1 = findViewById(R.id.tv_title1);
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setBackgroundResource(R.mipmap.ico_nas_nav_upload);
        bar_title.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        img_shuaxin.setOnClickListener(this);
        iv_nas_nav_more.setOnClickListener(this);
        recycler_view1 = findViewById(R.id.recycler_view1);
        recycler_view2 = findViewById(R.id.recycler_view2);
        adapter = new NasDeviceTypeAdapter(list, this);
        recycler_view1.setHasFixedSize(true);
        recycler_view1.setNestedScrollingEnabled(false);
        // Four tiles per row. Nested scrolling is off, so the grids scroll with their parent, and
        // a fixed size is declared because item changes do not resize the grid.
        recycler_view1.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view1.setAdapter(adapter);
        adapter2 = new NasDeviceTypeAdapter(list2, this);
        recycler_view2.setHasFixedSize(true);
        recycler_view2.setNestedScrollingEnabled(false);
        recycler_view2.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view2.setAdapter(adapter2);

        // Main-grid tap. The external-storage tile is gated first by a loaded storage manager with
        // at least one USB volume, then by permission for int_Admin 0. After that any tile needs a
        // live session. If the storage manager is missing, a storage request is sent and the user
        // must tap again.
        adapter.setOnMyItemClickListener((v, data) -> {
            if (data.intent != null) {
                // The storage gate is chosen by the tile's display name, so renaming that tile
                // text would bypass these checks.
                if (data.getName().equals("外部存储")) {
                    if (SessionManager.getInstance().clientSession != null) {
                        if (SessionManager.getInstance().clientSession.storageManager == null) {
                            ToastUtil.makeText(this, "获取盘符失败").show();
                            SessionManager.getInstance().clientSession.getStorage(0);
                            return;
                        } else {
                            if (SessionManager.getInstance().clientSession.storageManager.storageUsbList.size() <= 0) {
                                ToastUtil.makeText(this, "外部存储不存在，请重试").show();
                                return;
                            }
                        }
                    }
                    // Only flag value 0 is checked. A user with int_Admin 1 opens external storage
                    // regardless of the permission result.
                    if (int_Admin == 0 && !permission) {
                        ToastUtil.makeText(this, "没有该功能的权限，请联系管理员开通").show();
                        return;
                    }

                }
                // With no session, one is opened and the tap is dropped with a "busy" toast. The
                // next tap succeeds once the session exists.
                if (SessionManager.getInstance().clientSession == null) {
                    ToastUtil.makeText(this, "设备忙，请重试").show();
                    ClientSession clientSession;
                    String p2pUuid = ClientSession.getP2pId(userId);
                    clientSession = new ClientSession(AppContext.getMqtt(), p2pUuid, p2pId);
                    SessionManager.getInstance().clientSession = clientSession;
                    SessionManager.getInstance().clientSession.open();
                    return;
                }
                // Both extras are written onto the stored intent on every tap, so they always
                // reflect the latest permission value.
                data.intent.putExtra("type_name", data.getName());
                data.intent.putExtra("hasPermission", permission);
                startActivity(data.intent);
            }
        });

        // The management grid passes no permission flag. The device-management tile receives the
        // current title text, which may have changed through the rename event.
        adapter2.setOnMyItemClickListener((v, data) -> {
            if (data.intent != null) {
                if (data.getName().equals("设备管理")) {
                    data.intent.putExtra("name", bar_title.getText().toString());
                }
                data.intent.putExtra("type_name", data.getName());
                startActivity(data.intent);
            }
        });

    }

    /**
     * Only clears refreshFlag. getData calls it after each status result, so the success toast
     * appears once per refresh tap.
     */
    private void updateDeviceStatus() {
        refreshFlag = false;
    }

    /**
     * Same status request as getStatus, but it shows a success toast when a manual refresh is
     * pending and then clears the flag. Failures are silent and leave refreshFlag set until the
     * next successful result.
     */
    public void getData() {
        new GetStatusTask(deviceId, new TaskResult<DeviceStatus.Data>() {

            @Override
            public void taskComplete(DeviceStatus.Data data) {
                // onResume also calls getData with refreshFlag false, so only the refresh tap
                // produces the toast.
                if (refreshFlag) {
                    ToastUtil.makeText(NASDeviceHomePageActivity.this, "操作成功").show();
                }

                // Each indicator is enabled only when its field is exactly "1"; null or any other
                // value disables it.
                wifiIv.setEnabled("1".equals(data.wifi));
                dataIv.setEnabled("1".equals(data.fourG));
                powerIv.setEnabled("1".equals(data.deviceStatus));
                updateDeviceStatus();
            }

            @Override
            public void taskFailed(int error, String message) {

            }
        }).action();
    }

    /**
     * Back arrow and title both close the screen. The upload icon opens the transfer list for this
     * device, and "more" shows the exit-device popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.iv_nas_nav_upload:
                startActivity(getSetIntent(NasFileTransferActivity.class));
                break;
            case R.id.iv_nas_nav_more:
                showPopWindow(iv_nas_nav_more);
                break;
            case R.id.tv_device_refresh:
                // A refresh with no session opens one and requests storage at once, so the storage
                // event can update the capacity bar.
                if (SessionManager.getInstance().clientSession == null) {
                    ClientSession clientSession;
                    String p2pUuid = ClientSession.getP2pId(userId);
                    clientSession = new ClientSession(AppContext.getMqtt(), p2pUuid, p2pId);
                    SessionManager.getInstance().clientSession = clientSession;
                    SessionManager.getInstance().clientSession.open();
                    SessionManager.getInstance().clientSession.getStorage(0);
                }
                refreshFlag = true;
                getData();
                break;
        }

    }

    /**
     * Registers this activity with CacheActivityUtils and creates the event observer. The
     * observer's handlers update the views directly from the delivered events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheActivityUtils.addA8Activity(this);
        EventObserver observer = new EventObserver(true) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onEvent(EventInfo data) {
                switch (data.what) {
                    // Storage result. arg1 0 means arg2 carries a JSONObject that maps to
                    // StorageBean with total and free byte counts.
                    case 62:
                        if (data.arg1 == 0) {
                            JSONObject jsonObject = (JSONObject) data.arg2;
                            StorageBean storageBean = JSON.parseObject(jsonObject.toString(), StorageBean.class);
                            long user = storageBean.getTotal();
                            long free = storageBean.getFree();
                            // Dividing both values by 1e9 cancels out in the percentage, so only
                            // the ratio matters. For example, total 2000000000 and free 500000000
                            // give 2.0 and 0.5, hence (2.0 - 0.5) / 2.0 * 100 = 75.
                            float result = (float) user / 1000000000;//总容量
                            float result2 = (float) free / 1000000000;//剩余容量
                            // With a total of 0 this is 0/0, giving NaN. The int cast turns NaN
                            // into 0, so the bar then shows progress 1.
                            float usedFlotl = (result - result2) / result * 100;
                            int used = (int) (usedFlotl);
                            // Any usage under 1% truncates to 0 and is drawn as 1 so the bar is
                            // never empty.
                            if (used == 0) {
                                pbRam.setProgress(1);
                            } else {
                                pbRam.setProgress(used);
                            }
                            // The label is "used/total", with both figures formatted by FileUtil
                            // from byte counts.
                            tv_device_capacity.setText(FileUtil.getFormatFileSizes(user - free) + "/" + FileUtil.getFormatFileSizes(user));
                        }
                        break;
                    // arg1 1 triggers a recount of unfinished transfers for the badge.
                    case 55:
                        if (data.arg1 == 1) {
                            getNotUploadFileNum();
                        }
                        break;
                    // Rename event. arg3 becomes the title, and the heading becomes the new name
                    // plus the edition suffix instead of "S8" plus suffix.
                    case 605:
                        if (data.arg2.equals("UpdateDeviceName")) {
                            bar_title.setText((String) data.arg3);
                            tv_device_name.setText(data.arg3 + getVersionsName());

                        }
                        break;
                }
            }
        };
        // The observer object itself is cast to Disposable, so it must implement that interface or
        // this cast throws.
        this.disposable = (Disposable) observer;
    }

    /**
     * Counts unfinished transfers of kinds 0 and 1 for this device. For example, 3 and 8 entries
     * give 11, shown as "9+"; 0 hides the badge and 1–9 shows the exact number.
     */
    private void getNotUploadFileNum() {
        // This clears the previous list object, which is then replaced by the DAO's result.
        upLoadNoList.clear();
        upLoadNoList = TransferHistoryDao.getTransferList(0, p2pId, false);
        upLoadNoList.addAll(TransferHistoryDao.getTransferList(1, p2pId, false));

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


    /**
     * Closes and drops the shared session so the next screen that needs it creates a fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SessionManager.getInstance().clientSession != null) {
            SessionManager.getInstance().clientSession.close();
            SessionManager.getInstance().clientSession = null;
        }
        if (disposable != null) {
            disposable.dispose();
        }

    }

    /**
     * The back key closes the session and disposes the observer before finishing. onDestroy then
     * finds the session already null and skips closing it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SessionManager.getInstance().clientSession != null) {
                SessionManager.getInstance().clientSession.close();
                SessionManager.getInstance().clientSession = null;
            }
            if (disposable != null) {
                disposable.dispose();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every return to the screen: it refreshes the status icons, the pending-transfer
     * badge and, if a session exists, the storage figures through the event-62 path.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
        getNotUploadFileNum();
        if (SessionManager.getInstance().clientSession != null) {
            SessionManager.getInstance().clientSession.getStorage(0);//更新盘符
        }
    }

    /**
     * 依次显示引导页
     */
    private void showGuideView() {
        // Posting to ll_1 defers the first guide until the layout has run, so the anchor views
        // have their sizes. Each guide is shown from the previous one's onDismiss, forming a
        // chain.
        ll_1.post(() -> GuideUtils.showGuideView(this, R.layout.layout_lock_guide_1, ll_1, new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // The second guide anchors on the main grid. int_Admin 0 gets layout guide_3 and
                // other values get guide_1.
                GuideUtils.showGuideView(NASDeviceHomePageActivity.this, int_Admin == 0 ? R.layout.layout_s8_guide_3 : R.layout.layout_s8_guide_1, recycler_view1, 2, 32, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onDismiss() {
                        // For int_Admin 0 the chain ends after two guides. The shown-flag is then
                        // set and the upgrade check that setDataToView skipped runs.
                        if (int_Admin == 0) {//二級管理員只展示一個
                            GuideConfig.setS8();
                            deviceUpgrade();
                            return;
                        }
                        // The third guide anchors on the management grid. Other flag values reach
                        // it after dismissing the second guide.
                        GuideUtils.showGuideView(NASDeviceHomePageActivity.this, R.layout.layout_s8_guide_2, recycler_view2, 2, 32, new GuideBuilder.OnVisibilityChangedListener() {
                            @Override
                            public void onShown() {

                            }

                            @Override
                            public void onDismiss() {
                                // Marking the guide as shown here means later visits run
                                // deviceUpgrade directly from setDataToView.
                                GuideConfig.setS8();
                                deviceUpgrade();
                            }
                        });
                    }
                });
            }
        }));
    }

    /**
     * 退出设备
     */
    private void showMyDialog() {
        // Confirmation dialog. Only the positive button unbinds, and the negative button just
        // closes the dialog.
        MyAlertDialog myDialog = new MyAlertDialog(this).builder()
                .setMsg("<br />是否退出该设备<br />").setPositiveButton("确认", v -> deleteDeviceRelation()).setNegativeButton("取消", v -> {
                });
        TextView cancel = myDialog.getNegativeButton();
        cancel.setTextColor(0xffe95362);
        cancel.setTextSize(18);
        TextView query = myDialog.getPositiveButton();
        query.setTextColor(0xff0090ff);
        query.setTextSize(18);
        myDialog.show();

    }

    private void deleteDeviceRelation() {
        // Unbinds this user from the device by relation id. Failures are ignored and the screen
        // stays open.
        new UnbindTask(deviceRelationId, new TaskResult() {
            @Override
            public void taskComplete(Object data) {
                Toast.makeText(NASDeviceHomePageActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                // Event 600 is broadcast before finishing, so listeners can react to the removed
                // device.
                EventBus.send(new EventInfo(600));
                finish();
            }

            @Override
            public void taskFailed(int error, String message) {
            }
        }).action();
    }

    /**
     * 设置屏幕背景透明度
     */
    private void setBackgroundAlpha(float from, float to, int time) {
        // The same LayoutParams object is mutated on every frame and written back with
        // setAttributes. Without writing it back, the window would not pick up the change.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        ValueAnimator alpha = ValueAnimator.ofFloat(from, to);
        alpha.setDuration(time);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        alpha.start();
    }

    /**
     * 设置popuWindow点击事件，加入动画有效果
     *
     * @param view
     */
    private void showPopWindow(View view) {

        // Reuses the add-file popup layout: the first row is relabelled as exit-device and the
        // second row is hidden.
        View layout_add_file = View.inflate(this, R.layout.layout_add_file_pop, null);
        PopupWindow classifyWindow = new PopupWindow(layout_add_file);

        // -2 is WRAP_CONTENT, so the popup takes its content's size.
        classifyWindow.setHeight(-2);
        classifyWindow.setWidth(-2);
        classifyWindow.setFocusable(true);
        classifyWindow.setOutsideTouchable(true);
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to 0.75 over 240 ms while the popup is open. The dismiss listener
        // animates back to 1 over 300 ms.
        setBackgroundAlpha(1f, 0.75f, 240);
        // The content is measured up front because the popup has not been laid out yet, and its
        // width is needed for the offset below.
        layout_add_file.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset is the anchor width minus the popup width, so right edges line up. For
        // example, a 300 px popup on a 60 px icon gives -240, and the popup sits 14 px below the
        // icon.
        classifyWindow.showAsDropDown(view, -layout_add_file.getMeasuredWidth() + view.getWidth(), 14);
        classifyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {

                setBackgroundAlpha(0.75f, 1f, 300);
            }
        });
        TextView tv_select_file = layout_add_file.findViewById(R.id.tv_select_file);
        tv_select_file.setText("退出设备");
        TextView tv_add_folder = layout_add_file.findViewById(R.id.tv_add_folder);
        tv_add_folder.setVisibility(View.GONE);
        // Opening the dialog and dismissing the popup together also triggers the alpha restore.
        tv_select_file.setOnClickListener(v -> {
            showMyDialog();
            classifyWindow.dismiss();
        });
    }

    /**
     * Retry counter for isAdminDevice. It is never reset, so at most three requests are made over
     * the activity's life.
     */
    public int index = 0;

    /**
     * Asks the server whether this user has permission on the device, sending deviceId and userId
     * as query parameters and the token as a header. Only a response with code 0 that holds a
     * "permission" key changes the field.
     */
    private void isAdminDevice() {
        Map<String, String> maps = new HashMap<>();
        maps.put("deviceId", deviceId);
        maps.put("userId", userId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.HOMEISADMINDEVICE, maps, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("是否是管理员设备失败");
                // Failure 1 sets index to 1 and retries, failure 2 sets it to 2 and retries, and
                // failure 3 sets it to 3 and stops.
                index++;
                if (index < 3) {
                    isAdminDevice();
                }

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("是否是管理员设备==" + response);
                LogUtil.e("是什么设备==" + productNo);
                // fastjson parses the body into a generic Map. code must be present and integral
                // for the int cast, and data must be a JSON object when code is 0.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                int code = (int) map.get("code");
                if (code == 0) {
                    Map permissionMap = (Map) map.get("data");
                    if (permissionMap.containsKey("permission")) {
                        permission = (boolean) permissionMap.get("permission");
                    }
                }
            }
        });
    }

    /**
     * 获取设备状态
     */
    private void getStatus() {
        // Status request used once from setDataToView. It sets the three indicators without
        // touching refreshFlag, and failures leave the icons unchanged.
        new GetStatusTask(deviceId, new TaskResult<DeviceStatus.Data>() {

            @Override
            public void taskComplete(DeviceStatus.Data data) {
                wifiIv.setEnabled("1".equals(data.wifi));
                dataIv.setEnabled("1".equals(data.fourG));
                powerIv.setEnabled("1".equals(data.deviceStatus));
            }

            @Override
            public void taskFailed(int error, String message) {

            }
        }).action();
    }

    /**
     * Queries upgrade records by identify and stores them in the SystemUpgradeManager singleton.
     * It then either opens the result screen for an upgrade in progress or prompts for a firmware
     * or app upgrade. A network failure clears the stored records.
     */
    private void deviceUpgrade() {
        Map<String, String> maps = new HashMap<>();
        maps.put("key", identify);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.QUERYUPGRADE, maps, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                SystemUpgradeManager.getsInstance().clear();
                Log.d("wzd", "e:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Log.d("wzd", "response:" + response);
                // The body is parsed twice: fastjson checks code and whether data is non-empty,
                // then Gson maps the same body into SystemUpgradeBean.
                Map<String, Object> maps = JSON.parseObject(response, Map.class);
                int code = (int) maps.get("code");
                List datas = (List) maps.get("data");
                // A non-zero code leaves the stored records as they were. Code 0 with a missing or
                // empty data list clears them.
                if (code == 0) {
                    if (datas != null && datas.size() > 0) {
                        Gson gson = new Gson();
                        SystemUpgradeBean upgradeBean = gson.fromJson(response, SystemUpgradeBean.class);
                        List<SystemUpgradeBean.Data> dataList = upgradeBean.getData();
                        SystemUpgradeManager.getsInstance().setSystemUpgradeResult(dataList);
                        SystemUpgradeManager.getsInstance().setCode(upgradeBean.getCode());
                        SystemUpgradeBean.Data firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
                        SystemUpgradeBean.Data appData = SystemUpgradeManager.getsInstance().getAppData();
                        // statusType is copied from status before it is tested. Status "1" on
                        // either firmware or app opens NasSystemSucceedActivity with type "-1" and
                        // skips the version prompts.
                        firmwareData.setStatusType(firmwareData.getStatus());
                        appData.setStatusType(appData.getStatus());
                        if (firmwareData.getStatusType().equals("1")) {
                            startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSucceedActivity.class)
                                    .putExtra("deviceId", deviceId)
                                    .putExtra("identify", identify)
                                    .putExtra("type", "-1"));
                            return;
                        } else if (appData.getStatusType().equals("1")) {
                            startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSucceedActivity.class)
                                    .putExtra("deviceId", deviceId)
                                    .putExtra("identify", identify)
                                    .putExtra("type", "-1"));
                            return;
                        }

                        // A missing current version becomes "". A missing latest version falls
                        // back to the current one, so the two compare equal and no prompt follows.
                        String currentVrFirmwareCode = TextUtils.isEmpty(firmwareData.getCurrentVersioncode()) ? "" : firmwareData.getCurrentVersioncode();//当前版本号
                        String versionCode = TextUtils.isEmpty(firmwareData.getVersionCode()) ? currentVrFirmwareCode : firmwareData.getVersionCode();//最新版本号
                        String currentVrApCode = TextUtils.isEmpty(appData.getCurrentVersioncode()) ? "" : appData.getCurrentVersioncode();//当前应用版本号
                        String appVersionCode = TextUtils.isEmpty(appData.getVersionCode()) ? currentVrApCode : appData.getVersionCode();//最新应用版本号

                        // No prompt is possible without both firmware version strings, and this
                        // return also skips the app comparison.
                        if (TextUtils.isEmpty(versionCode) || TextUtils.isEmpty(currentVrFirmwareCode)) {
                            return;
                        }
                        // The comparison is string inequality, not ordering. For example, current
                        // "1.0.2" and latest "1.0.3" differ, so the firmware dialog shows "1.0.3".
                        // The firmware prompt takes precedence and the app versions are checked
                        // only when the firmware versions match.
                        if (!versionCode.equals(currentVrFirmwareCode)) {//比较版本号
                            systemUpdate("设备固件升级提示", "最新固件版本: %1s", versionCode, firmwareData.getContent());
                        } else {
                            if (TextUtils.isEmpty(appVersionCode) || TextUtils.isEmpty(currentVrApCode)) {
                                return;
                            }
                            if (!appVersionCode.equals(currentVrApCode)) {//比较应用版本号
                                systemUpdate("设备应用升级提示", "最新应用版本: %1s", appVersionCode, appData.getContent());
                            }
                        }
                    } else {
                        SystemUpgradeManager.getsInstance().clear();
                    }
                }
            }
        });
    }

    /**
     * 显示升级弹出
     *
     * @param title
     * @param tipPrefix
     * @param newVsersionCode
     * @param versionDetail
     */
    private void systemUpdate(String title, String tipPrefix, String newVsersionCode, String versionDetail) {
        // Dialog with ignore and upgrade actions. The title, tip prefix and version text come from
        // deviceUpgrade.
        UpdateVersionDialog updateDialog = new UpdateVersionDialog();
        updateDialog.setAction("忽略", "去升级");
        updateDialog.setTitle(title);
        updateDialog.setTipPrefix(tipPrefix);
        //设置弹框提示
        updateDialog.setVersionInfo(newVsersionCode, versionDetail);
        updateDialog.setCallback(new UpdateVersionDialog.UpdateCallback() {

            @Override
            public void update() {
                // Upgrade opens the system settings screen with the p2p, device and identify
                // values. Ignore only closes the dialog and records nothing.
                startActivity(new Intent(NASDeviceHomePageActivity.this, NasSystemSettingsActivity.class)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceId", deviceId)
                        .putExtra("identify", identify));
            }

            @Override
            public void cancel() {
            }
        });
        // Shown through the support fragment manager under the tag "update".
        updateDialog.show(getSupportFragmentManager(), "update");
    }
}
