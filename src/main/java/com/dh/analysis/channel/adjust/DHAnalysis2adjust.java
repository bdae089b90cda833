/*
 * Adjust channel singleton that turns SDK events into Adjust events. trackEvent copies the event
 * map and then decides by even_type or by event name. Pay-typed events and sdk_pay go through
 * revenue handling, which converts revenue in cents to a price and attaches the currency and order
 * id. Pay events reported by the game are dropped. All other events become plain Adjust events.
 * sendAdjustEvent is the single exit point: it adds each non-null map entry as a partner parameter
 * and submits the event.
 */
package com.dh.analysis.channel.adjust;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dh.analysis.DefaultAnalysis;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust 统计渠道.
 */
public class DHAnalysis2adjust extends DefaultAnalysis{
    private DHAnalysis2adjust(){}

    private static DHAnalysis2adjust instance = new DHAnalysis2adjust();
    public static DHAnalysis2adjust getInstance(){
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "4.17.0";
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        Log.d("init");
        // Reports success straight away; dhsdkCallback must not be null.
        dhsdkCallback.onDHSDKResult(0, 0, "operation ok");
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        // eventValue must be non-null. The copy is what the even_type pay branch and the generic
        // branch send.
        HashMap<String, Object> map = new HashMap<>(eventValue.size());
        Log.d("adjust  eventName: " + eventName);
        map.putAll(eventValue);
        DHLogger.d("000000::SDK_CLIENT_ADJUST", "401", DHLogJson.Json().log(eventValue.toString()).toJson());
        Log.d("pay_token:" + DHMetaDataUtils.getString(activity, "dh_eventName"));
        // The configured pay event name. It must be present, because equals is called on it below.
        String pay_token = DHFramework.getInstance().getConf(activity).DATA.getString("dh_eventName");
        Log.d("pay_token:" + pay_token);
        Log.d("eventName:" + eventName);
        Log.d("pay_token:eventName" + pay_token.equals(eventName));

        String even_type = (String) eventValue.get("even_type");
        // When even_type is set, only the value pay is handled; any other even_type sends nothing.
        if (!TextUtils.isEmpty(even_type)) {
            Log.d("evenType:" + even_type);
            if ("pay".equals(even_type)) {
                trackPayEventWithMap(activity, eventName, map);
            }
        } else {
            // Without even_type, pay and the configured name are dropped, because the SDK reports
            // payments itself through sdk_pay.
            if ("pay".equals(eventName)) {
                Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
            }
            else if(pay_token.equals(eventName)){
                Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
            }
            else if("sdk_pay".equals(eventName)){
                // sdk_pay is passed on as pay, so trackPayEvent replaces the name with the
                // configured dh_eventName.
                trackPayEvent(activity, "pay", eventValue);
            }
            else {
                AdjustEvent event = new AdjustEvent(eventName);
                sendAdjustEvent(event, map);
            }
        }
    }

    private void trackPayEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        Log.d("sdk adjust pay even");
        // revenue must be an Integer in cents, so 499 becomes a price of 4.99. Any other type
        // leaves the price at 0.0, and the event is still sent.
        double price = 0.0;
        try {
            int revenu = (Integer) eventValue.get("revenue");
            price = revenu / 100.0;
        } catch (Exception e) {
            Log.e("revenue error");
            new DHException(e).printStackTrace();
        }

        String currency = (String) eventValue.get("currency");
        // String.valueOf turns a missing orderId into the text "null".
        String orderId = String.valueOf(eventValue.get("orderId"));
        if (TextUtils.isEmpty(currency)) {
            // A missing or empty currency defaults to USD.
            currency = "USD";
        }
        String _evenName = eventName;
        if ("pay".equals(eventName)){
            // This name is read from metadata through DHMetaDataUtils, not from the framework
            // config that trackEvent uses.
            _evenName = DHMetaDataUtils.getString(activity, "dh_eventName");
        }
        Log.d("adjust eventName  " + _evenName);
        Log.d("adjust currency : " + currency);
        Log.d("adjust price : " + price);

        DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY", "401", DHLogJson.Json().log("SDK Track Pay : " + eventValue.toString()).data("price", String.valueOf(price)).data("eventName", _evenName).toJson());

        AdjustEvent event = new AdjustEvent(_evenName);

        event.setRevenue(price, currency);
        event.setOrderId(orderId);

        // The whole map, including revenue and currency, is also sent as partner parameters.
        sendAdjustEvent(event, eventValue);
    }

    private void trackPayEventWithMap(Activity activity, String eventName, HashMap<String, Object> eventValue) {
        Log.d("adjust pay even");
        double price = 0.0D;
        try {
            // Parses revenue through its string form, so an Integer 499, a Double 499.0 or the
            // string "499" all give 4.99. A value that cannot be parsed leaves the price at 0.0.
            price = Double.valueOf(String.valueOf(eventValue.get("revenue")))/100;
        } catch (Exception e) {
            Log.e("revenue:" + eventValue.get("revenue"));
            Log.e("revenue: \"0.99\" ");
        }
        String currency = (String) eventValue.get("currency");
        String orderId = String.valueOf(eventValue.get("orderId"));
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        String _evenName = eventName;
        if ("pay".equals(eventName)){
            _evenName = DHMetaDataUtils.getString(activity, "dh_eventName");
        }
        Log.d("adjust eventName  " + _evenName);
        Log.d("adjust price : " + price);

        DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY", "401", DHLogJson.Json().log(eventValue.toString()).data("price", String.valueOf(price)).data("eventName", _evenName).toJson());

        AdjustEvent event = new AdjustEvent(_evenName);

        event.setRevenue(price, currency);
        event.setOrderId(orderId);

        if (orderId == null) {
            DHUIHelper.ShowToast(activity, "adjust orderId 不能为 null");
        }
        sendAdjustEvent(event, eventValue);
    }

    private void sendAdjustEvent(AdjustEvent event, Map<String, Object> eventValue) {
        Log.d("adjust trackEvent : " + eventValue.toString());
        // Entries with null values are skipped; every other value is sent as its toString.
        if (eventValue != null)
            for (String key : eventValue.keySet()) {
                if (eventValue.get(key) == null) continue;
                String value = eventValue.get(key).toString();
                Log.d("adjust add Partner Parameter key:" + key + " vlaue:" + value);
                event.addPartnerParameter(key, value);
            }
        Adjust.trackEvent(event);
    }

}
