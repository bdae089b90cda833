package com.dh.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * DH server stand-in, ONE store pay area: the order endpoint that the SDK's settings name (SharedPreferences
 * dh_portAddress "getorder", PlatformClient.createOrder and verifyOrder). Without an action it makes an order of the
 * posted columns (result 1 with a new dhorder "userid_price_channel_n"); with action=verify it checks the store's
 * purchase in sdkmemo (signtureData: the purchase JSON) against the order: result 1 with the order's data when the
 * purchase's developerPayload is the dhorder and its productId the order's proid, -200 for an order already
 * delivered, 0 otherwise.
 */
public final class OneStoreRoutes {

	public static final String ORDER = "/onestore/app_pay/payaction.aspx";

	public static void register(DHServerStub dh) {
		final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
		final AtomicInteger next = new AtomicInteger(1);
		dh.on(ORDER, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				if (params.get("userid") == null || params.get("proid") == null || params.get("price") == null) {
					return new JSONObject().put("result", 0).put("resultInfo", "order columns missing").toString();
				}
				String dhorder = params.get("userid") + "_" + params.get("price") + "_" + params.get("channel") + "_" + next.getAndIncrement();
				orders.put(dhorder, params);
				return new JSONObject().put("result", 1).put("dhorder", dhorder).toString();
			}
		});
		dh.on(ORDER, "verify", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String dhorder = params.get("dhorder");
				Map<String, String> order = dhorder == null ? null : orders.get(dhorder);
				JSONObject memo = params.get("sdkmemo") == null ? null : new JSONObject(params.get("sdkmemo"));
				JSONObject purchase = memo == null ? null : new JSONObject(memo.optString("signtureData", "{}"));
				if (order == null || purchase == null || !dhorder.equals(purchase.optString("developerPayload"))
						|| !order.get("proid").equals(purchase.optString("productId"))) {
					return new JSONObject().put("result", 0).put("resultInfo", "purchase does not match the order").toString();
				}
				if (order.containsKey("delivered")) {
					return new JSONObject().put("result", -200).put("resultInfo", "order already delivered").toString();
				}
				order.put("delivered", "true");
				return new JSONObject().put("result", 1).put("dh_order", dhorder).put("proId", order.get("proid"))
						.put("price", Integer.parseInt(order.get("price"))).put("currency", order.get("currency")).toString();
			}
		});
	}
}
