/*
 * Shows a title-less dialog with three sign-in buttons, one each for DHPlatform2facebook,
 * DHPlatform2google and DHPlatform2naver. A click passes the owning Activity to that provider
 * singleton's login method and relays every result to the callback set through setIDHSDKCallback.
 * The dialog closes itself only when a result carries code 0, so any other result leaves it open
 * for another try. The layout and view ids are looked up by name at runtime through
 * DHResourceUtils, so "dialog_os_login" must define all three button ids.
 */
package com.dh.platform.channel.cross;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.channel.facebook.DHPlatform2facebook;
import com.dh.platform.channel.google.DHPlatform2google;
import com.dh.platform.channel.naver.DHPlatform2naver;

public class DHOverseaLoginDialog extends Dialog {

	public static boolean isMustInit = true;

	private Activity mContext;

	/**
	 * Results are read from this field when they arrive, so the latest callback set then gets
	 * them; while it is null they are dropped.
	 */
	private IDHSDKCallback mCallback = null;

	/**
	 * Points to this dialog so the anonymous result callbacks can dismiss it; it is assigned in
	 * onCreate, before any button exists.
	 */
	private Dialog dialog = null;
	private ImageButton facebook_login_btn;
	private ImageButton google_login_btn;
	private ImageButton naver_login_btn;

	public DHOverseaLoginDialog(Activity context) {

		super(context, android.R.style.Theme_Holo_Light_Dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DHResourceUtils.getLayout("dialog_os_login", mContext));
		dialog = this;
		initSDK();
		initView();
	}

	private void initView() {
		// findViewById returns null for an id absent from the layout, and the setOnClickListener
		// calls below would then throw.
		facebook_login_btn = (ImageButton) findViewById(DHResourceUtils.getId("facebook_login_btn", mContext));
		google_login_btn = (ImageButton) findViewById(DHResourceUtils.getId("google_login_btn", mContext));
		naver_login_btn = (ImageButton) findViewById(DHResourceUtils.getId("naver_login_btn", mContext));
		facebook_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DHPlatform2facebook.getInstance().login(mContext, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						// The result is forwarded first, whatever its code, and only then may the
						// dialog close.
						if (mCallback != null) {
							mCallback.onDHSDKResult(requestCode, resultCode, resultData);
						}
						// Only code 0 dismisses the dialog, so a result of -1 keeps it on screen.
						if (resultCode == 0) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		google_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DHPlatform2google.getInstance().login(mContext, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						if (mCallback != null) {
							mCallback.onDHSDKResult(requestCode, resultCode, resultData);
						}
						if (resultCode == 0) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		naver_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DHPlatform2naver.getInstance().login(mContext, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						if (mCallback != null) {
							mCallback.onDHSDKResult(requestCode, resultCode, resultData);
						}
						if (resultCode == 0) {
							dialog.dismiss();
						}
					}
				});
			}
		});
	}

	private void initSDK() {

	}

	/**
	 * May be called before or after the dialog is shown, because each result reads mCallback when
	 * it arrives.
	 */
	public void setIDHSDKCallback(IDHSDKCallback callback) {
		this.mCallback = callback;
	}
}
