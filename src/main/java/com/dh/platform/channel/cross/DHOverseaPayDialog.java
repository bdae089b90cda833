/*
 * Shows a title-less payment dialog whose visible buttons depend on the openMolPay flag given at
 * construction. Each Google button calls pay on the DHPlatform2google singleton with the payInfo
 * set through setPayInfo. The result goes to the registered callback, and the dialog then closes
 * whatever the result code. setPayInfo must be called before the user taps, since while payInfo is
 * null a tap starts nothing. onCreate runs initView before initSDK, which works because googlePay
 * is first read inside click handlers.
 */
package com.dh.platform.channel.cross;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.channel.google.DHPlatform2google;
import com.dh.platform.entities.DHPlatformPayInfo;

public class DHOverseaPayDialog extends Dialog {

	public static boolean isMustInit = true;

	private Activity mContext;

	private IDHSDKCallback mCallback = null;

	private Dialog dialog;

	/**
	 * Fixed for the dialog's lifetime; initView applies it once to button visibility.
	 */
	private boolean openMolPay;

	private Button mol_pay_btn;

	private Button google_pay_btn1;
	private Button google_pay_btn2;
	private DHPlatform2google googlePay;
	/**
	 * Read at tap time, so it can be set before or after show().
	 */
	private DHPlatformPayInfo payInfo;

	public DHOverseaPayDialog(Activity context, boolean openMolPay) {

		super(context, android.R.style.Theme_Holo_Light_Dialog);
		this.mContext = context;
		this.openMolPay = openMolPay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DHResourceUtils.getLayout("dialog_os_pay", mContext));
		dialog = this;
		initView();
		initSDK();
	}

	private void initView() {
		mol_pay_btn = (Button) findViewById(DHResourceUtils.getId("mol_pay_btn", mContext));
		google_pay_btn1 = (Button) findViewById(DHResourceUtils.getId("google_pay_btn1", mContext));
		google_pay_btn2 = (Button) findViewById(DHResourceUtils.getId("google_pay_btn2", mContext));
		// With the flag true, mol_pay_btn and google_pay_btn2 show and google_pay_btn1 is gone;
		// with it false, only google_pay_btn1 shows.
		if (this.openMolPay) {
			mol_pay_btn.setVisibility(View.VISIBLE);
			google_pay_btn1.setVisibility(View.GONE);
			google_pay_btn2.setVisibility(View.VISIBLE);
		} else {
			mol_pay_btn.setVisibility(View.GONE);
			google_pay_btn1.setVisibility(View.VISIBLE);
			google_pay_btn2.setVisibility(View.GONE);
		}
		mol_pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payInfo == null) {
					return;
				}
			}
		});
		google_pay_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null payInfo makes the tap a no-op: no pay call, no callback and no dismissal.
				if (payInfo != null) {
					googlePay.pay(mContext, payInfo, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							if (mCallback != null) {
								mCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
							// Unlike the login dialog, the dialog closes on every result, failures
							// included, after the callback has been told.
							dialog.dismiss();
						}
					});
				}
			}
		});
		google_pay_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payInfo != null) {
					googlePay.pay(mContext, payInfo, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							if (mCallback != null) {
								mCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	private void initSDK() {
		// Fetched once per creation; both Google buttons share this instance.
		googlePay = DHPlatform2google.getInstance();
	}

	public void setIDHSDKCallback(IDHSDKCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * A later call replaces the earlier info for all later taps.
	 */
	public void setPayInfo(DHPlatformPayInfo payInfo) {
		this.payInfo = payInfo;
	}
}
