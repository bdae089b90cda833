/*
 * Loads server addresses and configuration at startup and stores them for the rest of the SDK. A
 * static block registers a CacheManager observer. Whenever that observer's init is called, it
 * starts three requests: restoring and refreshing the port address, fetching the app config, and
 * fetching the region server config, which may trigger a dynamic config fetch. Each request starts
 * without waiting for the previous one, so responses can arrive in any order. Responses are parsed
 * with DHJsonUtils and saved through the entity classes, or copied key by key into CacheManager as
 * strings.
 */
package com.dh.server;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.entities.DHAppCfg;
import com.dh.server.entities.DHPortAddress;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DHServer {

    public static final float VERSION = 1.42f;


    private DHServer(){}

    private static DHServer instance = new DHServer();

    public static DHServer getInstance(){
        return instance;
    }

    static{
        // Registration happens at class load, so no observer exists until some code first touches
        // DHServer.
        CacheManager.registerObserver(new CacheManager.Observer(){
            @Override
            public void init(Context context) {
                DHServer.getInstance().initPortAddress(context);
                DHServer.getInstance().initCommonCfg(context);
                DHServer.getInstance().fetchServerConfig(context);
            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }

    public void initPortAddress(Context context){
        initPortAddress(context,null);
    }

    /**
     * Builds a fresh DHAppCfg from stored values without any request. item is set only when the
     * stored app param is non-empty; TextUtils.isEmpty also treats null as empty, so item then
     * keeps its default.
     */
    public static DHAppCfg getAppConfig(Activity context){
        DHAppCfg cfg = new DHAppCfg();
        cfg.userCenterSite = DHAppCfg.getCenterUrl(context);
        cfg.logSite = DHAppCfg.getLogUrl(context);
        cfg.ForgePwdSite = DHAppCfg.getForgotPwdUrl(context);
        cfg.serviceAgreeSite = DHAppCfg.getTermsUrl(context);
        String tmp = DHAppCfg.getCurrentServerAppParam(context);
        if (!TextUtils.isEmpty(tmp)){
            cfg.item = DHJsonUtils.fromJson(tmp, DHAppCfg.AppItem.class);
        }
        return cfg;
    }

    public void initPortAddress(Context context,final DHHttpCallBack<String> callback){
        DHPortAddress portAddress = new DHPortAddress();
        // restorePortAddress returns the URL to post to, and the restored object is then only
        // logged.
        String initUrl = portAddress.restorePortAddress(context);
        Log.d("restore port address: " + portAddress.toString());
        DHHttpUtils.post(context, initUrl, null, new DHHttpCallBack<String>(context,false,false) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A new DHPortAddress parsed from the response replaces the stored one; if parsing
                // yields null nothing is saved, yet the callback still gets the raw response as a
                // success.
                DHPortAddress portAddress = DHJsonUtils.fromJson(t,DHPortAddress.class);
                if (portAddress != null){
                    portAddress.savePortAddress(context);
                }
                // The callback is optional; the no-callback overload passes null, so results are
                // then only saved.
                if (callback != null){
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null){
                    callback.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }

    public void initCommonCfg(Context context){
        initAppCfg(context);
    }

    public void initAppCfg(Context context){
        initAppCfg(context,null);
    }

    public void initAppCfg(final Context context, final DHHttpCallBack<String> callback){
        Log.d("use "+DHUrl.appCfgUrl(context)+" initAppCfg");
        DHHttpUtils.get(context, DHUrl.appCfgUrl(context), null, new DHHttpCallBack<String>(context,false,false) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Same pattern as the port address: the parsed config saves itself, and the
                // caller's callback always receives the raw text.
                DHAppCfg initInfo = DHJsonUtils.fromJson(s,DHAppCfg.class);

                if (initInfo != null){
                    initInfo.saveInitInfo(context);
                }
                if (callback != null){
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                if (callback != null){
                    callback.onFailure(t, errorNo, strMsg);
                }
            }
        },3,1);
    }

    /**
     * Does nothing outside China; the response is only logged and not stored.
     */
    private void fetchChinaSdkLink(Context context){
        if(DHAPPUtils.isChina(context)){
            String url = DHUrl.queryUrl(context,"chinaSDKLink",null);
            DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(context,false,false) {
                @Override
                public void onSuccess(String s) {
                    Log.d(s);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.e(strMsg);
                }
            },3,1);
        }
    }

    private void fetchServerConfig(Context context){
        final Context mContext = context;
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is printed and the request still goes out with whatever
        // fields were added.
        try {
            jsonObject.put("appId",CacheManager.getString("dh_appId"));
            jsonObject.put("packageName",context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "";
        // The region decides which named query queryUrl builds, chinaConfig or overseaConfig, from
        // the same appId and packageName payload.
        if(DHAPPUtils.isChina(context)){
            url = DHUrl.queryUrl(context,"chinaConfig",jsonObject);
        }else {
            url = DHUrl.queryUrl(context,"overseaConfig",jsonObject);
        }
        DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(context,false,false) {
            @Override
            public void onSuccess(String s) {
                Log.d(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // String.valueOf stores every value as text, so a number 5 becomes "5" and
                        // a nested object {"a":1} becomes the string {"a":1}; an existing cache
                        // key with the same name is overwritten.
                        String value = String.valueOf(jsonObject.get(key));
                        CacheManager.put(key, value);
                    }
                    // Read back only after the copy loop, so a dynamicConfig object in this
                    // response wins over an older cached one.
                    String configUrl = CacheManager.getString("dynamicConfig");
                    // If the stored value is not a JSON object with mainUrl, the inner catch logs
                    // it and the dynamic fetch is skipped, while the keys already cached stay.
                    try {
                        JSONObject configObj = new JSONObject(configUrl);
                        if(configObj != null){
                            String main_url = configObj.getString("mainUrl");
                            if (!TextUtils.isEmpty(main_url)) {
                                fetchDynamicConfig(mContext, main_url);
                            }
                        }
                    }catch (Exception e){
                        Log.e(e.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(strMsg);
            }
        },3,1);
    }

    /**
     * Copies keys into CacheManager the same way, so keys it shares with the server config replace
     * those values when it arrives later. It starts no further request.
     */
    private void fetchDynamicConfig(Context context, String url){
        DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(context,false,false) {
            @Override
            public void onSuccess(String s) {
                Log.d(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()){
                        String key = it.next();
                        String value = String.valueOf(jsonObject.get(key));
                        CacheManager.put(key,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(strMsg);
            }
        },3,1);
    }
}
