/*
 * Shows the agreement page from the H5 base URL in a portrait-locked WebView with JavaScript, DOM
 * storage, database storage and zoom enabled. The page can close the activity by calling
 * JsCallBack.onBack(), and the hardware back key steps back through the page history before it
 * leaves the screen.
 */
package com.ds.dsll.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.utis.HttpUrl;

public class SecretAgreementActivity extends AppCompatActivity  {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_agreement);
        webView = findViewById(R.id.webview);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
//		不显示竖直滚动条
        webView.setVerticalScrollBarEnabled(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser; the override only defers to the default.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Exposed to page scripts as window.JsCallBack. WebView calls interface methods on a
        // background thread, so finish is requested from there.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onBack() {
                finish();
            }

        }, "JsCallBack");
        webView.loadUrl(HttpUrl.H5BASEURL + "/wap/login/agreement");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView has history; once there is none, the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
