/*
 * Runs the H5 SMS package purchase flow in a WebView. The start URL carries userId and token as
 * query parameters. Every navigation passes through shouldOverrideUrlLoading. There, payment-app
 * scheme URLs are handed to external apps, wx.tenpay.com pages are reloaded with an extra Referer
 * header, and a payResult page closes this screen and opens the order list in JavaScriptActivity.
 * Other http(s) URLs are reloaded in place. Page script can close the screen through the
 * JsCallBack bridge, and the back key walks WebView history before leaving.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends AppCompatActivity {
    public String token = "";
    public String userId = "";
    public WebView webview;
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        webview = (WebView) findViewById(R.id.webview);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        // The H5 pages need JavaScript and DOM storage. From Lollipop onward mixed content is
        // blocked by default, so compatibility mode lets http resources load inside https pages.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAppCacheEnabled(false);

        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSupportMultipleWindows(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.setWebChromeClient(new WebChromeClient());
        // Exposed to page script as window.JsCallBack, so the page calls JsCallBack.onBack() to
        // close this screen.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onBack() {
                finish();
            }
        }, "JsCallBack");
        webview.setLongClickable(true);
        // Consuming long clicks stops the WebView's default long-press handling, such as text
        // selection.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url:", url);

                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // Pages on this host are reloaded with an explicit Referer header. This branch
                    // must precede the generic http branch, which loads URLs without extra
                    // headers.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://merchant.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(PayActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }else if (url.contains("home/payResult")&&!url.contains("https://openapi.alipay.com/gateway.do")){
                    finish();
                    Intent intent = new Intent(PayActivity.this, JavaScriptActivity.class);
                    intent.putExtra("url", HttpUrl.H5BASEURL+"/wap/mobile/home/orderList?userId=" + userId + "&token=" + token);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                LogUtil.e("http拦截：" + url);
                return true;
            }
        });
        webview.loadUrl(HttpUrl.H5BASEURL+"/wap/business/smspackage/list?userId=" + userId + "&token=" + token);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any. Only on the first page does it
        // fall through to the default behaviour and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
