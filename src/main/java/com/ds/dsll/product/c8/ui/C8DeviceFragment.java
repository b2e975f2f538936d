/*
 * Shows the detail screen for a C8 door-access device hosted by C8DeviceActivity, and reads the
 * device's identity fields (sn, deviceid, productNo, saasToken, deviceStatus) from that activity.
 * initData subscribes to app events and starts an update check. initView wires the header, the
 * action buttons and a four-column function grid, and setDataToView builds the image carousel and
 * loads its data. Each server call goes through HttpContext and holds one fixed slot of
 * disposeArray, which its callback frees on completion; onDestroy disposes every slot. Work-status
 * state (event, isShowHeader, events) is filled by event and server callbacks and read when the
 * state-choice dialog opens.
 */
package com.ds.dsll.product.c8.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.view.ActionView;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.C8StatusListBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.c8.adapter.C8FunctionAdapter;
import com.ds.dsll.product.c8.dialog.C8UpdateHintDialog;
import com.ds.dsll.product.c8.task.C8OpenDoorTask;
import com.ds.dsll.product.c8.ui.bean.C8BannerBean;
import com.ds.dsll.product.c8.ui.bean.C8FunctionBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the banner's click listener, and passes itself as the click listener of header and
 * action views, whose clicks arrive in handleClick by view id.
 */
public class C8DeviceFragment extends BaseFragment implements OnBannerListener {

    /**
     * Seven slots, each used by one caller: 0 event observer, 1 banner list, 2 status list, 3
     * current status, 4 status edit, 5 work-status check, 6 update check.
     */
    public final DisposeArray disposeArray = new DisposeArray(7);

    public C8DeviceActivity activity;
    public ImageView left_image_view, rightIv, img_device_pic;
    public TextView center_text_view, tvWorkState;
    public ActionView avOpenDoor, avCall;
    public StatusView statusView;
    public RecyclerView rvFunction;
    public final List<C8FunctionBean> list = new ArrayList<>();
    public C8FunctionAdapter c8FunctionAdapter;
    public RelativeLayout rlBottom;
    /**
     * Selectable work-status events, filled by getC8StatusList only for the doorguard_c8d product
     * and only from a non-empty successful reply; stays null otherwise and is passed as-is to the
     * choose dialog.
     */
    public List<C8StatusListBean.C8StatusBean> events;
    public final boolean forTest = false;
    /**
     * Current work-status text, set by getC8Status or after a successful edit, and handed to the
     * dialog as the current choice.
     */
    public String event;
    /**
     * Header flag last confirmed by a successful editC8Status; null until then.
     */
    public String isShowHeader;
    public Banner banner;
    public BannerImageAdapter<String> bannerImageAdapter;
    /**
     * Parallel to bannerDataList: entry i here is the image URL of entry i there, so one carousel
     * position indexes both lists.
     */
    public final List<String> bannerList = new ArrayList<>();
    public final List<C8BannerBean.DataBean> bannerDataList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_device_detail;
    }

    @Override
    public void initData() {
        // initView reads device fields from this activity, so it relies on initData having run
        // first.
        activity = (C8DeviceActivity) getActivity();
        // Slot 0 holds an app-wide event observer for the fragment's lifetime; it branches on the
        // event code in info.what.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if (info.what == 605) {
                    // A rename arrives with the new name in arg3, which is stored on the activity
                    // as well as shown in the title.
                    if (info.arg2.equals("UpdateDeviceName")) {
                        activity.deviceName = (String) info.arg3;
                        center_text_view.setText((String) info.arg3);
                    }
                } else if (info.what == 606) {
                    // For code 606, arg1 of 0 re-queries the work status from the server; any
                    // other value hides the bottom status bar.
                    if (info.arg1 == 0) {
                        isOpenC8WorkStatus();
                    } else {
                        rlBottom.setVisibility(View.GONE);
                    }
                } else if (info.what == 103) {
                    LogUtil.e("==16hexString==:" + info.arg2);
                    // Code 103 carries JSON text in arg2; only a SynWorkStatus message with
                    // non-empty data is handled, e.g.
                    // {"method":"SynWorkStatus","data":{"workstatus":"1","sn":"X"}}, where data is
                    // read back as text and parsed again.
                    String hexString = (String) info.arg2;
                    JSONObject jsonObject = JSON.parseObject(hexString);
                    if (jsonObject.containsKey("method")) {
                        String method = jsonObject.getString("method");
                        String data = jsonObject.getString("data");
                        if (TextUtils.equals(method, "SynWorkStatus") && !TextUtils.isEmpty(data)) {
                            JSONObject jsonObjectData = JSON.parseObject(data);
                            String workStatus = jsonObjectData.getString("workstatus");
                            String sn = jsonObjectData.getString("sn");
                            // Messages for another serial number are ignored; workstatus "1"
                            // reloads the event list, and any other value, including a missing
                            // one, hides the bottom bar.
                            if (TextUtils.equals(sn, activity.sn)) {
                                if (TextUtils.equals(workStatus, "1")) {
                                    getC8StatusList();
                                } else {
                                    rlBottom.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
        // A dialog follows only if the server returns a version whose version code is non-empty.
        isUpdate();
    }

    @Override
    public void initView() {
        left_image_view = rootView.findViewById(R.id.left_image_view);
        center_text_view = rootView.findViewById(R.id.center_text_view);
        img_device_pic = rootView.findViewById(R.id.img_device_pic);

        rightIv = rootView.findViewById(R.id.right_image_view);

        left_image_view.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        // The right icon opens the drawer and also anchors the guide layer.
        rightIv.setVisibility(View.VISIBLE);

        tvWorkState = rootView.findViewById(R.id.tv_work_state);
        rootView.findViewById(R.id.tv_change_state).setOnClickListener(this);
        rlBottom = rootView.findViewById(R.id.rl_bottom);

        center_text_view.setText(activity.deviceName);
        statusView = rootView.findViewById(R.id.device_status);
        // Online only when deviceStatus is exactly "1"; null or any other value shows offline.
        statusView.setStatus("1".equals(activity.deviceStatus));
        rvFunction = rootView.findViewById(R.id.rv_function);
        avOpenDoor = rootView.findViewById(R.id.av_open_door);
        avOpenDoor.setOnClickListener(this);
        avCall = rootView.findViewById(R.id.av_call);
        avCall.setOnClickListener(this);
        // The call action is offered only for the doorguard_c8d product.
        if ("doorguard_c8d".equals(activity.productNo)) {
            avCall.setVisibility(View.VISIBLE);
        } else {
            avCall.setVisibility(View.GONE);
        }
        banner = rootView.findViewById(R.id.banner);

        //引导
        if (!GuideConfig.getC8()) {
            // The flag is stored right after showing, so the guide layer appears on the first
            // visit only.
            showGuideView();
            GuideConfig.setC8();
        }

        // With four columns the six entries below fill one row of four and a second row of two.
        LinearLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvFunction.setLayoutManager(manager);
        rvFunction.setHasFixedSize(true);
        rvFunction.setNestedScrollingEnabled(false);
        c8FunctionAdapter = new C8FunctionAdapter();
        rvFunction.setAdapter(c8FunctionAdapter);
        // Entries are matched by display name in the click handler below, so a name changed here
        // must be changed in its branch too.
        C8FunctionBean staffManager = new C8FunctionBean();  //员工管理
        staffManager.setImages(R.mipmap.icon_staff_management);
        staffManager.setName("员工管理");
        staffManager.setShow(false);
        list.add(staffManager);

        C8FunctionBean equipmentManagement = new C8FunctionBean();  //设备管理
        equipmentManagement.setImages(R.mipmap.icon_equipment_management);
        equipmentManagement.setName("设备管理");
        equipmentManagement.setShow(false);
        list.add(equipmentManagement);

        C8FunctionBean visitorManagement = new C8FunctionBean();  //访客管理
        visitorManagement.setImages(R.mipmap.icon_visitor_management);
        visitorManagement.setName("访客管理");
        visitorManagement.setShow(false);
        list.add(visitorManagement);

        C8FunctionBean attendanceManagement = new C8FunctionBean();  //考勤管理
        attendanceManagement.setImages(R.mipmap.icon_attendance_management);
        attendanceManagement.setName("考勤管理");
        attendanceManagement.setShow(false);
        list.add(attendanceManagement);
        c8FunctionAdapter.setData(list);

        C8FunctionBean enterpriseService = new C8FunctionBean();  //企业服务
        enterpriseService.setImages(R.mipmap.icon_enterprise_service);
        enterpriseService.setName("企业服务");
        // The enterprise-service red dot shows only while the flag is unset; the flag is stored at
        // once, so the next build of this screen shows no dot.
        if (!GuideConfig.getC8Red()) {
            enterpriseService.setShow(true);
            GuideConfig.setC8Red();
        } else {
            enterpriseService.setShow(false);
        }
        list.add(enterpriseService);
        c8FunctionAdapter.setData(list);

        C8FunctionBean instructionManual = new C8FunctionBean();  //使用指南
        instructionManual.setImages(R.mipmap.icon_operating_guide);
        instructionManual.setName("使用指南");
        instructionManual.setShow(false);
        list.add(instructionManual);
        c8FunctionAdapter.setData(list);

        c8FunctionAdapter.setOnClick(new C8FunctionAdapter.OnClick() {
            @Override
            public void onItemClick(int position) {
                // Enterprise service opens its screen and broadcasts event 140; the guide entry
                // opens an H5 page whose type query depends on the product; the three management
                // entries put saasToken, sn and deviceId in the URL and hide the web title bar.
                if (list.get(position).getName().equals("企业服务")) {
                    sfirmService();
                    EventInfo event = new EventInfo(140);
                    EventBus.send(event);
                } else if (list.get(position).getName().equals("使用指南")) {
                    Intent intent = new Intent(activity, JavaScriptActivity.class);
                    if ("doorguard_c8d".equals(activity.productNo)) {
                        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/guide/index?type=c8d");
                    } else {
                        intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/guide/index?type=c8");
                    }
                    intent.putExtra("isTitleViewShow", true);
                    intent.putExtra("titleName", list.get(position).getName());
                    startActivity(intent);
                } else if (list.get(position).getName().equals("员工管理")) {
                    Intent intent = new Intent(activity, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/staffmgmt/index?token=" + activity.saasToken + "&sn=" + activity.sn + "&deviceId=" + activity.deviceid);
                    intent.putExtra("isTitleViewShow", false);
                    intent.putExtra("titleName", list.get(position).getName());
                    startActivity(intent);
                } else if (list.get(position).getName().equals("访客管理")) {
                    Intent intent = new Intent(activity, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/visitorManager/visitorList?token=" + activity.saasToken + "&sn=" + activity.sn + "&deviceId=" + activity.deviceid);
                    intent.putExtra("isTitleViewShow", false);
                    intent.putExtra("titleName", list.get(position).getName());
                    startActivity(intent);
                } else if (list.get(position).getName().equals("设备管理")) {
                    Intent intent = new Intent(activity, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/visitorManager/deviceGroup?token=" + activity.saasToken + "&sn=" + activity.sn + "&deviceId=" + activity.deviceid);
                    intent.putExtra("isTitleViewShow", false);
                    intent.putExtra("titleName", list.get(position).getName());
                    startActivity(intent);
                } else if (list.get(position).getName().equals("考勤管理")) {
                    Intent intent = new Intent(activity, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/visitorManager/attendancesList?token=" + activity.saasToken + "&sn=" + activity.sn + "&deviceId=" + activity.deviceid);
                    intent.putExtra("isTitleViewShow", false);
                    intent.putExtra("titleName", list.get(position).getName());
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "内测中，敬请期待", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The adapter wraps bannerList itself; getBannerList later fills that list and passes it
        // to banner.setDatas.
        bannerImageAdapter = new BannerImageAdapter<String>(bannerList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                // Each image is loaded with Glide and its corners are rounded with a radius of 30
                // pixels.
                Glide.with(holder.itemView)
                        .load(data)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A link starting with "http" opens in the web activity; any other link
                        // opens the enterprise-service screen. The position indexes
                        // bannerDataList, which is filled in the same order as bannerList.
                        if (bannerDataList.get(position).getLink().startsWith("http")) {
                            startActivity(new Intent(getContext(), JavaScriptActivity.class).putExtra("url", bannerDataList.get(position).getLink()));
                        } else {
                            sfirmService();
                        }
                    }
                });
            }
        };
        // Auto-scroll interval is 1000 ms.
        banner.setIndicator(new CircleIndicator(getContext())).setLoopTime(1000).setOnBannerListener(this);
        banner.setAdapter(bannerImageAdapter);
        // Loading starts after the adapter is attached, so the result can be pushed straight into
        // the banner.
        getBannerList();
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        // Click handling happens in the listener each holder gets in onBindView; this callback
        // only logs the position.
        Log.d("wzd", "position:" + position);
    }

    /**
     * 引导层
     */
    private void showGuideView() {
        // Posting waits until rightIv has been laid out, so the guide can be placed over its final
        // position.
        rightIv.post(new Runnable() {
            @Override
            public void run() {
                GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_4, rightIv, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });

    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // Ids come from the click listeners set in initView.
        switch (id) {
            //打开侧边栏设置
            case R.id.right_image_view:
                activity.openDrawer();
                break;
            case R.id.left_image_view:
                getActivity().finish();
                break;
            case R.id.tv_change_state:
                // Opens the state chooser with the cached events, the current event and the header
                // flag; the chosen event and flag are sent to editC8Status.
                C8EventChooseDialog.showDialog(getChildFragmentManager(), events, event, isShowHeader).setOnEventChooseDialogListener(this::editC8Status);
                break;
            case R.id.av_open_door:
                // Only deviceStatus "0" stops here; any other value, including null, goes on to
                // the confirmation dialog.
                if ("0".equals(activity.deviceStatus)) {
                    ToastUtil.show(getContext(),"设备离线");
                    return;
                }
                TextDialog opendoorDialog = new TextDialog();
                opendoorDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
                opendoorDialog.setTitle(R.string.tele_open_door);
                opendoorDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onRight() {
                        // The right button is the second bottom action, comm_sure, so confirming
                        // runs the task with the serial and a flag that is true for doorguard_c8d;
                        // on success the host activity vibrates.
                        new C8OpenDoorTask(activity.sn, new TaskResult() {
                            @Override
                            public void taskComplete(Object obj) {
                                Toast.makeText(getActivity(), "开启门禁成功", Toast.LENGTH_SHORT).show();
                                ((C8DeviceActivity) getActivity()).vibrator();
                            }

                            @Override
                            public void taskFailed(int failCode, String msg) {
                                Toast.makeText(getActivity(), "开启门禁失败", Toast.LENGTH_SHORT).show();
                            }
                        }, "doorguard_c8d".equals(activity.productNo)).action();
                    }

                    @Override
                    public void onLeft() {

                    }
                });
                opendoorDialog.show(mFragmentManager,"teleOpenDoor");
                break;
            case R.id.av_call:
                toVideoCall();
                break;

        }
    }

    /**
     * 编辑C8设备状态
     */
    public void editC8Status(String eventName, String isShowHeader) {
        // Nothing is sent without a saas token. Local state changes only when the server answers
        // with code 0, so a failed edit keeps the previous event and header flag.
        if (!TextUtils.isEmpty(activity.saasToken)) {
            disposeArray.set(4, HttpContext.apply(HttpContext.getApi().editC8Status(activity.sn,
                    eventName, isShowHeader, activity.saasToken, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<C8StatusListBean>() {
                @Override
                public void onCompleted(int tag, C8StatusListBean respBody) {
                    disposeArray.dispose(4);
                    if (respBody != null) {
                        if (respBody.code == 0) {
                            event = eventName;
                            C8DeviceFragment.this.isShowHeader = isShowHeader;
                            tvWorkState.setText(event);
                        }
                    }
                }
            }));
        }
    }

    public void getC8Status() {
        // Reads the current event text: "0" hides the bottom bar, and any other non-null value
        // shows the bar with that text. A null data field or a non-zero code leaves the view
        // unchanged.
        if (!TextUtils.isEmpty(activity.saasToken)) {
            disposeArray.set(3, HttpContext.apply(HttpContext.getApi().getC8Status(activity.sn, activity.saasToken, UserData.INSTANCE.getToken())).subscribeWith(
                    new RespObserver<Response>() {
                        @Override
                        public void onCompleted(int tag, Response respBody) {
                            disposeArray.dispose(3);
                            if (respBody != null) {
                                if (respBody.code == 0 && respBody.data != null) {
                                    event = (String) respBody.data;
                                    if (TextUtils.equals(event,"0")) {
                                        rlBottom.setVisibility(View.GONE);
                                    } else {
                                        rlBottom.setVisibility(View.VISIBLE);
                                        tvWorkState.setText(event);
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * 轮播图
     */
    public void getBannerList() {
        // Both lists are cleared before the request so a reload does not append to old entries;
        // the banner receives new data only when a response body arrives.
        bannerList.clear();
        bannerDataList.clear();
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().bannerList(UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<C8BannerBean>() {
            @Override
            public void onCompleted(int tag, C8BannerBean respBody) {
                disposeArray.dispose(1);
                if (respBody != null) {
                    bannerDataList.addAll(respBody.getData());
                    // URLs are copied in order, keeping index i in bannerList matched to index i
                    // in bannerDataList.
                    for (int i = 0; i < respBody.getData().size(); i++) {
                        bannerList.add(respBody.getData().get(i).getUrl());
                    }
                    banner.setDatas(bannerList);
                }
            }
        }));

    }

    /**
     * 获取C8事件列表
     */
    public void getC8StatusList() {

        // Skipped without a saas token; an empty or failed reply keeps the earlier events list.
        if (!TextUtils.isEmpty(activity.saasToken)) {
            disposeArray.set(2, HttpContext.apply(HttpContext.getApi().getC8StatusList(activity.saasToken, UserData.INSTANCE.getToken())).subscribeWith(
                    new RespObserver<C8StatusListBean>() {
                        @Override
                        public void onCompleted(int tag, C8StatusListBean respBody) {
                            disposeArray.dispose(2);
                            if ("doorguard_c8d".equals(activity.productNo)) {
                                if (respBody != null) {
                                    List<C8StatusListBean.C8StatusBean> rBody = respBody.data;
                                    if (respBody.code == 0 && rBody != null && rBody.size() > 0) {
                                        events = respBody.data;
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * 获取工作状态
     */
    public void isOpenC8WorkStatus() {
        // Queried by serial number and the user's mobile number.
        disposeArray.set(5, HttpContext.apply(HttpContext.getApi().isOpernStatus(activity.sn,
                UserData.INSTANCE.getMobile(), UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int tag, Response respBody) {
                disposeArray.dispose(5);
                if (respBody != null) {
                    if (respBody.code == 0) {
                        String data = (String) respBody.data;
                        // The event list is refreshed on every reply with code 0, whatever state
                        // it reports.
                        getC8StatusList();
                        // data "1" shows the bar with the 待设定 placeholder, "0" hides it, and any
                        // other value, null included, goes to the last branch and is shown as the
                        // status text.
                        if (TextUtils.equals(data,"1")) {
                            tvWorkState.setText("待设定");
                            rlBottom.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals(data,"0")) {
                            rlBottom.setVisibility(View.GONE);
                        } else {
                            tvWorkState.setText(data);
                            rlBottom.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }));
    }
    private void isUpdate() {
        // The device id, the literal "2" and the user token are passed to the version API as they
        // stand.
        disposeArray.set(6, HttpContext.apply(HttpContext.getApi().getUpdateVersion(activity.deviceid, "2", UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int tag, VersionMsg body) {
                disposeArray.dispose(6);
                if (body == null) return;
                VersionMsg.Version[] data = body.data;
                if (data == null) return;
                if (data.length > 0) {
                    // Only the first element is checked; an empty array or an empty versioncode
                    // shows nothing.
                    VersionMsg.Version info = data[0];
                    if (!TextUtils.isEmpty(info.versioncode)) {
                        showC8UpdateHintDialog(info);
                    }
                }
            }
        }));
    }
    /**
     * 企业服务的被点击
     */
    private void sfirmService() {
        startActivity(new Intent(getActivity(), C8EnterpriseServiceActivity.class));
    }

    /**
     * 有更新的时候
     */
    private void showC8UpdateHintDialog(VersionMsg.Version version) {
        // Choosing update opens the version update screen with device id, serial and product
        // number; nextTime takes no action here.
        C8UpdateHintDialog updateHintDialog = new C8UpdateHintDialog();
        updateHintDialog.setContent(version.content);
        updateHintDialog.setCode(version.versioncode);
        updateHintDialog.setItemClick(new C8UpdateHintDialog.itemClick() {
            @Override
            public void update() {
                startActivity(new Intent(getActivity(), C8VersionUpdateActivity.class)
                        .putExtra("deviceId", activity.deviceid)
                        .putExtra("sn", activity.sn)
                        .putExtra("productNo", activity.productNo));
            }

            @Override
            public void nextTime() {

            }
        });
        updateHintDialog.show(getChildFragmentManager(),"C8UpdateHintDialog");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every slot, so the slot-0 event observer and any request still pending are
        // released with the fragment.
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    /**
     * 对讲（免提）
     */
    private void toVideoCall() {
        // Requests microphone permission, and in the result callback opens the video activity with
        // the serial and p2pId and key_from set to 0.
        PermissionX.init(this).permissions("android.permission.RECORD_AUDIO")
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        Intent intent = new Intent(activity, C8VideoActivity.class);
                        intent.putExtra("deviceSn", activity.sn);
                        intent.putExtra("p2pId", activity.p2pId);
                        intent.putExtra("key_from", 0);
                        startActivity(intent);
                    }
                });
    }
}
