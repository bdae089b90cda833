/*
 * Holds the app list from an init reply and saves two settings through DHSigninCfg. It saves the
 * login channels of the app whose appid matches, written as a JSON string, and it saves a trimmed
 * pay-type string.
 */
package com.dh.platform.channel.dh.entities;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dh.DHSigninCfg;

public class DHSigninInit {

    public DHSigninAppCfg[] appList = null;

    /**
     * Only the first entry with a matching appid is used, because of the break. Nothing is saved
     * when appList is null, no entry matches, or the channel array is null or empty, so any
     * earlier stored value stays.
     */
    public void saveInitInfo(Context context, int appid) {
        if (appList != null) {
            for (DHSigninAppCfg appCfg : appList) {
                if (appid == appCfg.appid) {
                    Log.d("当前Appid:" + appCfg.appid);
                    Log.d("当前AppName:" + appCfg.appName);
                    String[] oauths = appCfg.oauthValue;
                    String channelInfo = DHJsonUtils.toJson(oauths);
                    Log.d("当前登录渠道:" + channelInfo);
                    if (oauths != null && oauths.length > 0) {
                        Log.d("当前登录渠道不为空,保存登录渠道");
                        DHSigninCfg.saveOauthValue(context, channelInfo);
                    } else {
                        Log.d("当前登录渠道为空,不保存");
                    }
                    break;
                }
            }
        }
    }

    /**
     * An empty payTypes leaves the stored value as it was. A non-empty one is trimmed before
     * saving, so " a,b " is stored as "a,b".
     */
    public void savePayTypes(Context context, String payTypes) {
        if (!DHTextUtils.isEmpty(payTypes)) {
            Log.d("服务器配置了支付方式:" + payTypes);
            payTypes = payTypes.trim();
            DHSigninCfg.savePayType(context, payTypes);
        } else {
            Log.d("服务器未配置支付方式,使用客户端配置");
        }
    }

}
