/*
 * Provides channel and login helpers. It finds the channel implementation singleton by reflection
 * from a channel name, and reads the channel id from the framework config with a stored override.
 * It also keeps the login type and last login result in DHSPUtils preferences. Each set and get
 * pair uses the same key ("channelID", "loginType", "loginResult"), so a value written by one is
 * what the other returns.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONObject;

public class ChannelHelper {

    // 按渠道名反射获取渠道实现的单例
    public static IDHPlatformUnion getChannelInstance(String channel) {
        if (channel.equals("")) {
            // 母包默认使用测试渠道
            channel = "test";
            Log.d("DH_", "母包默认使用测试渠道");
        }
        // For channel "abc" this looks up com.dh.platform.channel.abc.DHPlatform2abc; any result
        // that is not an IDHPlatformUnion, null included, makes the method return null. The
        // channel must be non-null, since equals is called on it.
        String className = "DHPlatform2" + channel;
        String classPath = "com.dh.platform.channel." + channel + "." + className;
        Object obj = DHHookUtils.getClassSingleton(classPath);
        if (obj instanceof IDHPlatformUnion) {
            return (IDHPlatformUnion) obj;
        }
        return null;
    }

    //获取应用程序名称
    public static String getAppName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException.
        String appName = "";
        PackageManager packManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packManager.getPackageInfo(context.getPackageName(), 0);
            //获取应用程序名称,不要使用getPackageName();
            appName = packageInfo.applicationInfo.loadLabel(packManager).toString().trim();

        } catch (PackageManager.NameNotFoundException e) {
            com.dh.logsdk.log.Log.e(e.getLocalizedMessage());
        }
        return appName;
    }

    /**
     * 获取维护的渠道ID
     */
    public static int getChannelId(Context ctx) {
        int channelId = DHFramework.getInstance().getConf(ctx).DATA.getInt("dh_channelId");
        int defaultId = channelId;
        // A config value of 9999 maps to a default of 3000; e.g. config 9999 with nothing stored
        // returns 3000, config 1234 returns 1234, and an id saved by setChannelId wins over both.
        if (channelId == 9999) {
            defaultId = 3000;
        }
        com.dh.logsdk.log.Log.d("channelId =========== " + channelId);
        return DHSPUtils.getInstance(ctx).getInt("channelID", defaultId);
    }

    /**
     * 手动设置渠道ID
     */
    public static void setChannelId(Context ctx, int id) {
        DHSPUtils.getInstance(ctx).setInt("channelID", id);
    }



    public static void setLoginType(Context ctx, int lpScheme) {
        DHSPUtils.getInstance(ctx).setInt("loginType", lpScheme);
    }

    public static int getLoginType(Context ctx) {
        // Returns -2 until setLoginType has stored a value.
        return DHSPUtils.getInstance(ctx).getInt("loginType", -2);
    }

    /**
     * 保存登入信息
     */
    public static boolean saveLoginResult(Context ctx, String json) {
        try {
            JSONObject jobj = DHJsonUtils.fromJson(json);
            /**
             *  如果有userinfo这个字段，需要将其value转为string
             * */
            if (jobj.has("userinfo")) {
                try {
                    Object tp = jobj.get("userinfo");
                    if (tp != null) {
                        // A nested object is kept as its JSON text, e.g. {"userinfo":{"a":1}} is
                        // saved as {"userinfo":"{\"a\":1}"}.
                        String userinfo = tp.toString();
                        jobj.remove("userinfo");
                        jobj.put("userinfo", userinfo);
                        com.dh.logsdk.log.Log.d("save current login info");
                        return DHSPUtils.getInstance(ctx).setString("loginResult", jobj.toString());
                    }
                } catch (Exception de) {
                    com.dh.logsdk.log.Log.d(de.toString());
                }
            }
        } catch (Exception e) {
            com.dh.logsdk.log.Log.d(e.toString());
        }

        // Reached when the input has no userinfo key, cannot be parsed, or the rewrite throws; the
        // raw string is then stored unchanged.
        return DHSPUtils.getInstance(ctx).setString("loginResult", json);
    }

    public static String getLastLoginResult(Context ctx) {
        // Returns an empty string when nothing was ever saved.
        String lastLoginResult = DHSPUtils.getInstance(ctx).getString("loginResult", "");
        com.dh.logsdk.log.Log.d("query last login info");
        return lastLoginResult;
    }

    public static boolean clearLoginResult(Context ctx) {
        // Saves an empty string, which getLastLoginResult then returns, the same as when nothing
        // was ever stored.
        return saveLoginResult(ctx, "");
    }

}
