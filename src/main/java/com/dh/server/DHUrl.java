/*
 * Builds the endpoint URLs the SDK uses for login, account, payment, logging and anti-addiction
 * requests. Most getters pick a host by the dh_eng metadata flag, either from a fixed pair of
 * addresses or from getLoginHost, which reads the "dh_portAddress" preferences and falls back to
 * built-in hosts, and then append a fixed path. Many then run the result through the same
 * store-or-override step against DHMetaDataUtils under a per-method key. With dh_eng off, the
 * computed URL is written and returned; with dh_eng on, a value already stored under that key
 * wins. queryUrl works on its own: it flattens a cached "urlConfig" JSON of hosts and paths into
 * an alias-to-URL map held in two static fields, and fills {name} placeholders through
 * fillUrlParams.
 */
package com.dh.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.entities.DHAppCfg;
import com.dh.server.entities.DHPortAddress;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and the only shared state is the two queryUrl cache fields further down.
 * The other getters re-read metadata or preferences on each call instead of caching their result.
 */
public class DHUrl {

	public static String loginCheckUrl(Context activity) {
		// Delegates entirely to DHPortAddress, so the dh_eng override step used by the getters
		// below does not apply to this URL.
		return DHPortAddress.getLoginUrlByServerId(activity);

	}

	public static String getRequestOrderUrl(Context activity) {

		// Opens the same "dh_portAddress" preference file that getLoginHost reads, and lets
		// DHPortAddress extract the order URL from it.
		SharedPreferences mSharedPreferences = DHSPUtils.getInstance(activity)
				.getSharedPreferences("dh_portAddress");

		return DHPortAddress.getOrderUrl(mSharedPreferences);

	}

	public static String getOrderUrl(Context activity) {

		return DHPortAddress.getPayUrlByServerId(activity);

	}

	public static String getCPOrderUrl(Context activity) {

		return DHPortAddress.getCPPayUrlByServerId(activity);

	}

	/**
	 * 获取登录域名
	 * 
	 * @return
	 */
	private static String getLoginHost(Context context) {
		// dh_eng decides two things: which stored login URL is read (test or live), and which
		// built-in host is used when nothing is stored for that mode.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		String loginurl_v2;
		SharedPreferences mSharedPreferences = DHSPUtils.getInstance(context)
				.getSharedPreferences("dh_portAddress");
		if (isEng) {
			loginurl_v2 = DHPortAddress.getTestLoginurlV2(mSharedPreferences);
		} else {
			loginurl_v2 = DHPortAddress.getLoginurlV2(mSharedPreferences);
		

		}
		
		// An empty stored value means the preferences hold no login URL for the chosen mode, so
		// the built-in host for that same mode is substituted. Callers append paths straight onto
		// this result.
		if (DHTextUtils.isEmpty(loginurl_v2)) {
			if (isEng) {
				loginurl_v2 = "https://sandbox-sdk-login-global.example";
			} else {
				loginurl_v2 = "https://sdk-login-global.example";
			}
		}
		return loginurl_v2;

	}

	/**
	 * 日志url
	 * 
	 * @return
	 */
	public static String logUrl(Context context) {
		// A log URL supplied by DHAppCfg wins, and only an empty one falls back to the built-in
		// address. dh_eng is not consulted, so debug and release builds share that fallback.
		String loginUrl = DHAppCfg
				.getLogUrl(context);
		if (DHTextUtils.isEmpty(loginUrl)) {
			loginUrl = "http://sdk-overseas-log.example/sdklog";
		}
		return loginUrl;

	}

	/**
	 * 会员中心Url
	 * 
	 * @return
	 */
	public static String userCenterUrl(Context context) {
		// A DHAppCfg-supplied user-center URL is used as is. Otherwise the page path is appended
		// to the login host.
		String catRul = DHAppCfg
				.getCenterUrl(context);
		if (DHTextUtils.isEmpty(catRul)) {
			catRul = getLoginHost(context) + "/usercenter/index.html";
		}

		// Store-or-override step. With dh_eng false the condition is true whatever is stored, so
		// catRul is written under "userCenterUrl" and returned. With dh_eng true and a value
		// already stored, that value is returned and catRul is dropped. With dh_eng true and
		// nothing stored, catRul is written and returned, so an override only takes effect in
		// dh_eng mode.
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"userCenterUrl")) || !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "userCenterUrl", catRul);
		}else {
			catRul = DHMetaDataUtils.getString(context, "userCenterUrl");
		}
		return catRul;
	}

	/**
	 * 忘记密码Url
	 * 
	 * @return
	 */
	public static String forgorPwdUrl(Context context) {
		// Same DHAppCfg-first, login-host-fallback choice as userCenterUrl, here for the
		// forgot-password page.
		String forgotPwdUrl = DHAppCfg
				.getForgotPwdUrl(context);
		if (DHTextUtils.isEmpty(forgotPwdUrl)) {
			forgotPwdUrl = getLoginHost(context) + "/usercenter/forgetpwd.html";
		}

		// Same store-or-override step, keyed by "forgorPwdUrl" spelled exactly as here. Any stored
		// override must use that same key to be found.
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"forgorPwdUrl")) || !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "forgorPwdUrl", forgotPwdUrl);
		}else {
			forgotPwdUrl = DHMetaDataUtils.getString(context, "forgorPwdUrl");
		}
		return forgotPwdUrl;
	}

	/**
	 * 服务协议Url
	 * 
	 * @return
	 */
	public static String termsUrl(Context context) {
		// DHAppCfg terms URL first. When it is empty, the login host plus the service-agreement
		// page is used.
		String termsUrl = DHAppCfg.getTermsUrl(context);
		if (DHTextUtils.isEmpty(termsUrl)) {
			termsUrl = getLoginHost(context)
					+ "/usercenter/serviceAgree.html";
		}

		// Override step under "termsUrl". Outside dh_eng mode the stored value is always
		// overwritten by the computed one.
		if (TextUtils
				.isEmpty(DHMetaDataUtils.getString(context, "termsUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "termsUrl", termsUrl);
		}else {
			termsUrl = DHMetaDataUtils.getString(context, "termsUrl");
		}
		return termsUrl;
	}

	/**
	 * 公共信息
	 * 
	 * @return
	 */
	public static String appCfgUrl(Context context) {
		// No DHAppCfg lookup and no override step here, so this URL follows only the
		// preference-configured or built-in login host.
		String appCfgorPwdUrl = getLoginHost(context)
				+ "/public/dhapp.aspx";
		return appCfgorPwdUrl;
	}

	/**
	 * 国内服务开关 - Cfg
	 * 
	 * @return
	 */
	public static String appDomesticUrl(Context context) {
		String url2;
		// The host is fixed per mode and not taken from getLoginHost, so login URLs saved in
		// preferences do not change this address.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			url2 = "http://sandbox.hsdk.login.example/public/SdkOAuth.js";
		} else {
			url2 = "https://sdk-login-cn.example/public/SdkOAuth.js";
		}
		// Override step under "appDomesticUrl". A stored value replaces the fixed address only
		// while dh_eng is true.
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"appDomesticUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "appDomesticUrl", url2);
		}else {
			url2 = DHMetaDataUtils.getString(context, "appDomesticUrl");
		}

		return url2;
	}

	/**
	 * 获取加密数据
	 * 
	 * @return
	 */
	public static String rsaUrl(Context context) {

		// The login host from getLoginHost plus a fixed handler path gives the default, before the
		// override step under "rsaUrl".
		String rsaUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxGetMsg.ashx";

		if (TextUtils
				.isEmpty(DHMetaDataUtils.getString(context, "rsaUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "rsaUrl", rsaUrl);
		}else {
			rsaUrl = DHMetaDataUtils.getString(context, "rsaUrl");
		}
		return rsaUrl;
	}

	/**
	 * 登录Url
	 * 
	 * @return
	 */
	public static String signinUrl(Context context) {

		// Default sign-in address built from the login host. In dh_eng mode it can be replaced by
		// a value stored under "signinUrl".
		String signinUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxLoginHandler_v2.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils
				.getString(context, "signinUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "signinUrl", signinUrl);
		}else {
			signinUrl = DHMetaDataUtils.getString(context, "signinUrl");
		}
		return signinUrl;
	}

	/**
	 * 快速登录Url
	 * 
	 * @return
	 */
	public static String historySigninUrl(Context context) {

		// Same path as quickSigninUrl, gameInviteUrl and getAjaxQuickLoginUrl, but with its own
		// metadata key, so each can be overridden separately in dh_eng mode.
		String historySigninUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickLoginSDK.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"historySigninUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "historySigninUrl", historySigninUrl);
		}else {
			historySigninUrl = DHMetaDataUtils.getString(context, "historySigninUrl");
		}

		return historySigninUrl;
	}

	/**
	 * 快速登录Url
	 * 
	 * @return
	 */
	public static String quickSigninUrl(Context context) {

		// Default built exactly like historySigninUrl. Only the override key "quickSigninUrl"
		// differs.
		String quickSigninUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickLoginSDK.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"quickSigninUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "quickSigninUrl", quickSigninUrl);
		}else {
			quickSigninUrl = DHMetaDataUtils.getString(context, "quickSigninUrl");
		}

		return quickSigninUrl;
	}

	/**
	 * 快速注册Url
	 * 
	 * @return
	 */
	public static String signupUrl(Context context) {

		// Shares its handler path with securityHintUrl. Each has its own override key.
		String signupUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxAccount.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"signupUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "signupUrl", signupUrl);
		}else {
			signupUrl = DHMetaDataUtils.getString(context, "signupUrl");
		}

		return signupUrl;
	}

	/**
	 * Passport登录Url
	 * 
	 * @return
	 */
	public static String passportUrl(Context context) {
		String passporturl;

		// Passport has its own fixed hosts per mode, independent of the login host and the
		// preferences.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			passporturl = "https://sandbox-passport.example/LoginByToken.aspx";
		} else {
			passporturl = "https://passport.example/LoginByToken.aspx";
		}

		// Override step under "passportUrl". Outside dh_eng mode the fixed address is written back
		// on every call.
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"passportUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "passportUrl", passporturl);
		}else {
			passporturl = DHMetaDataUtils.getString(context, "passportUrl");
		}
		return passporturl;
	}

	public static String voiceLogUrl(Context context) {
		// Constant address. The context is not read, and dh_eng does not switch it.
		return "https://ssl-sdklog.example/sdk_voice?data=";
	}

	/**
	 * 安全提示Url
	 * 
	 * @return
	 */
	public static String securityHintUrl(Context context) {

		// Default built from the login host and the account handler path, then passed to the
		// override step under "securityHintUrl".
		String securityHintUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxAccount.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"securityHintUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "securityHintUrl", securityHintUrl);
		}else {
			securityHintUrl = DHMetaDataUtils.getString(context, "securityHintUrl");
		}

		return securityHintUrl;
	}

	/**
	 * 防沉迷Url
	 * 
	 * @return
	 */
	public static String queryAddictUrl(Context context) {
		String addictUrl;
		// The fixed host is chosen by mode, and the path is appended before the override step. A
		// stored override must therefore be a complete URL, not a bare host.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			addictUrl = "http://sandbox.hsdk.login.example";
		} else {
			addictUrl = "https://sdk-login-cn.example";
		}
		addictUrl = addictUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"queryAddictUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "queryAddictUrl", addictUrl);
		}else {
			addictUrl = DHMetaDataUtils.getString(context, "queryAddictUrl");
		}
		return addictUrl;
	}

	/**
	 * 获取passport URL
	 * 
	 * @return
	 */
	public static String antiAddictUrl(Context context) {
		String passporturl;

		// Same fixed passport hosts and page as passportUrl, but with a separate override key,
		// "antiAddictUrl".
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			passporturl = "http://sandbox-passport.example/LoginByToken.aspx";
		} else {
			passporturl = "https://passport.example/LoginByToken.aspx";
		}
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"antiAddictUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "antiAddictUrl", passporturl);
		}else {
			passporturl = DHMetaDataUtils.getString(context, "antiAddictUrl");
		}
		return passporturl;
	}

	/**
	 * 获取支付方式URL
	 * 
	 * @return
	 */
	public static String payTypeUrl(Context context) {
		String payTypeUrl;
		// In dh_eng mode the payment host is addressed on port 8080. Otherwise the default port is
		// used.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			payTypeUrl = "http://sdk.pay.example:8080/app_pay/GetPayType.aspx";
		} else {
			payTypeUrl = "http://sdk.pay.example/app_pay/GetPayType.aspx";
		}

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"payTypeUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "payTypeUrl", payTypeUrl);
		}else {
			payTypeUrl = DHMetaDataUtils.getString(context, "payTypeUrl");
		}

		return payTypeUrl;
	}

	/**
	 * 获取账号类别
	 * 
	 * @return
	 */
	public static String accountTypeUrl(Context context) {
		String accountTypeUrl;
		// Builds the same host and path as queryAddictUrl, but under its own key "accountTypeUrl".
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			accountTypeUrl = "http://sandbox.hsdk.login.example";
		} else {
			accountTypeUrl = "https://sdk-login-cn.example";
		}
		accountTypeUrl = accountTypeUrl
				+ "/Wbsrv/Check_Login_RealNameAuth.aspx";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"accountTypeUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			// The value written is rebuilt from the same isEng choice, so it equals accountTypeUrl
			// as computed just above.
			DHMetaDataUtils.putString(context, "accountTypeUrl", (isEng ? "http://sandbox.hsdk.login.example"
					: "https://sdk-login-cn.example")
					+ "/Wbsrv/Check_Login_RealNameAuth.aspx");
		}else {
			accountTypeUrl = DHMetaDataUtils.getString(context, "accountTypeUrl");
		}
		return accountTypeUrl;
	}

	/**
	 * 国内游客登录URL
	 * 
	 * @return
	 */
	public static String domesticGuestLoginUrl(Context context) {
		String loginUrl;
		// The starting URL comes from DHPortAddress instead of a fixed host. It then goes through
		// the override step under "domesticGuestLoginUrl".
		loginUrl = DHPortAddress.getGuestUrlByServerId(context);
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"domesticGuestLoginUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "domesticGuestLoginUrl", loginUrl);
		}else {
			loginUrl = DHMetaDataUtils.getString(context, "domesticGuestLoginUrl");
		}
		return loginUrl;
	}

	/**
	 * 国内游客 - 账号关联地址
	 * 
	 * @return
	 */
	public static String domesticGuestlinkThirdPartyUrl(Context context) {
		String guestlinkThirdPartyurl;

		// Fixed host chosen by mode, followed by the user-login action path. Login URLs in the
		// preferences do not change it.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			guestlinkThirdPartyurl = "http://sandbox.hsdk.login.example";
		} else {
			guestlinkThirdPartyurl = "https://sdk-login-cn.example";
		}
		guestlinkThirdPartyurl = guestlinkThirdPartyurl
				+ "/DHSDK/Action_UserLogin.ASPX";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"domesticGuestlinkThirdPartyUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "domesticGuestlinkThirdPartyUrl", guestlinkThirdPartyurl);
		}else {
			guestlinkThirdPartyurl = DHMetaDataUtils.getString(context, "domesticGuestlinkThirdPartyUrl");
		}

		return guestlinkThirdPartyurl;
	}

	/**
	 * 国内正常渠道注册
	 * 
	 * @return
	 */
	public static String domesticRegistrationUrl(Context context) {
		String url;
		// The full URL is fixed per mode. A value stored under "domesticRegistrationUrl" replaces
		// it only in dh_eng mode.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		if (isEng) {
			url = "http://sandbox.hsdk.login.example/wbsrv/AjaxActivateAccount.ashx";
		} else {
			url = "https://sdk-login-cn.example/wbsrv/AjaxActivateAccount.ashx";
		}
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"domesticRegistrationUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "domesticRegistrationUrl", url);
		}else {
			url = DHMetaDataUtils.getString(context, "domesticRegistrationUrl");
		}
		return url;
	}

	/**
	 * 国内游客绑定页面
	 * 
	 * @param context
	 * @return
	 */
	public static String domesticGustLinkUrl(Context context) {
		String gameInfoUrl;
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		// Two flags select one of four fixed pages. For example, dh_eng false with dh_nologo true
		// gives guestbindnologo.html on the non-sandbox host. This method has no override step.
		boolean NOLOGO = DHMetaDataUtils.getMetaData(context).getBoolean(
				"dh_nologo");
		if (!NOLOGO) {
			if (isEng) {
				gameInfoUrl = "http://sandbox.hsdk.login.example/sdk2/guestbind.html";
			} else {
				gameInfoUrl = "https://sdk-login-cn.example/sdk2/guestbind.html";
			}
		} else {
			if (isEng) {
				gameInfoUrl = "http://sandbox.hsdk.login.example/sdk2/guestbindnologo.html";
			} else {
				gameInfoUrl = "https://sdk-login-cn.example/sdk2/guestbindnologo.html";
			}
		}
	

		return gameInfoUrl;
	}

	/**
	 * 国外游客 - 账号关联地址
	 * 
	 * @return
	 */
	public static String overseaGuestlinkThirdPartyUrl(Context context) {
		String guestlinkThirdPartyurl;

		// Same action path as domesticGuestlinkThirdPartyUrl, but the host comes from
		// getLoginHost, so it follows the preference-configured login URL.
		guestlinkThirdPartyurl = getLoginHost(context)
				+ "/DHSDK/Action_UserLogin.ASPX";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"overseaGuestlinkThirdPartyUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "overseaGuestlinkThirdPartyUrl", guestlinkThirdPartyurl);
		}else {
			guestlinkThirdPartyurl = DHMetaDataUtils.getString(context, "overseaGuestlinkThirdPartyUrl");
		}

		return guestlinkThirdPartyurl;
	}

	/**
	 * QuickV2 账号关联
	 * 
	 * @return
	 */
	public static String linkedInfoUrl(Context context) {

		String url;

		// Server ids 9999 and 10000 use the preference-configured login host. Any other id uses
		// the fixed host for the current mode. For example, id 10000 with dh_eng false and no
		// stored login URL yields the built-in global host plus the quick-login path. No override
		// step is applied.
		int serverId = DHMetaDataUtils.getMetaData(context).getInt(
				"dh_serverId");

		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		switch (serverId) {
		case 9999:
		case 10000:
			url = getLoginHost(context);
			break;
		default:
			if (isEng) {
				url = "http://sandbox.hsdk.login.example";
			} else {
				url = "https://sdk-login-cn.example";
			}
			break;
		}

		return url + "/Wbsrv/AjaxQuickLoginSDK.ashx";
	}

	/**
	 * 游戏邀请Url
	 * 
	 * @return
	 */
	public static String gameInviteUrl(Context context) {

		// Default uses the quick-login handler path on the login host. It can be overridden by a
		// value stored under "gameInviteUrl" in dh_eng mode.
		String historySigninUrl = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickLoginSDK.ashx";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"gameInviteUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "gameInviteUrl", historySigninUrl);
		}else {
			historySigninUrl = DHMetaDataUtils.getString(context, "gameInviteUrl");
		}

		return historySigninUrl;
	}

	/**
	 * 刷新Token Url
	 * 
	 * @return
	 */
	public static String refreshToken(Context context) {

		String refreshToken = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickLoginSDK.ashx";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"refreshToken"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			// The stored value is recomputed with a second getLoginHost call, which re-reads the
			// preferences. That call yields the same text as refreshToken unless they change in
			// between.
			DHMetaDataUtils.putString(
					context,
					"refreshToken",
					getLoginHost(context)
							+ "/Wbsrv/AjaxQuickLoginSDK.ashx");
		}else {
			refreshToken = DHMetaDataUtils.getString(context, "refreshToken");
		}

		return refreshToken;
	}

	/**
	 * 国内刷新Token Url
	 * 
	 * @return
	 */
	public static String domesticRefreshToken(Context context) {

		String domesticRefreshToken;
		String url;
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");

		// Fixed host per mode plus the quick-login path. The same expression is what gets written
		// under "domesticRefreshToken".
		if (isEng) {
			url = "http://sandbox.hsdk.login.example";
		} else {
			url = "https://sdk-login-cn.example";
		}

		domesticRefreshToken = url + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"domesticRefreshToken"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(
					context,
					"domesticRefreshToken",
					url + "/Wbsrv/AjaxQuickLoginSDK.ashx");
		}else {
			domesticRefreshToken = DHMetaDataUtils.getString(context, "domesticRefreshToken");
		}

		return domesticRefreshToken;
	}

	/**
	 * 日本验证码接口
	 * 
	 * @return
	 */
	public static String japanCodeUrl(Context context) {

		// Default quick-account handler on the login host, subject to the override step under
		// "japanCodeUrl".
		String AjaxQuickAccountHandler = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickAccountHandler.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"japanCodeUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(
					context,
					"japanCodeUrl",
					AjaxQuickAccountHandler);
		}else {
			AjaxQuickAccountHandler = DHMetaDataUtils.getString(context, "japanCodeUrl");
		}
		return AjaxQuickAccountHandler;
	}

	/**
	 * AjaxQuickLogin接口
	 * 
	 * @return
	 */
	public static String getAjaxQuickLoginUrl(Context context) {

		// Quick-login handler on the login host. It can be overridden under the key
		// "AjaxQuickLoginUrl" in dh_eng mode.
		String AjaxQuickLoginSDKurl = getLoginHost(context)
				+ "/Wbsrv/AjaxQuickLoginSDK.ashx";

		if (TextUtils.isEmpty(DHMetaDataUtils.getString(context,
				"AjaxQuickLoginUrl"))|| !DHMetaDataUtils.getBoolean(context, "dh_eng")) {
			DHMetaDataUtils.putString(context, "AjaxQuickLoginUrl",
					AjaxQuickLoginSDKurl);
		}else {
			AjaxQuickLoginSDKurl = DHMetaDataUtils.getString(context, "AjaxQuickLoginUrl");
		}
		return AjaxQuickLoginSDKurl;
	}

	public static String getAjaxBindUserInfo(Context context) {
		// Always the non-sandbox host, whatever dh_eng says. The context is not used.
		String getAjaxBindUserInfo = "https://sdk-login-cn.example"
				+ "/wbsrv/AjaxBindUserPhone.ashx";
		return getAjaxBindUserInfo;
	}

	public static String getTrackLogUrl(Context context) {
		// Track-log base address chosen only by dh_eng, with no override step.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		String getTrackLog = "";
		if (isEng) {
			getTrackLog = "https://ups-sdk-debug.example/";
		} else {
			getTrackLog = "https://ups-sdk-log.example/";

		}

		return getTrackLog;
	}

	public static String getTracErrkLogUrl(Context context) {

		// Single error-log address for both modes.
		String getTracErrkLog = "https://ups-sdk-error.example/";
		return getTracErrkLog;
	}

	public static String getYYBAppPayUrl(Context context, boolean isTest) {
		// The mode comes from the isTest argument, not from dh_eng, and the context is not read.
		String url = "";
		if (isTest) {
			url = "http://sandbox.hsdk.notify.example/NotifyCallBack/AppPay.aspx";

		} else {
			url = "https://hsdk.notify.example/NotifyCallBack/AppPay.aspx";
		}
		return url;
	}

	public static String getTokenCheckUrl(Context context) {
		// Same server-id host selection as linkedInfoUrl: 9999 and 10000 follow getLoginHost, and
		// other ids use the fixed host for the current mode.
		int serverId = DHMetaDataUtils.getMetaData(context).getInt("dh_serverId");
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");

		String loginHost = "";
		switch (serverId) {
			case 9999:
			case 10000:
				loginHost = getLoginHost(context);
				break;
			default:
				if (isEng) {
					loginHost = "http://sandbox.hsdk.login.example";
				} else {
					loginHost = "https://sdk-login-cn.example";
				}
				break;
		}
		String getTracErrkLog = loginHost + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		return getTracErrkLog;
	}


	/**
	 * Empty means the config has not been loaded. After a successful load it holds the flattened
	 * alias-to-URL JSON text, not the raw "urlConfig" text.
	 */
	private static String urlConfigCache = "";
	/**
	 * Holds the parsed alias map. The reference may be cleared under memory pressure, in which
	 * case it is rebuilt from urlConfigCache.
	 */
	private static SoftReference<JSONObject> cacheJsonRef = new SoftReference<>(new JSONObject());

	/**
	 * 首次调用时解析缓存的urlConfig并拼接完整地址，之后从缓存中查询
	 * 
	 * @return
	 */
	public static String queryUrl(Context context, String key, JSONObject paramJson) {
		// First-load branch: the raw config is read from CacheManager. If that is empty too, the
		// method falls through and returns "".
		if (TextUtils.isEmpty(urlConfigCache)) {
			urlConfigCache = CacheManager.getString("urlConfig");
			Log.d("queryUrl " + urlConfigCache);
			if (!TextUtils.isEmpty(urlConfigCache)) {
				try {
					JSONObject config = new JSONObject(urlConfigCache);

					JSONObject hosts = config.getJSONObject("hosts");
					JSONArray urls = config.getJSONArray("urls");
					// The mode here is read from CacheManager as text, not from metadata. Only the
					// exact string "true" selects each host's "debug" entry. Anything else,
					// including a missing value, selects "release".
					String dh_eng = CacheManager.getString("dh_eng");
					if ("true".equals(dh_eng)) {
						dh_eng = "debug";
					} else {
						dh_eng = "release";
					}

					if (urls != null && urls.length() > 0) {
						Log.d("queryUrl add url");
						JSONObject cacheJson = cacheJsonRef.get();
						if (cacheJson == null) {
							cacheJson = new JSONObject();
							cacheJsonRef = new SoftReference<JSONObject>(cacheJson);
						}

						for (int i = 0; i < urls.length(); i++) {
							JSONObject item = urls.getJSONObject(i);
							if (item.has("host")) {
								String host = item.getString("host");
								if (hosts != null) {
									JSONObject hostItem = hosts.getJSONObject(host);
									if (hostItem != null) {
										String hostUrl = hostItem.getString(dh_eng);
										String alias = item.getString("key");
										String path = item.getString("path");
										cacheJson.put(alias, hostUrl + path);
									}
								}
							} else {
								// An entry without a host keeps its path unchanged as the full
								// URL.
								String alias = item.getString("key");
								String path = item.getString("path");
								cacheJson.put(alias, path);
							}
						}
						// From now on urlConfigCache holds the alias map, so later calls take the
						// other branch and skip re-joining hosts and paths.
						urlConfigCache = cacheJson.toString();

						try {
							// A key absent from the map makes getString throw. The exception is
							// caught below and the method returns "".
							if (paramJson == null) {
								return cacheJson.getString(key);
							} else {
								String url = cacheJson.getString(key);
								return fillUrlParams(url, paramJson);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the cache after a parse failure makes the next call retry the load
					// from CacheManager.
					urlConfigCache = "";
				}
			}
		} else {
			// Later calls look the key up in the alias map.
			JSONObject cacheJson = cacheJsonRef.get();
			try {
				if (cacheJson == null) {
					// The soft reference was cleared, so the map is re-parsed from the flattened
					// text stored in urlConfigCache.
					cacheJson = new JSONObject(urlConfigCache);
					cacheJsonRef = new SoftReference<JSONObject>(cacheJson);
				}
				if (paramJson == null) {
					return cacheJson.getString(key);
				} else {
					String url = cacheJson.getString(key);
					return fillUrlParams(url, paramJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returned when no config is cached, when a key is missing, or when parsing fails.
		return "";
	}

	/**
	 * 用参数替换url中的{name}占位符
	 * 
	 * @return
	 */
	private static String fillUrlParams(String url, JSONObject paramJson) {
		try {
			// Each parameter name replaces every "{name}" occurrence in the URL. For example,
			// "/u/{id}" with {"id":"42"} becomes "/u/42". Placeholders with no matching parameter
			// stay as they are, and an exception stops the loop, returning the replacements made
			// so far.
			Iterator<String> keys = paramJson.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				String value = paramJson.getString(name);
				url = url.replace("{" + name + "}", value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getOverseaPayUrl(Context context) {
		// Overseas payment handler chosen only by dh_eng. There is no override step and no
		// preference lookup.
		boolean isEng = DHMetaDataUtils.getBoolean(context,
				"dh_eng");
		String getTrackLog = "";
		if (isEng) {
			getTrackLog = "http://sandbox-sdk-pay-global.example/app_pay/OverseaPayAction.ashx";
		} else {
			getTrackLog =  "https://sdk-pay-global.example/app_pay/OverseaPayAction.ashx";

		}

		return getTrackLog;
	}
}
