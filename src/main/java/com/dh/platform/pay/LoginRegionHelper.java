/*
 * Reads the region from the last saved login result, which ChannelHelper returns as JSON and Gson
 * parses into DHPlatformLoginResult. getRegion returns it as text, and getRegionCode turns it into
 * an int. A missing or unparsable login result gives "" and 0 instead.
 */
package com.dh.platform.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelHelper;
import com.google.gson.Gson;

public class LoginRegionHelper {
    public static String getRegion(Context context) {
        return loadLoginRegion(context);
    }

    public static int getRegionCode(Context context) {
        String regionStr = loadLoginRegion(context);
        if (!TextUtils.isEmpty(regionStr)) {
            // A region that is non-empty but not numeric makes Integer.parseInt throw
            // NumberFormatException to the caller.
            return Integer.parseInt(regionStr);
        }
        return 0;
    }

    private static String loadLoginRegion(Context context) {
        String last = ChannelHelper.getLastLoginResult(context);
        Gson gson = new Gson();
        DHPlatformLoginResult loginResult = null;
        try {
            // Gson returns null for a null or empty input, and the toString call below then
            // throws, which the catch turns into the "" result.
            loginResult = gson.fromJson(last, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + loginResult.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }
        return loginResult != null && !TextUtils.isEmpty(loginResult.region) ?
                loginResult.region : "";
    }
}
