package com.dh.platform.channel.onestore;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.TransCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHSKUS;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.TransDatabase;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONE store 支付渠道 (支付方式 4): 服务器下单, ONE store 购买, 服务器校验, 消耗; 商品信息查询
 */
public class DHPlatform2onestore extends IDHPlatformUnion {
    private static final String ONESTORE_PAY_INVALID = "onestore pay is not available";
    private static DHPlatform2onestore mDHPlatform2onestore = new DHPlatform2onestore();
    private static PurchaseClient sPurchaseClient;
    private static boolean sIsPayInitSuccess = false;
    private Activity mActivity;
    private IDHSDKCallback mCallback;

    private DHPlatform2onestore() {
    }

    public static DHPlatform2onestore getInstance() {
        return mDHPlatform2onestore;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void initPay(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        sPurchaseClient = new PurchaseClient(mActivity, mPurchasesUpdatedListener);
        sPurchaseClient.startConnection(new PurchaseClient.PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                Log.d("onestore setup finished: " + result);
                sIsPayInitSuccess = result.isSuccess();
                if (result.isSuccess()) {
                    dhsdkCallback.onDHSDKResult(0, 0, "init ok");
                } else {
                    dhsdkCallback.onDHSDKResult(0, 1, "init fail: " + result);
                }
            }
        });
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, final IDHSDKCallback callback) {
        if (!sIsPayInitSuccess || null == sPurchaseClient) {
            callback.onDHSDKResult(20, 1, ONESTORE_PAY_INVALID);
            return;
        }
        sPurchaseClient.queryProductDetailsAsync(skus, new PurchaseClient.ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, List<ProductDetail> details) {
                if (!result.isSuccess() || null == details || details.isEmpty()) {
                    callback.onDHSDKResult(20, 1, "query fail: " + result);
                    return;
                }
                ArrayList<DHSKUS> dhskus = new ArrayList<DHSKUS>(details.size());
                for (ProductDetail detail : details) {
                    DHSKUS sku = new DHSKUS();
                    sku.productId = detail.getProductId();
                    sku.productName = detail.getTitle();
                    sku.productTitle = detail.getTitle();
                    sku.productPrice = detail.getPrice();
                    sku.productCurrency = detail.getPriceCurrencyCode();
                    sku.originalData = detail.getOriginalJson();
                    dhskus.add(sku);
                }
                callback.onDHSDKResult(20, 0, DHJsonUtils.toJson(dhskus));
            }
        });
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        if (!sIsPayInitSuccess || null == sPurchaseClient) {
            dhsdkCallback.onDHSDKResult(2, 1, ONESTORE_PAY_INVALID);
            return;
        }
        mActivity = activity;
        mCallback = dhsdkCallback;
        DHPlatform.getInstance().getSDKCfg().createOrder(mActivity, dhsdkPayInfo, new TransCallback() {
            @Override
            public void onResult(DHTransData data) {
                sPurchaseClient.launchPurchaseFlow(mActivity, data.getProid(), data.dhorder);
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                callback(1, "request order failed:" + strMsg);
            }
        });
    }

    private final PurchaseClient.PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchaseClient.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
            Log.d("onestore purchase finished: " + result);
            if (!result.isSuccess() || null == purchases || purchases.isEmpty()) {
                callback(1, "Error : " + result);
                return;
            }
            for (PurchaseData purchase : purchases) {
                verifyOrder(purchase);
            }
        }
    };

    // the server checks the purchase against its order, then the purchase is consumed
    private void verifyOrder(final PurchaseData purchase) {
        DHTransData data = TransDatabase.getInstance(mActivity).queryOrder(purchase.getDeveloperPayload());
        if (null == data) {
            callback(1, "no order for purchase: " + purchase.getDeveloperPayload());
            return;
        }
        JSONObject sdkMemo = new JSONObject();
        try {
            sdkMemo.put("signture", purchase.getSignature());
            sdkMemo.put("signtureData", purchase.getOriginalJson());
        } catch (JSONException e) {
            new DHException(e).log();
        }
        String encodedMemo = sdkMemo.toString();
        try {
            encodedMemo = URLEncoder.encode(encodedMemo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }
        data.setSdkmemo(encodedMemo);
        DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, data, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                sPurchaseClient.consumeAsync(purchase, new PurchaseClient.ConsumeListener() {
                    @Override
                    public void onConsumeResponse(IapResult result, PurchaseData purchase) {
                        Log.d("onestore consume finished: " + result);
                        if (result.isSuccess()) {
                            callback(0, "pay success: " + purchase.getDeveloperPayload());
                        } else {
                            callback(1, "consume fail: " + result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                callback(1, "pay success, server failed:" + strMsg);
            }
        });
    }

    private void callback(int resultCode, String resultData) {
        if (null != mCallback) {
            mCallback.onDHSDKResult(2, resultCode, resultData);
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(3, 0, "exit onestore");
    }
}
