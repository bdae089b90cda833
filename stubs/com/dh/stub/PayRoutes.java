package com.dh.stub;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DH server stand-in, pay area of the channel dh: the pay list (app_pay/OverseaPayAction.ashx, action
 * getpaylist, PlatformClient.requestPayList) and the pay types (app_pay/GetPayType.aspx, asked at the dh
 * channel's init and kept for the next one). The server offers two ways to pay for the product asked,
 * each at the price and currency sent: Google Play (typeId 0, the google channel's own pay, named by the
 * channel) and its web pay (typeId 1, a page on this server whose link names the product, price and
 * currency; the SDK appends the order's other fields). A request without a product or price gets result 0.
 */
public final class PayRoutes {

	public static final String PAY_LIST = "/app_pay/OverseaPayAction.ashx";
	public static final String PAY_TYPE = "/app_pay/GetPayType.aspx";
	public static final String WEB_PAY = "/app_pay/WebPay.aspx";

	private PayRoutes() {
	}

	public static void register(DHServerStub dh) {
		dh.on(PAY_LIST, "getpaylist", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String proid = params.get("proid");
				int price = parse(params.get("price"));
				String currency = String.valueOf(params.get("currency"));
				if (proid == null || proid.isEmpty() || price <= 0) {
					return new JSONObject().put("result", 0).put("resultInfo", "no product or price").toString();
				}
				String link = "https://" + request.headers.get("host") + WEB_PAY + "?proid=" + URLEncoder.encode(proid, "UTF-8")
						+ "&price=" + price + "&currency=" + URLEncoder.encode(currency, "UTF-8");
				JSONArray list = new JSONArray()
						.put(item("webpay", 1, 2, proid, price, currency).put("linkUrl", link).put("remark", "Pay on the web"))
						.put(item("google", 0, 1, proid, price, currency).put("remark", "Google Play"));
				return new JSONObject().put("result", 1).put("h5", 0).put("payList", list).toString();
			}
		});
		dh.on(PAY_TYPE, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) {
				return "1"; // PayType 1: google, the native pay of the pay list
			}
		});
	}

	private static JSONObject item(String payName, int typeId, int sort, String proid, int price, String currency) throws Exception {
		return new JSONObject().put("payName", payName).put("typeId", typeId).put("sort", sort).put("icon", "")
				.put("proId", proid).put("price", price).put("currency", currency).put("rate", 1);
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
