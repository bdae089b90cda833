package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelHelper;
import com.dh.server.DHUrl;

/**
 * 国内点魂渠道 (dhunion 的 dh_mode=1): 与海外的 DHPlatform2dh 对应。
 * 登录方式由 meta-data dh_signinType 给出渠道名 (如 "qq|wechat"); 点魂账号的登录与关联走点魂账号 (esoul) 的登录;
 * 支付走点魂的支付列表 (DHPlatform2dh)。
 */
public class DHPlatform2dianhun extends IDHPlatformUnion {
	private static DHPlatform2dianhun mDHPlatform2dianhun = new DHPlatform2dianhun();

	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;
	private IDHPlatformUnion mCurrentUnion;

	/** 登录方式 (渠道名) */
	public String[] logintype = new String[0];

	private DHPlatform2dianhun() {
	}

	public static DHPlatform2dianhun getInstance() {
		return mDHPlatform2dianhun;
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		String types = DHFramework.getInstance().getConf(activity).DATA.getString("dh_signinType");
		logintype = DHTextUtils.isEmpty(types) ? new String[0] : types.split("\\|");
		Log.d("dianhun logintype: " + types);
		dhsdkCallback.onDHSDKResult(0, 0, "init ok");
	}

	@Override
	public void updateUnion(IDHPlatformUnion union) {
		mCurrentUnion = union;
	}

	/** 点魂账号登录 */
	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		IDHPlatformUnion account = ChannelHelper.getChannelInstance("esoul");
		if (account == null) {
			callback.onDHSDKResult(1, 1, "login type not defined");
		} else {
			mCurrentUnion = account;
			account.login(activity, callback);
		}
	}

	/** 游客关联点魂账号 */
	@Override
	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
		IDHPlatformUnion account = ChannelHelper.getChannelInstance("esoul");
		if (account == null) {
			callback.onDHSDKResult(23, 1, "link type not defined");
		} else {
			account.link(activity, "esoul", callback);
		}
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
		DHPlatform2dh.getInstance().pay(activity, info, callback);
	}

	@Override
	public void logout(Activity activity, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		IDHPlatformUnion union = mCurrentUnion;
		mCurrentUnion = null;
		if (union == null) {
			DHPlatform.getInstance().getSDKCfg().clearLoginState();
			dhsdkCallback.onDHSDKResult(4, 0, "logout success");
		} else {
			union.logout(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
					if (resultCode == 0) {
						DHPlatform.getInstance().getSDKCfg().clearLoginState();
					}
					dhsdkCallback.onDHSDKResult(4, resultCode, resultData);
				}
			});
		}
	}

	@Override
	public void openUserCenter(Activity activity) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("dh_web_url", DHUrl.userCenterUrl(activity));
		activity.startActivity(intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mCurrentUnion != null) {
			mCurrentUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public IDHSDKCallback getDHSDKCallback() {
		return mDhsdkCallback;
	}
}
