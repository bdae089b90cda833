/*
 * Hosts a WebView that loads a URL passed through the arguments and swaps it for a "no data" error
 * view when a page fails. onCreateView builds the views but loads nothing; loading begins only
 * when loadInitialUrl or addJsInterfaceAndLoad is called, and mWebView must exist by then. The
 * loadFailed flag links the WebViewClient callbacks: an error sets it, the next page start clears
 * it, and a page finish hides the error view only while it is clear. The back key and the back
 * button both step back through web history first and cancel the dialog only when there is nothing
 * left to go back to.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.WebEventListener;

public class WebDialog extends DHPlatformBaseDialog implements WebEventListener{

    private String url = "";
    /**
     * Set by either error callback and cleared in onPageStarted, so a finish that follows an error
     * leaves the error view showing.
     */
    private boolean loadFailed = false;
    /**
     * Holds the URL from the last error; the reload button requests it again, and it stays ""
     * until an error occurs.
     */
    private String failedUrl = "";
    /**
     * Static, so a setHeadForced call applies to every WebDialog in the process, not just this
     * one.
     */
    private static boolean headForced = false;
    protected WebView mWebView;
    protected WebEventListener callback;
    protected View nodataHead;
    protected View nodataContent;
    protected ProgressBar progressBar;

    public static WebDialog newInstance(String url){
        final WebDialog webDialog = new WebDialog();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webDialog.setArguments(bundle);

        return webDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(null != bundle){
            // If the bundle has no "url" key, getString returns null and that null is what
            // loadInitialUrl later loads.
            url = bundle.getString("url");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only the ACTION_UP of the back key is consumed, so the dialog's own back handling does
        // not cancel it before web history has been tried.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if(event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_BACK) ){
                    Log.d("onBacePressed");
                    ret = true;
                    if (!goBackIfPossible()){
                        cancelDialog();
                    }
                }

                return ret;
            }
        });

        return dialog;
    }
    /**
     * 清除WebView的历史记录
     */
    public void clearWebHistory() {
        if (mWebView != null) {
            // Any exception from clearHistory is logged and not rethrown.
            try {
                mWebView.clearHistory();
            } catch (Exception e) {
                Log.w("tryClearHistory", "error " + e.toString());
            }
        } else {
            Log.d("tryClearHistory", "webView is null");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater,  container,"dh_web_dialog");

        nodataHead = DHUIHelper.findViewById(v, "nodata_head", mCtx);
        nodataContent = DHUIHelper.findViewById(v, "dh_nodata_content", mCtx);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        showHideHead(0,0,View.GONE);
        Button reload = (Button) DHUIHelper.findViewById(v, "dh_refresh", mCtx);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showNetFailed reports a network failure and returns true, in which case no
                // reload happens.
                if (mCtx != null){
                    //网络无效，那么不刷新
                    if (!DHUIHelper.showNetFailed(mCtx)) {
                        loadUrl(failedUrl);//刷新，就是把失败的地址进行重新请求
                    }
                }
            }
        });

        progressBar = (ProgressBar) DHUIHelper.findViewById(v, "dh_web_pb", mCtx);
        mWebView = (WebView)DHUIHelper.findViewById(v, "dh_web", mCtx);

        // This must come after nodataContent and mWebView are looked up, because updateErrorState
        // dereferences both.
        updateErrorState(false);//先更改错误页面的状态

        Log.d("nodata view:" + nodataContent.getVisibility());

        setupWebView(mWebView);

        if(null!=getDialog() && null!=getDialog().getWindow()){
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The dialog registers itself as the WebEventListener, so webClose and onBack arrive at
        // the methods below.
        callback = this;

        return v;
    }

    protected void setHeadForced(boolean show){
        headForced = show;
    }

    /**
     * A null object or empty name skips only the interface; the initial URL loads either way, and
     * an interface added first is visible to that page.
     */
    protected void addJsInterfaceAndLoad(Object object, String name){
        if (object != null && !DHTextUtils.isEmpty(name)){
            addJsInterface(object, name);
        }
        loadInitialUrl();
    }

    protected void addJsInterface(Object object, String name){
        mWebView.addJavascriptInterface(object, name);
    }

    protected void loadUrl(String url){
        Log.d("loadUrl:" + url);
        mWebView.loadUrl(url);
    }

    protected void loadInitialUrl(){
        loadUrl(url);
    }

    /**
     * The error view always shows the head; otherwise the shared headForced flag decides.
     */
    protected void updateHeadVisibility(boolean shouldShowErrorPage){
        if (shouldShowErrorPage) {
            nodataHead.setVisibility(View.VISIBLE);
        } else {
            if (headForced){
                nodataHead.setVisibility(View.VISIBLE);
            } else {
                nodataHead.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final WebView webView) {
        configureWebSettings(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String errorInfo = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;

                Log.d("onReceiveError: " + errorInfo);

                // Recording the failing URL here is what lets the reload button retry the exact
                // page that failed.
                loadFailed = true;
                failedUrl = failingUrl;
                updateErrorState(true);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.d("onReceiveSSLError: " + sslError);
                loadFailed = true;
                failedUrl = sslError.getUrl();
                updateErrorState(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("shouldOverrideUrlLoading: " + url);
                if (DHUIHelper.showNetFailed(mCtx)){
                    //断网了，那么不加载任何的url
                    return true;
                }
                if (!DHTextUtils.isEmpty(url)){
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("onPageStarted --->>> " + url);
                // Clearing the flag at each start lets a later successful load remove a stale
                // error view in onPageFinished.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished --->>> " + url);
                // A finish after a failure in the same load keeps the error view up instead of
                // showing a broken page.
                if (!loadFailed){
                    updateErrorState(false);//没有异常，可以更改页面的状态
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.v("progress: " + newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {

                DHUIHelper.ShowToast(mCtx, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: "
                        + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Starts at 100% scale with a wide viewport fitted to the screen, and JavaScript is enabled
     * for the pages and interfaces.
     */
    public void configureWebSettings(WebView webView) {
        webView.requestFocus();
        webView.setInitialScale(100);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        // No cache, so every load, including a reload of failedUrl, is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * The error content and the WebView are always shown in opposite states, then the head is
     * updated to match.
     */
    private void updateErrorState(boolean shouldShowErrorPage) {
        nodataContent.setVisibility(shouldShowErrorPage ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(shouldShowErrorPage ? View.GONE : View.VISIBLE);
        updateHeadVisibility(shouldShowErrorPage);
        Log.d("shouldShowErrorPage:" + shouldShowErrorPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resize soft-input mode is applied again on each resume, as onCreateView also does.
        Window window = getDialog().getWindow();

        if(null != window){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Returns true after one step back; otherwise it clears the history and returns false so the
     * caller cancels the dialog.
     */
    private boolean goBackIfPossible() {
        boolean ret = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        }else {
            clearWebHistory();
        }
        return ret;
    }

    /**
     * The back button follows the same path as the hardware back key.
     */
    @Override
    public void onBack() {
        if(!goBackIfPossible()){
            cancelDialog();
        }
    }

    @Override
    public void webClose() {
        cancelDialog();
    }
}
