package com.dh.stub;

import java.util.Map;

import org.json.JSONObject;

/**
 * DH server stand-in, account area: the quick-login endpoint (Wbsrv/AjaxQuickLoginSDK.ashx) for the
 * guest login (action mobileuserlogin: the device's account, a fresh token) and the token check
 * (checktoken oversea, valitoken domestic: result 1 with the login data when the token is the one
 * the account last got, else result -1).
 */
public final class AccountRoutes {

	public static final String QUICK_LOGIN = "/Wbsrv/AjaxQuickLoginSDK.ashx";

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
				return new JSONObject().put("result", 1).put("data", data).put("canBind", true).toString();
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
						.put("userinfo", new JSONObject().put("accountid", account.id));
				return new JSONObject().put("result", 1).put("data", data).toString();
			}
		};
		dh.on(QUICK_LOGIN, "checktoken", tokenCheck);
		dh.on(QUICK_LOGIN, "valitoken", tokenCheck);
	}
}
