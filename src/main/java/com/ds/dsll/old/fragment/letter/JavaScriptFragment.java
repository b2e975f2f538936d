/*
 * Shows one H5 page. getInstance stores the url and type as arguments, onCreate reads them back
 * into fields, and onViewCreated sets up the WebView and loads the url. The WebView in mWebView is
 * shared by the page-load callback, the JavaScript bridge and onBackPressed. onDestroyView
 * destroys it and sets it to null, so every later use checks for null first. Back navigation walks
 * the page history first and closes the hosting activity only on the first page.
 */
package com.ds.dsll.old.fragment.letter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;

/**
 * An H5 page as a tab or pager page. Type "1" is a plain page; type "2" is the notice list,
 * whose reading changes the unread count, so each load of it sends event 603 and the home
 * screen asks for the count again. The page may call JsCallBack.onBack() to go back.
 */
public class JavaScriptFragment extends Fragment {
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";

    public WebView mWebView;
    public String url;
    public String type;

    /**
     * Passing the values as arguments, not through a constructor, lets them come back when the
     * system recreates the fragment.
     */
    public static JavaScriptFragment getInstance(String url, String type) {
        JavaScriptFragment fragment = new JavaScriptFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url and type stay null: no page loads, and no event is ever sent.
        if (getArguments() != null) {
            url = getArguments().getString(KEY_URL);
            type = getArguments().getString(KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_java_script, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the H5 page; the wide viewport settings fit
        // the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new WebChromeClient());
        // onPageFinished runs after every finished load, including pages reached by links inside
        // the WebView. A type "2" page therefore sends event 603 each time, not just once.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if ("2".equals(type)) {
                    EventBus.send(new EventInfo(603));
                }
            }
        });
        // The object is exposed to the page's scripts as JsCallBack. Only methods marked
        // @JavascriptInterface can be called from JavaScript.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onBack() {
                // The bridge calls onBack on a background thread, not the main thread. The work is
                // posted to the WebView so goBack and finish run on the UI thread. The null check
                // skips calls that arrive after onDestroyView.
                if (mWebView != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            }
        }, "JsCallBack");
        // A null url leaves the WebView empty.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Goes back in the page history; on the first page the hosting activity is closed, as the
     * back key would do.
     */
    public void onBackPressed() {
        // Goes back one page in the WebView history while there is one; otherwise it falls through
        // and closes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, and then nothing happens.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView and set to null, so a posted onBack
        // or a later onBackPressed finds null and does not touch a destroyed view.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
