package com.dh.platform.channel.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them (one entry of DETAILS_LIST).
 */
public class SkuDetails {
	private final String mItemType;
	private final String mSku;
	private final String mPrice;
	private final String mPriceCurrencyCode;
	private final String mTitle;
	private final String mDescription;
	private final String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getOriginalJson() {
		return mJson;
	}

	@Override
	public String toString() {
		return "SkuDetails(type:" + mItemType + "):" + mJson;
	}
}
