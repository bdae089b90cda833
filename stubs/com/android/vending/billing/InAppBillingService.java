/*
 * Stand-in for the Google Play billing service (Play Store in-app billing, API 3) that IabHelper binds with the
 * action com.android.vending.billing.InAppBillingService.BIND in package com.android.vending. Not a store: it
 * holds the products added to it and answers unpaid -- no purchases, and a buy intent whose purchase screen
 * (PurchaseActivity) the user cancels -- unless a test's subclass (src/test) sets paid; then a buy intent's screen returns
 * the purchase, which is owned until consumed. Purchases are unsigned (empty signature).
 * Under Robolectric a test registers it with ShadowApplication.setComponentNameAndServiceForBindService.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> skus = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	/** Whether the user pays on the purchase screen (default: cancels); set by a test's subclass alone. */
	protected boolean paid = false;

	public InAppBillingService(Context context) {
		this.context = context.getApplicationContext();
	}

	/** A product as configured in the Play console. */
	public void addSku(String sku, String title, String price, String currency, String description) {
		try {
			skus.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
					.put("price", price).put("price_currency_code", currency).put("description", description).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
		for (String id : ids) {
			if ("inapp".equals(type) && skus.containsKey(id)) {
				details.add(skus.get(id));
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (!skus.containsKey(sku)) {
			b.putInt("RESPONSE_CODE", 4);
			return b;
		}
		for (JSONObject p : owned.values()) {
			if (sku.equals(p.optString("productId"))) {
				b.putInt("RESPONSE_CODE", 7);
				return b;
			}
		}
		Intent screen = new Intent(context, PurchaseActivity.class);
		if (paid) {
			String token = UUID.randomUUID().toString();
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("orderId", "GPA." + token).put("packageName", packageName).put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", token);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			owned.put(token, purchase);
			screen.putExtra(PurchaseActivity.RESULT_CODE, Activity.RESULT_OK);
			screen.putExtra("RESPONSE_CODE", 0);
			screen.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			screen.putExtra("INAPP_DATA_SIGNATURE", "");
		} else {
			screen.putExtra(PurchaseActivity.RESULT_CODE, Activity.RESULT_CANCELED);
			screen.putExtra("RESPONSE_CODE", 1);
		}
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		if ("inapp".equals(type)) {
			for (JSONObject p : owned.values()) {
				items.add(p.optString("productId"));
				data.add(p.toString());
				signatures.add("");
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
