/*
 * Hosts a WebView that loads the url from the "url" argument with JavaScript on, caching off and a
 * DHSigninJS bridge exposed to pages as "CDLAndroid". Link clicks whose host matches the starting
 * url's host load inside the view, and links to other hosts are handed to an external app. A load
 * or SSL error swaps the WebView for a no-data view whose refresh button retries the failing url.
 * The back key and onBack step back through web history and cancel the dialog only when no history
 * is left; webClose clears history and cancels.
 */
package com.dh.platform.channel.esoul.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.WebEventListener;
import com.dh.platform.channel.esoul.DHSigninJS;
import com.dh.platform.widget.DHPlatformBaseDialog;

public class DHWebDialog extends DHPlatformBaseDialog implements WebEventListener {
	
	private boolean isReloading = false;
	private View noDataView;
	private WebView mWebView;
	private ProgressBar progressBar;
	/**
	 * The last url that failed to load; the refresh button reloads this, not the starting url.
	 */
	private String errorUrl = "";
	private String url = "";
	
	public static DHWebDialog newInstance(String url){
		DHWebDialog webDialog = new DHWebDialog();
		Bundle arg = new Bundle();
		arg.putString("url", url);
		webDialog.setArguments(arg);
		return webDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg != null){
			url = arg.getString("url");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-up of back is acted on; returning true stops the dialog's own back
				// handling from cancelling it while web history remains.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
					if(!goBackOrClearHistory()){
						cancelDialog();
					}
					return true;
				}
				return false;
			}
		});
		return dialog;
	}
	
	public void clearWebHistory(){
		if(mWebView != null){
			mWebView.clearHistory();
		}else{
			Log.d("tryClearHistory", "webView is null");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, "dh_web_dialog");
		noDataView = DHUIHelper.findViewById(view, "nodata_view", mCtx);
		showHideHead(0, 0, View.GONE);
		Button reload = (Button) DHUIHelper.findViewById(noDataView, "dh_refresh", mCtx);
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCtx != null){
					// Refresh does nothing but show a toast while offline, so the error page stays
					// up.
					if(!DHDeviceUtils.isNetConnected(mCtx)){
						DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_no_connection", mCtx));
					}else{
						reloadUrl(mWebView, errorUrl);
					}
				}
			}
		});
		progressBar = (ProgressBar) DHUIHelper.findViewById(view, "dh_web_pb", mCtx);
		mWebView = (WebView) DHUIHelper.findViewById(view, "dh_web", mCtx);
		initWebView(mWebView);
		// Also set again in onResume, since getDialog() may not yet have a window at this point.
		if(getDialog() != null && getDialog().getWindow() != null){
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Loaded only after initWebView so the clients and the JS bridge are in place for the
		// first page.
		mWebView.loadUrl(url);
		return view;
	}

	private void reloadUrl(WebView webview, String url){
		isReloading = true;
		Log.d("reloadUrl:" + url);
		// The error page is hidden before loading; a new error will show it again through the
		// clients below.
		shouldShowErrorPage(false);
		webview.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView){
		webView.requestFocus();
		// 100 means the page starts at 100 percent scale.
		webView.setInitialScale(100);
		
		WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network, so pages are never served from a stale cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String result = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" +failingUrl;
				Log.d("onReceiveError: " + result);
				progressBar.setVisibility(View.GONE);
				errorUrl = failingUrl;
				shouldShowErrorPage(true);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				Log.d("onReceiveSSLError: " + error);
				progressBar.setVisibility(View.GONE);
				errorUrl = error.getUrl();
				shouldShowErrorPage(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the url itself: while offline
				// only a toast appears and navigation is blocked, while an empty url returns false
				// and leaves loading to the WebView.
				boolean result = true;
				Log.d("shouldOverrideUrlLoading: " + url);
				if(!DHDeviceUtils.isNetConnected(mCtx)){
					DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_no_connection", mCtx));
				}else{
					if(!DHTextUtils.isEmpty(url)){
						if(isTrustedHost(url)){
							view.loadUrl(url);
						}else{
							openExternal(url);
						}
					}else{
						result = false;
					}
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.v("progress: " + newProgress);
				progressBar.setProgress(newProgress);
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert becomes a toast and is confirmed at once, so the page's script
				// continues without waiting for a dialog.
				DHUIHelper.ShowToast(mCtx, message);
				result.confirm();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: " + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}

		});
		// Passes this dialog as the WebEventListener, so page script can reach onBack and webClose
		// through the bridge.
		webView.addJavascriptInterface(new DHSigninJS(mCtx, webView, this), "CDLAndroid");
	}
	
	/**
	 * Compares the target's host with the starting url's host, ignoring case, so hosts differing
	 * only in letter case match; if the starting url has no host, every target fails and is opened
	 * externally.
	 */
	private boolean isTrustedHost(String target){
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
	}

	private void openExternal(String target){
		// Any failure to start an external app, such as no app handling the url, is only logged
		// and the dialog stays as it is.
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCtx.startActivity(intent);
		}catch(Exception e){
			Log.d("openExternal failed: " + target);
		}
	}

	private void shouldShowErrorPage(boolean flag){
		// The error page and the WebView are always shown opposite to each other.
		noDataView.setVisibility(flag ? View.VISIBLE : View.GONE);
		mWebView.setVisibility(flag ? View.GONE : View.VISIBLE);
		Log.d("shouldShowErrorPage:" + flag);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Window dialogWindow = getDialog().getWindow();
		if(dialogWindow != null){
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	
	private boolean goBackOrClearHistory(){
		// Returns true after navigating back one page; with no history it clears what is left and
		// returns false so the caller cancels the dialog.
		boolean goBack = false;
		if(mWebView.canGoBack()){
			mWebView.goBack();
			goBack = true;
		}else{
			clearWebHistory();
		}
		return goBack;
	}

	@Override
	public void onBack() {
		if(!goBackOrClearHistory()){
			cancelDialog();
		}
	}

	@Override
	public void webClose() {
		// History is cleared before cancelling so a reused WebView does not keep the closed pages.
		clearWebHistory();
		cancelDialog();
	}
}
