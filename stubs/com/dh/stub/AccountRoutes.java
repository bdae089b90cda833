package com.dh.stub;

import java.util.Map;

import org.json.JSONObject;

/**
 * DH server stand-in, account area: the quick-login endpoint (Wbsrv/AjaxQuickLoginSDK.ashx) for the
 * guest login (action mobileuserlogin: the device's account, a fresh token) and the token check
 * (checktoken oversea, valitoken domestic: result 1 with the login data when the token is the one
 * the account last got, else result -1; its userinfo.indulge once a test asked for real names,
 * {@link Accounts#requireRealName}); and the activation of a new account (AjaxActivateAccount.ashx,
 * uid and seq: success 1 for an issued, unused code, else -3) when a test made the server require one
 * ({@link Accounts#requireActivation}); until then the guest login answers result 20. And the login
 * check after a channel's own sign-in (DHSDK/Action_UserLogin.aspx, PlatformClient.loginWithChannel /
 * verifyLogin / channelLogin): the account of the channel's user named in cpdata, with a fresh token.
 */
public final class AccountRoutes {

	public static final String QUICK_LOGIN = "/Wbsrv/AjaxQuickLoginSDK.ashx";
	public static final String ACTIVATE = "/wbsrv/AjaxActivateAccount.ashx";
	public static final String CHANNEL_LOGIN = "/DHSDK/Action_UserLogin.aspx";

	public static void register(final DHServerStub dh) {
		dh.on(QUICK_LOGIN, "mobileuserlogin", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String mobileinfo = params.get("mobileinfo");
				if (mobileinfo == null || mobileinfo.isEmpty()) {
					return new JSONObject().put("result", 0).put("resultInfo", "no mobileinfo").toString();
				}
				Accounts.Account account = dh.accounts.login(dh.accounts.guest(mobileinfo));
				JSONObject data = new JSONObject()
						.put("id", account.id)
						.put("accountid", account.id)
						.put("account", account.name)
						.put("accountview", account.name)
						.put("mobileinfo", account.mobileinfo)
						.put("logintype", "LoginType_Quick_Visitor")
						.put("token", account.token)
						.put("timestamp", account.timestamp)
						.put("sign", account.sign())
						.put("region", "1");
				// result 20: the account waits for its activation code (RegistrationDialog)
				return new JSONObject().put("result", account.activated ? 1 : 20).put("data", data).put("canBind", true).toString();
			}
		});
		DHServerStub.Action tokenCheck = new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Accounts.Account account = dh.accounts.check(params.get("userid"), params.get("token"));
				if (account == null) {
					return new JSONObject().put("result", -1).put("resultInfo", "token invalid").toString();
				}
				JSONObject data = new JSONObject()
						.put("token", account.token)
						.put("sign", account.sign())
						.put("timestamp", account.timestamp)
						.put("userinfo", new JSONObject().put("accountid", account.id).put("indulge", dh.accounts.indulge(account)))
						.put("accountid", account.id).put("account", account.name).put("accountview", account.name);
				return new JSONObject().put("result", 1).put("data", data).toString();
			}
		};
		dh.on(QUICK_LOGIN, "checktoken", tokenCheck);
		dh.on(QUICK_LOGIN, "valitoken", tokenCheck);
		dh.on(CHANNEL_LOGIN, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String channel = params.get("channel");
				String user = channelUserId(params.get("cpdata"));
				if (channel == null || user == null) {
					return new JSONObject().put("result", 0).put("resultInfo", "no channel user").toString();
				}
				Accounts.Account account = dh.accounts.login(dh.accounts.channelUser(channel, user));
				return new JSONObject().put("result", 1).put("uid", account.id).put("uname", account.name)
						.put("token", account.token).put("timestamp", account.timestamp).put("sign", account.sign())
						.put("logintype", "LoginType_Channel_" + channel).put("region", "1")
						.put("memo", params.get("cpdata")).toString();
			}
		});
		dh.on(ACTIVATE, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				if (dh.accounts.activate(params.get("uid"), params.get("seq"))) {
					return new JSONObject().put("success", "1").toString();
				}
				return new JSONObject().put("success", "-3").put("info", "invalid activation code").toString();
			}
		});
	}

	/** The channel's user id in the login data (cpdata): the first "...id" field of its JSON, else the text itself. */
	static String channelUserId(String cpdata) {
		if (cpdata == null || cpdata.isEmpty()) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(cpdata);
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (key.endsWith("id") && !json.optString(key).isEmpty()) {
					return json.optString(key);
				}
			}
			return null;
		} catch (org.json.JSONException e) {
			return cpdata;
		}
	}
}
