/*
 * Device home page for a T8 unit: it shows wifi, 4G and device status pushed in by the host
 * T8DeviceActivity, and it turns the toolbar and five action tiles into navigation to other
 * screens. initData reads the device id and serial from the fragment arguments and the user id
 * from UserData. initView binds the views, casts the host and shows a one-time guide. The refresh
 * button shows a progress dialog and asks the host to reload. setStatus then dismisses the dialog
 * and stores deviceData, whose p2p id the monitor and call tiles need.
 */
package com.ds.dsll.product.t8.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.view.StatusView;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.DeviceStatus;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.product.d8.ui.call.CallTipsActivity;
import com.ds.dsll.product.t8.ui.activity.CallLogActivity;
import com.ds.dsll.product.t8.ui.activity.RecordActivity;
import com.ds.dsll.product.t8.ui.activity.T8AddressListActivityOld;
import com.ds.dsll.product.t8.ui.activity.T8DeviceActivity;
import com.ds.dsll.product.t8.ui.activity.video.VideoMonitorT8Activity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class T8DeviceFragment extends BaseFragment {
    public String deviceId;
    public LinearLayout ll_view_layout;
    /**
     * Null until setStatus receives non-null data; the monitor and call tiles return without
     * navigating while it is null.
     */
    public DeviceStatus.Data deviceData;
    /**
     * Set by casting getActivity() in initView, so this fragment must be hosted by
     * T8DeviceActivity or the cast throws ClassCastException.
     */
    public T8DeviceActivity activity;

    public StatusView wifiStatusView, dataStatusView, deviceStatusView;

    public final boolean monitorOn = false;
    public String sn;
    public String userId;

    private void showGuideView() {
        // Posting defers the guide until the layout has been laid out, so it can anchor to the
        // measured position of ll_view_layout.
        ll_view_layout.post(new Runnable() {
            @Override
            public void run() {
                GuideUtils.showGuideView(getActivity(), R.layout.layout_lock_guide_1, ll_view_layout,
                        new GuideBuilder.OnVisibilityChangedListener() {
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
    public void handleClick(int resId) {
        super.handleClick(resId);
        if (resId == R.id.right_image_view) {
            activity.openDrawer();
        } else if (resId == R.id.left_image_view) {
            activity.finish();
        } else if (resId == R.id.right_sub_image_view) {
            // The dialog opened here is closed by setStatus.
            showLoading();
            activity.getData();
        } else if (resId == R.id.action_1) {
            // After the RECORD_AUDIO request returns, the monitor screen is opened with the remote
            // p2p id and user id under the extra keys VideoMonitorT8Activity reads.
            PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO).request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    Intent intent = new Intent(activity, VideoMonitorT8Activity.class);
                    if (deviceData == null) {
                        return;
                    }
                    intent.putExtra("key_remote_id", deviceData.p2pid);
                    intent.putExtra("key_self_id", userId);
                    startActivity(intent);
                }
            });

        } else if (resId == R.id.action_2) {
            if (deviceData == null) {
                return;
            }
            Intent intent = new Intent(activity, CallTipsActivity.class);
            intent.putExtra("p2pId", deviceData.p2pid);
            intent.putExtra("userId", userId);
            intent.putExtra("type",1);
            startActivity(intent);
        } else if (resId == R.id.action_3) {
            // This tile takes the p2p id from the host activity rather than from deviceData, so it
            // does not depend on setStatus having run.
            startActivity(new Intent(getActivity(), T8AddressListActivityOld.class).putExtra("p2pId", activity.p2pId)
                    .putExtra("deviceId", deviceId).putExtra("sn", sn));
        } else if (resId == R.id.action_4) {
            // The call log screen gets the serial under the "deviceId" key, while the record
            // screen below gets deviceId under "device_id".
            startActivity(new Intent(getActivity(), CallLogActivity.class).putExtra("deviceId", sn));
        } else if (resId == R.id.action_5) {
            startActivity(new Intent(getActivity(), RecordActivity.class).putExtra("device_id", deviceId));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_t8_device;
    }

    public MyProgressDialog myProgressDialog;

    private void showLoading() {
        // Each call builds a new dialog and the field keeps only the latest, so dismissLoading
        // closes that one alone.
        myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
    }

    private void dismissLoading() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments() must be set before this runs, or the call throws NullPointerException.
        deviceId = getArguments().getString("deviceId");
        sn = getArguments().getString("deviceSn");
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void initView() {
        super.initView();
        ImageView rightImageView = rootView.findViewById(R.id.right_image_view);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        ImageView rightSubImageView = rootView.findViewById(R.id.right_sub_image_view);
        rightSubImageView.setOnClickListener(this);
        rightSubImageView.setVisibility(View.VISIBLE);

        activity = (T8DeviceActivity) getActivity();
        TextView centerTextView = rootView.findViewById(R.id.center_text_view);
        centerTextView.setText(R.string.t8_title);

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
        RequestOptions options = new RequestOptions();
        RoundedCorners roundedCorners = new RoundedCorners(DisplayUtil.dip2px(getActivity(), 14));
        options.bitmapTransform(roundedCorners);

        // The flag is set right after showing, so the guide appears only while GuideConfig.getT8()
        // is still false, that is, the first time.
        if (!GuideConfig.getT8()) {
            showGuideView();
            GuideConfig.setT8();
        }
    }

    /**
     * Always dismisses the loading dialog, even for null, which keeps the previous data and
     * indicators. Each indicator is on only for the exact string "1", so "0", null or any other
     * value shows it off.
     */
    public void setStatus(DeviceStatus.Data deviceData) {
        dismissLoading();
        if (deviceData != null) {
            this.deviceData = deviceData;
            wifiStatusView.setStatus("1".equals(deviceData.wifi));
            dataStatusView.setStatus("1".equals(deviceData.fourG));
            deviceStatusView.setStatus("1".equals(deviceData.deviceStatus));
        }
    }
}
