package com.dh.stub;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * DH server stand-in, third-party login area: the channel login check (DHSDK/Action_UserLogin.aspx,
 * PlatformClient.loginWithChannel / channelLogin / verifyLogin). The cpdata is the channel's sign-in
 * ("&lt;channel&gt;id" and "&lt;channel&gt;token", e.g. facebookid / facebooktoken): the account of that
 * channel user, made on the first login, is answered with a fresh token; no sign-in: result 0.
 */
public final class ChannelLoginRoutes {

	public static final String LOGIN_CHECK = "/DHSDK/Action_UserLogin.aspx";

	public static void register(final DHServerStub dh) {
		dh.on(LOGIN_CHECK, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				JSONObject cpdata = new JSONObject(params.containsKey("cpdata") ? params.get("cpdata") : "{}");
				for (Iterator<String> keys = cpdata.keys(); keys.hasNext(); ) {
					String key = keys.next();
					String channel = key.endsWith("token") ? key.substring(0, key.length() - "token".length()) : null;
					if (channel != null && cpdata.optString(key).length() > 0 && cpdata.optString(channel + "id").length() > 0) {
						Accounts.Account account = dh.accounts.login(
								dh.accounts.channelUser(channel, cpdata.getString(channel + "id")));
						return new JSONObject().put("result", 1)
								.put("uid", account.id)
								.put("uname", account.name)
								.put("logintype", "LoginType_Common")
								.put("token", account.token)
								.put("timestamp", account.timestamp)
								.put("sign", account.sign())
								.put("region", "1").toString();
					}
				}
				return new JSONObject().put("result", 0).put("resultInfo", "no channel sign-in").toString();
			}
		});
	}
}
