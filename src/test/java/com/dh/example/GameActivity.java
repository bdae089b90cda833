package com.dh.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: an activity that forwards its lifecycle and input to the SDK
 * (DHSDKHelper.getInstance()) and prints every callback result it receives.
 */
public class GameActivity extends Activity {

	/** Every result the SDK has answered, in order, as "requestCode resultCode data". */
	public final List<String> results = new ArrayList<String>();

	public final IDHSDKCallback callback = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			String line = requestCode + " " + resultCode + " " + data;
			System.out.println("[game] onDHSDKResult: " + line);
			results.add(line);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DHSDKHelper.getInstance().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DHSDKHelper.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DHSDKHelper.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DHSDKHelper.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DHSDKHelper.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DHSDKHelper.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DHSDKHelper.getInstance().onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DHSDKHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DHSDKHelper.getInstance().onNewIntent(this, intent);
	}

	@Override
	public void onBackPressed() {
		DHSDKHelper.getInstance().onBackPressed(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return DHSDKHelper.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return DHSDKHelper.getInstance().dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
	}
}
