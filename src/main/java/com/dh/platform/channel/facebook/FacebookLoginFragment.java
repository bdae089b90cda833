package com.dh.platform.channel.facebook;

import android.content.Intent;

import com.dh.share.channel.facebook.ui.FBLoginFragment;

/**
 * facebook 渠道的登录界面: FBLoginFragment 的登录结果同时交给渠道的 CallbackManager (DHPlatform2facebook.doInit 注册的回调)
 */
public class FacebookLoginFragment extends FBLoginFragment {

	public static FacebookLoginFragment newInstance() {
		return new FacebookLoginFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DHPlatform2facebook.getInstance().getCallbackManager() != null) {
			DHPlatform2facebook.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
	}
}
