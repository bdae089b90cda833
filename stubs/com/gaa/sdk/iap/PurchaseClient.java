/*
 * Stand-in for the ONE store in-app purchase SDK's PurchaseClient (com.gaa.sdk.iap; plain billing stand-in, no ONE
 * store app or server). Not a store: it holds the products a test adds (addProduct) and answers unpaid -- the user
 * cancels on the purchase screen -- unless a test's subclass (src/test) sets paid; then a purchase of the product is made for the
 * developer payload the caller gave, owned until consumed. Purchases are unsigned (empty signature). Answers come
 * on the main thread, as the SDK's do.
 */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseClient {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public interface PurchaseClientStateListener {
		void onSetupFinished(IapResult result);
	}

	public interface ProductDetailsListener {
		void onProductDetailsResponse(IapResult result, List<ProductDetail> details);
	}

	public interface PurchasesUpdatedListener {
		void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
	}

	public interface ConsumeListener {
		void onConsumeResponse(IapResult result, PurchaseData purchase);
	}

	private static final Map<String, ProductDetail> products = new LinkedHashMap<String, ProductDetail>();
	private static final Map<String, PurchaseData> owned = new LinkedHashMap<String, PurchaseData>();
	/** Whether the user pays on the purchase screen (default: cancels); set by a test's subclass alone. */
	protected static boolean paid;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesListener;

	public PurchaseClient(Context context, PurchasesUpdatedListener listener) {
		purchasesListener = listener;
	}

	/** A product as registered in the ONE store developer centre. */
	public static synchronized void addProduct(String productId, String title, String price, String currency) {
		try {
			products.put(productId, new ProductDetail(new JSONObject().put("productId", productId).put("type", "inapp")
					.put("title", title).put("price", price).put("priceCurrencyCode", currency).toString()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void startConnection(final PurchaseClientStateListener listener) {
		main.post(() -> listener.onSetupFinished(new IapResult(RESULT_OK, "connected")));
	}

	public void queryProductDetailsAsync(List<String> productIds, final ProductDetailsListener listener) {
		final List<ProductDetail> details = new ArrayList<ProductDetail>();
		synchronized (PurchaseClient.class) {
			for (String id : productIds) {
				if (products.containsKey(id)) {
					details.add(products.get(id));
				}
			}
		}
		main.post(() -> listener.onProductDetailsResponse(new IapResult(RESULT_OK, "ok"), details));
	}

	public void launchPurchaseFlow(Activity activity, String productId, String developerPayload) {
		final IapResult result;
		final List<PurchaseData> purchases = new ArrayList<PurchaseData>();
		synchronized (PurchaseClient.class) {
			if (!products.containsKey(productId)) {
				result = new IapResult(RESULT_ITEM_UNAVAILABLE, "item unavailable");
			} else if (isOwned(productId)) {
				result = new IapResult(RESULT_ITEM_ALREADY_OWNED, "item already owned");
			} else if (!paid) {
				result = new IapResult(RESULT_USER_CANCELED, "user canceled");
			} else {
				String token = UUID.randomUUID().toString();
				try {
					PurchaseData purchase = new PurchaseData(new JSONObject().put("orderId", "ONESTORE." + token)
							.put("packageName", activity.getPackageName()).put("productId", productId)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", developerPayload).put("purchaseToken", token).toString(), "");
					owned.put(token, purchase);
					purchases.add(purchase);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				result = new IapResult(RESULT_OK, "ok");
			}
		}
		main.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
	}

	public void consumeAsync(final PurchaseData purchase, final ConsumeListener listener) {
		final boolean consumed;
		synchronized (PurchaseClient.class) {
			consumed = owned.remove(purchase.getPurchaseToken()) != null;
		}
		main.post(() -> listener.onConsumeResponse(consumed ? new IapResult(RESULT_OK, "consumed")
				: new IapResult(RESULT_ITEM_NOT_OWNED, "item not owned"), purchase));
	}

	private static boolean isOwned(String productId) {
		for (PurchaseData p : owned.values()) {
			if (productId.equals(p.getProductId())) {
				return true;
			}
		}
		return false;
	}
}
