/*
 * Connects the SDK's platform interface to Google sign-in and in-app billing through one shared
 * instance. init builds the sign-in options and starts the billing helper, whose setup listener
 * reports the init result. login and logout hand off to GoogleLoginActivity, and
 * handleSignInResult sends a successful account to the server for verification. pay creates a
 * server order and launches GooglePlayV3Activity; the purchase listener verifies the purchase with
 * the server and consumes it, then tracks revenue and reports request code 2. Owned purchases
 * found by inventory queries are checked and consumed quietly; mActivity and mCallback are
 * replaced by each entry point, so results go to the latest caller.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.TransCallback;
import com.dh.platform.channel.google.utils.Base64;
import com.dh.platform.channel.google.utils.IabException;
import com.dh.platform.channel.google.utils.IabHelper;
import com.dh.platform.channel.google.utils.IabResult;
import com.dh.platform.channel.google.utils.Inventory;
import com.dh.platform.channel.google.utils.Purchase;
import com.dh.platform.channel.google.utils.SkuDetails;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHSKUS;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.utils.TransDatabase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2google extends IDHPlatformUnion {
    private static final int PLAY_SERVICES_ERROR = 100;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private static final String GOOGLE_COMMON_INVALID = " google is invald, install or update google service. \n";
    /**
     * Returned as the failure text by pay and querySkus when Play services are unusable or billing
     * setup failed. It lists checks for the device, the account, test-account status, signing,
     * version code and product setup.
     */
    private static final String GOOGLE_PAY_INVALID = GOOGLE_COMMON_INVALID +
            "谷歌支付系统初始化失败，请检查如下情况：\n" +
            "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）\n" +
            " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）\n" +
            " 3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）\n" +
            "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）\n" +
            "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）\n" +
            "6. 请检查APK签名是否与提交给谷歌的APK相同 \n" +
            "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 \n" +
            "8. 请检查是否在谷歌后台正确配置了商品 \n";
    /**
     * Returned as the failure text by login when Play services are unusable; same idea as the pay
     * message but for sign-in.
     */
    private static final String GOOGLE_LOGIN_INVALID = GOOGLE_COMMON_INVALID +
            "谷歌登录系统初始化失败，请检查如下情况：\n" +
            "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）\n" +
            " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）\n" +
            " 3. 请检查代码工程是否配置谷歌参数 \n" +
            "6. 请检查APK签名是否与提交给谷歌的APK相同 \n" +
            "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 \n";

    /**
     * mActivity and mCallback are overwritten by init, login, pay, logout and exit, and are read
     * later by the asynchronous listeners. A result therefore goes to whichever caller set them
     * last, and nothing goes anywhere after onDestroy nulls them.
     */
    private Activity mActivity;
    private IDHSDKCallback mCallback = null;
    /**
     * Read by logout, preSignOut and signOut but never assigned in this class, which is why logout
     * checks it for null first.
     */
    static public GoogleApiClient sGoogleApiClient;
    /**
     * Pay info from the most recent pay call; oldVerifyOrder sends it to the server when the
     * purchase payload has no stored order.
     */
    static private DHPlatformPayInfo sDhsdkPayInfo;

    /**
     * Eagerly built singleton; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    static private DHPlatform2google mDHPlatform2google = new DHPlatform2google();
    /**
     * Built by initLogin from the configured defaults; this class does not read it anywhere else.
     */
    static GoogleSignInOptions sGso;
    /**
     * Billing helper created by initPay and set back to null by onDestroy; each billing path
     * checks it before use.
     */
    static IabHelper sHelper = null;
    /**
     * Comes from the GOOGLE_GAME_SERVICE config flag; it selects the games sign-in defaults and
     * makes signOut also sign out of the Games API.
     */
    static boolean sHasGameService = false;
    /**
     * True only after billing setup succeeds; querySkus and pay refuse to run while it is false,
     * and login skips its inventory query.
     */
    private static boolean sIsPayInitSuccess = false;
    /**
     * Guarded by sAsyncInProgressLock so that at most one querySkus worker thread runs at a time.
     */
    private static boolean sAsyncInProgress = false;
    private static final Object sAsyncInProgressLock = new Object();
    static GoogleApiClient.OnConnectionFailedListener sConnection;

    private DHPlatform2google() {
    }

    public static DHPlatform2google getInstance() {
        return mDHPlatform2google;
    }

    @Override
    public String sdkVersion() {
        // Gives "sdkplug2.0_google" followed by the Play services version-code constant the app
        // was built against.
        return String.format("sdkplug2.0_google%s", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) ;
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the system error
     * notification if the user can resolve the error, logging any exception from that call. It
     * toasts in both failing cases and returns false, and each caller then reports failure on its
     * own request code.
     */
    private boolean checkPlayServices(Activity activity) {

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e("checkPlayServices resultCode:" + resultCode);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                try {
                    GoogleApiAvailability.getInstance().showErrorNotification(activity, resultCode);
                } catch (Exception e) {
                    new DHException(e).log();
                }
                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_google_invalid", activity));
            } else {
                Log.e("This device is not supported");
                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_google_invalid", activity));
            }
            return false;
        }
        return true;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        // google as dh_channelName: sign-in and billing set up here, the init result comes from initPay
        initLogin(activity, dhsdkCallback);
        // initLogin runs first and only builds options. The init result comes later from the
        // billing setup listener, and both calls store the same callback.
        initPay(activity, dhsdkCallback);
    }

    @Override
    public void initPay(Activity activity, IDHSDKCallback dhsdkCallback) {
        mCallback = dhsdkCallback;
        mActivity = activity;

        // The dh_log config flag turns the helper's debug logging on or off.
        boolean isdebug = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_log");

        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = "";
        sHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        sHelper.enableDebugLogging(isdebug);

        // Setup is asynchronous. Both outcomes report status 0 to the init callback, so a billing
        // failure is not reported as an init failure. It only leaves sIsPayInitSuccess false,
        // which makes later querySkus and pay calls fail.
        sHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("IabSetupFinished: " + result);
                if (!result.isSuccess()) {
                    sIsPayInitSuccess = false;
                    DHUIHelper.ShowToast(mActivity, DHResourceUtils.getString("dh_err_google_init", mActivity));
                    Log.e(GOOGLE_PAY_INVALID + result);
                    mCallback.onDHSDKResult(0, 0, "callback ok");
                    DHLogger.e("530000::SDK_CLIENT_PAY", "401", DHLogJson.Json().log("google pay init fail , notify to update playstore, clear playstore cache or use previous vpn").toJson());
                } else {
                    sIsPayInitSuccess = true;
                    Log.d("Setup successful. Querying inventory.");
                    try {
                        // Checks owned purchases right after setup, so purchases left unconsumed
                        // from earlier sessions go through mGotInventoryListener. If the helper is
                        // already busy, the exception is logged and the query is skipped.
                        sHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        new DHException(e).log();
                    }
                    mCallback.onDHSDKResult(0, 0, "init ok");
                }
            }
        });
    }

    @Override
    public void initLogin(Activity activity, IDHSDKCallback dhsdkCallback) {
        mCallback = dhsdkCallback;
        mActivity = activity;

        // Reads the server client id and the game-service flag from the SDK config bundle.
        Bundle metadata = DHFramework.getInstance().getConf(mActivity).DATA;
        String server_clientid = metadata.getString("GOOGLE_SERVER_CLIENTID");
        sHasGameService = metadata.getBoolean("GOOGLE_GAME_SERVICE");
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        if (sHasGameService) {
            options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        }

        // Asking for an ID token with the server client id gives the signed-in account the token
        // that handleSignInResult encodes and sends to the server. No sign-in starts here.
        sGso = new GoogleSignInOptions.Builder(options)
                .requestEmail()
                .requestIdToken(server_clientid)
                .build();
    }

    @Override
    public void querySkus(final Activity activity, final ArrayList<String> skus, final IDHSDKCallback callback) {
        // Both gates report request code 20 with status 1 and the pay diagnostic text; a null
        // callback just gets nothing.
        if (!checkPlayServices(activity)) {
            if (callback != null)
                callback.onDHSDKResult(20, 1, GOOGLE_PAY_INVALID);
            return;
        }
        if (!sIsPayInitSuccess || sHelper == null) {
            if (callback != null)
                callback.onDHSDKResult(20, 1, GOOGLE_PAY_INVALID);
            return;
        }

        // The check and the set happen under one lock so two callers cannot both start a query. A
        // call made while one is running returns without invoking its callback.
        synchronized (sAsyncInProgressLock) {
            if (sAsyncInProgress) {
                return;
            }
            sAsyncInProgress = true;
            Log.d("Starting async query skus");
        }

        // Runs the synchronous inventory query on a new thread, so the callback is invoked on that
        // worker thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "";
                String skuResult = "";
                try {
                    // Asks for SKU details (true) for the given product ids; no subscription ids
                    // are passed.
                    Inventory inv = sHelper.queryInventory(true, skus, null);
                    if (null != inv) {
                        List<SkuDetails> details = inv.getAllSkus();
                        // An empty details list leaves skuResult empty, which is reported as a
                        // failure with an empty error, e.g. "query fail: ".
                        if (details.size() > 0) {
                            Log.d("skudetails:" + details.toString());
                            // Maps each SkuDetails into a DHSKUS; the store title fills both
                            // productName and productTitle, and the raw JSON is kept in
                            // originalData.
                            ArrayList<DHSKUS> dhskus = new ArrayList<DHSKUS>(details.size());
                            for (SkuDetails detail : details) {
                                DHSKUS sku = new DHSKUS();
                                sku.productId = detail.getSku();
                                sku.productName = detail.getTitle();
                                sku.productPrice = detail.getPrice();
                                sku.productCurrency = detail.getPriceCurrencyCode();
                                sku.productTitle = detail.getTitle();
                                sku.productDescription = detail.getDescription();
                                sku.originalData = detail.getOriginalJson();
                                dhskus.add(sku);
                            }
                            skuResult = DHJsonUtils.toJson(dhskus);
                        }
                    }
                }catch (IabException e)
                {
                    new DHException(e).log();
                    error = e.getLocalizedMessage();
                }
                // The flag is cleared before the callback runs, so the callback may start another
                // query at once.
                synchronized (sAsyncInProgressLock) {
                    Log.d("Ending async query skus");
                    sAsyncInProgress = false;
                }
                if (null != callback) {
                    // Non-empty JSON means status 0 with the list; anything else is status 1 with
                    // the caught message.
                    if (!DHTextUtils.isEmpty(skuResult)) {
                        callback.onDHSDKResult(20, 0, skuResult);
                    } else {
                        callback.onDHSDKResult(20, 1, "query fail: " + error);
                    }
                }
            }
        }).start();
    }

    @Override
    public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
        if (!checkPlayServices(activity)) {
            if (dhsdkCallback != null)
                dhsdkCallback.onDHSDKResult(1, 1, GOOGLE_LOGIN_INVALID);
            return;
        }

        mCallback = dhsdkCallback;
        mActivity = activity;

        // Sign-in runs inside GoogleLoginActivity. This method returns at once, and the login
        // result reaches mCallback later on request code 1.
        Intent intent = new Intent(mActivity, GoogleLoginActivity.class);
        intent.setAction("google_login");
        mActivity.startActivity(intent);
    }

    /**
     * On success it builds a readable summary, which is the return value, and sends the account
     * data to the server's verifyLogin; the server result goes to mCallback on code 1. On failure
     * it reports the status text and returns an empty string.
     */
    String handleSignInResult(GoogleSignInResult result) {
        String res = "";
        // The status is checked for null before isSuccess is called.
        if (null != result.getStatus() && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            res = "登录成功用户名为：" + acct.getDisplayName() + "  邮箱为：" + acct.getEmail()
                    + " token为：" + acct.getIdToken() + " 头像地址为：" + acct.getPhotoUrl()
                    + " Id为：" + acct.getId() + " GrantedScopes为："
                    + acct.getGrantedScopes();
            // the id token is a credential and stays out of the logs
            String logRes = res.replace(" token为：" + acct.getIdToken(), "");
            Log.d("google login result:" + logRes);
            DHLogger.d("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().log("google login result:" + logRes).data("sub_event_id", "3").toJson());

            // The verification payload holds the account email and id, a device MD5, the
            // Base64-encoded ID token, the local IP, and the URL-encoded name and photo URL.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("googleaccount", acct.getEmail());
            jsonObject.addProperty("googleid", acct.getId());
            jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mActivity));
            String token = acct.getIdToken();
            token = Base64.encode(token.getBytes());
            jsonObject.addProperty("googletoken", token);
            jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());
            Uri photoUri = acct.getPhotoUrl();
            String name = acct.getDisplayName();
            try {
                // A missing name or photo becomes an empty string. If encoding throws, the
                // exception is logged and any property not yet added is left out.
                jsonObject.addProperty("name", !TextUtils.isEmpty(name) ? URLEncoder.encode(name, "utf-8") : "");
                jsonObject.addProperty("photo", null != photoUri ? URLEncoder.encode(photoUri.toString(), "utf-8") : "");
            } catch (UnsupportedEncodingException e) {
                new DHException(e).log();
            }

            // The channel id comes from the GOOGLE_CHANNELID config int, and an empty string is
            // passed as the third argument.
            int channel_id = DHFramework.getInstance().getConf(mActivity).DATA.getInt("GOOGLE_CHANNELID");
            DHPlatform.getInstance().getSDKCfg().verifyLogin(mActivity, channel_id, "", jsonObject, new LoginCallback() {
                @Override
                public void onResult(DHPlatformLoginResult dhsdkResult) {
                    Gson gson = new Gson();
                    try {
                        String result = gson.toJson(dhsdkResult);
                        // The login type is recorded as 1 before the caller hears of the success.
                        ChannelHelper.setLoginType(mActivity, 1);
                        if (null != mCallback) {
                            mCallback.onDHSDKResult(1, 0, result);
                        }

                        // query purchases that are still unconsumed
                        if (sIsPayInitSuccess && null != sHelper) {
                            // Skips the query while the helper is busy instead of letting
                            // queryInventoryAsync throw.
                            if (sHelper.mAsyncInProgress) {
                                Log.d("comsuming last purchase, try later");
                            } else {
                                try {
                                    sHelper.queryInventoryAsync(mGotInventoryListener);
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    new DHException(e).log();
                                }
                            }
                        }
                    } catch (Exception e) {
                        new DHException(e).log();
                        if (null != mCallback) {
                            mCallback.onDHSDKResult(1, 1, "login exception:" + e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailed(int errorNo, String strMsg) {
                    if (null != mCallback) {
                        mCallback.onDHSDKResult(1, 1, strMsg);
                    }
                }
            });
        } else {
            String resultMsg = result.getStatus().toString();
            Log.d("google login fail, status: " + resultMsg);
            // The configured client id is logged with the failure status because a wrong id is one
            // of the listed login checks.
            String GOOGLE_SERVER_CLIENTID = DHFramework.getInstance().getConf(mActivity).DATA.getString("GOOGLE_SERVER_CLIENTID", "");
            DHLogger.e("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().log("google login fail, status: " + resultMsg + " ,GOOGLE_SERVER_CLIENTID: " + GOOGLE_SERVER_CLIENTID).data("sub_event_id", "3").toJson());
            if (null != mCallback) {
                mCallback.onDHSDKResult(1, 1, "login fail: " + resultMsg);
            }
        }

        return res;
    }

    /**
     * Expects a connected client. When game services are enabled and the Games API is connected,
     * it signs out of Games first, then signs out of Google sign-in and reports request code 4
     * with status 0 or 1.
     */
    void signOut() {
        if (sHasGameService) {
            if (sGoogleApiClient.hasConnectedApi(Games.API)) {
                Games.signOut(sGoogleApiClient);
            }
        }

        Auth.GoogleSignInApi.signOut(sGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            if (null != mCallback) {
                                mCallback.onDHSDKResult(4, 0, "loginout success:" + status.toString());
                            }
                        } else {
                            if (null != mCallback) {
                                mCallback.onDHSDKResult(4, 1, "loginout fail:" + status.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void pay(final Activity activity, final DHPlatformPayInfo dhsdkPayInfo, final IDHSDKCallback dhsdkCallback) {
        if (!checkPlayServices(activity)) {
            if (dhsdkCallback != null)
                dhsdkCallback.onDHSDKResult(2, 1, GOOGLE_PAY_INVALID);
            return;
        }
        // callbackFail goes through mCallback, which at this point still holds the callback from
        // an earlier call, not dhsdkCallback.
        if (!sIsPayInitSuccess || null == sHelper) {
            callbackFail(2, GOOGLE_PAY_INVALID);
            return;
        }
        // Billing service is processing other transaction or BillingHelper is doing something
        // you should complete other transaction before place an order
        if (sHelper.mAsyncInProgress) {
            // Reports directly to the new callback, because mCallback has not been replaced yet.
            dhsdkCallback.onDHSDKResult(2, 1, "comsuming last purchase, try later");
            return;
        }

        // Stored for the listeners, which run later and read these fields, not the method's
        // parameters.
        sDhsdkPayInfo = dhsdkPayInfo;
        mCallback = dhsdkCallback;
        mActivity = activity;
        // Product ids stay cached until a verification removes them. While any remain, owned
        // purchases are queried so leftovers are verified and consumed; this runs alongside the
        // order creation below.
        if (cacheProids.size() > 0) {
            try {
                sHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                new DHException(e).log();
            }
        }

        // The server order comes first. On success the product id is cached, the order info is
        // saved, and GooglePlayV3Activity is launched; the purchase outcome then arrives at
        // mPurchaseFinishedListener.
        DHPlatform.getInstance().getSDKCfg().createOrder(mActivity, sDhsdkPayInfo, new TransCallback() {
            @Override
            public void onResult(DHTransData data) {
                // Same lock on this instance as the removals in the listeners, which may run on
                // other threads.
                synchronized (DHPlatform2google.this) {
                    cacheProids.add(data.getProid());
                }

                DHSPUtils.getInstance(mActivity).putPayInfo(data.getOrderInfo());
                Intent intent = new Intent(mActivity, GooglePlayV3Activity.class);
                Bundle payinfo = new Bundle();
                payinfo.putString("proId", data.getProid());
                // The listeners later look up TransDatabase and DHSPUtils by the purchase's
                // developer payload.
                payinfo.putString("payload", data.dhorder);
                intent.putExtra("payinfo", payinfo);
                mActivity.startActivity(intent);
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                callbackFail(2, "request order failed:" + strMsg);
            }
        });
    }

    /**
     * Consumes a verified purchase; the outcome goes to mConsumeFinishedListener, which reports
     * request code 2. A missing helper or a busy helper is reported at once as a code-2 failure.
     */
    public void startConsume(Purchase purchase) {
        if (null == sHelper) {
            callbackFail(2, "IABHelper is not init");
            return;
        }

        Log.d("Purchase successful, start consumption");
        try {
            sHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            new DHException(e).log();
            callbackFail(2, "final consume exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Package-visible access to the purchase listener; no other member of this class reads it.
     */
    IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
        return mPurchaseFinishedListener;
    }

    /**
     * Looks up the saved order by order id and tracks an "sdk_pay" event with its price, currency
     * and id, then deletes the saved record. Records whose result is -200 are neither tracked nor
     * deleted; the verify failure paths set -200 before consuming.
     */
    public void doTrackAdjust(String orderID) {
        DHPlatformOrderResult spOrderInfo = DHSPUtils.getInstance(mActivity).getPayInfo(orderID);
        Log.d("orderID:" + spOrderInfo.getDh_order() + " code:" + spOrderInfo.getResult() + " SKU:" + spOrderInfo.getProId() + " price:" + spOrderInfo.getPrice());
        if (spOrderInfo.getResult() != -200) {
            HashMap<String, Object> payValue = new HashMap<String, Object>();
            payValue.put("revenue", spOrderInfo.getPrice());
            payValue.put("currency", spOrderInfo.getCurrency());
            payValue.put("orderId", orderID);
            String evenName = "sdk_pay";
            DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, evenName, payValue);
            Log.d("track : " + payValue.toString());
            DHSPUtils.getInstance(mActivity).remove(orderID);
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mCallback = dhsdkCallback;
        if (null != sGoogleApiClient && sGoogleApiClient.isConnected()) {
            preSignOut();
        } else {
            Intent intent = new Intent(mActivity, GoogleLoginActivity.class);
            intent.setAction("google_logout");
            mActivity.startActivity(intent);
        }
    }

    /**
     * When not connected it starts a connection and registers one-shot callbacks that unregister
     * themselves. A connection reports signOut's result, and a suspension reports failure code 4
     * with the suspension cause number.
     */
    public void preSignOut() {
        if (sGoogleApiClient.isConnected()) {
            Log.d("direct signout");
            signOut();
        } else {
            Log.d("connect before signout");
            sGoogleApiClient.connect();
            sGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnectionSuspended(int paramInt) {
                    sGoogleApiClient.unregisterConnectionCallbacks(this);
                    if (null != mCallback) {
                        mCallback.onDHSDKResult(4, 1, "loginout fail:" + paramInt);
                    }
                }

                @Override
                public void onConnected(Bundle paramBundle) {
                    sGoogleApiClient.unregisterConnectionCallbacks(this);
                    signOut();
                }
            });
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mCallback = dhsdkCallback;
        // Exit always succeeds at once on request code 3.
        mCallback.onDHSDKResult(3, 0, "exit google");
    }

    @Override
    public void onDestroy(Activity activity) {
        mCallback = null;
        mActivity = null;

        if (null != sHelper) {
            sHelper.disposeWhenFinished();
        }
        sIsPayInitSuccess = false;
        sAsyncInProgress = false;
        sHelper = null;
        sDhsdkPayInfo = null;
    }

    /**
     * Product ids of orders created by pay, guarded by synchronized(this). While it is non-empty,
     * pay queries inventory first, and the verify listeners remove entries equal to the purchase
     * payload.
     */
    List<String> cacheProids = new ArrayList<>();

    /**
     * For each owned purchase it builds the signature memo, fills a DHTransData through
     * findTransData and asks the server with checkTransOrder. A server result is stored and the
     * purchase is consumed quietly; a -200 failure is marked and consumed through startConsume.
     * Other failures leave it unconsumed, so the next query sees it again.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Query inventory finished. IabResult response: " + result.getResponse() + ", msg: " + result.getMessage());
            if (result.isFailure()) {
                Log.d("Query Fail");
            } else {
                Log.d("Query inventory was successful. size : " + inventory.getAllPurchases().size());

                List<Purchase> purchases = inventory.getAllPurchases();
                if (purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        String payload = purchase.getDeveloperPayload();

                        // get sdkmemo that what u use in query order
                        JSONObject sdkMemo = new JSONObject();
                        try {
                            // The memo joins the purchase signature and its original JSON, then is
                            // URL-encoded as UTF-8, e.g. {"signture":"x"} becomes
                            // %7B%22signture%22%3A%22x%22%7D. A JSONException is logged and leaves
                            // a key out.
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

                        DHTransData data = findTransData(purchase, encodedMemo, payload);
                        DHLogger.e("530000::SDK_CLIENT_PAY", "401", data.toString());
                        DHPlatform.getInstance().getSDKCfg().checkTransOrder(mActivity, data, new OrderCallback() {
                            @Override
                            public void onResult(DHPlatformOrderResult orderResult) {
                                Log.d("orderResult:" + orderResult.getResult());
                                DHSPUtils.getInstance(mActivity).updataPayInfo(payload, orderResult);

                                if (sHelper == null) {
                                    Log.d("consume failed due to IabHelpe is null");
                                } else {
                                    try {
                                        // The quiet consume only logs its outcome, so the caller's
                                        // callback is not invoked for purchases recovered this
                                        // way.
                                        sHelper.consumeAsync(purchase, mConsumeSilenceListener);
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        new DHException(e).log();
                                    }

                                    try {
                                        synchronized (DHPlatform2google.this) {
                                            if (cacheProids.contains(payload))
                                                cacheProids.remove(payload);
                                        }
                                    } catch (Exception e) {
                                        Log.e(e.toString());
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int errorNo, String strMsg) {
                                // Error -200 marks the stored order result as -200, so
                                // doTrackAdjust skips it, and consumes through startConsume, whose
                                // outcome does reach mCallback.
                                if (errorNo == -200) {
                                    DHPlatformOrderResult re = new DHPlatformOrderResult();
                                    re.setResult(-200);
                                    DHSPUtils.getInstance(mActivity).updataPayInfo(payload, re);
                                    startConsume(purchase);
                                }
                                Log.d("verify failed, errorNo:" + errorNo + ", strMsg:" + strMsg);
                                try {
                                    synchronized (DHPlatform2google.this) {
                                        if (cacheProids.contains(payload))
                                            cacheProids.remove(payload);
                                    }
                                } catch (Exception e) {
                                    Log.e(e.toString());
                                }
                            }
                        });
                    }
                }

            }
        }
    };

    /**
     * Used for purchases recovered by inventory queries; it only logs.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeSilenceListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            String message = "Consumption finished. Purchase: " + purchase + ", result: " + result;
            Log.d(message);
        }
    };

    /**
     * A failure deletes the order saved under the purchase payload, toasts for "item already
     * owned", and reports code 2. A success builds the signature memo and verifies it: with the
     * stored order when the payload has one, or else with oldVerifyOrder and the last pay info.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d("Purchase finished, response: " + result.getResponse() + ", msg: " + result.getMessage() + ", purchase: " + purchase);
            if (result.isFailure()) {
                if (null != purchase && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    Log.e("pay fail del sp order");
                    DHSPUtils.getInstance(mActivity).remove(purchase.getDeveloperPayload());
                }
                // 7: item already owned
                if (result.getResponse() == 7) {
                    DHUIHelper.ShowToast(mActivity, DHResourceUtils.getString("dh_err_leak_order", mActivity));
                } else if (result.getMessage().contains("7:Item Already Owned")) {
                    DHUIHelper.ShowToast(mActivity, DHResourceUtils.getString("dh_err_leak_order", mActivity));
                }
                callbackFail(2, "Error : " + result);
                return;
            }

            // get sdkmemo that what u use in query order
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

            final String payload = purchase.getDeveloperPayload();
            if (!DHTextUtils.isEmpty(payload)) {
                // A missing stored order sends the purchase through the older verification built
                // from sDhsdkPayInfo.
                DHTransData purchasePayInfo = TransDatabase.getInstance(mActivity).queryOrder(payload);
                if (null == purchasePayInfo)
                    oldVerifyOrder(purchase, encodedMemo);
                else {
                    purchasePayInfo.setSdkmemo(encodedMemo);
                    DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, purchasePayInfo, new OrderCallback() {
                        @Override
                        public void onResult(DHPlatformOrderResult orderResult) {
                            // Saves the server result under the payload so doTrackAdjust can read
                            // the price and currency after the consume.
                            DHSPUtils.getInstance(mActivity).updataPayInfo(payload, orderResult);

                            try {
                                synchronized (DHPlatform2google.this) {
                                    if (cacheProids.contains(payload))
                                        cacheProids.remove(payload);
                                }
                            } catch (Exception e) {
                                Log.e(e.toString());
                            }
                            // ready to consume
                            startConsume(purchase);
                        }

                        @Override
                        public void onFailed(int errorNo, String strMsg) {
                            // Error -200 marks and consumes as in the inventory path. The caller
                            // gets this failure callback first and the consume outcome later, so
                            // two code-2 results can arrive.
                            if (errorNo == -200) {
                                DHPlatformOrderResult re = new DHPlatformOrderResult();
                                re.setResult(-200);
                                DHSPUtils.getInstance(mActivity).updataPayInfo(payload, re);
                                startConsume(purchase);
                            }
                            try {
                                synchronized (DHPlatform2google.this) {
                                    if (cacheProids.contains(payload))
                                        cacheProids.remove(payload);
                                }
                            } catch (Exception e) {
                                Log.e(e.toString());
                            }
                            callbackFail(2, "pay success, server failed:" + strMsg);
                        }
                    });
                }
            } else {
                oldVerifyOrder(purchase, encodedMemo);
            }
        }
    };

    /**
     * A successful consume tracks revenue using the developer payload as the order id and reports
     * status 0 on code 2; a failed consume reports status 1 with the same message.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            String message = "Consumption finished. Purchase: " + purchase.toString() + ", result: " + result;
            Log.d(message);

            if (result.isSuccess()) {
                DHLogger.d("530000::SDK_CLIENT_PAY", "401", DHLogJson.Json().log("pay channel Google :pay success | " + purchase.toString()).toJson());
                doTrackAdjust(purchase.getDeveloperPayload());
                callbackOk(2, message);
            } else {
                callbackFail(2, message);
            }
        }
    };

    /**
     * Status 0 means success. The request codes used here are 0 init, 1 login, 2 pay, 3 exit, 4
     * logout and 20 SKU query.
     */
    public void callbackOk(int requestCode, String resultData) {
        if (null != mCallback) {
            mCallback.onDHSDKResult(requestCode, 0, resultData);
        }
    }

    /**
     * Status 1 means failure; nothing is sent when mCallback is null, such as after onDestroy.
     */
    public void callbackFail(int requestCode, String resultData) {
        if (null != mCallback) {
            mCallback.onDHSDKResult(requestCode, 1, resultData);
        }
    }

    /**
     * Attaches the memo to the pay info of the latest pay call and verifies it. Success consumes
     * the purchase; failure reports code 2 and leaves the purchase unconsumed for a later
     * inventory query.
     */
    public void oldVerifyOrder(final Purchase purchase, final String sdkmemo) {
        sDhsdkPayInfo.setSdk_memo(sdkmemo);
        DHPlatform.getInstance().getSDKCfg().verifyPayOrder(mActivity, sDhsdkPayInfo, new OrderCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                // ready to consume
                startConsume(purchase);
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                callbackFail(2, "pay success, server failed:" + strMsg);
            }
        });
    }

    /**
     * A stored order for the payload only gets the memo. Otherwise a record is built from config
     * (dh_mode, dh_appId), the purchase SKU and quantity 1. A payload like "123_6.99_5" yields
     * user 123, price 6.99 and channel 5. One with fewer than three parts, like "123_6", leaves
     * all three empty but is still an SDK order. A payload without "_" is not an SDK order.
     */
    public DHTransData findTransData(Purchase purchase, String sdkmemo, String payload) {
        DHTransData data = TransDatabase.getInstance(mActivity).queryOrder(payload);
        if (null != data) {
            data.setSdkmemo(sdkmemo);
        } else {
            data = new DHTransData();
            Bundle metadata = DHFramework.getInstance().getConf(mActivity).DATA;
            data.region = metadata.getInt("dh_mode");
            data.setGameid("" + metadata.getInt("dh_appId"));
            data.setProid("" + purchase.getSku());
            data.setPronum("1");
            data.setSdkmemo(sdkmemo);
            data.setMemo("no db record");

            if (!DHTextUtils.isEmpty(payload)) {
                data.dhorder = payload;
                if (payload.contains("_")) {
                    String[] tmp = payload.split("_");
                    String userId = "", price = "", channel = "";
                    if (null != tmp && tmp.length >= 3) {
                        userId = tmp[0];
                        price = tmp[1];
                        channel = tmp[2];
                    }
                    data.setUserid(userId);
                    data.setPrice(price);
                    data.setChannel("" + channel);
                    data.isSDKOrder = true;
                } else {
                    data.isSDKOrder = false;
                }
            } else {
                // The log text says the purchase may come from a promotion or a pre-registration
                // reward. The channel then comes from ChannelHelper, and a fixed placeholder order
                // id marks it.
                Log.d("可能是google 促销活动  或者预注册发放奖励");
                data.setChannel("" + ChannelHelper.getChannelId(mActivity));
                data.setMemo("no pay load");
                data.dhorder = "preregistorderid";
                data.isSDKOrder = true;
            }
        }

        return data;
    }
}
