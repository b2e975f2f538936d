/*
 * Renders a device dashboard: three on/off status indicators, a row of action buttons that open
 * other screens, an admin-only action group, and a monitor preview with a play button. The host
 * D8DeviceActivity pushes data in through setStatus and setFlag. deviceData and flagData stay null
 * until then, and clicks on buttons that need them do nothing while they are null. The admin group
 * is visible when the user flag marks an admin, or when the screen was opened with home_flag "1"
 * and the stored family permission is "1" or "2". On first use, three guide overlays are shown in
 * a chain, each opened from the previous one's dismiss callback.
 */
package com.ds.dsll.product.d8.ui.device;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.D8UserFlag;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.old.activity.d8.D8InterknitDeviceActivity;
import com.ds.dsll.old.activity.d8.board.MessageListActivity;
import com.ds.dsll.old.activity.d8.calendar.ui.ScheduleActivity;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.d8.ui.album.ElectronicAlbumActivity;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.d8.ui.call.VideoMonitorActivity;
import com.ds.dsll.product.d8.ui.grow.TaskListActivity;
import com.ds.dsll.product.d8.ui.user.D8FamilyMemberActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class D8DeviceFragment extends BaseFragment {
    public String deviceId;
    public String userId;
    public D8DeviceActivity activity;
    public LinearLayout ll_view_layout;
    public String permission;
    public boolean isHomeFlag;

    public ImageView rightIv;
    public StatusView wifiStatusView, dataStatusView, deviceStatusView;

    public LinearLayout adminActionLayout;

    public FrameLayout monitorLayout;
    public ImageView monitorImg, playBtn;
    public final boolean monitorOn = false;


    public D8UserFlag.Data flagData;
    public DeviceStatus.Data deviceData;

    /**
     * Created by showLoading when the reload button is pressed, and dismissed by setStatus whether
     * the status request succeeds or fails.
     */
    public MyProgressDialog myProgressDialog;

    /**
     * Asks for both calendar permissions together and opens the schedule screen only if all are
     * granted; a denial does nothing. The callback reads deviceData.p2pid, which is safe because
     * handleClick calls this only while deviceData is non-null.
     */
    private void gotoCalendar() {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        startActivity(new Intent(activity, ScheduleActivity.class)
                                .putExtra("p2pId", deviceData.p2pid)
                                .putExtra("userId", userId)
                                .putExtra("deviceId", deviceId));
                    }
                });
    }

    public void setStatus(DeviceStatus.Data statusData) {
        // Dismisses before the null check, so a failed reload (null argument) still closes the
        // dialog.
        dismissLoading();
        if (statusData != null) {
            this.deviceData = statusData;
            // A flag counts as on only when it is exactly the string "1". For example, wifi "1"
            // shows on, while "0", null or "true" all show off, because "1".equals(null) is false.
            boolean wifiOn = "1".equals(statusData.wifi);
            boolean gsmOn = "1".equals(statusData.fourG);
            boolean deviceOn = "1".equals(statusData.deviceStatus);
            wifiStatusView.setStatus(wifiOn);
            dataStatusView.setStatus(gsmOn);
            deviceStatusView.setStatus(deviceOn);
        }
    }

    public void setFlag(D8UserFlag.Data flagData) {
        if (flagData == null) {
            return;
        }
        this.flagData = flagData;

        // Example: with isAdmin false, home_flag "1" and permission "2", the group is shown. With
        // home_flag missing, isHomeFlag is false and the group is hidden unless the user is an
        // admin.
        if (this.flagData.isAdmin || (isHomeFlag && ("1".equals(permission) || "2".equals(permission)))) {
            adminActionLayout.setVisibility(View.VISIBLE);
        } else {
            adminActionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_d8_device;
    }

    @Override
    public void initData() {
        super.initData();
        // Expects arguments to be set, as D8DeviceActivity.setDataToView does; without them
        // getArguments() returns null and this line throws.
        deviceId = getArguments().getString("deviceId");
        userId = UserData.INSTANCE.getUserId();
        permission = UserData.INSTANCE.getFamilyPermission();
        // True only for exactly "1"; a missing extra or any other value yields false.
        isHomeFlag = "1".equals(getArguments().getString("home_flag"));
    }

    @Override
    public void initView() {
        super.initView();

        rightIv = rootView.findViewById(R.id.right_image_view);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(this);
        ImageView reloadImg = rootView.findViewById(R.id.right_sub_image_view);
        reloadImg.setOnClickListener(this);
        reloadImg.setVisibility(View.VISIBLE);

        // The cast assumes the host is D8DeviceActivity. That activity is used as the Intent
        // context and for openDrawer, finish and getData.
        activity = (D8DeviceActivity) getActivity();

        TextView centerTv = rootView.findViewById(R.id.center_text_view);
        centerTv.setText(R.string.d8_title);
        rootView.findViewById(R.id.left_image_view).setOnClickListener(this);

        ll_view_layout = rootView.findViewById(R.id.ll_view_layout);
        wifiStatusView = rootView.findViewById(R.id.wifi_status);
        dataStatusView = rootView.findViewById(R.id.g4_status);
        deviceStatusView = rootView.findViewById(R.id.device_status);

        rootView.findViewById(R.id.action_1).setOnClickListener(this);
        rootView.findViewById(R.id.action_2).setOnClickListener(this);
        rootView.findViewById(R.id.action_3).setOnClickListener(this);
        rootView.findViewById(R.id.action_4).setOnClickListener(this);

        rootView.findViewById(R.id.action_5).setOnClickListener(this);
        rootView.findViewById(R.id.action_6).setOnClickListener(this);
        rootView.findViewById(R.id.action_7).setOnClickListener(this);
        adminActionLayout = rootView.findViewById(R.id.admin_action);

        monitorImg = rootView.findViewById(R.id.monitor_img);
        RequestOptions options = new RequestOptions();
        // Replaces the options created on the line above with a rounded-corner transform whose
        // radius is 14 dp converted to pixels for the current display.
        options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dip2px(getActivity(), 14f)));
        Glide.with(getActivity())
                .load(R.mipmap.bc_monitor_smaller)
                .apply(options)
                .into(monitorImg);

        playBtn = rootView.findViewById(R.id.iv_play_pause);
        playBtn.setOnClickListener(this);

        monitorLayout = rootView.findViewById(R.id.monitor_layout);

        // The guide runs while GuideConfig.getD8() is false. setD8 is called only when the third
        // overlay is dismissed, so if the chain is interrupted earlier, it starts again on the
        // next visit.
        if (!GuideConfig.getD8()) {
            showGuideView();
        }
    }

    private void showGuideView() {
        // Posting to the view's message queue delays building the guide until after initView has
        // returned, once the anchor views are attached.
        ll_view_layout.post(new Runnable() {
            @Override
            public void run() {
                GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_1, ll_view_layout, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        // The second overlay anchors on the monitor preview, and the third, opened
                        // from this one's dismiss, anchors on the drawer icon; the order is fixed
                        // by the nesting.
                        GuideUtils.showGuideView(getActivity(), R.layout.layout_d8_guide_1, monitorImg, new GuideBuilder.OnVisibilityChangedListener() {
                            @Override
                            public void onShown() {
                            }

                            @Override
                            public void onDismiss() {
                                GuideUtils.showGuideView(getActivity(), R.layout.layout_d8_guide_2, rightIv, new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        GuideConfig.setD8();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        // Buttons that read deviceData or flagData are guarded by null checks. Before the first
        // status response, or after a failed one, those taps do nothing instead of throwing.
        if (viewId == R.id.right_image_view) {
            activity.openDrawer();
        } else if (viewId == R.id.left_image_view) {
            activity.finish();
        } else if (viewId == R.id.right_sub_image_view) {
            // Shows the dialog first; the activity's getData always ends in setStatus, which
            // closes it.
            showLoading();
            activity.getData();
        } else if (viewId == R.id.action_1 && deviceData != null) {
            Intent intent = new Intent(activity, CallTipsActivity.class);
            intent.putExtra("p2pId", deviceData.p2pid);
            intent.putExtra("userId", userId);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (viewId == R.id.action_2) {
            Intent intent = new Intent(activity, ElectronicAlbumActivity.class);
            intent.putExtra("device_id", deviceId);
            startActivity(intent);
        } else if (viewId == R.id.action_3 && deviceData != null) {
            startActivity(new Intent(activity, MessageListActivity.class)
                    .putExtra("identify", deviceData.identify)
                    .putExtra("p2pId", deviceData.p2pid)
                    .putExtra("deviceId", deviceId));
        } else if (viewId == R.id.action_4 && deviceData != null) {
            gotoCalendar();
        } else if (viewId == R.id.action_5) {
            startActivity(new Intent(activity, D8InterknitDeviceActivity.class).putExtra("deviceId", deviceId));
        } else if (viewId == R.id.action_6) {
            startActivity(new Intent(activity, D8FamilyMemberActivity.class).putExtra("deviceId", deviceId));
        } else if (viewId == R.id.action_7 && deviceData != null) {
            startActivity(new Intent(activity, TaskListActivity.class)
                    .putExtra("deviceId", deviceId)
                    .putExtra("p2pId", deviceData.p2pid));
        } else if (viewId == R.id.iv_play_pause && flagData != null && deviceData != null) {
            // Viewing requires either the admin flag or the help flag; other users get only a
            // toast.
            if (flagData.isAdmin || flagData.help) {
                // Microphone access is requested before the video monitor screen opens, with the
                // device's p2pid as the remote id and the user id as the local id.
                PermissionX.init(this)
                        .permissions(Manifest.permission.RECORD_AUDIO)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                Intent intent = new Intent(activity, VideoMonitorActivity.class);
                                intent.putExtra("key_remote_id", deviceData.p2pid);
                                intent.putExtra("key_self_id", userId);
                                startActivity(intent);
                            }
                        });
            } else {
                ToastUtil.makeText(activity, "暂无看护助手权限").show();
            }
        }
    }

    private void dismissLoading() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    private void showLoading() {
        myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
        // Cancelable, so the user can close the dialog while the status request is still pending.
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    private void resumeMonitor() {
    }

    private void showMonitorView() {
    }
}
