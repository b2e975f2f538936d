/*
 * Loads a web page of packages for purchase, passing userId and token from stored preferences in
 * the query, and steers navigation inside it. The WebViewClient hands app-scheme payment links to
 * external apps, reloads one payment host with a Referer header, and on reaching a payResult page
 * closes itself and opens the order list in JavaScriptActivity. Other http links load in place and
 * every other scheme is blocked. Page script can close the screen through a JsCallBack object, and
 * the back key walks the web history first.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends AppCompatActivity {


    public WebView webview;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        webview = (WebView) findViewById(R.id.webview);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        // 设置是否支持js脚本
        webview.getSettings().setJavaScriptEnabled(true);
        // 设置是否可以访问内容提供者
        webview.getSettings().setAllowContentAccess(true);
        // Turns off the WebView app cache so page content is not kept in it.
        webview.getSettings().setAppCacheEnabled(false);
        //针对当前网页一些放大会缩小这里可以自动调整
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");

        //设置WebView的特征
        WebSettings settings = webview.getSettings();
        // 设置缩放
        settings.setBuiltInZoomControls(false);
        // 自适应屏幕设置
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
        settings.setSupportMultipleWindows(false);
        // DOM storage lets the page's scripts keep data in localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        //与JavaScript交互
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            //供js调用，关闭页面
            public void onBack() {
                finish();
            }
        }, "JsCallBack");


        //解决长按时选中文字的问题
        webview.setLongClickable(true);
        // Consuming the long click stops the text-selection menu from appearing.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        //拦截支付相关的url
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url:", url);
                //处理intent协议
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    //增加Referer头
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    // Pages from this host are reloaded with a fixed Referer header instead of
                    // being opened as requested.
                    extraHeaders.put("Referer", "http://iot.lockvendor.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // If no app handles the link, a dialog offers to open the app's download
                        // page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(PayActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.contains("home/payResult") && !url.contains("https://openapi.alipay.com/gateway.do")) {
                    finish();
                    //充值后跳转回去的地址
                    startActivity(new Intent(PayActivity.this, JavaScriptActivity.class).putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/home/orderList?userId=" + userId + "&token=" + token));
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {//通过webview直接打开网页并且加载网页
                    view.loadUrl(url);
                    // 返回true表示自己处理
                    return true;
                } else {//其他的不进行处理
                    // Any other scheme is logged and blocked by returning true.
                    LogUtil.e("http拦截：" + url);
                    return true;
                }
            }
        });


        // Starting page; userId and token ride in the query string rather than in headers.
        webview.loadUrl(HttpUrl.H5BASEURL + "/wap/business/smspackage/list?userId=" + userId + "&token=" + token);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and only leaves the screen when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
