/*
 * Routes a JSON protocol string to a channel plugin chosen by its plugin_type and unionsdk_type
 * fields. A class name is built from the two fields, an instance is requested through DHHookUtils,
 * and if that instance implements IDHPlatform it executes the unchanged protocol string with the
 * caller's callback. Every other outcome is reported through onFailure with code 1, and only when
 * the callback is non-null.
 */
package com.dh.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.platform.IDHPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginsManager {

    /**
     * Key names read from the protocol JSON.
     */
    private static class Plugin{
        public final static String EVENT_TYPE = "event_type";
        public final static String PLUGIN_TYPE = "plugin_type";
        public final static String UNIONSDK_TYPE = "unionsdk_type";
    }

    public static void dispatchPlugin(Activity activity,String protocol,IDHUnionSDKCallback dhUnionSDKCallback){
        if(TextUtils.isEmpty(protocol)){
            if(dhUnionSDKCallback!=null) {
                dhUnionSDKCallback.onFailure(null,1,"protocol or param cannot null");
            }
        }else {
            try {
              JSONObject data = new JSONObject(protocol);
                if(data!=null) {
                    String pluginType = data.optString(Plugin.PLUGIN_TYPE);
                    String unionType = data.optString(Plugin.UNIONSDK_TYPE);
                    // optString returns "" for a missing key, so a protocol lacking either key
                    // falls through to the failure callback.
                    if(!TextUtils.isEmpty(pluginType)&&!TextUtils.isEmpty(unionType)) {
                        IDHPlatform dhPlatform = getPlatformUnionImpl(unionType,pluginType);
                        if(dhPlatform!=null) {
                            // The raw protocol string is passed on rather than the parsed object.
                            // The return skips the failure report below.
                            dhPlatform.exec(activity,protocol,dhUnionSDKCallback);
                            return;
                        }
                    }
                    if(dhUnionSDKCallback!=null) {
                        dhUnionSDKCallback.onFailure(null,1,"plugin type or platform not found");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(dhUnionSDKCallback!=null) {
                    dhUnionSDKCallback.onFailure(null,1,"json data error  please check data");
                }
            }

        }
    }

    public static void dispatchPlugin(Activity activity,IDHUnionSDKCallback dhUnionSDKCallback,Object ... param){

    }

    private static IDHPlatform getPlatformUnionImpl(String unionType,String pluginType) {
        // For pluginType "pay" and unionType "union", this looks up
        // com.dh.union.channel.pay.DHPlatform2pay.
        String className = "DHPlatform2"+pluginType;
        Object obj = DHHookUtils.getClassSingleton("com.dh." + unionType + ".channel." + pluginType + "."+className);
        // instanceof is also false for a null result, so a class that is missing or of the wrong
        // type yields null.
        if (obj instanceof IDHPlatform) {
            return (IDHPlatform) obj;
        }
        return null;
    }
}
