/*
 * Sends a home invitation to a WeChat chat as a web page link. The link is built from the server
 * base URL, the home id, the inviting user and the permission. The title contains the current
 * user's nickname, and a bundled image is used as the thumbnail. If WeChat is not installed, it
 * only shows a toast.
 */
package com.ds.dsll.app.my.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.ImageUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatUtils {
    public static void inviteToHome(Context context, int homeId, String permissions, String userId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // Example: homeId 12, userId "u1" and permissions "3" produce the path
        // /wap/mobile/userHome/invite?homeId=12&userId=u1&permissions=3 after the base URL. The
        // values are inserted without URL encoding.
        webpage.webpageUrl = String.format(HttpUrl.BASEURL + "/wap/mobile/userHome/invite?homeId=%d&userId=%s&permissions=%s", homeId, userId, permissions);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "好友" + UserData.INSTANCE.getNickName() + "邀请您加入家庭，一起畅享智能";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_tuisong_thumb);
        msg.thumbData = ImageUtil.bitmapToByteArray(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        // WXSceneSession sends the link to a chat the user picks in WeChat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }
}
