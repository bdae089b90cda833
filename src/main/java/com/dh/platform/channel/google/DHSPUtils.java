/*
 * Caches Google order records in a private SharedPreferences file, one JSON string per order id,
 * so payment state can be written, read back, patched and removed across app restarts. A single
 * shared instance holds the Context used for every lookup. putPayInfo stores a whole record under
 * its dh_order key, getPayInfo parses it back, and updataPayInfo reads the stored record,
 * overwrites some fields and writes it again.
 */
package com.dh.platform.channel.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformOrderResult;

public class DHSPUtils {
    private static final String ConfigName = "google_order_remark";

    private Context mContext;
    private static DHSPUtils appConfig;

    /**
     * Lazily creates the shared instance; only the context from the first call is kept, and later
     * context arguments are ignored.
     */
    public static DHSPUtils getInstance(Context context) {

        if (appConfig == null) {
            appConfig = new DHSPUtils();
            appConfig.mContext = context;
        }

        return appConfig;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
    }

    /**
     * 缓存数据
     *
     * @param payInfo
     * @return
     */
    public boolean putPayInfo(DHPlatformOrderResult payInfo) {
        // commit writes synchronously and its boolean is returned to the caller; a later put with
        // the same dh_order replaces the earlier record.
        boolean isOk = getSharedPreferences().edit().putString(payInfo.getDh_order(), DHJsonUtils.toJson(payInfo)).commit();
        Log.i(payInfo.toString());
        return isOk;
    }

    /**
     * 获取string值
     *
     * @param orderID
     * @return
     */
    public String getString(String orderID) {
        return getSharedPreferences().getString(orderID, "");
    }

    /**
     * 移除缓存信息
     *
     * @param orderID
     */
    public void remove(String orderID) {
        Log.i("remove : " + orderID);
        getSharedPreferences().edit().remove(orderID).commit();
    }

    /**
     * 更新缓存数据
     *
     * @param orderID
     * @param payInfo
     */
    public void updataPayInfo(String orderID, DHPlatformOrderResult payInfo) {
        // For an order with no stored record, getPayInfo returns a fresh empty record, so the
        // update then creates a new entry holding only the copied fields.
        DHPlatformOrderResult spOrderInfo = getPayInfo(orderID);
        spOrderInfo.setCurrency(payInfo.getCurrency());
        // A zero price keeps the stored one: stored 4.99 plus incoming 0 stays 4.99, while
        // currency and result are always overwritten.
        if (payInfo.getPrice() != 0) {
            spOrderInfo.setPrice(payInfo.getPrice());
        }
        spOrderInfo.setResult(payInfo.getResult());
        Log.i("updata");
        getSharedPreferences().edit().putString(orderID, DHJsonUtils.toJson(spOrderInfo)).commit();
    }

    /**
     * 获取 PayInfo 对象信息
     *
     * @param orderID
     * @return
     */
    public DHPlatformOrderResult getPayInfo(String orderID) {
        Log.d(getString(orderID));
        DHPlatformOrderResult re = DHJsonUtils.fromJson(getString(orderID), DHPlatformOrderResult.class);
        if (re == null) {
            re = new DHPlatformOrderResult();
        }
        Log.i(re.toString());
        return re;
    }
}
