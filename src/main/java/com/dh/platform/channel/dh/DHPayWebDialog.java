package com.dh.platform.channel.dh;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.dh.platform.widget.WebDialog;

/**
 * 网页支付对话框: 加载支付页, 支付页通过 CDLAndroid.payResult(result) 告知结果, 以 resultCode 100 回调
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
		addJsInterfaceAndLoad(new PayJsBridge(), "CDLAndroid");
	}

	public class PayJsBridge {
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
