/*
 * Hosts a single WebView page with a progress bar, an in-place error view and back navigation
 * through the WebView history. onCreate inflates the layout and wires the views. A subclass then
 * calls addJsBridge or registerJsInterface, which binds the interface and then loads the KEY_URL
 * extra into currentUrl. The host of currentUrl decides whether later link clicks load in the
 * WebView or go to an external viewer. The WebViewClient callbacks share loadFailed and
 * failingUrl: error callbacks set them and show the error view, and its refresh button reloads
 * failingUrl.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.WebJsBridge;
import com.dh.platform.callback.WebEventListener;

/**
 * WebView的基类
 *
 */

public abstract class BaseWebActivity extends Activity implements
        WebEventListener {
    /**
     * Intent extra holding the URL that loadIntentUrl opens; the same value becomes currentUrl,
     * whose host isTrustedHost compares against.
     */
    public static final String KEY_URL = "dh_web_url";
    protected ProgressBar progressBar;
    protected WebView mWebView = null;
    /**
     * Set by onReceivedError and onReceivedSslError and cleared by onPageStarted; onPageFinished
     * hides the error view only while it is false.
     */
    protected boolean loadFailed = false;
    /**
     * URL of the last failed load, which the refresh button reloads; it stays empty until an error
     * callback sets it.
     */
    protected String failingUrl = "";
    protected String currentUrl = "";
    /**
     * Points to this activity and is handed to WebJsBridge, so bridge events reach onBack and
     * webClose below.
     */
    protected WebEventListener actionListener;
    protected Activity activity;
    protected View errorView;
    protected ImageButton mBackBtn;
    protected ImageButton mCloseBtn;
    protected ImageView mLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DHUIHelper.setLanguage(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the window rejects the
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(DHResourceUtils.getLayout("dh_web_activity", this));
        activity = this;
        actionListener = this;
        initViews();
    }

    @Override
    protected void onResume() {
        DHUIHelper.setLanguage(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(this);
    }

    private void initViews() {
        // The back, close, logo and refresh views are looked up inside errorView, so they belong
        // to the error page and not to the web content.
        errorView = DHUIHelper.findViewById("nodata_view", activity);
        errorView.setVisibility(View.GONE);

        mLogo = (ImageView) DHUIHelper.findViewById(errorView, "dh_logo", activity);
        mBackBtn = (ImageButton) DHUIHelper.findViewById(errorView, "dh_back", activity);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is cleared before finishing, so both header buttons close the activity
                // instead of stepping back through pages.
                clearHistory();
                finish();
            }
        });
        mCloseBtn = (ImageButton) DHUIHelper.findViewById(errorView, "dh_close", activity);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                finish();
            }
        });
        // Back and close are shown and the logo is hidden.
        showHideHead(View.VISIBLE, View.VISIBLE, View.GONE);

        Button btn = (Button) DHUIHelper.findViewById(errorView, "dh_refresh", activity);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only when showNetFailed returns false; otherwise the error page stays
                // up.
                if (!DHUIHelper.showNetFailed(activity)) {
                    reloadUrl(mWebView, failingUrl);
                }
            }
        });
        progressBar = (ProgressBar) DHUIHelper.findViewById("dh_web_pb", activity);
        mWebView = (WebView) DHUIHelper.findViewById("dh_web", activity);
        setupWebView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        // WebView获得焦点
        webView.requestFocus();
        // 100 means 100 percent, so the page starts unscaled before the viewport settings below
        // apply.
        webView.setInitialScale(100);
        WebSettings settings = webView.getSettings();
        /**
         * enable for normal website interact
         */
        settings.setJavaScriptEnabled(true);
        /**
         * set to true for support meta-tag viewport
         */
        settings.setUseWideViewPort(true);
        /**
         * set to true to zoom out the content to fit the screen width
         */
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches every page from the network and never serves it from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                String result = "errorCode:" + errorCode + ", desc:" + description
                        + ", failingUrl:" + failingUrl;
                Log.d("onReceiveError: " + result);
                loadFailed = true;
                progressBar.setVisibility(View.GONE);
                // Qualified with BaseWebActivity.this because the parameter of the same name
                // shadows the field.
                BaseWebActivity.this.failingUrl = failingUrl;
                showErrorPage(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                Log.d("onReceiveSSLError: " + error);
                // An SSL error is handled like any load failure: the failing URL is kept for
                // refresh and the error view replaces the WebView.
                loadFailed = true;
                BaseWebActivity.this.failingUrl = error.getUrl();
                progressBar.setVisibility(View.GONE);
                showErrorPage(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("shouldOverrideUrlLoading: " + url);
                // Returning true tells the WebView that this method took care of the URL; false
                // lets the WebView load it itself.
                boolean isHandled = true;
                // When showNetFailed returns true, nothing is loaded or opened and true is still
                // returned, so the navigation is dropped.
                if (!DHUIHelper.showNetFailed(activity)) {
                    if (!DHTextUtils.isEmpty(url)) {
                        // A link whose host equals the current page's host, ignoring case, stays
                        // in this WebView; any other host is handed to openExternal.
                        if (isTrustedHost(url)) {
                            view.loadUrl(url);
                        } else {
                            openExternal(url);
                        }
                    } else {
                        isHandled = false;
                    }
                }
                return isHandled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("onPageStarted --->>> " + url);
                // Resetting the flag here lets a successful reload after an error hide the error
                // view in onPageFinished.
                loadFailed = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished --->>> " + url);
                // onPageFinished also fires after a failed load, and the flag keeps the error view
                // up in that case.
                if (!loadFailed)
                    showErrorPage(false);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.v("progress: " + newProgress);
                // newProgress runs from 0 to 100 and drives the bar directly.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The alert() text is shown as a toast and confirmed at once; returning true stops
                // the WebView from showing its own dialog.
                DHUIHelper.ShowToast(activity, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage" +
                        ", msg:" + consoleMessage.message() +
                        ", lineNumber: " + consoleMessage.lineNumber() +
                        ", sourceId: " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Exposes WebJsBridge to page scripts under the name CDLAndroid, then loads the intent URL
     * through registerJsInterface.
     */
    protected void addJsBridge() {
        registerJsInterface(new WebJsBridge(this,
                mWebView, actionListener), "CDLAndroid");
    }

    /**
     * The interface is bound before loadIntentUrl because an added JavaScript interface only
     * becomes visible to pages loaded after it.
     */
    protected void registerJsInterface(Object o, String apiName) {
        bindJavascriptInterface(o, apiName);
        loadIntentUrl();
    }

    protected void loadIntentUrl() {
        currentUrl = getIntent().getStringExtra(KEY_URL);
        mWebView.loadUrl(currentUrl);
    }

    /**
     * 给WebView添加Js接口
     *
     * @param o           Js桥接，java和js交互
     * @param interfaceId 接口名
     */
    protected void bindJavascriptInterface(Object o, String interfaceId) {
        mWebView.addJavascriptInterface(o, interfaceId);
    }

    private boolean isTrustedHost(String target) {
        // Uri.getHost returns null for a URL without a host, and a null current host makes every
        // target untrusted.
        String host = Uri.parse(currentUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    private void openExternal(String target) {
        // Exceptions, such as no activity being able to handle the URL, are logged and swallowed.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Exception e) {
            Log.d("openExternal failed: " + target);
        }
    }

    /**
     * Returns true when the WebView stepped back in its history; otherwise it clears the history
     * and returns false, leaving the exit to the caller.
     */
    private boolean tryGoBack() {
        boolean canGoBack = mWebView.canGoBack();
        if (canGoBack) {
            mWebView.goBack();
        } else {
            clearHistory();
        }
        return canGoBack;
    }

    /**
     * The error view and the WebView are always shown one at a time, never together.
     */
    private void showErrorPage(boolean shouldShowErrorPage) {
        errorView.setVisibility(shouldShowErrorPage ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(shouldShowErrorPage ? View.GONE : View.VISIBLE);
        Log.d("shouldShowErrorPage:" + shouldShowErrorPage);
    }

    protected void showHideHead(int back, int close, int logo) {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(back);
        }

        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(close);
        }

        if (mLogo != null) {
            mLogo.setVisibility(logo);
        }
    }

    private void reloadUrl(WebView webView, String url) {
        Log.d("reloadUrl:" + url);
        webView.loadUrl(url);
    }

    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        } else {
            Log.d("tryClearHistory", "webView is null");
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back first walks the WebView history and only then falls back to the default
        // activity behaviour.
        boolean flag = tryGoBack();
        if (!flag) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBack() {
        // Reached through WebEventListener; it walks the history the same way but finishes the
        // activity directly when no page is left.
        boolean wentBack = tryGoBack();
        if (!wentBack) {
            finish();
        }
    }

    @Override
    public void webClose() {
        clearHistory();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is taken out of its parent before destroy(), because it has to be
            // detached from the view hierarchy when it is destroyed.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
