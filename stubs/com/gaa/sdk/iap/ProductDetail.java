/*
 * Stand-in for the ONE store in-app purchase SDK's ProductDetail (com.gaa.sdk.iap; plain billing stand-in): a
 * product as the store describes it, read from its JSON.
 */
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {

	private final String json;
	private final JSONObject data;

	public ProductDetail(String json) throws JSONException {
		this.json = json;
		this.data = new JSONObject(json);
	}

	public String getProductId() {
		return data.optString("productId");
	}

	public String getTitle() {
		return data.optString("title");
	}

	public String getPrice() {
		return data.optString("price");
	}

	public String getPriceCurrencyCode() {
		return data.optString("priceCurrencyCode");
	}

	public String getOriginalJson() {
		return json;
	}
}
