/*
 * A singleton adapter for the esoul channel that reports init success at once and drives login and
 * link through DHSigninDialog. Login first checks the saved sign-in status and the most recent
 * stored account. It tries to sign in again with that account's token, and if there is no status,
 * no history, or the token fails, it shows the sign-in dialog. Every public call overwrites the
 * shared activity and callback fields, so dialog results go to the last caller's callback;
 * onDestroy clears them.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.channel.esoul.ui.DHSigninDialog;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.util.List;

import org.json.JSONObject;

public class DHPlatform2esoul extends IDHPlatformUnion {

	/**
	 * Created eagerly, so every caller shares the same fields.
	 */
	private static DHPlatform2esoul mDHPlatform2esoul = new DHPlatform2esoul();
	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;
	private DHSigninDialog mSigninDialog;

	private DHPlatform2esoul() {

	}

	public static DHPlatform2esoul getInstance() {
		return mDHPlatform2esoul;
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}


	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// Unlike logout and exit, this does not check for null, so the callback must be non-null
		// here.
		mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
	}


	@Override
	public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		boolean isSign = DHSigninHelper.getInstance().getSiginStatus(mActivity);
		if (isSign) {
			List<DHSigninInfo> infos = DHSigninDBHelper.getIntance(mActivity).findRecentInfos(mActivity);
			if (infos != null && infos.size() > 0) {
				// The first entry from findRecentInfos is used as the account to restore.
				final DHSigninInfo info = infos.get(0);
				DHSigninHelper.getInstance().historySignin(mActivity, info.getUid(), info.getUname(), info.getToken(), info.getRegion(), new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						if (1 == requestCode) {
							// resultCode 1 means the stored sign-in failed. If the response JSON
							// has any result other than 1 (a missing key reads as 0), the token
							// counts as expired and that user row is deleted so later logins don't
							// retry it. Unparseable JSON gets the generic failure message. Either
							// way, the sign-in dialog follows.
							if (resultCode == 1) {
								String errMsg = null;
								JSONObject jobj = DHJsonUtils.fromJson(resultData);
								if (jobj != null) {
									int result = jobj.optInt("result");
									if (result != 1) {
										errMsg = DHResourceUtils.getString("dh_err_token_expire", mActivity);
										DHSigninDBHelper.getIntance(mActivity).deleteUserById(mActivity, info.getUid());
									}
								}
								if (DHTextUtils.isEmpty(errMsg)) {
									errMsg = DHResourceUtils.getString("dh_err_signin_fail", mActivity);
								}
								DHUIHelper.ShowToast(mActivity, errMsg);
								showSigninDialog();
								return;
							} else {
								// Any other resultCode is forwarded to the caller unchanged.
								if (mDhsdkCallback != null) {
									mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
								}
							}
						}
					}
				});
			} else {
				//no history
				showSigninDialog();
			}

		} else {
			//no signin status
			showSigninDialog();
		}
	}

	/**
	 * The sign-in dialog is created once and reused. Each time it is armed again with the current
	 * callback, request code 1 and mode 0.
	 */
	private void showSigninDialog() {
		if (mSigninDialog == null) {
			mSigninDialog = DHSigninDialog.newInstance();
		}
		mSigninDialog.setDHSDKCallback(1, mDhsdkCallback);
		mSigninDialog.setMode(0);
		mSigninDialog.showDialog(mActivity, "dh_signin_dialog");
	}

	/**
	 * Unlike the sign-in dialog, a new link dialog is made on each call, with request code 23,
	 * mode 1 and its own tag.
	 */
	private void showLinkDialog() {
		DHSigninDialog linkDialog = DHSigninDialog.newInstance();
		linkDialog.setDHSDKCallback(23, mDhsdkCallback);
		linkDialog.setMode(1);
		linkDialog.showDialog(mActivity, "dh_link_signin_dialog");
	}

	/**
	 * 账号绑定
	 *
	 * @param activity       上下文
	 * @param channelName    绑定的渠道名
	 * @param dhsdkCallback  绑定或者取消绑定的回调
	 */
	@Override
	public void link(Activity activity, String channelName, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		showLinkDialog();
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
		// Only records the activity and callback; no payment runs and no result is reported.
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
	}


	@Override
	public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// Clearing the saved status makes the next login skip the history path and go straight to
		// the dialog; success is reported with request code 4.
		DHSigninHelper.getInstance().setSigninStatus(mActivity, false);
		if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(4, 0, "loginout success");
		}
	}


	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if (mDhsdkCallback != null) {
			// Reports exit with request code 3 and does nothing else.
			mDhsdkCallback.onDHSDKResult(3, 0, "exit game");
		}
	}


	@Override
	public void onDestroy(Activity activity) {
		// After this, showSigninDialog creates a new dialog, and login or link must be called
		// again to supply an activity.
		mActivity = null;
		mDhsdkCallback = null;
		mSigninDialog = null;
	}
}
