/*
 * Shows a dialog where the user enters a code for the account id passed to newInstance, then posts
 * uid, code and app id to the registration URL. The outcome goes to the IDHSDKCallback given to
 * setCallback, always with request code 1: result 0 with the raw response on success, and result 1
 * with a reason on cancel or "switch login". Arguments carry the account id and the switch flag
 * from newInstance to onCreate. The fragment instance is retained across recreation, so the
 * callback field is kept.
 */
package com.dh.platform.channel.dhunion.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RegistrationDialog extends DialogFragment {
	/**
	 * Read from arguments in onCreate and sent as uid; when empty, onViewStateRestored cancels the
	 * dialog.
	 */
	private String accountid;
	/**
	 * When true, onCreateView wires up and shows the switch button; the one-argument newInstance
	 * passes false.
	 */
	private boolean showSwitch;
	/**
	 * Held only in this field, not in arguments, so it is set only through setCallback; when null,
	 * callbackOk and callbackFail just log.
	 */
	private IDHSDKCallback mCallback;

	public RegistrationDialog() {
		Log.v("new RegistrationDialog");
	}

	public static RegistrationDialog newInstance(String accountid) {
		return newInstance(accountid, false);
	}

	/**
	 * Keys "accountid" and "switch" must match the ones onCreate reads back.
	 */
	public static RegistrationDialog newInstance(String accountid, boolean showSwitch) {
		RegistrationDialog dialog = new RegistrationDialog();
		Bundle args = new Bundle();
		args.putString("accountid", accountid);
		args.putBoolean("switch", showSwitch);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("onCreate");
		super.onCreate(savedInstanceState);
		// Keeps this instance through activity recreation, so accountid, showSwitch and mCallback
		// survive a rotation.
		setRetainInstance(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		Bundle b = getArguments();
		// A dialog built with the plain constructor has no arguments, leaving accountid null,
		// which leads onViewStateRestored to cancel it.
		if (b != null) {
			accountid = b.getString("accountid");
			showSwitch = b.getBoolean("switch");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(DHResourceUtils.getLayout("dh_registration", getActivity()), container, false);
		Window window = getDialog().getWindow();
		if (window != null) {
			// The transparent window background lets the layout draw its own frame, and
			// ADJUST_RESIZE shrinks the window when the keyboard opens so the field and buttons
			// stay reachable.
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		ImageButton close = (ImageButton) DHUIHelper.findViewById(view, "dh_close_btn", getActivity());
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Goes through dialog.cancel, so onCancel runs and reports "user cancel".
				cancelDialog();
			}
		});
		final EditText edit = (EditText) DHUIHelper.findViewById(view, "dh_registration_edt", getActivity());
		Button oky = (Button) DHUIHelper.findViewById(view, "dh_registration_btn", getActivity());
		oky.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so it shows a toast instead
				// of sending a request.
				String regCode = edit.getText().toString().trim();
				if (DHTextUtils.isEmpty(regCode)) {
					DHUIHelper.ShowToast(getActivity(), "请输入激活码");
				} else {
					register(regCode);
				}
			}
		});

		if (showSwitch) {
			Button switchBtn = (Button) DHUIHelper.findViewById(view, "dh_switch_btn", getActivity());
			switchBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing rather than cancelling keeps onCancel from sending a second
					// failure after "switch login".
					callbackFail("switch login");
					dismissDialog();
				}
			});
			switchBtn.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private void register(String regCode) {
		// The app id comes from the SDK config and is sent as a decimal string, e.g. 1001 becomes
		// "1001".
		int appId = DHFramework.getInstance().getConf(getActivity()).DATA.getInt("dh_appId");
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(3);
		params.put("uid", accountid);
		params.put("seq", regCode);
		params.put("appid", appId + "");
		DHHttpUtils.post(getActivity(), DHUrl.domesticRegistrationUrl(getActivity()), params,
				new DHHttpCallBack<String>(getActivity()) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject jObj = DHJsonUtils.fromJson(t);
						if (jObj != null) {
							// The "success" field decides the case: 1 means registered, -3 means
							// the server's "info" text is shown, and any other value gives a
							// generic busy toast.
							int result = Integer.valueOf(jObj.optString("success"));
							if (result == 1) {
								// Success hands the raw response text to the callback, then
								// dismisses without cancelling, so no failure follows.
								callbackOk(t);
								dismissDialog();
							} else if (result == -3) {
								String info = jObj.optString("info");
								DHUIHelper.ShowToast(getActivity(), info);
							} else {
								DHUIHelper.ShowToast(getActivity(), "网络繁忙");
							}
						} else {
							DHUIHelper.ShowToast(getActivity(), "网络繁忙");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A transport failure only shows a message; the dialog stays open so the
						// user can retry.
						DHUIHelper.showConnectionFailed(getActivity(), strMsg);
					}
				});
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.v("onViewStateRestored");
		// After a restore, a lost activity or missing account id leaves nothing to register with,
		// so the dialog cancels and reports "user cancel".
		if (getActivity() == null || DHTextUtils.isEmpty(accountid)) {
			cancelDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getActivity());
	};

	@Override
	public void onResume() {
		DHUIHelper.setLanguage(getActivity());
		super.onResume();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("onCancelDialog");
		// The cancel paths (close button, back key, the restore check) end here and report failure
		// through the callback.
		callbackFail("user cancel");
	}

	public void showDialog(Activity act) {
		show(act.getFragmentManager(), "RegistrationDialog");
	}

	public void dismissDialog() {
		Dialog dialog = getDialog();
		// The guard makes repeated or late calls harmless; allowing state loss lets the
		// asynchronous HTTP callback dismiss even after state was saved.
		if (dialog != null && dialog.isShowing()) {
			Log.v("dismissDialog");
			dismissAllowingStateLoss();
		}
	}

	public void cancelDialog() {
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()) {
			Log.v("cancelDialog");
			dialog.cancel();
		}
	}

	public void setCallback(IDHSDKCallback mCallback) {
		this.mCallback = mCallback;
	}

	public void callbackOk(String result) {
		Log.d("callbackOk: " + result);
		if (mCallback != null) {
			// Request code 1 with result 0 marks success; the response text is passed unchanged.
			mCallback.onDHSDKResult(1, 0, result);
		}
	}

	public void callbackFail(String result) {
		Log.d("callbackFail: " + result);
		if (mCallback != null) {
			// Result 1 marks failure, and the string gives the reason.
			mCallback.onDHSDKResult(1, 1, result);
		}
	}
}
