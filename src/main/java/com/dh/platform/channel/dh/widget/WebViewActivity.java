/*
 * After the base class's onCreate, registers a DHSigninJS bridge built from this activity,
 * mWebView and actionListener under the name CDLAndroid.
 */
package com.dh.platform.channel.dh.widget;

import android.os.Bundle;

import com.dh.platform.channel.esoul.DHSigninJS;
import com.dh.platform.widget.BaseWebActivity;

public class WebViewActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerJsInterface(new DHSigninJS(this, mWebView, actionListener), "CDLAndroid");
	}
	
}
