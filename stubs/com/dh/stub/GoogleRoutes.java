package com.dh.stub;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * DH server stand-in, google area: the channel login check (DHSDK/Action_UserLogin.aspx: the account of
 * the channel user named in cpdata, e.g. googleid, with a fresh token) and the pay host (the order URL
 * payaction.aspx and the verify URL Action_OrderId.aspx): without action a new order (result 1 and its
 * dhorder), with action verify the check of a paid order. A verify is result 1 with the order's product,
 * price and currency when sdkmemo carries a Play purchase of that order (developerPayload = dhorder, same
 * product), or when the order (a lost order re-uploaded) was made here; -200 for an order not made here.
 */
public final class GoogleRoutes {

	public static final String LOGIN = "/DHSDK/Action_UserLogin.aspx";
	public static final String ORDER = "/app_pay/payaction.aspx";
	public static final String VERIFY = "/app_pay/Action_OrderId.aspx";

	public static void register(final DHServerStub dh) {
		// the orders made so far, by dhorder: their parameters as sent
		final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
		dh.on(LOGIN, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				JSONObject cpdata = new JSONObject(params.containsKey("cpdata") ? params.get("cpdata") : "{}");
				String user = cpdata.optString("googleid", cpdata.optString("facebookid"));
				if (user.isEmpty()) {
					return new JSONObject().put("result", 0).put("resultInfo", "no channel user").toString();
				}
				Accounts.Account account = dh.accounts.login(dh.accounts.guest(params.get("channel") + ":" + user));
				String name = cpdata.optString("googleaccount", cpdata.optString("facebookaccount", account.name));
				return new JSONObject().put("result", 1).put("uid", account.id).put("uname", name)
						.put("token", account.token).put("sign", account.sign()).put("timestamp", account.timestamp)
						.put("logintype", "LoginType_Binding").put("region", "0")
						.put("userinfo", new JSONObject().put("accountid", account.id)).toString();
			}
		});
		DHServerStub.Action order = new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				if (params.get("proid") == null || params.get("userid") == null) {
					return new JSONObject().put("result", 0).put("msg", "no product or user").toString();
				}
				String dhorder = params.get("userid") + "_" + params.get("price") + "_" + params.get("channel") + "_"
						+ UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				orders.put(dhorder, params);
				return new JSONObject().put("result", 1).put("dhorder", dhorder).toString();
			}
		};
		DHServerStub.Action verify = new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Map<String, String> made = params.get("dhorder") == null ? null : orders.get(params.get("dhorder"));
				if (made == null) {
					return new JSONObject().put("result", -200).put("msg", "not an order of this server").toString();
				}
				String memo = params.get("sdkmemo");
				if (memo != null && memo.contains("signtureData")) {
					JSONObject purchase = new JSONObject(new JSONObject(URLDecoder.decode(memo, "UTF-8"))
							.getString("signtureData"));
					if (!params.get("dhorder").equals(purchase.optString("developerPayload"))
							|| !made.get("proid").equals(purchase.optString("productId"))) {
						return new JSONObject().put("result", 0).put("msg", "purchase is not of this order").toString();
					}
				}
				return new JSONObject().put("result", 1).put("dh_order", params.get("dhorder"))
						.put("proId", made.get("proid")).put("price", Double.parseDouble(made.get("price")))
						.put("currency", made.get("currency")).toString();
			}
		};
		dh.on(ORDER, "", order);
		dh.on(ORDER, "verify", verify);
		dh.on(VERIFY, "verify", verify);
	}
}
