package com.dh.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DH server stand-in, Facebook friends area, on the quick-login endpoint (Wbsrv/AjaxQuickLoginSDK.ashx),
 * for a signed-in account (userid and the token of its last login, else result -1):
 * getoauthfriendid turns Facebook ids into the DH accounts they signed in as (the users of the login channel
 * "channel"), getoauthchannelid DH account ids into Facebook ids (both {"result":1,"friendList":[{"accountId","oAuthAccountId"}]}, ids without an
 * account left out); Invitefriend records the invitation (beInviteId) in {@link #invitations}.
 */
public final class FacebookRoutes {

	public static final String QUICK_LOGIN = "/Wbsrv/AjaxQuickLoginSDK.ashx";

	/** The invited ids sent with each Invitefriend, by the inviting account's id. */
	public static final Map<String, String> invitations = new java.util.concurrent.ConcurrentHashMap<>();

	public static void register(final DHServerStub dh) {
		dh.on(QUICK_LOGIN, "Invitefriend", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				if (dh.accounts.check(params.get("userid"), params.get("token")) == null) {
					return new JSONObject().put("result", -1).put("resultInfo", "token invalid").toString();
				}
				invitations.put(params.get("userid"), params.get("beInviteId"));
				return new JSONObject().put("result", 1).toString();
			}
		});
		dh.on(QUICK_LOGIN, "getoauthfriendid", friendIds(dh, true));
		dh.on(QUICK_LOGIN, "getoauthchannelid", friendIds(dh, false));
	}

	private static DHServerStub.Action friendIds(final DHServerStub dh, final boolean fromFacebook) {
		return new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				if (dh.accounts.check(params.get("userid"), params.get("token")) == null) {
					return new JSONObject().put("result", -1).put("resultInfo", "token invalid").toString();
				}
				// sent as a JSON array or as "[id1,id2]"
				String ids = "," + String.valueOf(params.get("friendids")).replaceAll("[\\[\\]\" ]", "") + ",";
				JSONArray friendList = new JSONArray();
				for (Map.Entry<String, Accounts.Account> user : dh.accounts.channelUsers(params.get("channel")).entrySet()) {
					String id = fromFacebook ? user.getKey() : String.valueOf(user.getValue().id);
					if (ids.contains("," + id + ",")) {
						friendList.put(new JSONObject().put("accountId", String.valueOf(user.getValue().id))
								.put("oAuthAccountId", user.getKey()));
					}
				}
				return new JSONObject().put("result", 1).put("friendList", friendList).toString();
			}
		};
	}
}
