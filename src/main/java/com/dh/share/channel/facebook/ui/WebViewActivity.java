/*
 * Shows the URL passed under KEY_URL in a WebView and, when the user leaves, reports to the
 * DHShare2facebook singleton whether the page counts as liked. onCreate inflates the layout, wires
 * the header and web-layer buttons, configures the WebView, then loads the URL. The WebViewClient
 * swaps between the web layer and a no-data error view and records the failing URL for the refresh
 * button. onPageFinished derives liked from whether the error view is showing. The back key and
 * the web back and close buttons report liked or unliked from that flag, while the error view's
 * back and close buttons always report unliked.
 */
package com.dh.share.channel.facebook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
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
import com.dh.share.channel.facebook.DHShare2facebook;

public class WebViewActivity extends Activity {

	public static final String KEY_URL = "dh_web_url";

	/**
	 * Refers to this activity; set in onCreate before initViews so the view lookups can use it.
	 */
	protected Activity hostActivity;
	protected View noDataView;

	protected ImageButton mBackBtn;
	protected ImageButton mCloseBtn;
	protected ImageView mLogo;
	protected WebView mWebView = null;

	protected ProgressBar progressBar;
	protected boolean isReloading = false;
	/**
	 * Last URL reported by onReceivedError; the refresh button reloads it. It stays empty until an
	 * error occurs.
	 */
	protected String failingUrl = "";
	protected String currentUrl = "";
	protected View webLayer;
	protected ImageButton webBackButton;
	protected ImageButton webCloseButton;
	/**
	 * Recomputed on every onPageFinished as the inverse of errorShown, and read by the exit paths
	 * to pick callbackLiked or callbackUnliked.
	 */
	private boolean liked = false;
	private boolean errorShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DHUIHelper.setLanguage(this);
		super.onCreate(savedInstanceState);
		//headline bar off
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The layout is resolved by name at runtime, and every string id looked up in initViews
		// must exist in it.
		setContentView(DHResourceUtils.getLayout("dh_share_activity", this));
		hostActivity = this;
		initViews();
		// Must run after initViews, which is where mWebView is assigned.
		loadUrl();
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
		// The header buttons and logo are looked up inside noDataView, so they belong to the error
		// view rather than the web layer.
		noDataView = DHUIHelper.findViewById("nodata_view", hostActivity);
		mLogo = (ImageView) DHUIHelper.findViewById(noDataView, "dh_logo",
				hostActivity);
		mBackBtn = (ImageButton) DHUIHelper.findViewById(noDataView,
				"dh_back", hostActivity);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
				finish();
				// Leaving from the error view reports unliked whatever the value of liked.
				DHShare2facebook.getInstance().callbackUnliked();
			}
		});
		mCloseBtn = (ImageButton) DHUIHelper.findViewById(noDataView,
				"dh_close", hostActivity);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
				finish();
				DHShare2facebook.getInstance().callbackUnliked();
			}
		});
		// Back and close are shown and the logo is hidden.
		showHideHead(View.VISIBLE, View.VISIBLE, View.GONE);

		final Button reload = (Button) DHUIHelper.findViewById(noDataView,
				"dh_refresh", hostActivity);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// reloadUrl hides the error view before loading failingUrl; if that load fails
				// again, onReceivedError shows the view again.
				if (!DHUIHelper.showNetFailed(hostActivity)) {
					reloadUrl(mWebView, failingUrl);
				}

			}
		});

		progressBar = (ProgressBar) DHUIHelper.findViewById("dh_web_pb", hostActivity);

		mWebView = (WebView) DHUIHelper
				.findViewById("dh_web", hostActivity);

		webLayer = DHUIHelper.findViewById("dh_web_layer", hostActivity);
		// The web layer starts visible; showErrorPage always keeps it opposite to noDataView.
		webLayer.setVisibility(View.VISIBLE);

		webBackButton = (ImageButton) DHUIHelper.findViewById("dh_web_back", hostActivity);
		webBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first steps through WebView history. Only when there is none does the
				// activity finish and report its result.
				if( ! goBackIfPossible() ) {
					finish();
					if( liked ){
						DHShare2facebook.getInstance().callbackLiked();
					}else{
						DHShare2facebook.getInstance().callbackUnliked();
					}
				}
			}
		});

		webCloseButton = (ImageButton) DHUIHelper.findViewById("dh_web_close", hostActivity);
		webCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the back button, close skips history navigation and leaves at once.
				clearHistory();
				finish();
				if( liked ){
					DHShare2facebook.getInstance().callbackLiked();
				}else{
					DHShare2facebook.getInstance().callbackUnliked();
				}
			}
		});

		configureWebView(mWebView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView){
		webView.requestFocus();


		// With a wide viewport and overview mode, pages are laid out at their viewport width and
		// zoomed out to fit the screen.
		webView.setInitialScale( 100);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Every page is fetched from the network, never from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String result = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
				Log.d("onReceiveError: " + result);
				progressBar.setVisibility(View.GONE);
				// Qualified with WebViewActivity.this because the parameter of the same name hides
				// the field.
				WebViewActivity.this.failingUrl = failingUrl;
				showErrorPage(true);
			}

			@Override
			public void onReceivedSslError (WebView view, final SslErrorHandler handler, SslError error){
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
				String message = "SSL Certificate error.";
				message += " Do you want to continue anyway?";
				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignore SSL certificate errors
						handler.proceed();
					}
				});

				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading: " + url);

				if (!DHUIHelper.showNetFailed(hostActivity)) {
					if (!DHTextUtils.isEmpty(url)) {
						view.loadUrl(url);
					} else {
						return false;
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);

				// After a failed load errorShown is true, so liked stays false. After a successful
				// refresh, showErrorPage(false) has cleared errorShown, so the next finish sets
				// liked to true.
				liked = !errorShown;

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
				// Page alerts become toasts. Confirming at once releases the script waiting on the
				// alert.
				DHUIHelper.ShowToast(hostActivity, message);
				result.confirm();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: " + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}

		});
	}

	// 获取传递的url进行处理，显示在id为dh_web的WebView中
	protected void loadUrl() {
		currentUrl = getIntent().getStringExtra(KEY_URL);
		mWebView.loadUrl(currentUrl);
	}

	protected void addJsInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}

	protected boolean goBackIfPossible() {
		// Returns true only when a history step was taken; otherwise it clears history and returns
		// false so the caller finishes.
		boolean wentBack = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			wentBack = true;
		} else {
			clearHistory();
		}
		return wentBack;
	}

	private void showErrorPage(boolean flag) {
		// errorShown records which of the two layers is visible, and onPageFinished reads it.
		errorShown = flag;
		noDataView.setVisibility( flag ? View.VISIBLE : View.GONE);
		webLayer.setVisibility( !flag ? View.VISIBLE : View.GONE);
		Log.d("shouldShowErrorPage:" + flag);
	}

	// head相关控件显示控制 0: show; 8:hide
	protected void showHideHead(int backBtn, int closeBtn, int logo) {
		if (mBackBtn != null) {
			mBackBtn.setVisibility(backBtn);
		}

		if (mCloseBtn != null) {
			mCloseBtn.setVisibility(closeBtn);
		}

		if (mLogo != null) {
			mLogo.setVisibility(logo);
		}
	}

	private void reloadUrl(WebView webview, String url) {
		// The error view is hidden before loading, so the web layer shows the new attempt.
		isReloading = true;
		showErrorPage(false);
		Log.d("reloadUrl:" + url);
		webview.loadUrl(url);
	}

	protected void clearHistory() {
		if (mWebView != null) {
			mWebView.clearHistory();
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the web back button. When no history is left, super.onBackPressed finishes the
		// activity and the liked or unliked callback follows.
		if (!goBackIfPossible()) {
			super.onBackPressed();
			if( liked ){
				DHShare2facebook.getInstance().callbackLiked();
			}else{
				DHShare2facebook.getInstance().callbackUnliked();
			}
		}
	}
}
