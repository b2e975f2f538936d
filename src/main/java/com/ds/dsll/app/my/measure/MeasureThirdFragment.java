/*
 * Shows the outcome of a submitted measurement and offers follow-up actions. The isSuccess
 * argument picks the icon and texts. Taps open the result web page inside JavaScriptActivity,
 * share a link to the same page into a WeChat chat, or open WeChat customer service. The view and
 * share actions both use measureEveId, which MeasureSecondFragment stores in the shared
 * MeasureViewModel after a successful submit.
 */
package com.ds.dsll.app.my.measure;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.ImageUtil;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MeasureThirdFragment extends BaseFragment {

    public boolean isSuccess;
    public MeasureViewModel measureViewModel;

    /**
     * 打开客服
     */
    private void openCustomerService() {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        // Without WeChat installed the method only shows a toast and returns.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        final int WXOpenCustomerServiceSDK = 671090490;
        // The request is sent only when WeChat reports a supported API level of at least this
        // value. Below it, nothing happens and no message is shown.
        if (api.getWXAppSupportAPI() >= WXOpenCustomerServiceSDK) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            // 企业ID
            req.corpId = "YOUR_CORP_ID";
            // 客服URL
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        }
    }

    /**
     * 分享到微信
     */
    private void wechatShare(int measureId) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link is built on HttpUrl.BASEURL, while the in-app view in handleClick uses
        // HttpUrl.H5BASEURL.
        webpage.webpageUrl = HttpUrl.BASEURL + "/wap/mobile/home/evaluationResult?id=" + measureId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = "测量编号:" + measureId;
        msg.title = "门锁测量结果";
        // The bundled thumbnail is decoded into a bitmap and then converted to bytes, because the
        // message carries raw image data.
        msg.thumbData = ImageUtil.bitmapToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.img_tuisong_thumb));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        // WXSceneSession sends the page to a chat the user picks, not to their timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.view_result) {
            Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
            // The in-app page gets type=app along with the measurement id.
            intent.putExtra("url", HttpUrl.H5BASEURL+"/wap/mobile/home/evaluationResult?type=app"+
                   "&id="+measureViewModel.measureEveId);
            startActivity(intent);
        } else if (id == R.id.share_result) {
            wechatShare(measureViewModel.measureEveId);
        } else if (id == R.id.tv_wechat) {
            openCustomerService();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_measure_third;
    }

    @Override
    public void initView() {
        super.initView();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave isSuccess false, so the screen shows the failure icon and
            // texts.
            isSuccess = arguments.getBoolean("isSuccess");
        }
        rootView.findViewById(R.id.view_result).setOnClickListener(this);
        rootView.findViewById(R.id.share_result).setOnClickListener(this);
        rootView.findViewById(R.id.tv_wechat).setOnClickListener(this);

        ImageView successImg = rootView.findViewById(R.id.success_img);
        TextView commitSuccess = rootView.findViewById(R.id.commit_success);
        TextView descText = rootView.findViewById(R.id.tv_desc);

        successImg.setImageResource(isSuccess ? R.mipmap.img_success : R.mipmap.icon_worning);
        commitSuccess.setText(isSuccess ? R.string.measure_success : R.string.measure_failure);
        descText.setText(isSuccess ? R.string.measure_success_desc : R.string.measure_failure_desc);

        // The model is taken from the host MeasureActivity, which shares it with the earlier
        // steps.
        measureViewModel = ((MeasureActivity) (getActivity())).getMeasureViewModel();
    }

}
