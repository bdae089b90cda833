package com.dh.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManager {

    private static final String SCHEME = "dh://";
    private static final String HOST = "plugin";



    /**
     * Sends no extra parameter, so the JSON gets containParam false.
     */
    public static void router(Activity activity,String plugin,String eventType,IDHSDKCallback idhsdkCallback){
        Uri uri = getUrl(activity,plugin,eventType,"",idhsdkCallback);
        startIntent(activity,uri,eventType,idhsdkCallback);
    }

    public static void router(Context context,String plugin,String eventType,String param,IDHSDKCallback idhsdkCallback){
        Uri uri = getUrl(context,plugin,eventType,param,idhsdkCallback);
        startIntent(context,uri,eventType,idhsdkCallback);
    }

    /**
     * The JSONObject is serialized first, so param travels as a JSON string nested inside the
     * outer object, not as a nested object.
     */
    public static void router(Context context,String plugin,String eventType,JSONObject param,IDHSDKCallback idhsdkCallback){
        Uri uri = getUrl(context,plugin,eventType,param==null?"":param.toString(),idhsdkCallback);
        startIntent(context,uri,eventType,idhsdkCallback);
    }


    /**
     * Config keys are added after type and plugin, so a config entry named type or plugin
     * overwrites them. With an empty param the result is like
     * {"type":"pay","plugin":"x",...config...,"containParam":false}.
     */
    private static String createParam(Context mContext, String plugin,String eventType,String param,IDHSDKCallback idhsdkCallback){
        Bundle bundle = DHFramework.getInstance().getConf(mContext).DATA;
        JSONObject json = new JSONObject();
        try {
            json.put("type",eventType);
            json.put("plugin",plugin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(bundle!=null&&!bundle.isEmpty()){
            Set<String> set = bundle.keySet();
            for (String key : set) {
                Object obj = bundle.get(key);
                try {
                    json.put(key,obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if(!TextUtils.isEmpty(param)) {
                json.put("containParam",true);
                json.put("param", param);
            } else {
                json.put("containParam",false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    private static Uri getUrl(Context mContext, String plugin,String eventType,String param, IDHSDKCallback idhsdkCallback){
        String query = createParam(mContext, plugin, eventType,param, idhsdkCallback);
        // Uri.encode percent-encodes the JSON so it stays one query value: {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        Uri uri = Uri.parse(SCHEME+HOST+"?data="+Uri.encode(query));
        return uri;
    }



    private static void startIntent(Context mContext, Uri url,String eventType, IDHSDKCallback idhsdkCallback){
        boolean cando = false;
        if(mContext instanceof Activity) {
            // The install is run before the resolve check. The installer is launched
            // asynchronously, so on a first run the plugin is usually still missing and the check
            // below fails.
            InstallManager.install((Activity) mContext);
        }
        if(mContext==null){
            Log.w("method  startIntent context is null");
        }else {
            Intent intent = new Intent(Intent.ACTION_MAIN,url);
            ComponentName cn = new ComponentName("com.dhpay.plugin","com.dhpay.plugin.app.MainActivity");
            intent.setComponent(cn);
            PackageManager packageManager = mContext.getPackageManager();
            // queryIntentActivities returns an empty list when the target package or activity is
            // not installed.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);
            cando =  activities.size() > 0;
            if(cando) {
                Log.d("start intent "+intent.toString());
                // Registering before startActivity ensures the callback is in place before the
                // plugin can answer. putCallback ignores a null callback and replaces an earlier
                // one of the same event type. When the target does not resolve, nothing is
                // registered and the caller's callback is never invoked.
                CallBackManager.putCallback(eventType,idhsdkCallback);
                mContext.startActivity(intent);
            }else{
                Log.e("method  startIntent queryIntentActivities intent invalided");
            }
        }
    }
}
