package com.dh.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.plugin.base.share.DHBaseShare;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * 分享插件: 按 meta-data dh_shareName 加载渠道 com.dh.share.channel.&lt;name&gt;.DHShare2&lt;name&gt; 并转发调用
 */
public class DHShare extends DHBaseShare {

	private static DHShare instance = new DHShare();
	private ChannelShare shareImpl = null;

	private DHShare() {
	}

	public static DHShare getInstance() {
		return instance;
	}

	private boolean prepareShare(Context context, int requestCode, IDHSDKCallback callback) {
		boolean isPrepared = false;
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
		String channel = conf.DATA.getString("dh_shareName");
		if (!conf.isInit() || DHTextUtils.isEmpty(channel)) {
			if (callback != null) {
				callback.onDHSDKResult(requestCode, 1, "init params fail");
			}
		} else {
			isPrepared = loadShareImpl(channel);
			if (!isPrepared && callback != null) {
				callback.onDHSDKResult(requestCode, 1, "operation fail");
			}
		}
		return isPrepared;
	}

	private boolean loadShareImpl(String channel) {
		if (shareImpl == null) {
			Object object = DHHookUtils.getClassSingleton("com.dh.share.channel." + channel + ".DHShare2" + channel);
			shareImpl = object instanceof ChannelShare ? (ChannelShare) object : null;
		}
		return shareImpl != null && shareImpl.getClass().getName().contains(channel);
	}

	@Override
	public String sdkVersion() {
		return shareImpl != null ? shareImpl.sdkVersion() : "";
	}

	@Override
	public float pluginVersion() {
		return 1.0f;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		if (prepareShare(activity, 0, callback)) {
			shareImpl.init(activity, callback);
		}
	}

	@Override
	public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 6, callback)) {
			shareImpl.shareLinks(activity, data, callback);
		}
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 6, callback)) {
			shareImpl.sharePhoto(activity, data, callback);
		}
	}

	@Override
	public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 6, callback)) {
			shareImpl.shareVideo(activity, data, callback);
		}
	}

	@Override
	public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 6, callback)) {
			shareImpl.shareMultiMedia(activity, data, callback);
		}
	}

	@Override
	public void like(Object view, String objectId, int objectType, IDHSDKCallback callback) {
		if (shareImpl != null) {
			shareImpl.like(view, objectId, objectType, callback);
		}
	}

	@Override
	public void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 21, callback)) {
			shareImpl.gameInvite(activity, data, callback);
		}
	}

	@Override
	public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		if (prepareShare(activity, 21, callback)) {
			shareImpl.gameInviteBestowal(activity, data, callback);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (shareImpl != null) {
			shareImpl.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (shareImpl != null) {
			shareImpl.onDestroy(activity);
		}
	}
}
