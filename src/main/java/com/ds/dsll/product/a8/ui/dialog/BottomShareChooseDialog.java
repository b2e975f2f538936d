/*
 * Bottom dialog that sends the message text from its arguments either to a WeChat chat through the
 * WeChat open SDK or to the SMS app. initView reads type, password, message and device id, but
 * only message is used when sharing. The WeChat path checks that the app is installed, wraps the
 * text in a text message and sends it to a one-to-one chat. The SMS path starts a view intent
 * carrying the text. Both paths dismiss after starting the share, while close only dismisses.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BottomShareChooseDialog extends BaseBottomDialog {

    /**
     * Same value as BottomKeyDialog.KEY_PWD, so either constant passes the password.
     */
    public static final String KEY_PWD = "key_pwd";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_TYPE = "key_type";
    public String pwdCode,deviceId;
    public String message;
    public int type;//0，分享临时密码平台

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.tv_message).setOnClickListener(this);

        Bundle bundle = getArguments();
        if(bundle != null){
            type=bundle.getInt(KEY_TYPE);
            pwdCode = bundle.getString(KEY_PWD);
            message =bundle.getString(KEY_MESSAGE);
            deviceId = bundle.getString("deviceId");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            dismiss();
        }else if(v.getId()==R.id.tv_wechat){
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
            // 判断是否已安装微信
            boolean supportApi = iwxapi.isWXAppInstalled();
            // If WeChat is missing, only a toast is shown and the dialog stays open.
            if (!supportApi) {
                Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            WXTextObject textObj = new WXTextObject();
            textObj.text = message;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = "星河智能门锁临时密码";

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "text";
            req.message = msg;
            // WXSceneSession sends to a single chat rather than to moments or favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            iwxapi.sendReq(req);
            dismiss();
        }else if(v.getId()==R.id.tv_message){
            Intent intent;
            // ACTION_VIEW with the mms-sms type opens the messaging app. The text goes in through
            // the sms_body extra, and no recipient is set.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", message);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_share_choose;
    }




}
