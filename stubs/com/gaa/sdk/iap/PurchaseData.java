/*
 * Stand-in for the ONE store in-app purchase SDK's PurchaseData (com.gaa.sdk.iap; plain billing stand-in): one
 * purchase, read from its JSON, with the store's signature of it.
 */
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

	private final String json;
	private final String signature;
	private final JSONObject data;

	public PurchaseData(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		this.data = new JSONObject(json);
	}

	public String getProductId() {
		return data.optString("productId");
	}

	public String getDeveloperPayload() {
		return data.optString("developerPayload");
	}

	public String getPurchaseToken() {
		return data.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseData: " + json;
	}
}
