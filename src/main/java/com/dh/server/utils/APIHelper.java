/*
 * Builds and sends the account-server requests for login, registration, token checks, account
 * binding and friend lookups. Each public method fills a ConcurrentHashMap of form fields from its
 * arguments and from the DHFramework configuration Bundle (app id, channel ids, region, mode),
 * picks a DHUrl endpoint, and passes the caller's callback to the inherited get or post helpers.
 * Where dh_mode matters, OVERSEA and DOMESTIC select different URLs or action names. The password
 * flows run in two stages: an RSA key request comes first, and only when it succeeds is the real
 * request sent with the encrypted password and the shared cookieStore field.
 */
package com.dh.server.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.server.DHUrl;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper extends ServerUtils {

	/**
	 * The constructor is private, so the eagerly built instance below is the only one, and every
	 * caller shares its cookieStore field.
	 */
	private APIHelper() {
	}

	private static APIHelper instance = new APIHelper();

	public static APIHelper getInstance() {
		return instance;
	}

	/**
	 * Sends the user id and token for validation by POST; dh_mode picks both the action name and
	 * the endpoint.
	 */
	public void validToken(Context context, String accountid, String account,
			String token, DHHttpCallBack<?> callback) {
		String url = "";
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		int mode = getMode(context);
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("userid", accountid);
		httpParams.put("token", token);
		switch (mode) {
		// The overseas path uses the same checktoken action and URL as historySignin, but by POST
		// and with the account name added.
		case OVERSEA:
			httpParams.put("action", "checktoken");
			httpParams.put("username", account);
			url = DHUrl.historySigninUrl(context);
			break;
		// The domestic path sends action valitoken to the domestic refresh-token URL and sends no
		// username.
		case DOMESTIC:
			httpParams.put("action", "valitoken");
			url = DHUrl.domesticRefreshToken(context);
			break;
		}
		// If dh_mode is neither OVERSEA nor DOMESTIC, no case runs and url keeps its initial value
		// when posted.
		post(context, url, httpParams, callback);
	}

	/**
	 * Falls back to the numeric mode when no region is given, or when it is null, since
	 * TextUtils.isEmpty accepts null. For example, an empty region with dh_mode 1 returns "1"; a
	 * non-empty region is returned unchanged.
	 */
	public static String getRegion(Context context, String region) {
		if (TextUtils.isEmpty(region)) {
			region = getMode(context) + "";
		}
		return region;
	}

	/**
	 * 添加游戏用户关联接口
	 * 
	 * @param context
	 * @param jsonObject
	 *            用户登录后返回的数据
	 * @param friendInfo
	 *            好友信息
	 * @param callback
	 */
	public void gameInvite(Context context, JSONObject jsonObject,
			HashMap<String, String> friendInfo, String beInviteUid,
			DHHttpCallBack<?> callback) {
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		// Bundle.getInt yields 0 when FACEBOOK_CHANNELID is absent, so channel is then sent as
		// "0".
		httpParams.put("channel", metaData.getInt("FACEBOOK_CHANNELID") + "");
		// ConcurrentHashMap rejects null values, so beInviteUid must be non-null or put throws
		// NullPointerException.
		httpParams.put("beInviteId", beInviteUid);
		// optString returns an empty string rather than null when the login data lacks a key, so
		// these puts cannot fail on missing fields.
		httpParams.put("userid", jsonObject.optString("accountid"));
		httpParams.put("token", jsonObject.optString("token"));
		// memo is defaulted to an empty string because a null value would make the
		// ConcurrentHashMap put throw.
		String memo = friendInfo.get("memo") == null ? "" : friendInfo
				.get("memo");
		httpParams.put("memo", memo);
		// areaId is not defaulted, so friendInfo must contain it.
		httpParams.put("areaId", friendInfo.get("areaId"));
		// The region stored in the login data is used first; the mode number is the fallback.
		String region = getRegion(context, jsonObject.optString("region"));
		httpParams.put("region", region);
		httpParams.put("action", "Invitefriend");
		post(context, DHUrl.gameInviteUrl(context), httpParams, callback);
	}

	/**
	 * 账号id与facebook id转换接口
	 * 
	 * @param context
	 * @param jsonObject
	 * @param friendInfo
	 * @param friendids
	 * @param callback
	 */
	public void dianhunIdToFacebookId(Context context, JSONObject jsonObject,
			HashMap<String, String> friendInfo, String friendids,
			DHHttpCallBack<?> callback) {
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("channel", metaData.getInt("FACEBOOK_CHANNELID") + "");
		httpParams.put("userid", jsonObject.optString("accountid"));
		httpParams.put("token", jsonObject.optString("token"));
		// friendids must be non-null for the map.
		httpParams.put("friendids", friendids);
		String region = getRegion(context, jsonObject.optString("region"));
		httpParams.put("region", region);
		// This call shares its endpoint with gameInvite and facebookIdToDianhunId; only the action
		// value tells the server which operation is meant.
		httpParams.put("action", "getoauthchannelid");
		post(context, DHUrl.gameInviteUrl(context), httpParams, callback);
	}

	/**
	 * facebook id与账号id转换接口
	 * 
	 * @param context
	 * @param jsonObject
	 * @param friendInfo
	 * @param friendids
	 * @param callback
	 */
	public void facebookIdToDianhunId(Context context, JSONObject jsonObject,
			HashMap<String, String> friendInfo, String friendids,
			DHHttpCallBack<?> callback) {
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("channel", metaData.getInt("FACEBOOK_CHANNELID") + "");
		httpParams.put("userid", jsonObject.optString("accountid"));
		httpParams.put("token", jsonObject.optString("token"));
		httpParams.put("friendids", friendids);
		String region = getRegion(context, jsonObject.optString("region"));
		httpParams.put("region", region);
		// The same request as dianhunIdToFacebookId, except that the action asks for the reverse
		// mapping.
		httpParams.put("action", "getoauthfriendid");
		post(context, DHUrl.gameInviteUrl(context), httpParams, callback);
	}

	/**
	 * 用来维护cookie的值
	 */
	private CookieStore cookieStore = null;

	/**
	 * Requests the RSA public key with a 10-unit timeout and no caller fields; getRequest then
	 * sends only sdkversion. On success it hands callback the encrypted password. A bad key
	 * response is routed through this wrapper's own onFailure with code -1 and the raw response
	 * text. The client's cookie store is kept in the cookieStore field for the follow-up request.
	 */
	private CookieStore fetchKeyAndEncryptPassword(final Context context,
			final String pwd, final DHHttpCallBack<String> callback) {
		HttpClient httpClientget = get(context, DHUrl.rsaUrl(context), null,
				new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						PublicKey publicKey = parsePublicKey(t);
						if (publicKey != null) {
							String encryPwd = encryptPassword(pwd, publicKey);
							callback.onSuccess(encryPwd);
						} else {
							// Calling this.onFailure instead of callback directly keeps the
							// failure path in one place, so the base handler and the caller are
							// both notified.
							this.onFailure(null, -1, t);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callback.onFailure(t, errorNo, strMsg);
					}
				}, 10);
		// Only DefaultHttpClient exposes getCookieStore; for any other result the field keeps
		// whatever value it held before.
		if (httpClientget != null
				&& httpClientget instanceof DefaultHttpClient) {
			DefaultHttpClient client = ((DefaultHttpClient) httpClientget);
			cookieStore = client.getCookieStore();
		}
		return cookieStore;
	}

	/**
	 * Expects a JSON object whose ModulusKey and ExponentKey fields hold the key parts in base 16.
	 * Returns null when DHJsonUtils.fromJson yields null or when getPublicKey cannot build a key.
	 */
	private static PublicKey parsePublicKey(String s) {
		PublicKey publicKey = null;
		JSONObject jObj = DHJsonUtils.fromJson(s);
		if (jObj != null) {
			String moduleKey = jObj.optString("ModulusKey");
			String exponentKey = jObj.optString("ExponentKey");
			publicKey = DHSecurityUtils.RSAUtils.getPublicKey(moduleKey, 16,
					exponentKey, 16);
			if (publicKey != null) {
				DHSecurityUtils.RSAUtils.printPublicKeyInfo(publicKey);
			}
		}
		return publicKey;
	}

	/**
	 * The password is never sent as plain text on this path. It is first reduced to its MD5
	 * string, and the bytes of that string are RSA-encrypted with padding and hex-encoded.
	 */
	private static String encryptPassword(String pwd, PublicKey publicKey) {
		String passwordStr = DHSecurityUtils.getMd5(pwd);
		byte[] tmp = DHSecurityUtils.RSAUtils.encryptDataWithPadding(
				DHTextUtils.stringToByte(passwordStr), publicKey);
		if (tmp != null) {
			passwordStr = DHTextUtils.byteToHexString(tmp);
		}
		return passwordStr;
	}

	/**
	 * Picks the guest login variant for the configured mode; for any other dh_mode value neither
	 * branch runs and callback is never called.
	 */
	public void quickSignin(Context context, DHHttpCallBack<?> callback) {
		int mode = getMode(context);
		switch (mode) {
		case OVERSEA:
			guestSignin(context, callback);
			break;
		case DOMESTIC:
			domesticGuestSignin(context, callback);
			break;
		}
	}

	/**
	 * 游客登录
	 * 
	 * @param context
	 * @param callback
	 */
	public void guestSignin(Context context, DHHttpCallBack<?> callback) {
		// Guest login by GET. The device's MD5 identifier stands in for credentials, and the
		// channel comes from dh_guestChannelId, not dh_channelId.
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("channel", metaData.getInt("dh_guestChannelId") + "");
		httpParams.put("mainChannel", metaData.getInt("dh_mainchannel") + "");
		httpParams.put("secondChannel", metaData.getInt("dh_secochannel") + "");
		httpParams.put("action", "mobileuserlogin");
		get(context, DHUrl.quickSigninUrl(context), httpParams, callback);
	}

	/**
	 * Same fields as guestSignin, but the app id is sent under ProductID and the request goes to
	 * the domestic guest-login URL.
	 */
	public void domesticGuestSignin(Context context, DHHttpCallBack<?> callback) {
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		httpParams.put("ProductID", getAppId(context) + "");
		httpParams.put("channel", metaData.getInt("dh_guestChannelId") + "");
		httpParams.put("mainChannel", metaData.getInt("dh_mainchannel") + "");
		httpParams.put("secondChannel", metaData.getInt("dh_secochannel") + "");
		httpParams.put("action", "mobileuserlogin");
		get(context, DHUrl.domesticGuestLoginUrl(context), httpParams, callback);
	}

	/**
	 * manual login
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param callback
	 */
	public <T> void signin(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callback) {
		// The dialog is shown before the key request and dismissed on each of the three outcomes:
		// key failure, login success and login failure.
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		// The returned cookie store is not used directly; the nested request reads the cookieStore
		// field at the moment it is sent.
		fetchKeyAndEncryptPassword(context, pwd, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
				ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
				httpParams.put("username", name);
				// t here is the hex RSA ciphertext produced by encryptPassword, not the user's
				// password.
				httpParams.put("userpwd", t);
				httpParams.put("appid", getAppId(context) + "");
				httpParams.put("referrer_url", "");
				httpParams.put("channel", metaData.getInt("dh_channelId") + "");
				// This request names its operation under the key type, where the other requests
				// use action.
				httpParams.put("type", "checklogin");
				get(context, DHUrl.signinUrl(context), httpParams,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								// The dialog is dismissed before the caller's callback runs, so
								// the caller sees no dialog still on screen.
								dialog.dismissDialog();
								callback.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callback.onFailure(t, errorNo, strMsg);
							}
						}, cookieStore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callback.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * manual registration
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param callback
	 */
	public <T> void signup(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callback) {
		// Same two-stage flow as signin: key fetch, then a registration GET sent with the
		// cookieStore field.
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		fetchKeyAndEncryptPassword(context, pwd, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
				httpParams.put("accountName", name);
				httpParams.put("accountPwd", t);
				// The same ciphertext fills both the password and the confirmation fields.
				httpParams.put("accountPwdcheck", t);
				httpParams.put("appid", getAppId(context) + "");
				Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
				// Concatenating with an empty string keeps the value non-null for the map; when
				// dh_regCode is missing, getString returns null and the text sent is null.
				httpParams.put("inviteCode", metaData.getString("dh_regCode")
						+ "");
				httpParams.put("mobileInfo", DHDeviceUtils.getDeviceMD5(context));
				httpParams.put("channel", metaData.getInt("dh_channelId") + "");
				httpParams.put("action", "regaccount");
				get(context, DHUrl.signupUrl(context), httpParams,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								dialog.dismissDialog();
								callback.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callback.onFailure(t, errorNo, strMsg);
							}
						}, cookieStore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callback.onFailure(t, errorNo, strMsg);
			}
		});

	}

	/**
	 * history login
	 * 
	 * @param context
	 * @param uid
	 * @param uname
	 * @param token
	 * @param region
	 * @param callback
	 */
	public void historySignin(Context context, String uid, String uname,
			String token, String region, DHHttpCallBack<?> callback) {
		// Re-login with a saved user id and token by GET; an empty region falls back to the mode
		// number.
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("userid", uid);
		httpParams.put("token", token);
		httpParams.put("username", uname);
		region = getRegion(context, region);
		httpParams.put("region", region);
		httpParams.put("action", "checktoken");
		get(context, DHUrl.historySigninUrl(context), httpParams, callback);
	}

	/**
	 * 显示安全提示
	 * 
	 * @param context
	 * @param uid
	 * @param uname
	 * @param token
	 * @param region
	 * @param callback
	 */
	public void showSecurityHint(Context context, String uid, String uname,
			String token, String region, DHHttpCallBack<?> callback) {
		// Same fields as historySignin, but sent by POST with action viewsdksafe to the
		// security-hint URL.
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("userid", uid);
		httpParams.put("token", token);
		httpParams.put("username", uname);
		region = getRegion(context, region);
		httpParams.put("region", region);
		httpParams.put("action", "viewsdksafe");
		post(context, DHUrl.securityHintUrl(context), httpParams, callback);
	}

	/**
	 * 游客关联登录
	 * 
	 * @param context
	 * @param accountid
	 * @param account
	 * @param ps
	 */
	public void guestLinkSignin(Activity context, String accountid,
			String account, String ps, DHHttpCallBack<?> callback) {
		// Binds a guest to an account. The password is only MD5-hashed here, with no RSA step, and
		// the request goes by POST to the guest-login URL. The accountid argument is sent as
		// gameid, and account is sent as accountid.
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("gameid", accountid);
		httpParams.put("accountid", account);
		httpParams.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		httpParams.put("pwd", DHSecurityUtils.getMd5(ps));
		httpParams.put("mainChannel", metaData.getInt("dh_mainchannel") + "");
		httpParams
				.put("secondChannel", metaData.getInt("dh_secochannel") + "");
		httpParams.put("action", "mobileuserbind");
		post(context, DHUrl.quickSigninUrl(context), httpParams, callback);
	}

	/**
	 * 游客关联注册
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param callback
	 */
	public <T> void guestLinkSignup(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callback) {
		// Same two-stage flow as signup, but the registration goes by POST with action
		// regaccountbind and also sends the main and second channel ids.
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		fetchKeyAndEncryptPassword(context, pwd, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
				ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
				httpParams.put("accountName", name);
				httpParams.put("accountPwd", t);
				httpParams.put("accountPwdcheck", t);
				httpParams.put("appid", getAppId(context) + "");
				// The two-argument getString returns an empty string when dh_regCode is absent.
				httpParams.put("inviteCode", metaData.getString("dh_regCode", ""));
				httpParams.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
				httpParams.put("channel", metaData.getInt("dh_channelId") + "");
				httpParams.put("mainChannel",
						metaData.getInt("dh_mainchannel") + "");
				httpParams.put("secondChannel",
						metaData.getInt("dh_secochannel") + "");
				httpParams.put("action", "regaccountbind");
				post(context, DHUrl.signupUrl(context), httpParams,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								dialog.dismissDialog();
								callback.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callback.onFailure(t, errorNo, strMsg);
							}
						}, cookieStore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callback.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * account update
	 * 
	 * @param context
	 * @param uid
	 * @param uname
	 * @param region
	 * @param callback
	 */
	public void refreshToken(Context context, String uid, String uname,
			String region, DHHttpCallBack<?> callback) {
		// The region falls back to the mode number; dh_mode then chooses the overseas or domestic
		// refresh endpoint.
		String url = "";
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("userid", uid);
		httpParams.put("token", uname);
		httpParams.put("action", "refreshtoken");
		region = getRegion(context, region);
		httpParams.put("region", region);
		int mode = getMode(context);
		switch (mode) {
		case OVERSEA:
			url = DHUrl.refreshToken(context);
			break;
		case DOMESTIC:
			url = DHUrl.domesticRefreshToken(context);
			break;
		}
		post(context, url, httpParams, callback);
	}

	/**
	 * account binding
	 * 
	 * @param context
	 * @param memo
	 * @param cpdata
	 * @param uid
	 * @param token
	 * @param callback
	 */
	public void guestLinkSso(Context context, int channel, String uid,
			String token, String memo, String cpdata, DHHttpCallBack<?> callback) {
		// Binds a third-party login to an account. cpdata, uid, token and memo must all be
		// non-null, because ConcurrentHashMap rejects null values.
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>(
				10);
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		httpParams.put("channel", channel + "");
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("invitecode", metaData.getString("dh_regCode", ""));
		httpParams.put("mainChannel", metaData.getInt("dh_mainchannel") + "");
		httpParams
				.put("secondChannel", metaData.getInt("dh_secochannel") + "");
		httpParams.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		httpParams.put("cpdata", cpdata);
		httpParams.put("action", "oauthbindaccount");
		httpParams.put("accountid", uid);
		httpParams.put("token", token);
		httpParams.put("memo", memo);

		String url = "";
		int mode = getMode(context);
		// dh_mode selects the overseas or domestic binding URL; any other value leaves url at its
		// initial value.
		switch (mode) {
		case OVERSEA:
			url = DHUrl.overseaGuestlinkThirdPartyUrl(context);
			break;
		case DOMESTIC:
			url = DHUrl.domesticGuestlinkThirdPartyUrl(context);
			break;
		}
		post(context, url, httpParams, callback);
	}

	/**
	 * Unlike the other requests, region is sent as given, with no getRegion fallback, so a null
	 * region makes put throw.
	 */
	public void queryLinkedInfo(Context context, String uid, String token,
			String region, DHHttpCallBack<?> callback) {
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("userid", uid);
		httpParams.put("token", token);
		httpParams.put("region", region);
		httpParams.put("action", "getbindchannel");
		post(context, DHUrl.linkedInfoUrl(context), httpParams, callback);
	}

	public void loginCheck(Context context, int channel, String cpdata,
			String loginurl, DHHttpCallBack<?> callback) {
		Bundle metaData = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
		// A channel of -1 means use the configured dh_channelId.
		if (channel == -1) {
			channel = metaData.getInt("dh_channelId");
		}
		httpParams.put("cpdata", cpdata);
		httpParams.put("appid", getAppId(context) + "");
		httpParams.put("channel", channel + "");
		// getBoolean yields false when dh_eng is absent, so isdebug is sent as "true" or "false".
		httpParams.put("isdebug", metaData.getBoolean("dh_eng") + "");
		httpParams.put("invitecode", metaData.getString("dh_regCode", ""));
		httpParams.put("mainChannel", metaData.getInt("dh_mainchannel") + "");
		httpParams
				.put("secondChannel", metaData.getInt("dh_secochannel") + "");
		// A non-empty loginurl from the caller overrides the default login-check endpoint.
		if (!DHTextUtils.isEmpty(loginurl)) {
			post(context, loginurl, httpParams, callback);
		} else {
			post(context, DHUrl.loginCheckUrl(context), httpParams, callback);
		}
	}

	/**
	 * Forwards every top-level field of a JSON object as a form field, plus appid. For example,
	 * {"uid":42,"a":{"b":1}} becomes uid="42" and a="{\"b\":1}". An empty or null param, or text
	 * that is not a JSON object, fails with code 1 and sends no request.
	 */
	public void tokenCheck(Context context, String param,
			DHHttpCallBack<?> callback) {
		if (TextUtils.isEmpty(param)) {
			callback.onFailure(new Throwable(), 1,
					"param is null");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(param);

				ConcurrentHashMap<String, String> httpParams = new ConcurrentHashMap<String, String>();
				// appid is put before the JSON fields, so a JSON key named appid replaces the
				// configured value.
				httpParams.put("appid", getAppId(context) + "");

				Iterator<String> it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next();
					httpParams.put(key, String.valueOf(jsonObject.get(key)));
				}
				String url = DHUrl.getTokenCheckUrl(context);
				post(context, url, httpParams, callback);
			} catch (JSONException e) {
				callback.onFailure(new Throwable(), 1,
						"error info " + e.toString());
			}
		}
	}
}
