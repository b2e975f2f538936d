package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;

/**
 * Shows an H5 page given by the "url" extra. The native title bar shows only when
 * "isTitleViewShow" is true, with "titleName" as its text; otherwise the page draws its own
 * header and closes this screen through JsCallBack.onBack(). A page opened for a device
 * ("deviceRelationId") may rename or remove it, so leaving such a page sends event 600 and the
 * device lists reload.
 */
public class JavaScriptActivity extends BaseActivity {
    public WebView webView;
    public View titleLayout;
    public TextView titleTv;
    public String url;
    public String titleName;
    public boolean isTitleViewShow;
    public String deviceRelationId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_java_script;
    }

    @Override
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra("url");
        titleName = getIntent().getStringExtra("titleName");
        isTitleViewShow = getIntent().getBooleanExtra("isTitleViewShow", false);
        Object relationId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("deviceRelationId");
        deviceRelationId = relationId == null ? null : String.valueOf(relationId);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initView() {
        super.initView();
        titleLayout = findViewById(R.id.title_layout);
        titleTv = findViewById(R.id.center_text_view);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        titleLayout.setVisibility(isTitleViewShow ? View.VISIBLE : View.GONE);
        if (titleName != null) {
            titleTv.setText(titleName);
        }

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when the caller gave none.
                if (TextUtils.isEmpty(titleName) && title != null) {
                    titleTv.setText(title);
                }
            }
        });
        // Links stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onBack() {
                finish();
            }
        }, "JsCallBack");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and closes the screen on the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (!TextUtils.isEmpty(deviceRelationId)) {
            EventBus.send(new EventInfo(600));
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
