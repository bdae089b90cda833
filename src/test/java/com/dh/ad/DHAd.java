package com.dh.ad;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.common.BasePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Test probe: an ad plugin, found by PluginFactory under this name when meta-data dh_adName is set.
 * Records the calls the SDK hands on to it.
 */
public class DHAd extends BasePlugin implements IDHAd {

	private static final DHAd instance = new DHAd();
	public static final List<String> calls = new ArrayList<String>();

	public static DHAd getInstance() {
		return instance;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		calls.add("init");
		super.init(activity, callback);
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		calls.add("exit");
	}

	@Override
	public void onStart(Activity activity) {
		calls.add("onStart");
	}

	@Override
	public void onResume(Activity activity) {
		calls.add("onResume");
	}

	@Override
	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	@Override
	public void onStop(Activity activity) {
		calls.add("onStop");
	}

	@Override
	public void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	@Override
	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		calls.add("onNewIntent");
	}

	@Override
	public void onBackPressed(Activity activity) {
		calls.add("onBackPressed");
	}
}
