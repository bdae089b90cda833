/*
 * Shows centered toasts on the UI thread, turns network failures into localized messages, looks up
 * views by resource name, and stores and applies the SDK language. Toasts are posted through
 * Activity.runOnUiThread when the context is an Activity and through DHFramework.MAINLOOP_HANDLER
 * otherwise, so callers may be on any thread. The language value lives under the "dh_language" key
 * of DHSPUtils. setSDKLanguage writes it, getSDKLanguage reads it with fallbacks from metadata,
 * and setLanguage resolves it and pushes the matching Locale into the application resources.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.framework.constant.DHConst.Language;

import java.util.Locale;

public class DHUIHelper {

    /**
     * Does nothing for a null context. The toast is built inside the posted Runnable because a
     * Toast needs a Looper thread, which the UI thread provides.
     */
    public static void ShowToast(final Context context, final String msg) {
        if (context != null) {
            final Runnable run = new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, msg, 1000);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(run);
            } else {
                DHFramework.MAINLOOP_HANDLER.post(run);
            }
        }
    }
    
    /**
     * Follows the same posting path as the String overload, but takes a string resource id and
     * shows the toast with LENGTH_LONG.
     */
    public static void ShowToast(final Context context, final int id){
        if (context != null) {
            final Runnable run = new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(run);
            } else {
                DHFramework.MAINLOOP_HANDLER.post(run);
            }
        }
    }

    /**
     * Picks the message from the error text. Only text containing "timeout" gets the
     * "dh_err_connection_timeout" string; every other case, empty included, shows
     * "dh_err_no_connection". Returns true in every case.
     */
    public static boolean showConnectionFailed(Context context,
                                               String connectionResult) {
        if (DHTextUtils.isEmpty(connectionResult)) {
            ShowToast(context,
                    DHResourceUtils.getString("dh_err_no_connection", context));
        } else if (connectionResult.contains("timeout")) {
            ShowToast(
                    context,
                    DHResourceUtils.getString("dh_err_connection_timeout",
                            context));
        } else if (connectionResult
                .contains("device has no active network")) {
            ShowToast(context,
                    DHResourceUtils.getString("dh_err_no_connection", context));
        } else {
            ShowToast(context,
                    DHResourceUtils.getString("dh_err_no_connection", context));
        }
        return true;
    }

    /**
     * 未联网检查
     *
     * @param context
     * @return
     */
    public synchronized static boolean showNetFailed(Context context) {
        // Delegates with the "dh_err_no_connection" text as the message.
        return showNetFailed(context,
                DHResourceUtils.getString("dh_err_no_connection", context));
    }

    /**
     * 未联网时显示提示并返回true，否则返回false
     */
    public static boolean showNetFailed(Context context, String msg) {
        // Returns false for a null context without checking the network. Otherwise it returns true
        // exactly when DHDeviceUtils.isNetConnected reports no connection, and toasts msg in that
        // case.
        boolean flag = false;
        if (context == null) {
            return false;
        }

        boolean isNetConnected = DHDeviceUtils.isNetConnected(context);

        if (!isNetConnected) {
            flag = true;
            ShowToast(context, msg);
        }

        return flag;
    }

    /**
     * 资源查找封装
     */
    public static View findViewById(View container, String view, Context context) {
        // The id is resolved from the name through DHResourceUtils.getId. container must be
        // non-null.
        return container.findViewById(DHResourceUtils.getId(view,
                context));
    }

    /**
     * 资源查找封装
     */
    public static View findViewById(String view, Activity activity) {
        return activity.findViewById(DHResourceUtils.getId(view, activity));
    }

    /**
     * 设置SDK语言类型
     */
    public static void setSDKLanguage(Context context, Language language) {
        if (context != null) {
            // When the metadata value "dh_mode" is 0, the requested language is stored; any other
            // mode stores ZH_CH regardless of the argument. language must be non-null when the
            // mode is 0.
            int mode = DHMetaDataUtils.getInt(context, "dh_mode");
            if (mode == 0) {
                String target = language.getName();
                DHSPUtils.getInstance(context).setString("dh_language", target);
            } else {
                DHSPUtils.getInstance(context).setString("dh_language", Language.ZH_CH.getName());
            }
        }
    }

    /**
     * 获取SDK语言类型
     */
    public static String getSDKLanguage(Context context) {
        String target = DHSPUtils.getInstance(context).getString("dh_language", "");

        // A stored DEFAULT value is replaced by the device locale, in the same lowercase
        // "language-country" form that updateLanguage compares against; English (US) gives
        // "en-us".
        if (!TextUtils.isEmpty(target)) {
            // 兼容手动设为default的情况
            if (Language.DEFAULT.getName().equals(target)) {
                Locale defaultLocale = Locale.getDefault();
                target = defaultLocale.getLanguage().toLowerCase(defaultLocale).trim() + "-" +
                        defaultLocale.getCountry().toLowerCase(defaultLocale).trim();
            }
        } else {
            // 判断是否为国内模式
            int mode = DHMetaDataUtils.getInt(context, "dh_mode");
            // When nothing is stored, mode 0 falls back to the "dh_language" metadata value, which
            // may itself be empty; other modes use ZH_CH.
            if (mode == 0) {
                target = DHMetaDataUtils.getString(context, "dh_language");
            } else {
                target = Language.ZH_CH.getName();
            }
        }
        return target;
    }

    /**
     * 设置当前界面语言
     */
    public static void setLanguage(Context context) {
        if (context != null) {
            String sdklanguage = getSDKLanguage(context);
            // An empty result leaves the current resources untouched.
            if (!TextUtils.isEmpty(sdklanguage)) {
                updateLanguage(context, sdklanguage);
            }
        }
    }

    /**
     * Compares the config with the current locale, written as lowercase "language-country", and
     * only rebuilds the locale when they differ. Because preConfig always contains a hyphen, a
     * config without one, such as "en", never matches and is reapplied on each call.
     */
    private static void updateLanguage(Context context, String config) {
        Locale preLocale = context.getResources().getConfiguration().locale;
        String preConfig = preLocale.getLanguage().toLowerCase(Locale.ENGLISH).trim() + "-" +
                preLocale.getCountry().toLowerCase(Locale.ENGLISH).trim();
        if (!preConfig.equals(config)) {
            Log.d("DHUnion", "setLanguage:" + config +", preLanguage:" + preConfig);
            Locale myLocale;
            if (config.contains("-")) {
                // Limit -1 keeps empty parts, so "zh-cn" gives Locale("zh", "CN") and "en-" gives
                // country "". Parts after the second are ignored.
                String[] locale = config.split("-", -1);
                String language = locale[0];
                String country = locale[1].toUpperCase(Locale.ENGLISH);
                myLocale = new Locale(language, country);
            } else {
                myLocale = new Locale(config);
            }

            // The locale is written into the application context's Resources, not those of the
            // passed context. The null DisplayMetrics argument keeps the current metrics.
            Resources res = context.getApplicationContext().getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, null);
        }
    }
}
