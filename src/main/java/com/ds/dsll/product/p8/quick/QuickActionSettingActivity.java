/*
 * Shows the current quick-action setup of a device's left and right buttons and its linked
 * switches, and opens the screens that change them. onResume requests the settings again each time
 * the screen comes to the front. As a result, changes made in SceneSelectActivity or
 * LineSwitchSelectActivity show up on return. preSetting then draws each button as set or unset
 * and lists the linked switch names as tags. A set button shows its alias on a blue background
 * with white tints. An unset button shows the layout's original text on grey with no tint. Both
 * child screens receive the loaded bean as their "data" extra.
 */
package com.ds.dsll.product.p8.quick;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.P8BtnSettingBean;

import java.util.ArrayList;
import java.util.List;

public class QuickActionSettingActivity extends BaseActivity {

    public TextView leftStatusTv, rightStatusTv, noSwitchSetTv;
    public RelativeLayout leftRl, rightRl;
    public ImageView rightIcon, leftIcon, leftBack, rightBack;
    public TagContainerLayout tagContainerLayout;

    public String deviceId;
    public String userId;
    public String token;
    public final DisposeArray disposeArray = new DisposeArray(1);
    public P8BtnSettingBean.DataBean p8BtnSetting;
    /**
     * These are captured in initView before any alias is written. preSetting can then restore the
     * layout's original text when a button turns unset.
     */
    private CharSequence leftDefaultText, rightDefaultText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_action_setting;
    }

    /**
     * Requires p8BtnSetting to be non-null. The only caller, the onResume callback, checks this
     * first.
     */
    private void preSetting() {
        P8BtnSettingBean.DataBean.ButtonSceneBean leftBean = p8BtnSetting.leftButtonScene;
        // A button counts as unset when it has no scene or its alias is empty.
        if (leftBean == null || TextUtils.isEmpty(leftBean.alias)) {
            leftStatusTv.setText(leftDefaultText);
            leftRl.setBackgroundResource(R.drawable.bc_f7f7f7_14dp);
            leftStatusTv.setTextColor(Color.BLACK);
            // Passing null removes any white tint left over from an earlier set state on a
            // previous resume.
            leftIcon.setImageTintList(null);
            leftBack.setImageTintList(null);
        } else {
            leftStatusTv.setText(p8BtnSetting.leftButtonScene.alias);
            leftStatusTv.setTextColor(getColor(R.color.white));
            leftRl.setBackgroundResource(R.drawable.new_bc_ff0090ff_14dp);
            leftIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            leftBack.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }

        P8BtnSettingBean.DataBean.ButtonSceneBean rightBean = p8BtnSetting.rightButtonScene;
        if (rightBean == null || TextUtils.isEmpty(rightBean.alias)) {
            rightStatusTv.setText(rightDefaultText);
            rightRl.setBackgroundResource(R.drawable.bc_f7f7f7_14dp);
            rightStatusTv.setTextColor(Color.BLACK);
            rightIcon.setImageTintList(null);
            rightBack.setImageTintList(null);
        } else {
            rightStatusTv.setText(p8BtnSetting.rightButtonScene.alias);
            rightRl.setBackgroundResource(R.drawable.new_bc_ff0090ff_14dp);
            rightStatusTv.setTextColor(getColor(R.color.white));
            rightIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            rightBack.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }

        List<P8BtnSettingBean.DataBean.GatewayDeviceDTOListBean> list = p8BtnSetting.gatewayDeviceDTOList;
        // With no linked switches, the hint is shown and the tag area is hidden.
        if (list == null || list.size() <= 0) {
            noSwitchSetTv.setVisibility(View.VISIBLE);
            tagContainerLayout.setVisibility(View.GONE);
        } else {
            noSwitchSetTv.setVisibility(View.GONE);
            tagContainerLayout.setVisibility(View.VISIBLE);

            List<String> tags = new ArrayList<>();
            // One tag per linked device, in list order, using its deviceName.
            for (P8BtnSettingBean.DataBean.GatewayDeviceDTOListBean item : p8BtnSetting.gatewayDeviceDTOList) {
                tags.add(item.deviceName);
            }
            tagContainerLayout.setTags(tags);
        }
    }

    /**
     * pos is 1 for the left button and 2 for the right. SceneSelectActivity reads it under
     * KEY_BTN_POSITION and treats any value other than 1 as the right button.
     */
    private void setQuickSceneBtn(int pos) {
        Intent intent = new Intent(this, SceneSelectActivity.class);
        intent.putExtra("btn_position", pos);
        intent.putExtra("deviceId", deviceId);
        // p8BtnSetting stays null until the query in onResume returns. The next screen reads its
        // fields only when it is present.
        intent.putExtra("data", p8BtnSetting);
        startActivity(intent);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_btn) {
            setQuickSceneBtn(1);
        } else if (id == R.id.right_btn) {
            setQuickSceneBtn(2);
        } else if (id == R.id.set_switch) {
            // Gets the same extras as the scene screen. LineSwitchSelectActivity takes the config
            // id and the preselected switches from "data".
            Intent intent = new Intent(this, LineSwitchSelectActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("data", p8BtnSetting);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(R.string.quick_manager);

        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.set_switch).setOnClickListener(this);

        leftStatusTv = findViewById(R.id.left_status);
        rightStatusTv = findViewById(R.id.right_status);
        leftDefaultText = leftStatusTv.getText();
        rightDefaultText = rightStatusTv.getText();
        noSwitchSetTv = findViewById(R.id.no_witch_setting);

        leftRl = findViewById(R.id.left_rl);
        rightRl = findViewById(R.id.right_rl);

        rightIcon = findViewById(R.id.iv_right);
        leftIcon = findViewById(R.id.iv_left);

        // Tags are filled later by preSetting once the query returns.
        tagContainerLayout = findViewById(R.id.tags);
        // -1: no preset tag color theme
        tagContainerLayout.setTheme(-1);

        leftBack = findViewById(R.id.back_left);
        rightBack = findViewById(R.id.back_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slot 0 is overwritten on every resume. This callback does not dispose it; onDestroy
        // does.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryP8ButtonList(deviceId, userId, token)).subscribeWith(new RespObserver<P8BtnSettingBean>() {
            @Override
            public void onCompleted(int reqeustID, P8BtnSettingBean data) {
                // If the reply has no data, the views keep whatever an earlier resume drew.
                p8BtnSetting = data.data;
                if (p8BtnSetting != null)
                    preSetting();
            }
        }));
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pending settings query when the activity is destroyed.
        disposeArray.dispose();
    }
}
