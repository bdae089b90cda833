package com.dh.stub;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * DH server stand-in, pay area of the google channel (its login check is AccountRoutes' channel login): the
 * pay host's order URL (payaction.aspx) and verify URL (Action_OrderId.aspx). Without action: a new order
 * (result 1 and its dhorder). With action verify: result 1 with the order's product, price and currency when
 * the order was made here and sdkmemo, if it carries a Play purchase, holds one of that order (developerPayload
 * = dhorder, same product); -200 for an order not made here. A lost order re-uploaded without dhorder
 * (its store receipt in sdkmemo) is taken when it names the user and product.
 */
public final class GoogleRoutes {

	public static final String ORDER = "/app_pay/payaction.aspx";
	public static final String VERIFY = "/app_pay/Action_OrderId.aspx";

	public static void register(final DHServerStub dh) {
		// the orders made so far, by dhorder: their parameters as sent
		final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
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
				if (params.get("dhorder") == null) {
					boolean named = params.get("userid") != null && params.get("proid") != null;
					return new JSONObject().put("result", named ? 1 : 0).put("proId", params.get("proid")).toString();
				}
				Map<String, String> made = orders.get(params.get("dhorder"));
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
						.put("proId", made.get("proid")).put("price", Integer.parseInt(made.get("price")))
						.put("currency", made.get("currency")).toString();
			}
		};
		dh.on(ORDER, "", order);
		dh.on(ORDER, "verify", verify);
		dh.on(VERIFY, "verify", verify);
	}
}
