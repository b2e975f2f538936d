/*
 * Displays an agreement web page in a WebView, with setup in initView and the layout supplied by
 * getLayoutId. Script on the page can close the screen by calling onBack on the JsCallBack bridge.
 * The hardware Back key steps back through the WebView's history before it leaves the activity.
 */
package com.ds.dsll.old.activity;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.utis.HttpUrl;

public class SecretAgreementActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void initView() {
        super.initView();

        webView = findViewById(R.id.webview);
        // Both flags are combined into one mode. The keyboard stays hidden on entry, and the
        // window resizes when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//当activity加载完之后键盘就保持隐藏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横竖屏设置

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);

        //这个是设置webview的一些属性，下面的这个setJavaScriptEnabled 是必须要设置的，不然页面上的js代码不执行
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);   //启用或禁用DOM Storage API。默认值为false。
        webSettings.setDatabaseEnabled(true);

        // The override returns the base class decision. Because a WebViewClient is set, links the
        // page opens load inside this WebView instead of going to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Page script reaches this object as the global JsCallBack. Calling JsCallBack.onBack()
        // ends the activity, whatever page the WebView is on.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onBack() {
                finish();
            }
        }, "JsCallBack");
        // The agreement page path is appended to HttpUrl.H5BASEURL. JavaScript is enabled above,
        // so the page's script and the bridge work on this load.
        webView.loadUrl(HttpUrl.H5BASEURL + "/wap/login/agreement");
    }

    /**
     * When the WebView has an earlier page, Back moves to it and returning true consumes the key.
     * Only on the first page does the default handling close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_secret_agreement;
    }
}
