/*
 * Is the object exposed to a WebView page, naming itself CDLAndroid. Its @JavascriptInterface
 * methods let page scripts read the SDK version, login state, login data as JSON and app config.
 * They also let the page store an account binding into the shared login result and persist it,
 * open an email app, and relay back, close and logout to native code. WebView calls these methods
 * off the UI thread, so the back and close handlers post to the Activity's UI thread. onBack and
 * webClose work only when the context is an Activity and a listener is set.
 */
package com.dh.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.WebEventListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelHelper;

import java.util.HashMap;

/**
 * java 注入到  android js
 */

public class WebJsBridge {

    public final static String JS_NAME = "CDLAndroid";

    public final static String VERSION = "2.2.0";


    protected Context mContext;

    /**
     * May be null, in which case webViewLoad does nothing.
     */
    protected WebView mWebView;

    protected WebEventListener mWebInteraction;

    /**
     * Each shorter constructor passes null for the parts it lacks into the four-argument one.
     */
    public WebJsBridge(@NonNull Context context){
       this(context,null,null);
    }

    public WebJsBridge(@NonNull Context context,WebView webView){
        this(context,webView,null);
    }

    public WebJsBridge(@NonNull Context context, WebEventListener listener){
        this(context,null,listener);
    }

    /**
     * @param context context
     * @param webView webview
     * @param listener  事件回调
     */
    public WebJsBridge(@NonNull Context context, WebView webView, WebEventListener listener){
        this.mContext = context;
        this.mWebView = webView;
        this.mWebInteraction = listener;
    }

    /**
     * Being exposed, it lets page script calling toString on the object get "CDLAndroid".
     */
    @JavascriptInterface
    @Override
    public String toString() {
        return JS_NAME;
    }

    @JavascriptInterface
    public String getSDKVersion(){
        return VERSION;
    }


    public void webViewLoad(String url){
        try{
            // Loads only when showNetFailed returns false and a WebView was supplied; any
            // exception is logged through DHException.
            if(!DHUIHelper.showNetFailed(mContext) && mWebView != null){
                mWebView.loadUrl(url);
            }

        }catch (Exception e){
            new DHException(e).log();
        }
    }


    private String getJSCallback(String methodName,String param){
        // ("onDHSDKResult", "ok") gives javascript:onDHSDKResult('ok'). param is inserted as is
        // between single quotes.
        return "javascript:" + methodName + "('" + param + "')";
    }

    private String getJSDefaultCallback(String param){
        return this.getJSCallback("onDHSDKResult",param);
    }


    @JavascriptInterface
    public boolean isSignin(){
        return DHPlatform.getInstance().getSDKCfg().isLogin();
    }


    @JavascriptInterface
    public String findSigninInfo(){
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String js = DHJsonUtils.toJson(result);
        Log.d("findSigninInfo");
        return js;
    }

    @JavascriptInterface
    public String getAppConfig(){
        // Every value is sent as a string. Bundle.getInt gives 0 when dh_appId is absent, giving
        // appid "0", and showLogout is "true" unless dh_center_logout is set.
        Bundle bundle = DHFramework.getInstance().getConf(mContext).DATA;
        HashMap<String,String> map = new HashMap<>();

        //单独给web的配置信息
        map.put("appid",bundle.getInt("dh_appId")+"");
        map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(mContext));
        map.put("language",DHUIHelper.getSDKLanguage(mContext));
        map.put("showLogout",bundle.getBoolean("dh_center_logout",true)+"");

        String app_config = DHJsonUtils.toJson(map);
        Log.d("getAppConfig:"+app_config);
        return app_config;
    }


    @Deprecated
    @JavascriptInterface
    public boolean bindAccountResult(String account,String accountid,String guestid,String mobileinfo,String token,String logintype,String sign,String memo,String accountview, String userinfo){
        // Forwards with timestamp "", which the next overload then forwards with region "" as
        // well.
        return this.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, "",userinfo);
    }

    @Deprecated
    @JavascriptInterface
    public boolean bindAccountResult(String account,String accountid,String guestid,String mobileinfo,String token,String logintype,String sign,String memo,String accountview,String timestamp,String userinfo){
       return this.bindAccountResult(account,accountid,guestid,mobileinfo,token,logintype,sign,memo,accountview,timestamp,"",userinfo);
    }

    @JavascriptInterface
    public boolean bindAccountResult(String account,String accountid,String guestid,String mobileinfo,String token,String logintype,String sign,String memo,String accountview,String timestamp,String region, String userinfo){
        Log.d("account:"+account+", accountid:"+accountid+", accoutview:"+accountview);
        // The shared login result object is changed in place, so later findSigninInfo calls return
        // these values. It is then persisted through ChannelHelper, and true is returned whatever
        // happens there.
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        loginResult.account = account;
        loginResult.accountid = accountid;
        loginResult.guestid = guestid;
        loginResult.mobileinfo = mobileinfo;
        loginResult.token = token;
        loginResult.logintype = logintype;
        loginResult.memo = memo;
        loginResult.sign = sign;
        loginResult.accountview = accountview;
        loginResult.timestamp = timestamp;
        loginResult.region = region;
        loginResult.userinfo = userinfo;

        String js = DHJsonUtils.toJson(loginResult);
        Log.d("bindAccountResult");

        ChannelHelper.saveLoginResult(mContext,js);
        return true;
    }




    @JavascriptInterface
    public boolean openEmail(){
        boolean result = true;
        try {
            // Opens the main screen of an email app. Any exception, such as
            // ActivityNotFoundException when no app matches, makes the method return false.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            mContext.startActivity(intent);
        } catch (Exception e) {
            result = false;
            Log.v(e.getLocalizedMessage());
        }

        return result;
    }




    @JavascriptInterface
    public void onBack(){
        Log.d("onBack");
        if(mWebInteraction != null && mContext instanceof Activity){
            Activity activity = (Activity)mContext;
            // Posting to the UI thread is needed because this method runs on WebView's JavaScript
            // thread, while the listener's handler may touch views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.onBack();
                }
            });
        }
    }

    @JavascriptInterface
    public void webClose(){
        Log.d("webClose");
        if(mWebInteraction != null && mContext instanceof Activity){
            Activity activity = (Activity)mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.webClose();
                }
            });
        }
    }


    @JavascriptInterface
    public void logout(){
        Log.d("logout");
        // The channel is chosen by the dh_channelName config value. Nothing happens when no
        // instance is found or it holds no Activity.
        String channelName = DHFramework.getInstance().getConf(mContext).DATA.getString("dh_channelName");
        IDHPlatformUnion unionSdk = ChannelHelper.getChannelInstance(channelName);
        if(unionSdk != null){
            Activity activity = unionSdk.getActivity();
            if(activity != null){
                // webClose only posts its work to the UI thread, so the channel logout below can
                // begin before the listener's close handler runs.
                this.webClose();
                IDHSDKCallback callback = unionSdk.getDHSDKCallback();
                unionSdk.logout(activity,callback);
            }
        }
    }

}
