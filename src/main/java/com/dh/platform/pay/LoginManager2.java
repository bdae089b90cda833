/*
 * Manages the SDK's local login state: a cached login-result JSON kept through ChannelHelper, plus
 * flags in shared preferences. login restores the cached result, refreshes its token once the
 * stored timestamp has passed, and may show a sign-in history dialog before it answers. Callbacks
 * use function code 1 with result code 0 for success and 1 for failure. verifyToken parses a
 * caller's login JSON, has the server check the token with region-specific parameters, and returns
 * the updated result as JSON. loadLoginResult also copies the cached fields into the SDK config's
 * shared login-result object, which is held in a static field.
 */
package com.dh.platform.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.widget.SignInHistoryDialog;
import com.dh.server.DHAPI;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager2 {
	private static DHPlatformLoginResult parsedLoginResult = null;
	private static final String TOKEN_STATE_KEY = "token_state";
	/**
	 * Holds the SDK config's login-result object last filled by loadLoginResult; checkTokenValid
	 * sets it to null when the server rejects the token.
	 */
	private static DHPlatformLoginResult loginResult;

	public static boolean isAutoLogin(Activity activity) {
		// Read from the app's manifest meta-data, not from shared preferences.
		boolean autoLogin = DHMetaDataUtils.getBoolean(activity, "auto_login");
		return autoLogin;
	}

	public static boolean isLoggedIn(Activity activity) {
		return DHSPUtils.getInstance(activity).getBool("isLogin", false);
	}

	public static void setLoggedIn(Activity activity, boolean isLoggedIn) {
		// Logging out clears the cached login JSON before the flag is written, so a later login
		// call finds no data and fails at once.
		if (!isLoggedIn) {
			saveLoginJson(activity, "");
		}
		DHSPUtils.getInstance(activity).setBool("isLogin", isLoggedIn);
	}

	public static void resetState(Activity activity) {
	}

	public static void login(final Activity activity, String data, final IDHSDKCallback dhsdkCallback) {
		DHPlatformLoginResult dhPlatformLoginResult = loadLoginResult(activity);
		// With no cached result or an empty timestamp, the caller is told (1, 1) to log in again.
		if (null == dhPlatformLoginResult || DHTextUtils.isEmpty(dhPlatformLoginResult.timestamp)) {

			if (dhsdkCallback != null)
				dhsdkCallback.onDHSDKResult(1, 1, "local no data from login ");
			return;
		}
		Log.d("loginmanager  login");

		// Without auto_login, the cached data is kept but the caller still gets a failure and must
		// log in actively.
		if (isAutoLogin(activity)) {
			Log.d("loginmanager  islogin  true");

			refreshIfExpired(activity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int fun_code, int result_code, String reuslt) {

					Log.d("loginmanager  refreshTokenIfNeeded  reuslt  " + reuslt);
					// A failed refresh clears the cached JSON, so the next login stops at the
					// no-data check. On success, reuslt holds the current login JSON, which goes
					// through checkLoginHistory.
					if (result_code == 1) {

						saveLoginJson(activity, "");
						if (dhsdkCallback != null)
							dhsdkCallback.onDHSDKResult(1, 1, "刷新token失败  需要重新登陆");
					} else {
						checkLoginHistory(activity, dhsdkCallback, reuslt);

					}

				}
			});
		} else {
			Log.d("loginmanager  非自动登陆  每次主动登陆");
			if (dhsdkCallback != null)
				dhsdkCallback.onDHSDKResult(1, 1, "no auto login ");
		}
	}

	public static void checkTokenState(Activity activity) {
		// Missing key reads as 3; only state 0 clears the cached login result, and resetting to 3
		// makes that clearing happen once for each write of 0.
		int stateCode = DHSPUtils.getInstance(activity).getInt(TOKEN_STATE_KEY, 3);
		Log.d(stateCode + "");
		if (stateCode == 0) {
			ChannelHelper.saveLoginResult(activity, "");
			DHSPUtils.getInstance(activity).setInt(TOKEN_STATE_KEY, 3);
		}
	}

	public static void verifyToken(final Activity activity, String data, final IDHSDKCallback dhsdkCallback) {
		// This local hides the static field of the same name; the HTTP callback captures it and
		// writes the refreshed token into it.
		final DHPlatformLoginResult parsedLoginResult = new DHPlatformLoginResult();
		try {
			// account, accountid, token, sign and timestamp are required, so a missing one, or any
			// other exception here, reports "param isNull" (1, 1). Optional fields default to "".
			JSONObject jobj = DHJsonUtils.fromJson(data);
			parsedLoginResult.account = jobj.getString("account");
			parsedLoginResult.accountid = jobj.getString("accountid");
			parsedLoginResult.token = jobj.getString("token");
			parsedLoginResult.accountview = jobj.has("accountview") ? String.valueOf(jobj.get("accountview")) : "";
			parsedLoginResult.guestid = jobj.has("guestid") ? String.valueOf(jobj.get("guestid")) : "";
			parsedLoginResult.mobileinfo = jobj.has("mobileinfo") ? jobj.getString("mobileinfo") : "";
			parsedLoginResult.logintype = jobj.has("logintype") ? String.valueOf(jobj.get("logintype")) : "";
			parsedLoginResult.sign = jobj.getString("sign");
			parsedLoginResult.timestamp = jobj.getString("timestamp");
			parsedLoginResult.memo = jobj.has("memo") ? String.valueOf(jobj.get("memo")) : "";
			parsedLoginResult.region = jobj.has("region") ? String.valueOf(jobj.get("region")) : "";
			if (jobj.has("bindChannel")) {
				try {
					// bindChannel is stored as JSON text; when the value is not an array, its
					// plain toString form is kept instead.
					parsedLoginResult.bindChannel = jobj.getJSONArray("bindChannel").toString();
				} catch (Exception e) {
					parsedLoginResult.bindChannel = jobj.get("bindChannel").toString();
					Log.e(e.toString());
				}
			}
		} catch (Exception e) {
			Log.e(e.toString());
			dhsdkCallback.onDHSDKResult(1, 1, "param isNull");
			return;
		}

		if (parsedLoginResult == null) {
			dhsdkCallback.onDHSDKResult(1, 1, "param isNull");
			return;
		}

		String param = null;
		// China builds send action "valitoken" with region, and overseas builds send "checktoken"
		// with username. If neither check holds, param stays null and is still passed to
		// tokenCheck.
		if (DHAPPUtils.isChina(activity)) {
			param = DHPluginParam.Builder().put("action", "valitoken").put("userid", parsedLoginResult.accountid)
					.put("token", parsedLoginResult.token).put("region", parsedLoginResult.region).toString();
		} else if (DHAPPUtils.isOversea(activity)) {
			param = DHPluginParam.Builder().put("action", "checktoken").put("userid", parsedLoginResult.accountid)
					.put("token", parsedLoginResult.token).put("username", parsedLoginResult.account).toString();
		}

		DHAPI.tokenCheck(activity, param, new DHHttpCallBack<String>(activity, false) {
			@Override
			public void onSuccess(String t) {
				JSONObject jobj = DHJsonUtils.fromJson(t);
				if (jobj == null) {
					if (dhsdkCallback != null)
						dhsdkCallback.onDHSDKResult(1, 1, t);
				} else {
					// Result 1 replaces token, sign and timestamp, plus userinfo when present,
					// from the data object and answers with the whole updated result as JSON.
					// Result 20 is refused without touching the cache.
					if (jobj.optInt("result") == 1) {
						try {
							JSONObject obj = jobj.getJSONObject("data");
							parsedLoginResult.token = obj.getString("token");
							parsedLoginResult.sign = obj.getString("sign");
							parsedLoginResult.timestamp = obj.getString("timestamp");
							if (obj.has("userinfo")) {
								try {
									// Any error reading userinfo is swallowed, so a non-object
									// value leaves the field unchanged and the success answer
									// still goes out.
									parsedLoginResult.userinfo = obj.get("userinfo") == null ? "" : obj
											.getJSONObject("userinfo").toString();
								} catch (Exception e) {

								}
							}
							if (dhsdkCallback != null)
								dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(parsedLoginResult));
						} catch (JSONException e) {
							if (dhsdkCallback != null)
								dhsdkCallback.onDHSDKResult(1, 1, t);
						}

					} else if (jobj.optInt("result") == 20) {
						if (dhsdkCallback != null)
							dhsdkCallback.onDHSDKResult(1, 1, "checktoken 流程不应该返回激活码状态");
					} else {
						// Any other result code clears the stored login result and passes the raw
						// response text to the caller.
						ChannelHelper.clearLoginResult(activity);
						if (dhsdkCallback != null)
							dhsdkCallback.onDHSDKResult(1, 1, t);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dhsdkCallback.onDHSDKResult(1, 1, strMsg);
			}
		});

	}

	/**
	 * Maps login type codes 1 to 10 to names, with 2, 3 and 4 sharing one name; any other code
	 * gives "".
	 */
	private static String getLoginTypeName(int fieldValue) {
		String logintype = "";
		switch (fieldValue) {
		case 1:
			logintype = "LoginType_Common";
			break;
		case 2:
			logintype = "LoginType_Quick_Tjl";
			break;
		case 3:
			logintype = "LoginType_Quick_Tjl";
			break;
		case 4:
			logintype = "LoginType_Quick_Tjl";
			break;

		case 5:
			logintype = "LoginType_Kd";
			break;
		case 6:
			logintype = "LoginType_Binding";
			break;
		case 7:
			logintype = "LoginType_Quick_History";
			break;
		case 8:
			logintype = "LoginType_Pay_Visitor";
			break;
		case 9:
			logintype = "LoginType_Reg";
			break;
		case 10:
			logintype = "LoginType_Quick_Visitor";
			break;
		}
		return logintype;
	}

	/**
	 * Only reports success with function code 4; no stored login state is cleared here.
	 */
	public static void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		Log.d("loginmanager  logout");
		dhsdkCallback.onDHSDKResult(4, 0, "login out success!");
	}

	/**
	 * Returns the channel id kept by ChannelHelper.
	 */
	public static int getStoredState(Activity activity) {
		return ChannelHelper.getChannelId(activity);
	}

	public static void setChannelId(Activity activity, int channelId) {
		ChannelHelper.setChannelId(activity, channelId);
	}

	/**
	 * Returns the login type kept by ChannelHelper.
	 */
	public static int getStoredChannel(Activity activity) {
		return ChannelHelper.getLoginType(activity);
	}

	/**
	 * The union depends only on the stored "platform_name"; the loginType argument does not change
	 * which instance comes back. Empty names give null.
	 */
	public static IDHPlatformUnion getUnionForLoginType(Activity activity, int loginType) {
		final String channelName = DHSPUtils.getInstance(activity).getString("platform_name", "");
		return TextUtils.isEmpty(channelName) ? null : ChannelHelper.getChannelInstance(channelName);
	}

	/**
	 * Passes data straight through as success when there is no stored platform name, no int stored
	 * under that name (-2 is the missing marker), or no union instance. Otherwise it shows the
	 * history dialog and answers only when that dialog is dismissed.
	 */
	public static void checkLoginHistory(final Activity activity, final IDHSDKCallback callback, final String data) {
		final String loginChannel = DHSPUtils.getInstance(activity).getString("platform_name", "");
		if (TextUtils.isEmpty(loginChannel)) {
			if (callback != null)
				callback.onDHSDKResult(1, 0, data);
		} else {
			int loginType = DHSPUtils.getInstance(activity).getInt(loginChannel, -2);
			if (loginType == -2) {
				if (callback != null)
					callback.onDHSDKResult(1, 0, data);
			} else {
				final IDHPlatformUnion mCurrentUnion = getUnionForLoginType(activity, loginType);
				if (mCurrentUnion != null) {
					SignInHistoryDialog signInHistoryDialog = SignInHistoryDialog.newInstance(loginType);
					signInHistoryDialog.setListener(new SignInHistoryDialog.HistoryListener() {
						// Set by onSwitchAccount. On dismiss, a switch answers (1, 1, "change
						// account") so the caller starts a fresh login, and anything else answers
						// (1, 0, data). quit sends nothing.
						boolean changeAccount = false;

						@Override
						public void onSwitchAccount() {
							changeAccount = true;
						}

						@Override
						public void quit() {
						}

						@Override
						public void dismiss() {
							if (callback == null) {
								return;
							} else if (changeAccount) {
								callback.onDHSDKResult(1, 1, "change account ");
							} else {
								callback.onDHSDKResult(1, 0, data);
							}
						}
					});
					signInHistoryDialog.showDialog(activity, "dh_history_dialog");
				} else {
					if (callback != null)
						callback.onDHSDKResult(1, 0, data);
				}
			}
		}
	}

	public static void saveLoginJson(Activity activity, String loginJson) {
		ChannelHelper.saveLoginResult(activity, loginJson);
	}

	public static void setLoginScheme(Activity activity, int fieldValue) {
		ChannelHelper.setLoginType(activity, fieldValue);
	}

	//成功后保存结果
	private static void refreshIfExpired(final Activity activity, final IDHSDKCallback callback) {
		final DHPlatformLoginResult result = loadLoginResult(activity);
		if (null != result && !DHTextUtils.isEmpty(result.timestamp)) {
			// The timestamp is in seconds and compared with the current time in seconds; e.g.
			// timestamp 1000 and now 1001 gives -1, so the token counts as expired and is
			// refreshed.
			long timestamp = Long.valueOf(result.timestamp);
			long nowtime = System.currentTimeMillis() / 1000;

			if (timestamp - nowtime < 0) {
				DHAPI.refreshToken(activity, result.accountid, result.token, result.region,
						new DHHttpCallBack<String>(activity) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								JSONObject jobj = DHJsonUtils.fromJson(t);
								if (jobj != null) {
									int resultCode = jobj.optInt("result");
									if (resultCode == 1) {
										JSONObject data = jobj.optJSONObject("data");
										if (data != null) {
											String json = data.toString();
											DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(json, DHPlatformLoginResult.class);
											// The refreshed result is parsed fresh from the
											// response, so the previous region is copied over
											// before the merged result is saved and passed on.
											loginResult.region = result.region;
											String resultData = DHJsonUtils.toJson(loginResult);
											ChannelHelper.saveLoginResult(activity, resultData);
											callback.onDHSDKResult(1, 0, resultData);
											return;
										}
									}
								}
								// Any response without result 1 and a data object counts as a
								// failure carrying the raw text; the cached result is left as it
								// was.
								callback.onDHSDKResult(1, 1, t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								callback.onDHSDKResult(1, 1, strMsg);
							}
						});
			}else{
				// If it has not expired, the cached result is returned as JSON without a network
				// call.
				String data = DHJsonUtils.toJson(result);
				callback.onDHSDKResult(1, 0, data);
			}
		} else {
			callback.onDHSDKResult(1, 1, "no existslocal data ");
		}
	}

	/**
	 * A response other than result 1 clears the cached result, drops loginResult and notifies the
	 * SDK config through onLoginInvalid. A network failure changes nothing.
	 */
	private static void checkTokenValid(final Activity activity, final String accountid, String account,
			String tokenString) {
		DHAPI.validToken(activity, accountid, account, tokenString, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jobj = DHJsonUtils.fromJson(t);
				if (jobj != null && jobj.optInt("result") == 1) {
				} else {
					ChannelHelper.clearLoginResult(activity);
					loginResult = null;
					DHPlatform.getInstance().getSDKCfg().onLoginInvalid();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	/**
	 * Returns the parsed cached result, or null when the stored JSON is empty. Before that, it
	 * clears the SDK config's login-result object and copies the cached fields into it, leaving
	 * out userinfo. The returned object is the separate parsed copy, not the config's object.
	 */
	public static DHPlatformLoginResult loadLoginResult(Activity activity) {
		String json = ChannelHelper.getLastLoginResult(activity);
		DHPlatformLoginResult tempLoginResult;
		if (DHTextUtils.isEmpty(json)) {
			tempLoginResult = null;
		} else {
			tempLoginResult = DHJsonUtils.fromJson(json, DHPlatformLoginResult.class);
			if (tempLoginResult != null) {
				loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
				loginResult.clear();
				loginResult.account = tempLoginResult.account;
				loginResult.accountid = tempLoginResult.accountid;
				loginResult.token = tempLoginResult.token;
				loginResult.accountview = tempLoginResult.accountview;
				loginResult.guestid = tempLoginResult.guestid;
				loginResult.mobileinfo = tempLoginResult.mobileinfo;
				loginResult.logintype = tempLoginResult.logintype;
				loginResult.sign = tempLoginResult.sign;
				loginResult.timestamp = tempLoginResult.timestamp;
				loginResult.memo = tempLoginResult.memo;
				loginResult.region = tempLoginResult.region;
				loginResult.bindChannel = tempLoginResult.bindChannel;
			}
		}
		return tempLoginResult;
	}
}
