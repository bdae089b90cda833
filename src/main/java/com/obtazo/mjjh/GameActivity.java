package com.obtazo.mjjh;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telvato.sdk.TelvaToSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏主Activity：Unity的Activity，生命周期交给渠道SDK（res/raw/channel 的 sdk.class）
 */
public class GameActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelvaToSDK.setContext(this);
		TelvaToSDK.getSDK(this).onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TelvaToSDK.getSDK(this).onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TelvaToSDK.getSDK(this).onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TelvaToSDK.getSDK(this).onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TelvaToSDK.getSDK(this).onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TelvaToSDK.getSDK(this).onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelvaToSDK.getSDK(this).onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TelvaToSDK.getSDK(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TelvaToSDK.getSDK(this).onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		TelvaToSDK.getSDK(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		TelvaToSDK.getSDK(this).onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TelvaToSDK.getSDK(this).onConfigurationChanged(newConfig);
	}
}
