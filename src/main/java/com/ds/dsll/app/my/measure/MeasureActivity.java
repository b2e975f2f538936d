/*
 * Hosts a three-step measurement flow in one container: MeasureFirstFragment is shown first,
 * next() swaps in MeasureSecondFragment, and measureResult swaps in MeasureThirdFragment with the
 * outcome. A single MeasureViewModel is created in initData and fragments fetch it through
 * getMeasureViewModel, so the inputs gathered in one step are still there in the next. The
 * right-hand title text opens a customer-service chat through the WX open SDK.
 */
package com.ds.dsll.app.my.measure;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FragmentUtil;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MeasureActivity extends BaseActivity {

    /**
     * Kept as a field so that measureResult can hide the help link on the result page.
     */
    public TextView rightTv;

    public MeasureViewModel measureViewModel;

    @Override
    public void handleClick(int mViewID) {
        super.handleClick(mViewID);
        if (mViewID == R.id.left_image_view) {
            finish();
        } else if (mViewID == R.id.txt_right) {
            openCustomerService();
        }
    }

    @Override
    public void initData() {
        super.initData();
        measureViewModel = new MeasureViewModel();
    }

    // 打开 企业微信客服界面
    private void openCustomerService() {
        // APP_ID 替换为你的应用从官方网站申请到的合法appId
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Without the app installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // The chat request is sent only when the installed app reports a supported API level at or
        // above this threshold; below it nothing happens and no message is shown.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 当前微信版本需支持打开客服会话
        if (wxSdkVersion >= 0x2800073A) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";  // 客服URL
            api.sendReq(req);
        }
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(R.string.measure_evaluate);
        rightTv = findViewById(R.id.txt_right);
        rightTv.setText(R.string.contact_help);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setTextColor(0xFF0090FF);
        rightTv.setOnClickListener(this);

        FragmentUtil.showFragment(getSupportFragmentManager(), R.id.measure_tool_container, new MeasureFirstFragment(), 1);
    }

    /**
     * Hides the help link, then shows the result step with the outcome passed as the "isSuccess"
     * argument.
     */
    public void measureResult(boolean success) {
        rightTv.setVisibility(View.GONE);
        Fragment fragment = new MeasureThirdFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isSuccess", success);
        fragment.setArguments(arguments);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.measure_tool_container, fragment, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure;
    }

    public MeasureViewModel getMeasureViewModel() {
        return measureViewModel;
    }

    /**
     * Replaces whatever step is in the container with the second step.
     */
    public void next() {
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.measure_tool_container, new MeasureSecondFragment(), 1);
    }
}
