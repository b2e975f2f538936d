/*
 * "My" tab of the home screen. initData caches the user id, token, mobile, nickname and avatar URL
 * from UserData. initView binds the rows, sets this fragment as their click listener, shows the
 * version label and the HomeActivity red-dot flag, and requests membership status. handleClick
 * sends each row to a native screen, or to JavaScriptActivity with an H5 address built from
 * HttpUrl.H5BASEURL plus the cached ids and token. setDataToView fills the name and avatar, then
 * subscribes to events: 102 reloads the profile and 604 refreshes membership. onDestroyView
 * disposes of that subscription.
 */
package com.ds.dsll.app.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.app.my.family.FamilyManagerActivity;
import com.ds.dsll.app.my.measure.MeasureToolMainActivity;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.MemberStatus;
import com.ds.dsll.module.task.MeberStatusTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.AllDeviceActivity;
import com.ds.dsll.old.activity.CouponsActivity;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.NetworkSelectConnectedDeviceActivity;
import com.ds.dsll.old.activity.SettingsActivity;
import com.ds.dsll.old.activity.UserEditActivity;
import com.ds.dsll.old.activity.VersionActivity;
import com.ds.dsll.old.utis.AppVersion;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.CircleImageview;

import io.reactivex.disposables.Disposable;

public class MyFragment extends BaseFragment {
    public RelativeLayout rl_setting, rl_aftermarket, rl_network_manage, rv_banben, rl_service;
    public TextView tvAllDevice, tv_coupons, tv_order_form;
    public TextView tv_my_name;
    public ImageView iv_steward;
    public TextView tv_not_read_num;
    public CircleImageview img_my_head;
    public TextView tv_banben;
    public Disposable disposable;


    /**
     * Start empty, then initData overwrites them. Only nickname and pic are re-read later (on
     * event 102), so the web links keep the id, mobile and token from initData.
     */
    public String userId = "";
    public String token = "";
    public String mobile = "";
    public String pic = "";
    public String nickname = "";

    /**
     * Null until initView binds it, which is why showVersionRedDot checks for null before use.
     */
    public View redVersionDot;


    @Override
    public int getLayoutId() {
        return R.layout.ds_fragment_my;
    }

    @Override
    public void initData() {
        super.initData();
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        mobile = UserData.INSTANCE.getMobile();
        nickname = UserData.INSTANCE.getNickName();
        pic = UserData.INSTANCE.getAvatarUrl();
    }

    @Override
    public void handleClick(int clickedId) {
        super.handleClick(clickedId);
        switch (clickedId) {
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            // This row has no stored field: initView sets its listener directly on the found view.
            case R.id.rl_beforemarket:
                startActivity(new Intent(getActivity(), MeasureToolMainActivity.class));
                break;
            case R.id.rv_banben:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
            case R.id.rl_network_manage:
                startActivity(new Intent(getActivity(), NetworkSelectConnectedDeviceActivity.class));
                break;
            case R.id.img_my_head:
                startActivity(new Intent(getActivity(), UserEditActivity.class));
                break;
            case R.id.tv_coupons:
                startActivity(new Intent(getActivity(), CouponsActivity.class));
                break;
            case R.id.tv_order_form: {
                Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
                // Query values are joined without encoding. With userId "42" and token "abc" the
                // address ends in "/wap/mobile/home/orderList?userId=42&token=abc".
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/orderList?userId=" + userId + "&token=" + token);
                startActivity(intent);

                break;
            }

            case R.id.iv_steward: {

                Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + userId + "&token=" + token);
                startActivity(intent);
                break;
            }
            case R.id.rl_service: {

                Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
                // The service page is keyed by mobile number instead of user id.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/applyService?mobile=" + mobile + "&token=" + token);
                startActivity(intent);
                break;
            }

            case R.id.rl_aftermarket: {
                Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/question/afterSales/index?userId=" + userId + "&token=" + token);
                startActivity(intent);
                break;
            }
            case R.id.tv_all_device:
                // An empty roomId together with the title "全部设备" asks for the full device list,
                // not a single room.
                startActivity(new Intent(getActivity(), AllDeviceActivity.class).putExtra("tvName", "全部设备").putExtra("roomId", ""));
                break;

            case R.id.tv_family_manager: {
                startActivity(new Intent(getActivity(), FamilyManagerActivity.class));
                break;
            }
        }
    }


    @Override
    public void initView() {
        super.initView();
        rl_setting = rootView.findViewById(R.id.rl_setting);
        iv_steward = rootView.findViewById(R.id.iv_steward);
        tv_not_read_num = rootView.findViewById(R.id.tv_not_read_num);
        tv_my_name = rootView.findViewById(R.id.tv_my_name);
        tv_banben = rootView.findViewById(R.id.tv_banben);
        redVersionDot = rootView.findViewById(R.id.view_dot);
        // Assumes the host is HomeActivity. It must run after redVersionDot is bound, or the flag
        // is dropped by the null check.
        showVersionRedDot(((HomeActivity) getActivity()).isShowRedVersionDot);
        rl_network_manage = rootView.findViewById(R.id.rl_network_manage);
        rv_banben = rootView.findViewById(R.id.rv_banben);

        tv_coupons = rootView.findViewById(R.id.tv_coupons);
        tv_order_form = rootView.findViewById(R.id.tv_order_form);
        img_my_head = rootView.findViewById(R.id.img_my_head);

        rl_service = rootView.findViewById(R.id.rl_service);
        tvAllDevice = rootView.findViewById(R.id.tv_all_device);
        rl_aftermarket = rootView.findViewById(R.id.rl_aftermarket);
        rootView.findViewById(R.id.rl_beforemarket).setOnClickListener(this);


        rl_setting.setOnClickListener(this);
        img_my_head.setOnClickListener(this);
        rv_banben.setOnClickListener(this);
        tvAllDevice.setOnClickListener(this);
        rl_aftermarket.setOnClickListener(this);
        rl_network_manage.setOnClickListener(this);
        tv_coupons.setOnClickListener(this);
        tv_order_form.setOnClickListener(this);
        iv_steward.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        tv_coupons = rootView.findViewById(R.id.tv_coupons);
        tv_order_form = rootView.findViewById(R.id.tv_order_form);
        // Debug builds show "Test V" before the version name and release builds show just "V".
        // With no host activity the label is cleared.
        if (getActivity() != null) {

            if (AppContext.getDebugMode()) {
                tv_banben.setText("Test V" + AppVersion.getAppVersionName(getActivity()));
            } else {
                tv_banben.setText("V" + AppVersion.getAppVersionName(getActivity()));
            }
        } else {
            tv_banben.setText("");
        }
        rootView.findViewById(R.id.tv_family_manager).setOnClickListener(this);

        getMemberStatus();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on setDataToView having assigned disposable earlier in the view's life.
        disposable.dispose();
    }

    /**
     * 获取管家会员状态
     */
    private void getMemberStatus() {
        // A failed request is only logged, so the badge keeps whatever image it already shows.
        new MeberStatusTask(new TaskResult<MemberStatus>() {
            @Override
            public void taskFailed(int code, String message) {
                LogUtil.e("获取失败get");
            }

            @Override
            public void taskComplete(MemberStatus memberStatus) {
                // The result can arrive after the fragment has detached, and Glide needs a live
                // activity, so the update is skipped then.
                if (MyFragment.this.getActivity() == null) {
                    return;
                }

                // Expects getData to be non-null. A member gets the vip_tip_on image and anyone
                // else gets vip_tip_off.
                if (memberStatus.getData().isIsMember()) {
                    Glide.with(MyFragment.this.getActivity()).load(R.mipmap.vip_tip_on).into(iv_steward);
                } else {
                    Glide.with(MyFragment.this.getActivity()).load(R.mipmap.vip_tip_off).into(iv_steward);
                }
            }


        }).action();
    }


    @Override
    public void onResume() {
        super.onResume();
        getMemberStatus();


    }

    @Override
    public void setDataToView() {

        super.setDataToView();
        // A null nickname leaves the layout's default text. An empty avatar URL skips loading, and
        // a failed load falls back to avatar_60.
        if (nickname != null) {
            tv_my_name.setText(nickname);

        }
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(getContext()).load(pic).placeholder(R.mipmap.avatar_60).error(R.mipmap.avatar_60).into(img_my_head);
        }

        // Stored in disposable so onDestroyView can end the subscription. The handler reads only
        // eventInfo.what and ignores every other event code.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo eventInfo) {

                if (eventInfo.what == 102) {
                    // Event 102 re-reads the nickname and avatar from UserData, refreshing the
                    // cached fields used by later updates.
                    nickname = UserData.INSTANCE.getNickName();
                    pic = UserData.INSTANCE.getAvatarUrl();
                    tv_my_name.setText(nickname);
                    if (!TextUtils.isEmpty(pic)) {
                        Glide.with(getContext()).load(pic).into(img_my_head);
                    }
                } else if (eventInfo.what == 604) {
                    // Event 604 triggers a fresh membership request, which redraws the badge in
                    // taskComplete.
                    getMemberStatus();
                }

            }
        };
    }

    /**
     * Uses INVISIBLE instead of GONE, so the dot keeps its space in the layout when hidden.
     */
    public void showVersionRedDot(boolean isShow) {
        if(null != redVersionDot)
            redVersionDot.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
