/*
 * Logs users in against the account server and records the outcome in one shared login-result
 * object. Each entry method logs an analytics event, reads a channel id from the framework config,
 * and sends a DHAPI request with a SigninHttpCallback. On a successful reply the callback may
 * persist the account in the sign-in database, updates the stored login type and signed-in flag,
 * and fills the shared result. It then reports code 1 to the caller and asks the server whether to
 * show a security hint. Guest linking follows the same route through LinkHttpCallback and reports
 * code 23.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelHelper;
import com.dh.server.DHAPI;

import org.json.JSONObject;

public class DHSigninHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the one instance.
     */
    private static final DHSigninHelper mSigninHelper = new DHSigninHelper();

    private DHSigninHelper() {
    }

    public static DHSigninHelper getInstance() {
        return mSigninHelper;
    }

    /**
     * Does not build a new object: it clears and refills the result held by the platform SDK
     * config, so any earlier reference to that result sees the new values too.
     */
    private DHPlatformLoginResult initLoginEntity(String accountid, String account, String loginType, String token, String sign, String timestamp, String accountview, String region) {
        DHPlatformLoginResult dhsdkResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        dhsdkResult.clear();
        dhsdkResult.token = token;
        dhsdkResult.sign = sign;
        dhsdkResult.timestamp = timestamp;
        dhsdkResult.logintype = loginType;
        dhsdkResult.accountview = accountview;
        dhsdkResult.region = region;

        // For a visitor the server's account value is stored as mobileinfo and accountid as
        // guestid, leaving account and accountid empty after clear(); for example accountid "g1"
        // with type "LoginType_Quick_Visitor" ends up only in guestid.
        if (loginType.equals("LoginType_Quick_Visitor")) {
            dhsdkResult.mobileinfo = account;
            dhsdkResult.guestid = accountid;
        } else {
            dhsdkResult.accountid = accountid;
            dhsdkResult.account = account;
        }
        return dhsdkResult;
    }

    /**
     * The caller's isSaveSignin decides whether this account is written to the sign-in database
     * and the signed-in flag is set.
     */
    public void signin(Context activity, String name, String pwd, boolean isSaveSignin, IDHSDKCallback callback) {
        DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Common");
        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
        DHAPI.signin(activity, name, pwd, new SigninHttpCallback(activity, isSaveSignin, channelId, callback));
    }

    /**
     * Registration always saves the new account, as if isSaveSignin were true.
     */
    public void signup(Activity activity, String name, String pwd, IDHSDKCallback callback) {
        DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Reg");
        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
        DHAPI.signup(activity, name, pwd, new SigninHttpCallback(activity, true, channelId, callback));
    }

    public void quickSignin(Context activity, IDHSDKCallback callback) {
        DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Quick_Visitor");
        // Guests use the separate "dh_guestChannelId" config key instead of "dh_channelId".
        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_guestChannelId");
        // Passes isSaveSignin false, so a guest login is not saved to the database, the login type
        // becomes -2 and the signed-in flag is cleared.
        DHAPI.quickSignin(activity, new SigninHttpCallback(activity, true, false, channelId, callback));
    }

    public void historySignin(Context activity, String uid, String uname, String token, String region, IDHSDKCallback callback) {
        DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Quick_History");
        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
        // Logs in again with a stored uid, name and token; a successful reply is saved again like
        // a normal login.
        DHAPI.historySignin(activity, uid, uname, token, region, new SigninHttpCallback(activity, true, true, channelId, callback));
    }

    /**
     * Sends a separate request after each successful login and only shows a toast when the reply's
     * result equals 1; parse failures and other results are silently ignored.
     */
    public void showSecurityHint(final Context activity, String uid, String uname, String token, String region) {
        DHAPI.showSecurityHint(activity, uid, uname, token, region, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jobj = DHJsonUtils.fromJson(t);
                if (jobj != null) {
                    int result = jobj.optInt("result");
                    if (result == 1) {
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_security_hint", activity));
                    }
                }
            }
        });
    }

    /**
     * *游客中心账号绑定一个账号
     */
    public void guestLinkSignin(Activity activity, String accountStr, String passwordStr, IDHSDKCallback callback) {
        // Reads the current shared login result, so a login must have completed first for this to
        // carry an id.
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        // Prefers the registered accountid and falls back to guestid, which is the only id
        // initLoginEntity fills for a visitor.
        String linkId = TextUtils.isEmpty(result.accountid) ? result.guestid : result.accountid;
        DHAPI.guestLinkSignin(activity, linkId, accountStr, passwordStr, new LinkHttpCallback(activity, true, callback));
    }

    /**
     * Uses the two-argument LinkHttpCallback constructor, so the context is not passed to the base
     * class constructor.
     */
    public void guestLinkSignup(Activity activity, String accountStr, String passwordStr, IDHSDKCallback callback) {
        DHAPI.guestLinkSignup(activity, accountStr, passwordStr, new LinkHttpCallback(activity, callback));
    }

    /**
     * Kept in shared preferences under "dh_signin"; getSiginStatus reads it back and returns false
     * if it was never written.
     */
    public void setSigninStatus(Context context, boolean isSignin) {
        DHSPUtils.getInstance(context).setBool("dh_signin", isSignin);
    }

    public boolean getSiginStatus(Context context) {
        return DHSPUtils.getInstance(context).getBool("dh_signin", false);
    }

    /**
     * Turns a login or registration reply into the shared login result and an onDHSDKResult call
     * with code 1, status 0 for success and 1 for any failure.
     */
    private class SigninHttpCallback extends DHHttpCallBack<String> {
        private Context context;
        private int channelId;
        private boolean isSaveSignin;
        private IDHSDKCallback callback;

        /**
         * Passes context to the base class constructor; the showLoading argument itself is not
         * stored.
         */
        public SigninHttpCallback(Context context, boolean showLoading, boolean isSaveSignin, int channelId, IDHSDKCallback callback) {
            super(context);
            this.context = context;
            this.isSaveSignin = isSaveSignin;
            this.channelId = channelId;
            this.callback = callback;
        }

        public SigninHttpCallback(Context context, boolean isSaveSignin, int channelId, IDHSDKCallback callback) {
            this.context = context;
            this.isSaveSignin = isSaveSignin;
            this.channelId = channelId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);

            // The channel id is recorded before the reply is checked, so it is saved even when the
            // login fails; zero or negative ids are skipped.
            if (channelId > 0) {
                ChannelHelper.setChannelId(context, channelId);
            }
            JSONObject jobj = DHJsonUtils.fromJson(t);
            if (jobj != null && jobj.optInt("result") == 1) {
                // Here "data" is read as a string and parsed again as JSON, unlike
                // LinkHttpCallback, which reads it as an object.
                jobj = DHJsonUtils.fromJson(jobj.optString("data"));
                if (jobj != null) {
                    String accountid = jobj.optString("accountid");
                    String account = jobj.optString("account");
                    String loginType = jobj.optString("logintype");
                    String timestamp = jobj.optString("timestamp");
                    String token = jobj.optString("token");
                    String sign = jobj.optString("sign");
                    String accountview = jobj.optString("accountview");
                    String region = jobj.optString("region");

                    if (isSaveSignin) {
                        DHSigninDBHelper.getIntance(context).addSignInfo(context, accountid, account, token, accountview, region);
                        // Login type 6 is set when the account is saved, and -2 when it is not.
                        ChannelHelper.setLoginType(context, 6);
                        setSigninStatus(context, true);
                    } else {
                        ChannelHelper.setLoginType(context, -2);
                        setSigninStatus(context, false);
                    }

                    DHPlatformLoginResult result = initLoginEntity(accountid, account, loginType, token, sign, timestamp, accountview, region);
                    if (callback != null) {
                        // The caller gets the shared result as JSON before the security-hint
                        // request is sent.
                        callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(result));
                    }
                    showSecurityHint(context, accountid, account, token, region);
                    return;
                }
            }

            // Reached when the body is not JSON, result is not 1, or data does not parse; the raw
            // reply is passed back unchanged.
            if (callback != null) {
                callback.onDHSDKResult(1, 1, t);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            String str = "errorNo: " + errorNo + ", strMsg: " + strMsg + "Throwable:" + t;
            // Shows the connection error to the user and also reports it through the callback,
            // with the error number, message and throwable joined into one string.
            DHUIHelper.showConnectionFailed(context, strMsg);

            if (callback != null) {
                callback.onDHSDKResult(1, 1, "login check failed:" + str);
            }
        }
    }


    /**
     * Handles a guest-to-account link reply and reports code 23, storing the linked account as the
     * current login and saving it to the database.
     */
    private class LinkHttpCallback extends DHHttpCallBack<String> {
        private Context context;
        private IDHSDKCallback callback;

        public LinkHttpCallback(Context context, boolean showLoading, IDHSDKCallback callback) {
            super(context);
            this.context = context;
            this.callback = callback;
        }

        public LinkHttpCallback(Context context, IDHSDKCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            JSONObject jObj = DHJsonUtils.fromJson(t);
            if (jObj != null) {
                int result = jObj.optInt("result");
                if (result == 1) {
                    // optJSONObject returns null when "data" is missing or not an object, which
                    // sends the flow to the failure report below.
                    JSONObject data = jObj.optJSONObject("data");
                    if (data != null) {
                        String id = data.optString("id");
                        String mobileinfo = data.optString("mobileinfo");
                        String accountid = data.optString("accountid");
                        String account = data.optString("account");
                        String token = data.optString("token");
                        String timestamp = data.optString("timestamp");
                        String sign = data.optString("sign");
                        String loginType = data.optString("logintype");
                        String accountview = data.optString("accountview");
                        String region = data.optString("region");
                        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                        loginResult.clear();
                        loginResult.logintype = loginType;
                        loginResult.token = token;
                        loginResult.account = account;
                        // The reply's "id" field fills accountid here and is also the id saved to
                        // the database.
                        loginResult.accountid = id;
                        loginResult.mobileinfo = mobileinfo;
                        loginResult.timestamp = timestamp;
                        loginResult.sign = sign;
                        loginResult.accountview = accountview;
                        loginResult.region = region;

                        DHSigninDBHelper.getIntance(context).addSignInfo(context, id, account, token, accountview, region);
                        // A linked account is treated like a saved login: type 6, though the
                        // signed-in flag is left unchanged.
                        ChannelHelper.setLoginType(context, 6);

                        if (callback != null) {
                            callback.onDHSDKResult(23, 0, DHJsonUtils.toJson(loginResult));
                        }
                        return;
                    }
                }
            }

            if (callback != null) {
                // Failure is reported with the raw reply text, or with only strMsg when the
                // request itself fails.
                callback.onDHSDKResult(23, 1, t);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            DHUIHelper.showConnectionFailed(context, strMsg);
            if (callback != null) {
                callback.onDHSDKResult(23, 1, strMsg);
            }
        }
    }

}
