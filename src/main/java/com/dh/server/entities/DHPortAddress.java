/*
 * Resolves and stores the login, payment, page, guest and CP endpoint addresses for the SDK,
 * chosen by the integer "dh_serverId" in the framework configuration bundle. restorePortAddress
 * fills the public fields. Each address comes from the "dh_portAddress" preferences file when
 * stored there, and otherwise from a built-in default for that server id; the non-empty fields are
 * then written back. The static ByServerId methods later read those preference keys directly. They
 * choose the key by server id, and the test key when the boolean "dh_eng" is true, so they return
 * "" until restore or savePortAddress has stored that key.
 */
package com.dh.server.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;

/**
 * 端口的所有地址
 */
public class DHPortAddress {

	/**
	 * Name of the SharedPreferences file used by every read and write in this class; key names
	 * must match between saveUrlsToPrefs and the static readers.
	 */
	public static final String CONFIG_NAME = "dh_portAddress";

	// pageurl
	public String pageurl = "";
	// 本地测试 test_pageurl
	public String test_pageurl = "";

	// 正式环境 payurl
	public String payurl;
	// test_payurl
	// 本地测试
	public String test_payurl;
	
	// newpayurl
	public String new_payurl = "";
	// getorder
	public String getorder = "";

	// 正式环境 payurl
	public String un_payurl = "";
	// test_payurl
	// 本地测试
	public String un_test_payurl = "";

	// 游客状态下的入口 un_loginurl
	public String un_loginurl = "";
	// un_test_loginurl
	// 本地测试
	public String un_test_loginurl = "";
	
	// un_pageurl
	public String un_pageurl = "";
	// 本地测试
	public String un_test_pageurl = "";

	/**
	 * Live login address and its test counterpart; stays null until restorePortAddress or a caller
	 * assigns it, and a null value is skipped when saving.
	 */
	public String loginurl;
	public String test_loginurl;
	// v2 地址
	public String loginurl_v2;
	public String test_loginurl_v2;

	// 游客登录接口用的地址
	public String guest_url;
	public String test_guest_url;

	// CP 支付地址

	public String cp_payurl;
	public String cp_test_payurl;
	
	/**
	 * Synchronized, so concurrent calls on one instance cannot interleave field assignment with
	 * the write-back. Each branch sets only its own subset of fields; fields outside that subset
	 * keep whatever this instance already held and are saved again as they are.
	 */
	public synchronized String restorePortAddress(Context context) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
		// Bundle.getInt returns 0 when the key is missing, so an unset id takes the default
		// branch. 1111 has no case here either and also takes the default branch, which is the
		// only one that fills the un_ keys the getters read for 1111.
		int serverId = bundle.getInt("dh_serverId");
		String initUrl = null;
		
		// 通过 serverId 来获取地址
		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);
		// Every branch follows one pattern: a stored value wins, and a built-in default fills a
		// blank. For example, if "loginurl" holds an address saved earlier it is kept unchanged;
		// if the key is missing, getString returns "" and the branch default is used.
		switch (serverId) {
		case 8888: {
			initUrl = "http://login.sdk.gamesite-a.example/loginreload.aspx";

			String loginUrl = getLoginurl(pre);
			if (DHTextUtils.isEmpty(loginUrl)) {
				loginUrl = "http://login.sdk.gamesite-a.example/DHSDK/Action_UserLogin.aspx";
			}
			this.loginurl = loginUrl;

			String payUrl = getPayurl(pre);
			if (DHTextUtils.isEmpty(payUrl)) {
				payUrl = "http://pay.sdk.gamesite-a.example/app_pay/Action_OrderId.aspx";
			}
			this.payurl = payUrl;
			
			

			String testLoginUrl = getTestLoginUrl(pre);
			if (DHTextUtils.isEmpty(testLoginUrl)) {
				testLoginUrl = "http://login.sdk.gamesite-a.example/DHSDK/Action_UserLogin.aspx";
			}
			this.test_loginurl = testLoginUrl;

			String testPayUrl = getTestPayurl(pre);
			if (DHTextUtils.isEmpty(testPayUrl)) {
				testPayUrl = "http://pay.sdk.gamesite-a.example/app_pay/Action_OrderId.aspx";
			}
			this.test_payurl = testPayUrl;

		}
			break;
		// 9999 and 10000 share this branch, which is the only one that sets loginurl_v2,
		// test_loginurl_v2, new_payurl and getorder.
		case 9999:
		case 10000: {
			initUrl = "https://sdk-pay-overseas.gamesite-b.example/loginreload.aspx";

			String loginUrl = getLoginurl(pre);
			if (DHTextUtils.isEmpty(loginUrl)) {
				loginUrl = "https://sdk-login-overseas.gamesite-b.example/DHSDK/Action_UserLogin.aspx";
			}
			this.loginurl = loginUrl;

			String payUrl = getPayurl(pre);
			if (DHTextUtils.isEmpty(payUrl)) {
				payUrl = "https://sdk-pay-overseas.gamesite-b.example/app_pay/Action_OrderId.aspx";
			}
			this.payurl = payUrl;
			
			String testLoginUrl = getTestLoginUrl(pre);
			if (DHTextUtils.isEmpty(testLoginUrl)) {
				testLoginUrl = "http://sdk.login.gamesite-c.example:8090/DHSDK/Action_UserLogin.aspx";
			}
			this.test_loginurl = testLoginUrl;

			String testPayUrl = getTestPayurl(pre);
			if (DHTextUtils.isEmpty(testPayUrl)) {
				testPayUrl = "http://sdk.pay.gamesite-c.example:8080/app_pay/Action_OrderId.aspx";
			}
			this.test_payurl = testPayUrl;
			
			
			//V2
			String loginUrlv2 = getLoginurlV2(pre);
			if (DHTextUtils.isEmpty(loginUrlv2)) {
				// The v2 defaults are bare roots with no path; getLoginUrlByServerId appends the
				// login path for server id 9999.
				loginUrlv2 = "https://sdk-login-global.gamesite-b.example";
			}
			this.loginurl_v2 = loginUrlv2;


			String testloginUrlv2 = getTestLoginurlV2(pre);
			if (DHTextUtils.isEmpty(testloginUrlv2)) {
				testloginUrlv2 = "https://sandbox-sdk-login-overseas.gamesite-b.example";
			}
			this.test_loginurl_v2 = testloginUrlv2;
			
			String newpayurl = getNewPayUrl(pre);
			if (DHTextUtils.isEmpty(newpayurl)) {
				newpayurl = "https://sdk-pay-overseas.gamesite-b.example/app_pay/New_Action_OrderId.aspx";
			}
			this.new_payurl = newpayurl;
			
			String getorderUrl = getOrderUrl(pre);
			if (DHTextUtils.isEmpty(getorderUrl)) {
				getorderUrl = "https://sdk-pay-overseas.gamesite-b.example/app_pay/payaction.aspx";
			}
			this.getorder = getorderUrl;
		}
			break;
		default: {
			// Default branch, and the only one that sets the page, un_, guest and CP addresses.
			initUrl = "https://sdk-login-cn.gamesite-b.example/loginreload.aspx";

			String loginUrl = getLoginurl(pre);
			if (DHTextUtils.isEmpty(loginUrl)) {
				loginUrl = "https://hsdk.login.gamesite-b.example/DHSDK/Action_UserLogin.aspx";
			}
			this.loginurl = loginUrl;

			
			String payUrl = getPayurl(pre);
			if (DHTextUtils.isEmpty(payUrl)) {
				payUrl = "https://hsdk.order.gamesite-d.example/app_pay/Action_OrderId.aspx";
			}
			this.payurl = payUrl;

			String testLoginUrl = getTestLoginUrl(pre);
			if (DHTextUtils.isEmpty(testLoginUrl)) {
				testLoginUrl = "http://sandbox.hsdk.login.gamesite-b.example/DHSDK/Action_UserLogin.aspx";
			}
			this.test_loginurl = testLoginUrl;

			
			String testPayUrl = getTestPayurl(pre);
			if (DHTextUtils.isEmpty(testPayUrl)) {
				testPayUrl = "http://testpay.gamesite-d.example/app_pay/Action_OrderId.aspx";
			}

			this.test_payurl = testPayUrl;

			String pageUrl = getPageurl(pre);
			if (DHTextUtils.isEmpty(pageUrl)) {
				pageUrl = "https://sdk-login-cn.gamesite-b.example/sdk2/index.html";
			}
			this.pageurl = pageUrl;

			String testpageUrl = getTestPageurl(pre);
			if (DHTextUtils.isEmpty(testpageUrl)) {
				testpageUrl = "https://sdk-login-cn.gamesite-b.example/sdk2/index.html";
			}
			this.test_pageurl = testpageUrl;

			//-------------------------------------- 游客 -------------------------------------------
			String unloginUrl = getUnLoginurl(pre);
			if (DHTextUtils.isEmpty(unloginUrl)) {
				unloginUrl = "https://sdk-login-cn.gamesite-b.example/DHSDK/Action_UserLogin.aspx";
			}
			this.un_loginurl = unloginUrl;

			String unpayUrl = getUnPayurl(pre);
			if (DHTextUtils.isEmpty(unpayUrl)) {
				unpayUrl = "https://hsdk.order.gamesite-d.example/app_pay/Action_OrderId.aspx";
			}
			this.un_payurl = unpayUrl;
			
			

			String untestLoginUrl = getUnTestloginurl(pre);
			if (DHTextUtils.isEmpty(untestLoginUrl)) {
				untestLoginUrl = "http://sandbox.hsdk.login.gamesite-b.example/DHSDK/Action_UserLogin.aspx";
			}
			this.un_test_loginurl = untestLoginUrl;

			String untestPayUrl = getUnTestPayurl(pre);
			if (DHTextUtils.isEmpty(untestPayUrl)) {
				untestPayUrl = "http://testpay.gamesite-d.example/app_pay/Action_OrderId.aspx";
			}

			this.un_test_payurl = untestPayUrl;

			String unpageUrl = getUnPageurl(pre);
			if (DHTextUtils.isEmpty(unpageUrl)) {
				unpageUrl = "https://sdk-login-cn.gamesite-b.example/sdk2/index.html";
			}
			this.un_pageurl = unpageUrl;

			String untestpageUrl = getUnTestPageurl(pre);
			if (DHTextUtils.isEmpty(untestpageUrl)) {
				untestpageUrl = "https://sdk-login-cn.gamesite-b.example/sdk2/index.html";
			}
			this.un_test_pageurl = untestpageUrl;

			// 游客登录的接口地址
			String guestUrl = getGuestUrl(pre);
			if (DHTextUtils.isEmpty(guestUrl)) {
				guestUrl = "https://sdk-login-cn.gamesite-b.example/wbsrv/AjaxQuickLoginSDK.ashx";
			}
			this.guest_url = guestUrl;

			String testGuestUrl = getGuestTestUrl(pre);
			if (DHTextUtils.isEmpty(testGuestUrl)) {
				testGuestUrl = "http://sandbox.hsdk.login.gamesite-b.example/wbsrv/AjaxQuickLoginSDK.ashx";
			}
			this.test_guest_url = testGuestUrl;

			// CP 支付地址
			String cpPayUrl = getCPPayurl(pre);
			if (DHTextUtils.isEmpty(cpPayUrl)) {
				cpPayUrl = "https://hsdk.order.gamesite-d.example/app_pay/Action_CP_OrderId.aspx";
			}
			this.cp_payurl = cpPayUrl;

			String cptestPayUrl = getCPTestPayurl(pre);
			if (DHTextUtils.isEmpty(cptestPayUrl)) {
				cptestPayUrl = "http://testpay.gamesite-d.example/app_pay/Action_CP_OrderId.aspx";
			}

			this.cp_test_payurl = cptestPayUrl;
		}
			break;
		}

		// The write-back stores the defaults chosen above, so the next call finds them in
		// preferences and takes them from there.
		saveUrlsToPrefs(pre);
		
		// Returns the reload address of the chosen branch; this value is never read from or
		// written to preferences.
		return initUrl;
	}



	/**
	 * Stores the current field values without resolving any defaults, for callers that assign
	 * fields directly; it uses the same skip-empty rule as restore.
	 */
	public void savePortAddress(Context context) {
		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);

		saveUrlsToPrefs(pre);
	}

	/**
	 * Adds only non-empty fields, so a null or "" field never overwrites or clears a stored key;
	 * nothing here removes keys. commit() writes synchronously before returning.
	 */
	private void saveUrlsToPrefs(SharedPreferences pre) {
		SharedPreferences.Editor edit = pre.edit();
		if (!DHTextUtils.isEmpty(loginurl)) {
			edit.putString("loginurl", loginurl);
		}
		if (!DHTextUtils.isEmpty(test_loginurl)) {
			edit.putString("test_loginurl", test_loginurl);
		}
		if (!DHTextUtils.isEmpty(payurl)) {
			edit.putString("payurl", payurl);
		}
		if (!DHTextUtils.isEmpty(test_payurl)) {
			edit.putString("test_payurl", test_payurl);
		}
		if (!DHTextUtils.isEmpty(pageurl)) {
			edit.putString("pageurl", pageurl);
		}
		if (!DHTextUtils.isEmpty(test_pageurl)) {
			edit.putString("test_pageurl", test_pageurl);
		}
		
		if (!DHTextUtils.isEmpty(new_payurl)) {
			edit.putString("new_payurl", new_payurl);
		}
		if (!DHTextUtils.isEmpty(getorder)) {
			edit.putString("getorder", getorder);
		}

		if (!DHTextUtils.isEmpty(un_loginurl)) {
			edit.putString("un_loginurl", un_loginurl);
		}
		if (!DHTextUtils.isEmpty(un_test_loginurl)) {
			edit.putString("un_test_loginurl", un_test_loginurl);
		}
		if (!DHTextUtils.isEmpty(un_payurl)) {
			edit.putString("un_payurl", un_payurl);
		}
		if (!DHTextUtils.isEmpty(un_test_payurl)) {
			edit.putString("un_test_payurl", un_test_payurl);
		}
		if (!DHTextUtils.isEmpty(un_pageurl)) {
			edit.putString("un_pageurl", un_pageurl);
		}
		if (!DHTextUtils.isEmpty(un_test_pageurl)) {
			edit.putString("un_test_pageurl", un_test_pageurl);
		}
		//v2
		if (!DHTextUtils.isEmpty(loginurl_v2)) {
			edit.putString("loginurl_v2", loginurl_v2);
		}
		if (!DHTextUtils.isEmpty(test_loginurl_v2)) {
			edit.putString("test_loginurl_v2", test_loginurl_v2);
		}

		// guest url
		if (!DHTextUtils.isEmpty(guest_url)) {
			edit.putString("guest_url", guest_url);
		}
		if (!DHTextUtils.isEmpty(test_guest_url)) {
			edit.putString("test_guest_url", test_guest_url);
		}
		
		// cp pay url
		if (!DHTextUtils.isEmpty(cp_payurl)) {
			edit.putString("cp_payurl", cp_payurl);
		}
		if (!DHTextUtils.isEmpty(cp_test_payurl)) {
			edit.putString("cp_test_payurl", cp_test_payurl);
		}

		edit.commit();
	}
	/**
	 * 获取地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginUrlByServerId(Context context) {

		// Reads the config bundle and preferences on every call, with nothing cached; the result
		// depends on restorePortAddress or savePortAddress having stored the chosen key.
		Bundle _var = DHFramework.getInstance().getConf(context).DATA;
		String keyUrl;
		String keyUrl_test;
		int serverId = _var.getInt("dh_serverId");
		// Only the key names vary by server id; 8888, 10000 and any unlisted id all read the plain
		// loginurl pair.
		switch (serverId) {
		case 1111: {
			keyUrl = "un_loginurl";
			keyUrl_test = "un_test_loginurl";
		}
			break;
		case 8888: {
			keyUrl = "loginurl";
			keyUrl_test = "test_loginurl";
		}
			break;
		case 9999: { 
			keyUrl = "loginurl_v2"; 
			keyUrl_test = "test_loginurl_v2"; 
		}
			break;
		case 10000: {
			keyUrl = "loginurl";
			keyUrl_test = "test_loginurl";
		}
			break;
		default: {
			keyUrl = "loginurl";
			keyUrl_test = "test_loginurl";
		}
			break;
		}

		// getBoolean returns false when "dh_eng" is absent, so the live key is used by default.
		boolean isEng = _var.getBoolean("dh_eng");
		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);
		String rootUrl;
		if (isEng) {
			rootUrl = pre.getString(keyUrl_test, "");
		} else {
			rootUrl = pre.getString(keyUrl, "");
		}
		
		// For 9999 the stored value is a root, so the login path is appended. If that key is
		// missing, rootUrl is "" and the result is the path alone, with no host.
		switch (serverId) {
		case 9999: {
			rootUrl = new StringBuilder(String.valueOf(rootUrl)).append("/DHSDK/Action_UserLogin.aspx").toString();
		}
			break;

		default:
			break;
		}
		
		return rootUrl;
	}

	/**
	 * 支付地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getPayUrlByServerId(Context context) {

		// Same key selection as the login lookup, but with no suffix.
		Bundle _var = DHFramework.getInstance().getConf(context).DATA;
		String keyUrl;
		String keyUrl_test;

		boolean isEng = _var.getBoolean("dh_eng");
		switch (_var.getInt("dh_serverId")) {
		case 1111: {
			keyUrl = "un_payurl";
			keyUrl_test = "un_test_payurl";
		}
			break;
		case 8888: {
			keyUrl = "payurl";
			keyUrl_test = "test_payurl";
		}
			break;
		// For 9999 and 10000 the live key is new_payurl while the test key stays test_payurl, so
		// toggling "dh_eng" switches between these two differently named entries.
		case 9999:
		case 10000: {
			keyUrl = "new_payurl";
			keyUrl_test = "test_payurl";
		}
			break;
		default: {
			keyUrl = "payurl";
			keyUrl_test = "test_payurl";
		}
			break;
		}

		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);
		String rootUrl;
		if (isEng) {
			rootUrl = pre.getString(keyUrl_test, "");
		} else {
			rootUrl = pre.getString(keyUrl, "");
		}

		return rootUrl;
	}
	
	
	/**CP支付地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getCPPayUrlByServerId(Context context) {

		Bundle _var = DHFramework.getInstance().getConf(context).DATA;
		String keyUrl;
		String keyUrl_test;

		boolean isEng = _var.getBoolean("dh_eng");
		// Every case maps to the same cp_payurl pair, so the result depends only on "dh_eng" and
		// not on the server id. restorePortAddress gives these keys defaults only in its default
		// branch.
		switch (_var.getInt("dh_serverId")) {
		case 1111: {
			keyUrl = "cp_payurl";
			keyUrl_test = "cp_test_payurl";
		}
			break;
		case 8888: {
			keyUrl = "cp_payurl";
			keyUrl_test = "cp_test_payurl";
		}
			break;
		case 9999:
		case 10000: {
			keyUrl = "cp_payurl";
			keyUrl_test = "cp_test_payurl";
		}
			break;
		default: {
			keyUrl = "cp_payurl";
			keyUrl_test = "cp_test_payurl";
		}
			break;
		}

		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);
		String rootUrl;
		if (isEng) {
			rootUrl = pre.getString(keyUrl_test, "");
		} else {
			rootUrl = pre.getString(keyUrl, "");
		}

		return rootUrl;
	}

	public static String getGuestUrlByServerId(Context context) {

		Bundle _var = DHFramework.getInstance().getConf(context).DATA;
		String keyUrl;
		String keyUrl_test;

		boolean isEng = _var.getBoolean("dh_eng");
		// As with the CP lookup, every case selects guest_url or test_guest_url. Only the default
		// branch of restorePortAddress supplies defaults for them.
		switch (_var.getInt("dh_serverId")) {
		case 1111: {
			keyUrl = "guest_url";
			keyUrl_test = "test_guest_url";
		}
			break;
		case 8888: {
			keyUrl = "guest_url";
			keyUrl_test = "test_guest_url";
		}
			break;
		case 9999:
		case 10000: {
			keyUrl = "guest_url";
			keyUrl_test = "test_guest_url";
		}
			break;
		default: {
			keyUrl = "guest_url";
			keyUrl_test = "test_guest_url";
		}
			break;
		}

		SharedPreferences pre = DHSPUtils.getInstance(context).getSharedPreferences(CONFIG_NAME);
		String rootUrl;
		if (isEng) {
			rootUrl = pre.getString(keyUrl_test, "");
		} else {
			rootUrl = pre.getString(keyUrl, "");
		}

		return rootUrl;
	}

	/**
	 * 正式环境
	 * 
	 * @return
	 */
	public static String getLoginurl(SharedPreferences pre) {
		// Each static reader returns "" when its key is absent; restorePortAddress relies on that
		// empty result to decide when to use a default.
		return pre.getString("loginurl", "");
	}

	/**
	 * 本地测试
	 * 
	 * @return
	 */
	public static String getTestLoginUrl(SharedPreferences pre) {
		return pre.getString("test_loginurl", "");
	}

	/**
	 * 正式环境
	 * 
	 * @return
	 */
	public static String getPayurl(SharedPreferences pre) {
		return pre.getString("payurl", "");
	}

	/**
	 * 测试支付环境
	 * 
	 * @return
	 */
	public static String getTestPayurl(SharedPreferences pre) {
		return pre.getString("test_payurl", "");
	}

	/**
	 * CP order addresses; stored only after the default branch of restorePortAddress ran, or after
	 * a caller set the fields and saved.
	 */
	public static String getCPPayurl(SharedPreferences pre) {
		return pre.getString("cp_payurl", "");
	}


	public static String getCPTestPayurl(SharedPreferences pre) {
		return pre.getString("cp_test_payurl", "");
	}
	/**
	 * 正式环境
	 * 
	 * @return
	 */
	public static String getPageurl(SharedPreferences pre) {
		return pre.getString("pageurl", "");
	}

	/**
	 * 本地测试
	 * 
	 * @return
	 */
	public static String getTestPageurl(SharedPreferences pre) {
		return pre.getString("test_pageurl", "");
	}

	/**
	 * 游客正式环境
	 * 
	 * @return
	 */
	public static String getUnLoginurl(SharedPreferences pre) {
		return pre.getString("un_loginurl", "");
	}

	/**
	 * 游客本地测试
	 * 
	 * @return
	 */
	public static String getUnTestloginurl(SharedPreferences pre) {
		return pre.getString("un_test_loginurl", "");
	}

	/**
	 * 游客正式环境
	 * 
	 * @return
	 */
	public static String getUnPayurl(SharedPreferences pre) {
		return pre.getString("un_payurl", "");
	}

	/**
	 * 游客本地测试
	 * 
	 * @return
	 */
	public static String getUnTestPayurl(SharedPreferences pre) {
		return pre.getString("un_test_payurl", "");
	}

	/**
	 * 游客正式环境
	 * 
	 * @return
	 */
	public static String getUnPageurl(SharedPreferences pre) {
		return pre.getString("un_pageurl", "");
	}

	/**
	 * 游客本地测试
	 * 
	 * @return
	 */
	public static String getUnTestPageurl(SharedPreferences pre) {
		return pre.getString("un_test_pageurl", "");
	}

	/**
	 * get_Loginurl_v2
	 * 
	 * @return
	 */
	public static String getLoginurlV2(SharedPreferences pre) {
		return pre.getString("loginurl_v2", "");
	}

	/**
	 * test_Loginurl_v2
	 * 
	 * @return
	 */
	public static String getTestLoginurlV2(SharedPreferences pre) {
		return pre.getString("test_loginurl_v2", "");
	}

	/**
	 * new_pay_url
	 * 
	 * @return
	 */
	public static String getNewPayUrl(SharedPreferences pre) {
		return pre.getString("new_payurl", "");
	}

	/**
	 * getorder
	 * 
	 * @return
	 */
	public static String getOrderUrl(SharedPreferences pre) {
		return pre.getString("getorder", "");
	}

	/**
	 * Guest-login endpoints under the same key pair that getGuestUrlByServerId reads.
	 */
	public static String getGuestUrl(SharedPreferences pre) {
		return pre.getString("guest_url", "");
	}

	public static String getGuestTestUrl(SharedPreferences pre) {
		return pre.getString("test_guest_url", "");
	}


	/**
	 * Debug text listing the URL fields; cp_payurl and cp_test_payurl are not included.
	 */
	@Override
	public String toString() {
		return "DHPortAddress [loginurl=" + loginurl + ", test_loginurl=" + test_loginurl + ", payurl=" + payurl
				+ ", test_payurl=" + test_payurl + ", pageurl=" + pageurl + ", test_pageurl=" + test_pageurl
				+ ", new_payurl=" + new_payurl + ", getorder=" + getorder + ", un_loginurl=" + un_loginurl
				+ ", un_test_loginurl=" + un_test_loginurl + ", un_payurl=" + un_payurl + ", un_test_payurl="
				+ un_test_payurl + ", un_pageurl=" + un_pageurl + ", un_test_pageurl=" + un_test_pageurl + ", loginurl_v2="
				+ loginurl_v2 + ", test_loginurl_v2=" + test_loginurl_v2 + ", guest_url=" + guest_url + ", test_guest_url="
				+ test_guest_url + "]";
	}

}
