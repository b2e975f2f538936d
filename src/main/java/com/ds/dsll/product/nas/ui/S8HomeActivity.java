/*
 * Shows the home screen for one networked storage device: it reads the device's identifiers from
 * the launching Intent, fetches the device's status, and then fills two four-column grids of
 * tiles. Each tile carries a prepared Intent for the screen it opens. An event observer set up in
 * initData turns storage totals into a progress bar and a size label. getData keeps the rest in
 * order: when the status arrives it stores deviceData, builds the tiles (getSetIntent reads
 * deviceData), ensures a ClientSession exists in the SessionManager singleton, and requests
 * storage on that session. The click handlers share the same singleton session.
 */
package com.ds.dsll.product.nas.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.GetStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.s8.NasDeviceManagerActivity;
import com.ds.dsll.old.activity.s8.NasFileManagerActivity;
import com.ds.dsll.old.activity.s8.NasMediaActivity;
import com.ds.dsll.old.activity.s8.NasRecycleBinActivity;
import com.ds.dsll.old.activity.s8.NasSharedAccountListActivity;
import com.ds.dsll.old.bean.DeviceTypeBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.session.ClientSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class S8HomeActivity extends BaseActivity {
    /**
     * Holds the subscriptions for this screen. Slot 0 gets the event observer in initData, and
     * isAdminDevice also writes to slot 0.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Null until GetStatusTask completes; getSetIntent and the session-opening code dereference
     * it.
     */
    public DeviceStatus.Data deviceData;

    public RecyclerView rvFileManager, rvDeviceManager;
    public ImageView iv4g, ivWifi, ivStart;
    public S8DeviceTypeAdapter fileAdapter, deviceAdapter;
    public TextView tvSize, tvDeviceRefresh;
    public TextView tvDeviceName;
    public ProgressBar pbRam;

    public String deviceId,deviceRelationId,name, identify, p2pId, deviceStatus, productNo;
    public String wifi,fourG;
    /**
     * Static, so it is shared by every instance. The external-storage click is blocked only when
     * this is 0 and permission is false.
     */
    public static int int_Admin = 1;

    public boolean permission;

    /**
     * These are the same list objects handed to the adapters, so setLayout can add to them and
     * call notifyDataSetChanged without re-binding.
     */
    public final List<DeviceTypeBean> listFile = new ArrayList<>();
    public final List<DeviceTypeBean> listDevice = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        p2pId = intent.getStringExtra("p2pId");
        name = intent.getStringExtra("name");
        identify = intent.getStringExtra("identify");
        deviceStatus = intent.getStringExtra("deviceStatus");
        wifi = intent.getStringExtra("wifi");
        fourG = intent.getStringExtra("fourG");
        productNo = intent.getStringExtra("productNo");
        // Only events whose what equals 62 are handled; all others are ignored.
        disposeArray.set(0, new EventObserver(true){
            @Override
            public void onEvent(EventInfo event) {
                if(event.what==62){
                    // arg2 is cast to an org.json JSONObject, then serialized and re-parsed with
                    // fastjson into a StorageBean.
                    String jsonObject=((JSONObject)event.arg2).toString();
                    StorageBean storageBean= JSON.parseObject(jsonObject,StorageBean.class);
                    long used=storageBean.getTotal()-storageBean.getFree();
                    Log.d("wzd","total:"+storageBean.getTotal());
                    Log.d("wzd","free:"+storageBean.getFree());
                    // The guard avoids dividing by zero. For example, total 1000 and free 250 give
                    // used 750, and with a max of 100 the progress is 750*100/1000 = 75.
                    // Multiplying before dividing keeps integer precision.
                    if (storageBean.getTotal() > 0) {
                        pbRam.setProgress((int)(used * pbRam.getMax() / storageBean.getTotal()));
                    }
                    // The label is updated even when the total is 0, and it shows used/total in
                    // formatted sizes.
                    tvSize.setText(FileUtil.getFormatFileSizes(used)+"/"+ FileUtil.getFormatFileSizes(storageBean.getTotal()));
                }

            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        ImageView rightImageView = findViewById(R.id.right_image_view);
        rightImageView.setVisibility(View.VISIBLE);
        // Both right-hand icons route clicks to handleClick, which acts only on the left image
        // view; other ids go only to super.
        rightImageView.setOnClickListener(this);
        rightImageView.setImageResource(R.mipmap.icon_swap);
        ImageView rightSubImageView = findViewById(R.id.right_sub_image_view);
        rightSubImageView.setOnClickListener(this);
        rightSubImageView.setVisibility(View.GONE);

        TextView tvTitle = findViewById(R.id.center_text_view);
        tvTitle.setText(name);

        findViewById(R.id.left_image_view).setOnClickListener(this);

        tvDeviceRefresh = findViewById(R.id.tv_device_refresh);
        pbRam = findViewById(R.id.pb_ram);
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvSize = findViewById(R.id.tv_size);
        rvFileManager = findViewById(R.id.rv_file_manager);
        rvDeviceManager = findViewById(R.id.rv_device_manager);
        ivWifi = findViewById(R.id.iv_wifi);
        iv4g = (ImageView) findViewById(R.id.iv_4g);
        ivStart = (ImageView) findViewById(R.id.iv_start);

        // A GridLayoutManager with 4 columns. It is held as its LinearLayoutManager supertype, so
        // setOrientation makes the grid fill vertically.
        LinearLayoutManager linearLayoutManager0 = new GridLayoutManager(this, 4);
        linearLayoutManager0.setOrientation(RecyclerView.VERTICAL);
        rvFileManager.setLayoutManager(linearLayoutManager0);
        fileAdapter = new S8DeviceTypeAdapter(listFile, this);
        rvFileManager.setAdapter(fileAdapter);


        fileAdapter.setOnMyItemClickListener(new S8DeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean deviceTypeBean) {
                // Tiles without an Intent do nothing when tapped.
                if (deviceTypeBean.intent != null) {
                    // The storage checks run only for the external-storage tile, and only when a
                    // session already exists. A missing storageManager triggers a fresh storage
                    // request and a toast, and the tap ends without navigating. An empty USB list
                    // also ends the tap.
                    if (deviceTypeBean.getName().equals("外部存储") ){

                        if(SessionManager.getInstance().clientSession!=null) {
                            if (SessionManager.getInstance().clientSession.storageManager == null) {
                                ToastUtil.makeText(S8HomeActivity.this, "获取盘符失败").show();
                                SessionManager.getInstance().clientSession.getStorage(0);
                                return;
                            }
                            if(SessionManager.getInstance().clientSession.storageManager.storageUsbList.size()<=0){
                                ToastUtil.makeText(S8HomeActivity.this, "外部存储不存在，请重试").show();
                                return;
                            }
                        }

                        if(S8HomeActivity.int_Admin==0 && !permission)
                            {
                            ToastUtil.makeText(S8HomeActivity.this, "没有该功能的权限，请联系管理员开通").show();
                                return;
                        }
                    }

                    // When no session exists, one is created for deviceData.p2pid, stored in the
                    // singleton, and opened, and the tap returns without starting an activity. The
                    // user must tap again once the session is in place.
                    if (SessionManager.getInstance().clientSession!=null);
                    else {
                        ToastUtil.makeText(S8HomeActivity.this, "设备忙，请重试").show();
                        ClientSession clientSession = new ClientSession(AppContext.getMqtt(), ClientSession.getP2pId(UserData.INSTANCE.getUserId()), deviceData.p2pid);
                        SessionManager.getInstance().clientSession = clientSession;
                        clientSession.open();
                        return;
                    }

                    // The extra is put on the Intent stored inside the bean, so every tap reuses
                    // and updates the same Intent object.
                    deviceTypeBean.intent.putExtra("type_name", deviceTypeBean.getName());
                    startActivity(deviceTypeBean.intent);
                }
            }
        });

        LinearLayoutManager linearLayoutManager1 = new GridLayoutManager(this, 4);
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        rvDeviceManager.setLayoutManager(linearLayoutManager1);
        deviceAdapter = new S8DeviceTypeAdapter(listDevice, this);
        rvDeviceManager.setAdapter(deviceAdapter);

        deviceAdapter.setOnMyItemClickListener(new S8DeviceTypeAdapter.OnMyItemClickListener() {
            @Override
            public void myClick(View view, DeviceTypeBean deviceTypeBean) {
                if (deviceTypeBean.intent != null) {
                    if(deviceTypeBean.getName().equals("设备管理")){
                        deviceTypeBean.intent.putExtra("name",tvDeviceName.getText().toString());
                    }
                    // Device-grid taps tag the stored Intent with the tile name, just as file-grid
                    // taps do, and then launch it.
                    deviceTypeBean.intent.putExtra("type_name", deviceTypeBean.getName());
                    startActivity(deviceTypeBean.intent);
                }
            }
        });

    }

    @Override
    public void handleClick(int resId) {
        super.handleClick(resId);
        // Back navigation closes this screen; other click ids are left to the base class.
        if (resId == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The device status is fetched each time this hook runs.
        getData();
    }

    private void getData() {
        new GetStatusTask(deviceId, new TaskResult<DeviceStatus.Data>() {
            @Override
            public void taskComplete(DeviceStatus.Data data) {
                deviceData = data;
                // Stored first, because setLayout's getSetIntent calls and openSession both read
                // deviceData.
                tvDeviceName.setText(deviceData.name);

                boolean isAdmin = true;
                // setLayout is always called with true here, so both grids are filled.
                setLayout(isAdmin);
                openSession();//打开链接

                // openSession has just ensured a session exists, so this storage request always
                // goes to a non-null clientSession.
                SessionManager.getInstance().clientSession.getStorage(0);

            }

            @Override
            public void taskFailed(int code, String errorMsg) {
                // Falls back to a fixed message when the server supplies no error text.
                ToastUtil.makeText(S8HomeActivity.this, TextUtils.isEmpty(errorMsg) ? "获取数据失败" : errorMsg).show();
            }
        }).action();
    }

    /**
     * Builds the base Intent for a tile. Callers add file_type or name on top. deviceRelationId is
     * taken from deviceData.id, not from the value received in initData, so this needs getData to
     * have completed.
     */
    private Intent getSetIntent(Class<?> cls) {
        return new Intent(this, cls)
                .putExtra("deviceId", deviceId)
                .putExtra("deviceRelationId", deviceData.id)
                .putExtra("p2pId", deviceData.p2pid)
                .putExtra("identify", deviceData.identify);
    }

    /**
     * 校验是否是管理者
     */
    private void isAdminDevice() {
        // Sends the admin check for this device with the current user id and token. The
        // subscription is kept in slot 0, and slot 0 is disposed once a response with non-null
        // data arrives.
        String deviceId = this.deviceId;
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().isAdminDevice(deviceId, UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        if (response != null && response.data != null) {
                            disposeArray.dispose(0);
                        }
                    }
                }));
    }

    /**
     * Tiles are appended, not replaced, so each call with true adds another full set of tiles to
     * both grids. With false, nothing is added.
     */
    private void setLayout(boolean isAdmin) {//初始化
        if (isAdmin) {
            // Each file tile differs only in label, icon, target activity and the file_type extra
            // passed on to that activity.
            DeviceTypeBean imagesBean = new DeviceTypeBean("图片", R.mipmap.icon_hascolor_img, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 1));
            DeviceTypeBean videosBean = new DeviceTypeBean("视频", R.mipmap.icon_hascolor_video, true, getSetIntent(NasMediaActivity.class).putExtra("file_type", 3));
            DeviceTypeBean audioBean = new DeviceTypeBean("音频", R.mipmap.icon_hascolor_music, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 2));
            DeviceTypeBean docBean = new DeviceTypeBean("文档", R.mipmap.icon_hascolor_file, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 6));
            DeviceTypeBean shareBean = new DeviceTypeBean("共享空间", R.mipmap.icon_hascolor_space, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 5));
            DeviceTypeBean ownBean = new DeviceTypeBean("个人空间", R.mipmap.icon_hascolor_own, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 10));
            DeviceTypeBean usbBean = new DeviceTypeBean("外部存储", R.mipmap.icon_hascolor_usb, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 13));
            DeviceTypeBean moreBean = new DeviceTypeBean("更多", R.mipmap.icon_hascolor_more, true, getSetIntent(NasFileManagerActivity.class).putExtra("file_type", 12));
            listFile.add(imagesBean);
            listFile.add(videosBean);
            listFile.add(audioBean);
            listFile.add(docBean);
            listFile.add(shareBean);
            listFile.add(ownBean);
            listFile.add(usbBean);
            listFile.add(moreBean);
            fileAdapter.notifyDataSetChanged();

            // The device-information tile also passes the device name returned by the status call.
            DeviceTypeBean deviceInformationBean = new DeviceTypeBean("设备信息", R.mipmap.icon_hascolor_deviceoinformation, true, getSetIntent(NasDeviceManagerActivity.class).putExtra("name", deviceData.name));
            DeviceTypeBean shareDeviceBean = new DeviceTypeBean("共享设备", R.mipmap.icon_hascolor_sharedevice, true, getSetIntent(NasSharedAccountListActivity.class));
            DeviceTypeBean recycleBean = new DeviceTypeBean("回收站", R.mipmap.icon_hascolor_recycle, true, getSetIntent(NasRecycleBinActivity.class).putExtra("file_type", 11));
            listDevice.add(deviceInformationBean);
            listDevice.add(shareDeviceBean);
            listDevice.add(recycleBean);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void openSession() {
        // A session is created only when the singleton has none. An existing session, even one
        // opened for another device, is kept as it is.
        if (SessionManager.getInstance().clientSession == null) {
            ClientSession clientSession = new ClientSession(AppContext.getMqtt(), ClientSession.getP2pId(UserData.INSTANCE.getUserId()), deviceData.p2pid);
            SessionManager.getInstance().clientSession = clientSession;
            clientSession.open();
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this screen, returned for the base activity.
        return R.layout.activity_s8_home;
    }
}
