package com.dh.stub;

import java.util.Map;

import org.json.JSONObject;

/**
 * DH server stand-in, customer-service area: the token exchange of the FAQ plugin (DHFaq2dianhunkf) on the
 * quick-login endpoint (action exchangetoken, with userid, token and the page to jump to): result 1 with a
 * service token for that page when the token is the one the account last got, else result -1.
 */
public final class FaqRoutes {

	public static void register(final DHServerStub dh) {
		dh.on(AccountRoutes.QUICK_LOGIN, "exchangetoken", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Accounts.Account account = dh.accounts.check(params.get("userid"), params.get("token"));
				if (account == null) {
					return new JSONObject().put("result", -1).put("resultInfo", "token invalid").toString();
				}
				JSONObject data = new JSONObject().put("token", serviceToken(account, params.get("jump")));
				return new JSONObject().put("result", 1).put("data", data).toString();
			}
		});
	}

	/** The service token of an account's login for a page: md5 of id, login token and page. */
	public static String serviceToken(Accounts.Account account, String jump) {
		return Accounts.md5(account.id + account.token + jump);
	}
}
