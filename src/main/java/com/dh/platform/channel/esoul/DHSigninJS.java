/*
 * Exposes sign-in results from a WebView's JavaScript to the native side and keeps the local
 * sign-in database in step with them. After a password change the matching saved account is
 * removed. After a bind or link the base bridge is called first, then the account is saved under
 * its guest id for visitors and under its account id otherwise.
 */
package com.dh.platform.channel.esoul;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.WebJsBridge;
import com.dh.platform.callback.WebEventListener;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;

import org.json.JSONObject;

public class DHSigninJS extends WebJsBridge {
    public DHSigninJS(Context context, WebView webview, WebEventListener interaction) {
        super(context, webview, interaction);
    }

    @JavascriptInterface
    public boolean modifyPasswordResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo) {
        // Removes the saved sign-in whose id is accountid, so the old token is not offered again;
        // only accountid is used and the return value is the database helper's.
        return DHSigninDBHelper.getIntance(mContext).deleteUserById(mContext, accountid);
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String userinfo) {
        super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, userinfo);
        if ("LoginType_Quick_Visitor".equals(logintype)) {
            // This older entry point has no region, so accounts are saved with an empty region.
            DHSigninDBHelper.getIntance(mContext).addSignInfo(mContext, guestid, mobileinfo, token, accountview, "");
        } else {
            DHSigninDBHelper.getIntance(mContext).addSignInfo(mContext, accountid, account, token, accountview, "");
        }
        return true;
    }

    @JavascriptInterface
    public boolean linkAccountResult(String json) {
        boolean ret = false;
        // Takes a single JSON string; if it does not parse, nothing is saved and false is
        // returned.
        JSONObject jobj = DHJsonUtils.fromJson(json);
        if (jobj != null) {
            String account = jobj.optString("account");
            String accountid = jobj.optString("accountid");
            String guestid = jobj.optString("guestid");
            String mobileinfo = jobj.optString("mobileinfo");
            String token = jobj.optString("token");
            String logintype = jobj.optString("logintype");
            String memo = jobj.optString("memo");
            String sign = jobj.optString("sign");
            String accountview = jobj.optString("accountview");
            String timestamp = jobj.optString("timestamp");
            String region = jobj.optString("region");

            // Calls the base bridge's longer bindAccountResult, which also takes timestamp and
            // region, with an empty final argument.
            super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp, region, "");
            if ("LoginType_Quick_Visitor".equals(logintype)) {
                DHSigninDBHelper.getIntance(mContext).addSignInfo(mContext, guestid, mobileinfo, token, accountview, region);
            } else {
                DHSigninDBHelper.getIntance(mContext).addSignInfo(mContext, accountid, account, token, accountview, region);
            }
            ret = true;
        }

        // True only when the JSON parsed and the account was saved.
        return ret;
    }
}
