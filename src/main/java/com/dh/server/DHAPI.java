/*
 * Static entry point for server account, sign-in and social calls. Each method passes its
 * arguments unchanged, in the same order, to the matching method of one APIHelper taken when the
 * class loads. Results reach the caller only through the DHHttpCallBack. None of the methods
 * returns a value or keeps state of its own, so any checking, request building and error handling
 * happen in APIHelper.
 */
package com.dh.server;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.server.utils.APIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class DHAPI {
    /**
     * Set during class initialisation, so APIHelper.getInstance runs the first time any DHAPI
     * method is called and is not called again here.
     */
    private static final APIHelper apiHelper = APIHelper.getInstance();

    /**
     * Argument order is accountid before account; swapping these two strings compiles without
     * error and passes them through swapped.
     */
    public static void validToken(Context context, String accountid, String account, String token, DHHttpCallBack<?> callback) {
        apiHelper.validToken(context, accountid, account, token, callback);
    }

    /**
     * loginJson and data are handed over as the same objects, without checks, so changes the
     * caller makes while the request is in progress are not guarded against here.
     */
    public static void gameInvite(Context context, JSONObject loginJson, HashMap<String, String> data, String recipients, DHHttpCallBack<?> callback) {
        apiHelper.gameInvite(context, loginJson, data, recipients, callback);
    }
    /**
     * This method and the one below share one signature and differ only in direction; friendids is
     * one string, so any list format is up to APIHelper.
     */
    public static void dianhunIdToFacebookId(Context context, JSONObject loginJson, HashMap<String, String> data, String friendids, DHHttpCallBack<?> callback) {
        apiHelper.dianhunIdToFacebookId(context, loginJson, data, friendids, callback);
    }
    public static void facebookIdToDianhunId(Context context, JSONObject loginJson, HashMap<String, String> data, String friendids, DHHttpCallBack<?> callback) {
        apiHelper.facebookIdToDianhunId(context, loginJson, data, friendids, callback);
    }
    /**
     * These three sign-ins take no credentials, only the context and the callback.
     */
    public static void quickSignin(Context context, DHHttpCallBack<?> callback) {
        apiHelper.quickSignin(context, callback);
    }

    public static void guestSignin(Context context, DHHttpCallBack<?> callback) {
        apiHelper.guestSignin(context, callback);
    }

    public static void domesticGuestSignin(Context context, DHHttpCallBack<?> callback) {
        apiHelper.domesticGuestSignin(context, callback);
    }

    public static void signin(Context context, String name, String pwd, DHHttpCallBack<?> callback) {
        apiHelper.signin(context, name, pwd, callback);
    }

    public static void signup(Context context, String name, String pwd, final DHHttpCallBack<?> callback) {
        apiHelper.signup(context, name, pwd, callback);
    }

    /**
     * historySignin and showSecurityHint take the same uid, uname, token and region arguments in
     * the same order.
     */
    public static void historySignin(Context context, String uid, String uname, String token, String region, final DHHttpCallBack<?> callback) {
        apiHelper.historySignin(context, uid, uname, token, region, callback);
    }

    public static void showSecurityHint(Context context, String uid, String uname, String token, String region, DHHttpCallBack<?> callback) {
        apiHelper.showSecurityHint(context, uid, uname, token, region, callback);
    }

    /**
     * The only method that needs an Activity instead of a plain Context, so it cannot be called
     * from a service or the application context.
     */
    public static void guestLinkSignin(Activity context, String accountid, String accountStr, String passwordStr, final DHHttpCallBack<?> callback) {
        apiHelper.guestLinkSignin(context, accountid, accountStr, passwordStr, callback);
    }

    public static void guestLinkSignup(Context context, String name, String pwd, final  DHHttpCallBack<?> callback) {
        apiHelper.guestLinkSignup(context, name, pwd, callback);
    }

    /**
     * Unlike historySignin, no token is passed here, only uid, uname and region.
     */
    public static void refreshToken(Context context, String uid, String uname, String region, final DHHttpCallBack<?> callback) {
        apiHelper.refreshToken(context, uid, uname, region, callback);
    }

    /**
     * channel is an int here and in loginCheck, not a name string.
     */
    public static void guestLinkSso(Context context, int channel, String uid, String token, String memo, String cpdata,DHHttpCallBack<?> callback) {
        apiHelper.guestLinkSso(context, channel, uid, token, memo, cpdata, callback);
    }

    public static void queryLinkedInfo(Context context, String uid, String token, String region, final DHHttpCallBack<?> callback) {
        apiHelper.queryLinkedInfo(context, uid, token, region, callback);
    }

    public static void loginCheck(Context context, int channelId, String cpdata, String loginurl, DHHttpCallBack<?> callback) {
        apiHelper.loginCheck(context, channelId, cpdata, loginurl, callback);
    }

    /**
     * The whole check input arrives as one prebuilt param string.
     */
    public static void tokenCheck(Context context, String param, DHHttpCallBack<?> callback) {
        apiHelper.tokenCheck(context, param, callback);
    }
}
