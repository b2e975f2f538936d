/*
 * Points a Tencent SDK WebView at a fixed RTMP address. JavaScript and DOM storage are on, caching
 * is off, and the wide viewport is scaled to the screen with pinch zoom but no on-screen zoom
 * buttons. Remote debugging of the web content is enabled on KitKat and later. Permission requests
 * from the page are granted in full on the UI thread. The WebViewClient set last cancels loading
 * on any SSL certificate error.
 */
package com.ds.dsll.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class P2PH5Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2_ph5);
        WebView webView =findViewById(R.id.webview_p2p);

        WebSettings webSettings = webView.getSettings();
        // 与js交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用本地DOM storage API
        webSettings.setDomStorageEnabled(true);
        // Built-in zoom stays on for pinch gestures while the zoom buttons are hidden. The call is
        // made only above Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            //隐藏缩放控件
            webSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //启用webview调试模式
            webView.setWebContentsDebuggingEnabled(true);
        }
        // This client is replaced by the one set at the end of onCreate, and that later one is the
        // client in effect.
        webView.setWebViewClient(new WebViewClient());
        CookieManager cookieManager = CookieManager.getInstance();
        // Accepts third-party cookies for this WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl("rtmp://203.0.113.10/live/30");
        // 解决页面无相应权限问题
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The grant runs on the UI thread and allows every resource the page asked for.
                runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(21)
                    public void run() {
                        request.grant(request.getResources());
                    }
                });
            }
        });
        //证书错误时取消加载
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
    }
}
