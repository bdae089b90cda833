package com.dh.platform.channel.dh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.platform.WebJsBridge;
import com.dh.platform.callback.WebEventListener;
import com.dh.platform.widget.WebDialog;

/**
 * 网页支付对话框: 加载支付页, 页面的 JS 桥 CDLAndroid 是 WebJsBridge (返回 / 关闭交给对话框),
 * 支付页通过 CDLAndroid.payResult(result) 告知结果, 以 resultCode 100 回调 (result 含 "success" 为支付成功)
 */
public class DHPayWebDialog extends WebDialog {

	public static DHPayWebDialog newInstance(String url) {
		DHPayWebDialog dialog = new DHPayWebDialog();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addJsInterfaceAndLoad(new PayJsBridge(getActivity(), mWebView, this), WebJsBridge.JS_NAME);
	}

	public class PayJsBridge extends WebJsBridge {
		PayJsBridge(Context context, WebView webView, WebEventListener listener) {
			super(context, webView, listener);
		}

		@JavascriptInterface
		public void payResult(final String result) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCallback != null) {
						mCallback.onDHSDKResult(2, 100, result);
					}
				}
			});
		}
	}
}
