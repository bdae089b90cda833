package com.dh.stub;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the DH account server's Facebook part, as routes of a {@link StubServer}:
 * - the channel login check (POST cpdata = the Facebook sign-in: facebookid, facebooktoken ...) creates or
 *   finds the DH account of that Facebook id and answers it with a new token;
 * - /Wbsrv/AjaxQuickLoginSDK.ashx, for a signed-in account (userid + its token): getoauthfriendid turns
 *   Facebook ids into the DH accounts they signed in as, getoauthchannelid DH account ids into Facebook ids
 *   (both {"result":1,"friendList":[{"accountId","oAuthAccountId"}]}, unknown ids left out), Invitefriend
 *   records the invitation of beInviteId. A wrong token is answered with result 0.
 */
public final class FacebookRoutes {

	public static final String LOGIN_CHECK = "/DHSDK/Action_UserLogin.aspx";
	public static final String QUICK_LOGIN = "/Wbsrv/AjaxQuickLoginSDK.ashx";

	/** Facebook id -> DH account id, and DH account id -> its token. */
	private final Map<String, String> accountOfFacebookId = new ConcurrentHashMap<>();
	private final Map<String, String> tokenOfAccount = new ConcurrentHashMap<>();
	/** Each recorded invitation: inviter account id -> invited ids as sent. */
	public final Map<String, String> invitations = new ConcurrentHashMap<>();

	public FacebookRoutes(StubServer server) {
		server.route(LOGIN_CHECK, new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				return loginCheck(form(request));
			}
		}).route(QUICK_LOGIN, new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				return quickLogin(form(request));
			}
		});
	}

	/** A DH account that signed in with Facebook earlier (another player); returns its DH account id. */
	public synchronized String addAccount(String facebookId) {
		String accountId = accountOfFacebookId.get(facebookId);
		if (accountId == null) {
			accountId = String.valueOf(100000 + accountOfFacebookId.size() + 1);
			accountOfFacebookId.put(facebookId, accountId);
		}
		tokenOfAccount.put(accountId, UUID.randomUUID().toString().replace("-", ""));
		return accountId;
	}

	private StubServer.Response loginCheck(Map<String, String> form) throws Exception {
		JSONObject cpdata = new JSONObject(form.get("cpdata"));
		String facebookId = cpdata.optString("facebookid");
		if (facebookId.isEmpty() || cpdata.optString("facebooktoken").isEmpty()) {
			return json(new JSONObject().put("result", 0).put("msg", "facebook token invalid"));
		}
		String accountId = addAccount(facebookId);
		long expires = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
		return json(new JSONObject().put("result", 1).put("uid", accountId).put("uname", "fb_" + facebookId)
				.put("token", tokenOfAccount.get(accountId)).put("sign", UUID.randomUUID().toString())
				.put("timestamp", String.valueOf(expires)).put("region", "1").put("logintype", "2")
				.put("channel", form.get("channel")));
	}

	private StubServer.Response quickLogin(Map<String, String> form) throws Exception {
		String action = String.valueOf(form.get("action"));
		String token = tokenOfAccount.get(String.valueOf(form.get("userid")));
		if (token == null || !token.equals(form.get("token"))) {
			return json(new JSONObject().put("result", 0).put("msg", "token invalid"));
		}
		if ("Invitefriend".equals(action)) {
			invitations.put(form.get("userid"), form.get("beInviteId"));
			return json(new JSONObject().put("result", 1));
		}
		boolean fromFacebook = "getoauthfriendid".equals(action);
		if (!fromFacebook && !"getoauthchannelid".equals(action)) {
			return json(new JSONObject().put("result", 0).put("msg", "unknown action " + action));
		}
		JSONArray friendList = new JSONArray();
		for (String id : String.valueOf(form.get("friendids")).replaceAll("[\\[\\]\" ]", "").split(",")) {
			for (Map.Entry<String, String> account : accountOfFacebookId.entrySet()) {
				if (id.equals(fromFacebook ? account.getKey() : account.getValue())) {
					friendList.put(new JSONObject().put("accountId", account.getValue())
							.put("oAuthAccountId", account.getKey()));
				}
			}
		}
		return json(new JSONObject().put("result", 1).put("friendList", friendList));
	}

	/** The request's form parameters: query string and url-encoded body. */
	public static Map<String, String> form(StubServer.Request request) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String part : ((request.query == null ? "" : request.query) + "&" + request.body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static StubServer.Response json(JSONObject answer) {
		return new StubServer.Response(200, answer.toString());
	}
}
