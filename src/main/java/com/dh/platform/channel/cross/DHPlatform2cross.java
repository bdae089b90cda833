/*
 * Routes login, payment, SKU lookup, logout and exit for a game SDK across several store and
 * account providers (Google, Facebook, OneStore, Naver), chosen by the numeric codes in the
 * "dh_crossLogin" and "dh_crossPay" config entries. init must run first: it parses both entries
 * into arrays and creates and initialises each selected provider, storing it in a static field.
 * The later entry points read those arrays and fields and either call one provider or open a
 * selection dialog. Results go back through the caller's IDHSDKCallback, whose first argument is
 * the operation code (0 init, 1 login, 2 pay, 3 exit, 4 logout, 20 SKU query) and whose second is
 * 0 for success and 1 for failure.
 */
package com.dh.platform.channel.cross;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.facebook.DHPlatform2facebook;
import com.dh.platform.channel.google.DHPlatform2google;
import com.dh.platform.channel.naver.DHPlatform2naver;
import com.dh.platform.channel.onestore.DHPlatform2onestore;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelHelper;

import java.util.ArrayList;

public class DHPlatform2cross extends IDHPlatformUnion {
    private static final Object SYNC_LOCK = new Object();
    /**
     * The single instance is created eagerly when the class loads, and the private constructor
     * keeps callers on getInstance, so every caller shares the parsed config and the provider
     * fields.
     */
    private static DHPlatform2cross mDHPlatform2Cross = new DHPlatform2cross();
    private static SparseBooleanArray loginPlugins = new SparseBooleanArray();
    private static SparseBooleanArray payPlugins = new SparseBooleanArray();
    /**
     * Each entry is one numeric code taken from the config in init; both arrays stay null until
     * init has run.
     */
    private String[] paytype;
    private String[] logintype;
    /**
     * payAll compares the role level against this threshold; at the starting value of -1, any role
     * level of 0 or more passes.
     */
    private int mol_open_lever = -1;
    private static IDHPlatformUnion mUnion;
    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;

    private final Handler pluginHandler = new Handler(Looper.getMainLooper()) {
        private String[] paytype;
        private String[] logintype;

        @Override
        public void handleMessage(Message msg) {
            synchronized (SYNC_LOCK) {
            }
        }
    };
    /**
     * Each provider field is assigned only by its own init method, so it stays null for any
     * provider the config did not select. leckInstance turns that null into a failure result.
     */
    private static DHPlatform2facebook mFacebook;
    private static DHPlatform2google mGoogle;
    private static DHPlatform2onestore mOneStore;
    private static DHPlatform2naver mNaver;

    private DHPlatform2cross() {

    }

    private void sendPluginMsg(int what, int arg1, int arg2, String obj) {
        Message msg = pluginHandler.obtainMessage(what, arg1, arg2, obj);
        msg.sendToTarget();
    }

    public static DHPlatform2cross getInstance() {
        return mDHPlatform2Cross;
    }


    @Override
    public String sdkVersion() {
        return "1.0";
    }

    /**
     * Entries are split on '|': "1|2" gives {"1","2"}, a value with no '|' gives a one-entry
     * array, and a missing key gives {"-1"}. A value of "|" alone splits to an empty array, which
     * initLogin and initPay report as undefined.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
        String paystr = data.containsKey("dh_crossPay") ? String.valueOf(data.get("dh_crossPay")) : "-1";
        Log.d("paytype: " + paystr);
        if (paystr.contains("|")) {
            paytype = paystr.split("\\|");
        } else {
            paytype = new String[]{paystr};
        }
        String loginStr = data.containsKey("dh_crossLogin") ? String.valueOf(data.get("dh_crossLogin")) : "-1";
        Log.d("logintype: " + loginStr);
        if (loginStr.contains("|")) {
            logintype = loginStr.split("\\|");
        } else {
            logintype = new String[]{loginStr};
        }
        // Login providers are set up before payment providers. Both steps report through
        // mDhsdkCallback, so it has to be assigned first, as above.
        initLogin();

        initPay();


    }


    /**
     * Integer.valueOf throws NumberFormatException on any entry that is not a number. The default
     * "-1" matches no case in singleInitPay and sets up nothing.
     */
    private void initPay() {
        DHOverseaLoginDialog.isMustInit = false;
        if (paytype == null) {
            mDhsdkCallback.onDHSDKResult(0, 1, "no paytype defined");
        } else if (paytype.length > 1) {
            for (String s : paytype) {
                singleInitPay(Integer.valueOf(s));
            }
        } else if (paytype.length == 1) {
            int index = Integer.valueOf(paytype[0]);
            // A single 0 sets up every payment path at once, just as each separate code from 1 to
            // 4 would.
            if (index == 0) {
                initGooglePay();
                initMolPay();
                initHuaweiOverseaPay();
                initOneStorePay();
            } else {
                singleInitPay(index);
            }
        } else {
            mDhsdkCallback.onDHSDKResult(0, 1, "no paytype defined");
        }
    }

    /**
     * Maps a payment code to its setup call: 1 Google, 2 MOL, 3 Huawei oversea, 4 OneStore. Other
     * codes, such as -1 or 5, do nothing and send no result.
     */
    private void singleInitPay(int index) {
        switch (index) {

            case 1: {
                initGooglePay();
            }
            break;
            case 2: {
                initMolPay();
            }
            break;
            case 3: {
                initHuaweiOverseaPay();
            }
            break;
            case 4: {
                initOneStorePay();
            }
            break;
        }
    }


    private void initOneStorePay() {
        mOneStore = DHPlatform2onestore.getInstance();
        // The provider's setup result is forwarded unchanged to the current caller callback, if
        // one is still held; onDestroy clears it.
        mOneStore.initPay(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }

            }
        });

    }

    private void initGooglePay() {
        mGoogle = DHPlatform2google.getInstance();
        mGoogle.initPay(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });
    }

    private void initMolPay() {

        Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
    }

    private void initHuaweiOverseaPay() {

    }

    /**
     * Uses the same parsing rules as initPay. Here a sole 0 means Google plus Facebook, and code 5
     * (Naver) can only be set up when it is named explicitly.
     */
    private void initLogin() {

        DHOverseaLoginDialog.isMustInit = false;

        if (logintype == null) {
            mDhsdkCallback.onDHSDKResult(0, 1, "no logintype defined");
        } else if (logintype.length > 1) {
            for (String s : logintype) {
                singleInitLogin(Integer.valueOf(s));
            }
        } else if (logintype.length == 1) {
            int index = Integer.valueOf(logintype[0]);
            if (index == 0) {
                initGoogleLogin();
                initFacebookLogin();
            } else {
                singleInitLogin(index);
            }
        } else {
            mDhsdkCallback.onDHSDKResult(0, 1, "no logintype defined");
        }
    }

    /**
     * Login codes are 1 Google, 2 Facebook and 5 Naver. Any other code sets up nothing and sends
     * no result.
     */
    private void singleInitLogin(int index) {
        switch (index) {
            case 1: {
                initGoogleLogin();
            }
            break;
            case 2: {
                initFacebookLogin();
            }
            break;
            case 5: {
                initNaverLogin();
            }
            break;
        }
    }


    private void initGoogleLogin() {

        mGoogle = DHPlatform2google.getInstance();
        mGoogle.initLogin(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int method, int code, String data) {
                // Results are forwarded only while an activity is held, and onDestroy clears it to
                // null. The same check appears in the Facebook and Naver login setup.
                if (mActivity != null)
                    mDhsdkCallback.onDHSDKResult(method, code, data);
            }
        });

    }

    private void initFacebookLogin() {
        mFacebook = DHPlatform2facebook.getInstance();
        mFacebook.initLogin(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mActivity != null)
                    mDhsdkCallback.onDHSDKResult(i, rescode, data);
            }
        });
    }

    private void initNaverLogin() {

        mNaver = DHPlatform2naver.getInstance();
        mNaver.initLogin(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mActivity != null) {
                    mDhsdkCallback.onDHSDKResult(i, rescode, data);
                }
            }
        });

    }

    /**
     * The activity and callback given here replace the stored ones, so later provider results
     * reach this caller.
     */
    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;

        mDhsdkCallback = callback;
        if (logintype == null) {
            mDhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
            return;
        }
        // -2 means no login type has been saved
        int index = ChannelHelper.getLoginType(mActivity);
        // A saved login type is used directly, so someone who logged in with Facebook (2) goes
        // straight back to Facebook without a choice dialog.
        if (-2 != index) {
            singleLogin(index);
        } else {
            if (logintype.length > 1) {
                // With nothing saved and several configured types, the choice dialog appears only
                // when the plugin version is at least 1.14; older versions get a failure result
                // with code 1.
                if (DHPlatform.getInstance().pluginVersion() >= 1.14F) {
                    loginAll(mActivity, mDhsdkCallback);
                } else {
                    mDhsdkCallback.onDHSDKResult(1, 1, "login type not supported");
                }
            } else if (logintype.length == 1) {
                // A single configured entry is used as is, and a sole 0 reaches singleLogin case
                // 0, which opens the dialog.
                singleLogin(Integer.valueOf(logintype[0]));
            } else {
                mDhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
            }
        }

    }

    /**
     * Public, so the choice dialog or other callers can start one provider's login by code. The
     * codes match singleInitLogin, plus 0 for the dialog.
     */
    public void singleLogin(int index) {
        switch (index) {
            case 0: {
                loginAll(mActivity, mDhsdkCallback);
            }
            break;
            case 1: {
                loginGoogle();
            }
            break;
            case 2: {
                loginFackbook();
            }
            break;
            case 5: {
                loginNaver();
            }
            break;
            // Covers unsupported codes, such as 3 or 4 saved from elsewhere, with a login failure
            // result.
            default:
                mDhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
                break;
        }
    }

    /**
     * The dialog receives the callback directly and reports the outcome to it.
     */
    public void loginAll(Activity activity, IDHSDKCallback callback) {
        DHOverseaLoginDialog dialog = new DHOverseaLoginDialog(activity);
        dialog.setIDHSDKCallback(callback);
        dialog.show();
    }

    /**
     * If Facebook was never set up in init, leckInstance reports the login failure with code 1 and
     * nothing further runs.
     */
    private void loginFackbook() {
        if (leckInstance(mFacebook, 1))
            return;
        mFacebook.login(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });
    }


    private void loginGoogle() {
        if (leckInstance(mGoogle, 1))
            return;
        mGoogle.login(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });

    }

    private void loginNaver() {
        if (leckInstance(mNaver, 1))
            return;
        mNaver.login(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });

    }

    /**
     * paytype must already be set by init, and only its first entry decides the route: "4|1"
     * queries OneStore, while "1|4", "0" or "1" query Google. Other first codes fail with
     * operation code 20.
     */
    @Override
    public void querySkus(Activity activity, ArrayList<String> skuIDs, IDHSDKCallback callback) {
        int index = Integer.valueOf(paytype[0]);
        switch (index) {

            case 0:
            case 1: {
                if (leckInstance(mGoogle, 20))
                    return;
                mGoogle.querySkus(activity, skuIDs, callback);
            }
            break;
            case 4: {
                if (leckInstance(mOneStore, 20))
                    return;
                mOneStore.querySkus(activity, skuIDs, callback);
            }
            break;
            default:
                callback.onDHSDKResult(20, 1, "fail to init platform");
        }
    }

    /**
     * With several pay types the selection dialog needs plugin 1.14 or later. A single entry maps
     * 0 to the dialog and 1 to 4 to one provider; any other value gets the "no paytype defined"
     * failure.
     */
    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        if (paytype == null) {
            mDhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
            return;
        }

        if (paytype.length > 1) {
            if (DHPlatform.getInstance().pluginVersion() >= 1.14F) {
                payAll(payInfo, callback);
            } else {
                mDhsdkCallback.onDHSDKResult(2, 1, "pay type not supported");
            }

        } else if (paytype.length == 1) {
            int index = Integer.valueOf(paytype[0]);
            switch (index) {
                case 0: {
                    payAll(payInfo, callback);
                }
                break;
                case 1: {
                    payGoogle(payInfo);
                }
                break;
                case 2: {
                    payMol(payInfo);
                }
                break;
                case 3: {
                    payHuaweiOversea(payInfo);
                }
                break;
                case 4: {
                    payOneStore(payInfo);

                }
                break;
                default:
                    mDhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
                    break;
            }
        } else {
            mDhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
        }


    }

    /**
     * Unlike the single-provider paths, the dialog gets the caller's callback directly rather than
     * a wrapper. Its boolean flag comes from comparing the role level with mol_open_lever.
     */
    private void payAll(DHPlatformPayInfo payInfo, final IDHSDKCallback callback) {
        DHOverseaPayDialog dialog;
        if (payInfo.getRoleLevel() >= mol_open_lever) {
            dialog = new DHOverseaPayDialog(mActivity, true);
        } else {
            dialog = new DHOverseaPayDialog(mActivity, false);
        }

        dialog.setIDHSDKCallback(callback);
        dialog.setPayInfo(payInfo);
        dialog.show();
    }

    private void payOneStore(DHPlatformPayInfo payInfo) {
        if (leckInstance(mOneStore, 2))
            return;
        mOneStore.pay(mActivity, payInfo, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });
    }

    private void payGoogle(DHPlatformPayInfo payInfo) {
        if (leckInstance(mGoogle, 2))
            return;
        mGoogle.pay(mActivity, payInfo, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int i, int rescode, String data) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(i,rescode,data);
                }
            }
        });
    }

    private void payMol(DHPlatformPayInfo payInfo) {

    }

    private void payHuaweiOversea(DHPlatformPayInfo payInfo) {

    }


    /**
     * With no saved login type there is nothing to log out of, so the saved type is reset to -2
     * and login starts again at once.
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        int index = ChannelHelper.getLoginType(mActivity);
        if (-2 != index) {
            singleLogout(index);
        } else {
            ChannelHelper.setLoginType(mActivity, -2);
            login(mActivity, mDhsdkCallback);
        }
    }

    /**
     * A shared LogoutCallback handles the provider result. A saved type of 0 or any code other
     * than 1, 2 or 5 reaches the default branch and is reported as a logout failure.
     */
    private void singleLogout(int index) {
        IDHSDKCallback cb = new LogoutCallback();
        switch (index) {

            case 1: {
                if (leckInstance(mGoogle, 4))
                    return;
                mGoogle.logout(mActivity, cb);
            }
            break;
            case 2: {
                if (leckInstance(mFacebook, 4))
                    return;
                mFacebook.logout(mActivity, cb);
            }
            break;
            case 5: {
                if (leckInstance(mNaver, 4))
                    return;
                mNaver.logout(mActivity, cb);
            }
            break;
            default:
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(4, 1,
                            "logout failed, pleas retry");
                }
                break;

        }
    }

    /**
     * Returns true when the provider was never set up and reports "fail to init platform" with the
     * given operation code (1 login, 2 pay, 4 logout, 20 SKU query), so callers can simply return.
     */
    private boolean leckInstance(Object obj, int index) {
        if (obj == null) {
            if (mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(index, 1,
                        "fail to init platform");
            }

            return true;
        }
        return false;

    }

    /**
     * Each provider set up during init gets an exit call with a callback that only logs.
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        IDHSDKCallback cb = new ExitCallback();
        if (mGoogle != null) {
            mGoogle.exit(mActivity, cb);
        }
        if (mFacebook != null) {
            mFacebook.exit(mActivity, cb);
        }
        if (mOneStore != null) {
            mOneStore.exit(mActivity, cb);
        }
        if (mNaver != null) {
            mNaver.exit(mActivity, cb);
        }

        // Success is reported right after the exit calls are made, without waiting for any
        // provider result.
        mDhsdkCallback.onDHSDKResult(3, 0, "exit game");

    }

    /**
     * Removing pending handler messages and dropping the activity and callback references stops
     * later provider results from being forwarded. This holds for every wrapper that checks for
     * null first.
     */
    @Override
    public void onDestroy(Activity activity) {
        pluginHandler.removeCallbacksAndMessages(null);
        loginPlugins.clear();
        payPlugins.clear();
        mDhsdkCallback = null;
        mActivity = null;
    }

    /**
     * Provider exit results are only logged; the caller has already received its result from exit.
     */
    private class ExitCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int method, int code, String data) {
            Log.d("onExitCallback: " + method + "," + code + "," + data);
        }
    }

    /**
     * On a successful logout (operation 4, code 0) the saved login type and the stored login info
     * are cleared, and login runs again. Since nothing is saved by then, the configured types
     * decide again whether the dialog or a single provider appears. Any other result becomes a
     * logout failure for the caller.
     */
    private class LogoutCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int method, int code, String data) {
            if (method == 4 && code == 0) {
                //登出成功
                ChannelHelper.setLoginType(mActivity,-2);
                DHPlatform.getInstance().getSDKCfg().clearLoginInfo();
                login(mActivity, mDhsdkCallback);

            } else {
                //登出失败
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(4, 1,
                            "logout failed, pleas retry");
                }
            }

        }
    }
}
