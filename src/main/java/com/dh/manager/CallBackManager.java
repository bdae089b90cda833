/*
 * Holds at most one pending result callback per type string in a shared static map, and delivers
 * one JSON result to it. putCallback registers the callback, and receiverCallback parses the
 * result, invokes the callback and then drops the entry.
 */
package com.dh.manager;

import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackManager {
    public static HashMap<String,IDHSDKCallback> callbacks = new HashMap<>();
    public static void putCallback(String type, IDHSDKCallback dhsdkCallback){
        //新回调替换同类型的旧回调
        if(dhsdkCallback!=null){
            callbacks.put(type,dhsdkCallback);
        }
    }

    public static void receiverCallback(String type, String data){
        if(callbacks.containsKey(type)){
            IDHSDKCallback dhsdkCallback = callbacks.get(type);
            if(dhsdkCallback!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    int requestCode = jsonObject.getInt("requestCode");
                    String result = jsonObject.getString("result");
                    // Note the argument order, requestCode before code: data
                    // {"code":0,"requestCode":2,"result":"ok"} gives onDHSDKResult(2, 0, "ok").
                    dhsdkCallback.onDHSDKResult(requestCode, code, result);
                } catch (JSONException e) {
                    // Any missing key or malformed JSON is reported as request code 1, code 1.
                    dhsdkCallback.onDHSDKResult(1, 1, "result  error");
                }
                // The entry is removed after either outcome, so a second result of the same type
                // finds no callback until putCallback runs again.
                callbacks.remove(type);
            }
        }
    }
}
