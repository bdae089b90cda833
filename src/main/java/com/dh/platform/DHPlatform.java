/*
 * Acts as a singleton front for one channel implementation (IDHPlatformUnion), which is picked by
 * the channel name in the framework config and loaded on first use. Most entry points first run
 * prepareCall, which checks the config, loads the channel and reports failures with the method's
 * own request id. They then forward to the channel, usually on the UI thread. Login, logout, link,
 * querySkus and pay wrap the channel's callback to normalise, cache, log or track results before
 * the game's callback sees them; login and pay also route results through DHApiManager.after.
 * Static state links init and exit: a lost-order flag and a shared transaction thread pool, plus a
 * cache observer that sets up logging when the class loads.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.api.DHApiManager;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.config.PlatformClient;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.pay.LoginManager2;
import com.dh.platform.pay.LostOrderUploader;
import com.dh.platform.utils.ChannelHelper;
import com.dh.platform.utils.sandbox.SandboxNotifier;
import com.dh.plugin.base.platform.DHBasePlatform;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists: the constructor is private and the static block creates the instance
 * eagerly, so getInstance is the only way in.
 */
public class DHPlatform extends DHBasePlatform {

    /**
     * Channel instance set by loadPlatform the first time prepareCall succeeds in resolving it.
     * Once set it is never replaced, so if the configured channel name later stops matching its
     * class name, prepareCall fails instead of reloading.
     */
    private IDHPlatformUnion platformUnion;
    /**
     * Built once in the constructor and handed out by getSDKCfg; nothing else in this class reads
     * it.
     */
    private PlatformClient sdkCfg;

    /**
     * Created eagerly in the static block, so the constructor runs at most once per class loader.
     */
    private static DHPlatform instance;
    /**
     * True once init has run the lost-order upload in this run. exit resets it, so the next init
     * uploads again.
     */
    private static boolean consumeStarted;
    /**
     * Shared cached thread pool. init creates it when absent and exit shuts it down; while it is
     * null, executeTransThread drops its tasks.
     */
    private static ExecutorService transThreadPool;

    static {
        // Set before the singleton and observer are created, so they start cleared at class load.
        consumeStarted = false;
        transThreadPool = null;

        instance = new DHPlatform();

        //log
        CacheManager.registerObserver(new CacheManager.Observer() {
            // The observer's init is called by CacheManager with a Context; it sets up logging
            // from values held in that cache.
            @Override
            public void init(Context context) {
                // Device id kept in the cache. When none is stored, a 64-character random string
                // is made and stored, so later calls reuse it as long as the cache keeps it.
                String devId = CacheManager.getString("dev_id");
                if (TextUtils.isEmpty(devId)) {
                    devId = DHDeviceUtils.getStringRandom(64);
                    CacheManager.put("dev_id", devId);
                }

                String session_id = DHDeviceUtils.getStringRandom(64);


                // The logger gets the device id, a new 32-character random session value on each
                // call, the error upload URL from the context, any config string cached under
                // "log", and the external cache directory for local files.
                DHLogInit.builder()
                        .context(context)                           //(必填)需要在Application上下文上进行初始化
                        .tag("401")                               //(必填)标记, 用于区分对接的客户
                        .loggerType(1)                        //日志输出类型, 如果是线上包不输出, 请修改, 例:LoggerType.LOGCAT
                        .errorHandle(2)                       //错误收集, 默认不收集错误日志,例:ErrorHandle.OPEN_HANDLE
                        .baseInfo(DHErrorBaseInfo.class)                  //自定义错误日志收集
                        .register(new DHErrorHandler())
                        .url(DHUrl.getTracErrkLogUrl(context))   //日志上传接口地址
                        .put("session_id", DHDeviceUtils.getStringRandom(32))
                        .put("dev_id", devId)
                        .put("dev_uuid", CacheManager.getString("dev_uuid"))
                        .config(CacheManager.getString("log"))
                        .fileDirectory(DHUtils.getExternalCacheDir(context).toString()) //日志本地缓存地址
                        .build();

                // Written after build, so the first record goes through the logger just
                // configured.
                DHLogger.d("220000::SDK_CLIENT_INIT","401", DHLogJson.Json()
                        .log("sdk init")
                        .toJson());

            }

            @Override
            public int initType() {
                // Type code handed back to CacheManager for this observer; it is interpreted
                // there.
                return 1001;
            }
        });
    }

    private DHPlatform() {
        // The config object lives as long as the singleton and is never reassigned.
        sdkCfg = new PlatformClient();
    }

    public static DHPlatform getInstance() {
        return instance;
    }

    /**
     * Returns the same PlatformClient on every call.
     */
    public PlatformClient getSDKCfg() {
        return sdkCfg;
    }

    /**
     * Application-level hook. prepareCall gets no callback here, so a bad config or a missing
     * channel makes this a silent no-op.
     */
    @Override
    public void initApplication(Application context) {
        if (prepareCall(context, 0, null)) {
            this.platformUnion.initApplication(context);
        }
    }

    /**
     * Parses the role JSON, logs it with its role id, caches the raw string, then passes the
     * parsed object to the channel along with type.
     */
    @Override
    public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
        Log.d("type:" + type + ";gameUserInfo: " + gameUserInfo);
        // Request id 0 and no callback, so an unready channel skips everything without reporting.
        if (prepareCall(activity, 0, null)) {
            DHPlatformGameUserInfo dhPlatformGameUserInfo = DHJsonUtils.fromJson(gameUserInfo, DHPlatformGameUserInfo.class);
            // When parsing yields null, nothing is logged, cached or forwarded.
            if (dhPlatformGameUserInfo == null) {
                Log.e("gameUserInfo不能为空");
                return;
            }

            DHLogger.d("000000::SDK_CLIENT_GAME_INFO","401",
                    DHLogJson.Json().base("role_id",dhPlatformGameUserInfo.getRoleId())
                            .log(gameUserInfo)
                            .toJson());

            // pay reads this raw string back to fill role fields in its analytics event, so
            // whatever is stored must parse as DHPlatformGameUserInfo.
            CacheManager.put("gameUserInfo", gameUserInfo);
            this.platformUnion.setGameUserInfo(activity,type,dhPlatformGameUserInfo);
        }
    }

    /**
     * Runs prepareCall with request id 0, so config or channel failures reach the callback as (0,
     * 1, message). Then it may show the sandbox warning, starts the lost-order upload once per
     * run, and finally calls the channel's init on the UI thread.
     */
    @Override
    public void init(final Activity activity, final IDHSDKCallback callback) {
        if (prepareCall(activity, 0, callback)) {
            DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
            String channel = config.DATA.getString("dh_channelName");
            // The channel name is read here only for logging; prepareCall has already rejected an
            // empty one.
            if (channel == null) {
                channel = "";
            }

            Log.d(channel);



            // When dh_eng is set in the config, a sandbox warning appears before init goes on;
            // login and pay repeat the same check.
            boolean eng = config.DATA.getBoolean("dh_eng");
            if (eng) SandboxNotifier.showSandboxWarning(activity);

            Log.d("isStartConsume:"+consumeStarted);
            // Runs once between exit calls. The flag is set even when the upload throws, so a
            // failed upload is not retried until exit clears it.
            if (!consumeStarted) {
                // Made only when absent: the first init, or the first init after exit set the
                // field to null.
                if (transThreadPool == null) {
                    transThreadPool = Executors.newCachedThreadPool();
                }

                // Any exception from the upload is logged through DHException and does not stop
                // channel init.
                try {
                    LostOrderUploader.uploadLostOrders(activity);
                } catch (Exception e) {
                    (new DHException(e)).log();
                }

                consumeStarted = true;
            }

            // Channel init is posted to the UI thread; the config reads and upload above run on
            // the caller's thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DHPlatform.this.platformUnion.init(activity, callback);
                }
            });
        }
    }

    /**
     * Gate before most channel calls. It returns true only when the config is initialised, names a
     * non-empty channel, and a matching channel instance is loaded. On failure the callback, if
     * any, gets resultCode 1 with apiId as the request code. For example, login passes 1, so an
     * uninitialised config yields onDHSDKResult(1, 1, "init params fail").
     */
    private boolean prepareCall(Context context, int apiId, IDHSDKCallback callback) {
        boolean ready = false;
        DHFramework.DHConfig config = DHFramework.getInstance().getConf(context);
        String channel = config.DATA.getString("dh_channelName");
        // Config is checked first, so loadPlatform is never reached with an empty channel name.
        if (!this.isConfigValid(config, channel)) {
            if (callback != null) {
                callback.onDHSDKResult(apiId, 1, "init params fail");
            }
        } else if (!this.loadPlatform(channel)) {
            // Config was valid but the channel could not be resolved or did not match, so the
            // message differs from the config failure.
            if (callback != null) {
                callback.onDHSDKResult(apiId, 1, "fail to init platform");
            }
        } else {
            ready = true;
        }

        return ready;
    }

    /**
     * Resolves the channel once through ChannelHelper and caches it, even when the match check
     * below then fails.
     */
    private boolean loadPlatform(String channelName) {
        if (this.platformUnion == null) {
            this.platformUnion = ChannelHelper.getChannelInstance(channelName);
        }

        // Accepted only if the class name contains channelName, and the check is case-sensitive.
        // For example, "Foo" matches com.dh.FooPlatform but not com.dh.fooPlatform; a later call
        // with a different name fails here and does not load a new channel.
        return this.platformUnion != null && this.platformUnion.getClass().getName().contains(channelName);
    }

    private boolean isConfigValid(DHFramework.DHConfig config, String channelName) {
        // Both must hold: an uninitialised config or an empty channel name makes prepareCall
        // report "init params fail".
        return config.isInit() && !DHTextUtils.isEmpty(channelName);
    }

    /**
     * Login with request id 1. After prepareCall and the optional sandbox warning,
     * DHApiManager.befor may take the call. Otherwise the channel login runs on the UI thread, and
     * a request-code-1 result is routed through DHApiManager.after, whose callback normalises the
     * JSON, caches the account, tracks analytics, saves the raw result and only then replies to
     * the game.
     */
    @Override
    public void login(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        Log.d("login");
        if (prepareCall(activity, 1, dhsdkCallback)) {

            DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
            final boolean eng = config.DATA.getBoolean("dh_eng");
            if (eng) SandboxNotifier.showSandboxWarning(activity);


            // When befor returns true, the channel login is skipped here; befor has the game's
            // callback and any reply is left to it.
            if (!DHApiManager.befor(activity, this.platformUnion, "login", dhsdkCallback)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DHPlatform.this.platformUnion.login(activity, new IDHSDKCallback() {
                            public void onDHSDKResult(final int arg0, final int arg1, final String arg2) {
                                // The game's callback is handed to the channel on every login
                                // result, before any branching.
                                DHPlatform.this.platformUnion.setDHSDKCallback(dhsdkCallback);
                                // Only request code 1 goes through DHApiManager.after; any other
                                // code reaches the game unchanged.
                                if (arg0 == 1) {
                                    DHApiManager.after(activity, DHPlatform.this.platformUnion,
                                            "login", new IDHSDKCallback() {
                                                public void onDHSDKResult(int requestCode, int resultCode, String loginResult) {
                                                    // after may answer with a different request code;
                                                    // such results are forwarded untouched.
                                                    if (requestCode != 1) {
                                                        if (dhsdkCallback != null) {
                                                            dhsdkCallback.onDHSDKResult(requestCode, resultCode, loginResult);
                                                        }
                                                    } else {
                                                        // Non-zero means failure. It is logged, and a null
                                                        // message is replaced by "" before forwarding.
                                                        if (resultCode != 0) {
                                                            DHLogger.e("430000::SDK_CLIENT_LOGIN","401", DHLogJson.Json()
                                                                    .log("login fail " + loginResult)
                                                                    .toJson());

                                                            if (dhsdkCallback != null) {
                                                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, loginResult == null?"":loginResult);
                                                            }
                                                        } else {
                                                            // Defaults of "" mean the cache and analytics get
                                                            // empty strings when the JSON is null or a key
                                                            // cannot be read.
                                                            String accountid = "";
                                                            String account = "";
                                                            String token = "";
                                                            String logintype = "";
                                                            // If loginResult does not parse, normalisation is
                                                            // skipped, the empty defaults are cached, and the
                                                            // game receives "".
                                                            JSONObject result = DHJsonUtils.fromJson(loginResult);
                                                            if (result != null) {
                                                                // userinfo arrives as a string and is replaced by a
                                                                // parsed object. {"userinfo":"{\"a\":1}"} becomes
                                                                // {"userinfo":{"a":1}}, while "" or the text "null"
                                                                // becomes {"userinfo":{}}.
                                                                if(result.has("userinfo")){
                                                                    String userinfo = null;
                                                                    try {
                                                                        userinfo = result.getString("userinfo");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    if (userinfo != null){
                                                                        // Removed before it is re-added, so text that fails
                                                                        // to parse as JSON leaves no userinfo key at all
                                                                        // rather than the raw string.
                                                                        result.remove("userinfo");
                                                                        if(!"".equals(userinfo)&&!"null".equals(userinfo)){
                                                                            JSONObject userinfo2 = null;
                                                                            try {
                                                                                userinfo2 = new JSONObject(userinfo);
                                                                                result.put("userinfo",userinfo2);

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }else {
                                                                            try {
                                                                                JSONObject obj = new JSONObject();
                                                                                result.put("userinfo",obj);

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }

                                                                    }



                                                                }

                                                                // accountview is dropped from the JSON handed to the
                                                                // game.
                                                                result.remove("accountview");

                                                                // getString is tried first and getInt is the
                                                                // fallback. Either way the id ends up as a string,
                                                                // so {"accountid":123} reaches the game as
                                                                // {"accountid":"123"}.
                                                                try {
                                                                    accountid = result.getString("accountid");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    try {
                                                                        accountid = result.getInt("accountid")+"";
                                                                    } catch (JSONException e1) {
                                                                        e1.printStackTrace();
                                                                    }

                                                                }

                                                                // Removed and re-put, so the key holds the string
                                                                // form, or "" when neither read succeeded.
                                                                result.remove("accountid");

                                                                // These run in one try block: if account is missing,
                                                                // token and logintype are not read and keep "".
                                                                try {
                                                                    result.put("accountid",accountid);
                                                                    account = result.getString("account");
                                                                    token = result.getString("token");
                                                                    logintype = result.getString("logintype");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                            // Overwritten on each successful login, with "" for
                                                            // any field that could not be read.
                                                            CacheManager.put("accountid", accountid);
                                                            CacheManager.put("account", account);
                                                            CacheManager.put("logintype", logintype);
                                                            CacheManager.put("token", token);
                                                            Map<String, Object> map = null;
                                                            // login_count defaults to 1 and is raised to 2 only
                                                            // on the first login. verify_type is filled before
                                                            // the increment, so it reports "1" once and "2" on
                                                            // every later login.
                                                            int login_count = DHSPUtils.getInstance(activity).getInt("login_count", 1);
                                                            map = new HashMap<String, Object>();
                                                            // Fixed platform label, the same one pay's event
                                                            // uses.
                                                            map.put("track_platform", "dianhun");
                                                            map.put("account_id", accountid);
                                                            map.put("account_name", account);
                                                            // account_type comes from the cache key
                                                            // login_channelId, which this class never writes.
                                                            map.put("account_type", CacheManager.getString("login_channelId"));
                                                            map.put("verify_type", String.valueOf(login_count));
                                                            if (login_count == 1) {
                                                                DHSPUtils.getInstance(activity).setInt("login_count", ++login_count);
                                                            }
                                                            DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "account_login", map);
                                                            // Saves the raw loginResult, not the normalised JSON
                                                            // the game receives.
                                                            LoginManager2.saveLoginJson(activity, loginResult);
                                                            DHLogger.d("430000::SDK_CLIENT_LOGIN","401", DHLogJson.Json()
                                                                    .base("account_id", accountid)
                                                                    .log(loginResult)
                                                                    .toJson());
                                                            // With dh_mode 1, or dh_mode absent (which defaults
                                                            // to 1), the configured dh_channelId is stored as
                                                            // the login channel. Other modes keep whatever
                                                            // ChannelHelper already holds, and the logged id
                                                            // reflects that.
                                                            int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
                                                            int mode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode", 1);
                                                            if(mode == 1){
                                                                ChannelHelper.setChannelId(activity, channelId);
                                                            }
                                                            int loginchannel = ChannelHelper.getChannelId(activity);
                                                            Log.d("当前登录的渠道ID:" + loginchannel);
                                                            if (dhsdkCallback != null) {
                                                                // The game receives the normalised JSON text, or ""
                                                                // if loginResult could not be parsed.
                                                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, result == null ? "" : result.toString());
                                                            }
                                                        }
                                                    }
                                                }
                                            }, arg0, arg1, arg2.toString());
                                } else if (dhsdkCallback != null) {
                                    // Codes other than 1 skip DHApiManager.after and go directly
                                    // to the game.
                                    dhsdkCallback.onDHSDKResult(arg0, arg1, arg2);
                                }

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Same flow as the one-argument login, except channelName is passed to the channel and no
     * sandbox warning is shown. The result handling below matches it step for step, so a change to
     * either should be mirrored in the other.
     */
    @Override
    public void login(final Activity activity, final String channelName, final IDHSDKCallback dhsdkCallback) {
        if (prepareCall(activity, 1, dhsdkCallback)) {
            if (!DHApiManager.befor(activity, this.platformUnion, "login", dhsdkCallback)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DHPlatform.this.platformUnion.login(activity, channelName, new IDHSDKCallback() {
                            public void onDHSDKResult(final int arg0, final int arg1, final String arg2) {
                                DHPlatform.this.platformUnion.setDHSDKCallback(dhsdkCallback);
                                // As above, only request code 1 is post-processed through
                                // DHApiManager.after.
                                if (arg0 == 1) {
                                    DHApiManager.after(activity, DHPlatform.this.platformUnion,
                                            "login", new IDHSDKCallback() {
                                                public void onDHSDKResult(int requestCode, int resultCode, String loginResult) {
                                                    if (requestCode != 1) {
                                                        if (dhsdkCallback != null) {
                                                            dhsdkCallback.onDHSDKResult(requestCode, resultCode, loginResult);
                                                        }
                                                    } else {
                                                        if (resultCode != 0) {
                                                            DHLogger.e("430000::SDK_CLIENT_LOGIN","401", DHLogJson.Json()
                                                                    .log("login fail " + loginResult)
                                                                    .toJson());


                                                            if (dhsdkCallback != null) {
                                                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, loginResult == null?"":loginResult);
                                                            }
                                                        } else {
                                                            String token = "";
                                                            String account = "";
                                                            String logintype = "";
                                                            String accountid = "";
                                                            // A null parse skips all normalisation and the game
                                                            // gets "".
                                                            JSONObject result = DHJsonUtils.fromJson(loginResult);
                                                            if (result != null) {

                                                                // Same userinfo rewrite: the string becomes an
                                                                // object, "" or "null" becomes {}, and text that
                                                                // fails to parse drops the key.
                                                                if(result.has("userinfo")){
                                                                    String userinfo = null;
                                                                    try {
                                                                        userinfo = result.getString("userinfo");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    if (userinfo != null){
                                                                        result.remove("userinfo");
                                                                        if(!"".equals(userinfo)&&!"null".equals(userinfo)){
                                                                            JSONObject userinfo2 = null;
                                                                            try {
                                                                                userinfo2 = new JSONObject(userinfo);
                                                                                result.put("userinfo",userinfo2);

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }else {
                                                                            try {
                                                                                JSONObject obj = new JSONObject();
                                                                                result.put("userinfo",obj);

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }



                                                                    }



                                                                }

                                                                result.remove("accountview");

                                                                try {
                                                                    // String read first with int fallback, stored back
                                                                    // as a string; "" when both fail.
                                                                    accountid = result.getString("accountid");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    try {
                                                                        accountid = result.getInt("accountid")+"";
                                                                    } catch (JSONException e1) {
                                                                        e1.printStackTrace();
                                                                    }

                                                                }

                                                                result.remove("accountid");

                                                                // account, token and logintype share one try, so a
                                                                // missing account leaves the other two as "".
                                                                try {
                                                                    result.put("accountid",accountid);
                                                                    account = result.getString("account");
                                                                    token = result.getString("token");
                                                                    logintype = result.getString("logintype");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                            CacheManager.put("accountid", accountid);
                                                            CacheManager.put("account", account);
                                                            CacheManager.put("logintype", logintype);
                                                            CacheManager.put("token", token);
                                                            Map<String, Object> map = null;
                                                            // Same counter rule: verify_type is "1" on the first
                                                            // login and "2" afterwards.
                                                            int login_count = DHSPUtils.getInstance(activity).getInt("login_count", 1);
                                                            map = new HashMap<String, Object>();
                                                            map.put("track_platform", "dianhun");
                                                            map.put("account_id", accountid);
                                                            map.put("account_name", account);
                                                            map.put("account_type", CacheManager.getString("login_channelId"));
                                                            map.put("verify_type", String.valueOf(login_count));
                                                            if (login_count == 1) {
                                                                DHSPUtils.getInstance(activity).setInt("login_count", ++login_count);
                                                            }
                                                            DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "account_login", map);
                                                            LoginManager2.saveLoginJson(activity, loginResult);
                                                            DHLogger.d("430000::SDK_CLIENT_LOGIN","401", DHLogJson.Json()
                                                                    .base("account_id", accountid)
                                                                    .log(loginResult)
                                                                    .toJson());

                                                            // Only mode 1, the default, overwrites the stored
                                                            // channel id with dh_channelId.
                                                            int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
                                                            int mode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode", 1);
                                                            if(mode == 1){
                                                                ChannelHelper.setChannelId(activity, channelId);
                                                            }

                                                            int loginchannel = ChannelHelper.getChannelId(activity);
                                                            Log.d("当前登录的渠道ID:" + loginchannel);
                                                            if (dhsdkCallback != null) {
                                                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, result == null ? "" : result.toString());
                                                            }
                                                        }
                                                    }
                                                }
                                            }, arg0, arg1, arg2.toString());
                                } else if (dhsdkCallback != null) {
                                    dhsdkCallback.onDHSDKResult(arg0, arg1, arg2);
                                }

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Passed straight through on the UI thread: no befor or after hook and no result processing.
     * Request id 1 is used only for prepareCall failures.
     */
    @Override
    public void openLogin(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        if (prepareCall(activity, 1, dhsdkCallback)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DHPlatform.this.platformUnion.openLogin(activity, dhsdkCallback);
                }
            });
        }
    }

    /**
     * Logout with request id 4. befor can skip the channel call; otherwise a (4, 0) result clears
     * the saved login by saving "". Every channel result is then forwarded, failures included.
     */
    @Override
    public void logout(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        if (prepareCall(activity, 4, dhsdkCallback)) {
            if (!DHApiManager.befor(activity, this.platformUnion, "logout", dhsdkCallback)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DHPlatform.this.platformUnion.logout(activity, new IDHSDKCallback() {
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                DHPlatform.this.platformUnion.setDHSDKCallback(dhsdkCallback);
                                if (requestCode == 4 && resultCode == 0) {
                                    ChannelHelper.saveLoginResult(activity, "");
                                }

                                if (dhsdkCallback != null) {
                                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Skips prepareCall, so it works even with no channel loaded; returns whatever ChannelHelper
     * reports.
     */
    @Override
    public boolean clearLogin(Activity activity){
        Log.d("clearLogin");
        return ChannelHelper.clearLoginResult(activity);
    }

    /**
     * Skips prepareCall: with no channel loaded yet, nothing happens and the callback is never
     * invoked.
     */
    @Override
    public void checkRealName(final Activity activity, final IDHSDKCallback callback) {
        if (platformUnion != null) {
            platformUnion.checkRealName(activity, callback);
        }
    }

    /**
     * Request id 22 is reported on prepareCall failure; otherwise the channel's realNameAuth runs
     * on the UI thread with the game's callback.
     */
    @Override
    public void realNameAuth(final Activity activity, final IDHSDKCallback callback) {
        Log.d("realNameAuth");
        if (prepareCall(activity, 22, callback)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DHPlatform.this.platformUnion.realNameAuth(activity, callback);
                }
            });
        }
    }

    /**
     * Request id 23. A (23, 0) result is saved as the login result; a failed one is recorded as an
     * Event_Login event naming the channel. Results with other request codes are only forwarded.
     */
    @Override
    public void link(final Activity activity, final String channelName, final IDHSDKCallback callback) {
        Log.d("link");
        if (prepareCall(activity, 23, callback)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DHPlatform.this.platformUnion.link(activity, channelName, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(final int requestCode, final int resultCode, final String resultData) {
                            DHPlatform.this.platformUnion.setDHSDKCallback(callback);
                            // Checks the same id passed to prepareCall, so unrelated results from
                            // the channel are not saved as a login.
                            if (requestCode == 23) {
                                if (resultCode == 0) {
                                    ChannelHelper.saveLoginResult(activity, resultData);
                                } else {
                                    DHLogAgent.getInstance().onEvent(activity
                                            , "Event_Login"
                                            , "link channel:" + channelName
                                            , "fail:" + resultData);
                                }
                            }
                            if (callback != null) {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Request id 24 on prepareCall failure; the channel answers the game's callback directly.
     */
    @Override
    public void queryLinkedInfo(final Activity activity, final IDHSDKCallback callback) {
        Log.d("queryLinkedInfo");
        if (prepareCall(activity, 24, callback)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DHPlatform.this.platformUnion.queryLinkedInfo(activity, callback);
                }
            });
        }
    }

    /**
     * Like the link with a channel name, but a failed result is not recorded as an event.
     */
    @Override
    public void link(final Activity activity, final IDHSDKCallback callback) {
        Log.d("link");
        if (prepareCall(activity, 23, callback)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DHPlatform.this.platformUnion.link(activity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            DHPlatform.this.platformUnion.setDHSDKCallback(callback);
                            if (requestCode == 23) {
                                if (resultCode == 0) {
                                    ChannelHelper.saveLoginResult(activity, resultData);
                                }
                            }
                            if (callback != null) {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * No prepareCall here: platformUnion is read on the UI thread, so an earlier successful
     * prepareCall must already have loaded the channel.
     */
    @Override
    public void openUserCenter(final Activity activity) {
        Log.d("openUserCenter");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DHPlatform.this.platformUnion.openUserCenter(activity);
            }
        });

    }

    /**
     * Same precondition as openUserCenter: a channel must already be loaded.
     */
    @Override
    public void showFloat(final Activity activity) {
        Log.d("showFloat");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHPlatform.this.platformUnion.showFloat(activity);
            }
        });
    }

    /**
     * Same precondition: no prepareCall, so a channel must already be loaded.
     */
    @Override
    public void hideFloat(final Activity activity) {
        Log.d("hideFloat");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHPlatform.this.platformUnion.hideFloat(activity);
            }
        });
    }

    /**
     * Request id 20. The channel's result reaches the game first; a failed (20, non-zero) result
     * is then logged with the requested SKU list.
     */
    @Override
    public void querySkus(final Activity activity, final ArrayList<String> skus, final IDHSDKCallback callback) {
        Log.d("querySkus:" + skus);
        if (prepareCall(activity, 20, callback)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DHPlatform.this.platformUnion.querySkus(activity, skus, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            // The game's callback runs before the failure event, so a delay in
                            // logging does not hold up the reply.
                            if (callback != null) {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                            if (requestCode == 20) {
                                if (resultCode != 0) {
                                    DHLogAgent.getInstance().onEvent(activity
                                            , "Event_Pay"
                                            , "querySkus"
                                            , "fail:" + resultData + ", raw list:" + skus);
                                }
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Pay with request id 2. After prepareCall, the sandbox warning and the befor hook, payInfo is
     * parsed and checked before the channel sees it. Each failed check replies (2, 1, "fail to get
     * pay info") and the channel is never called.
     */
    @Override
    public void pay(final Activity activity, String payInfo, final IDHSDKCallback dhsdkCallback) {
        Log.d("payInfo: " + payInfo);
        if (prepareCall(activity, 2, dhsdkCallback)) {
            DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
            final boolean eng = config.DATA.getBoolean("dh_eng");
            if (eng) SandboxNotifier.showSandboxWarning(activity);
            if (!DHApiManager.befor(activity, this.platformUnion, "pay", dhsdkCallback)) {
                // Parsed once and captured by the callback below. Checks run in order: null or
                // areaId 0, empty roleId, empty currency, then empty uid or a price of 0 or less.
                // For example, price 0 with every other field set fails only at the last check.
                final  DHPlatformPayInfo dhPlatformPayInfo =
                        DHJsonUtils.fromJson(payInfo, DHPlatformPayInfo.class);

                /*----verify start------*/
                if(dhPlatformPayInfo == null || dhPlatformPayInfo.getAreaId() == 0){
                    dhsdkCallback.onDHSDKResult(2,
                            1,
                            "fail to get pay info");
                    Log.e("payinfo : areaId error");
                } else if(TextUtils.isEmpty(dhPlatformPayInfo.getRoleId())){
                    dhsdkCallback.onDHSDKResult(2,
                            1,
                            "fail to get pay info");
                    Log.e("payinfo : roleId error");
                } else if(TextUtils.isEmpty(dhPlatformPayInfo.getCurrency())){
                    dhsdkCallback.onDHSDKResult(2,
                            1,
                            "fail to get pay info");
                    Log.e("payinfo : currency error");
                }
                /*----verify end------*/

                else if (dhPlatformPayInfo == null || DHTextUtils.isEmpty(dhPlatformPayInfo.getUid()) || dhPlatformPayInfo.getPrice() <= 0) {
                    dhsdkCallback.onDHSDKResult(2,
                            1,
                            "fail to get pay info");
                } else {
                    // Only a payInfo that passes every check reaches the channel, on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DHPlatform.this.platformUnion.pay(activity, dhPlatformPayInfo, new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(final int requestCode, final int resultCode, final String resultData) {
                                    // The game's callback is handed to the channel on each pay
                                    // result, as login does.
                                    DHPlatform.this.platformUnion.setDHSDKCallback(dhsdkCallback);
                                    // Only request code 2 is logged, tracked and routed through
                                    // DHApiManager.after; other codes go straight to the game.
                                    if (requestCode == 2) {
                                    if (resultCode != 0) {
                                            // Failure log carries the stored login channel id and
                                            // the raw payInfo text.
                                            int loginChannel = ChannelHelper.getChannelId(activity);
                                            DHLogger.e("530000::SDK_CLIENT_PAY","401", DHLogJson.Json()
                                                    .log("pay channel:" + loginChannel
                                                            + " fail:" + resultData
                                                            + " " + payInfo)
                                                    .toJson());

                                    } else {
                                            // On success the amount is cached as price times
                                            // quantity: price 600 with proNum 2 gives "1200".
                                            // currency_unit is cached as the fixed string "100".
                                            String payment = CacheManager.getString("dh_channelId");
                                            CacheManager.put("pay_amount", String.valueOf(dhPlatformPayInfo.getPrice() * dhPlatformPayInfo.getProNum()));
                                            CacheManager.put("currency_type", dhPlatformPayInfo.getCurrency());
                                            CacheManager.put("currency_unit", "100");
                                            // The pay event is tracked only if setGameUserInfo
                                            // cached a role that still parses. Zone, role and
                                            // levels come from that cached role, while uid, item
                                            // and amount come from payInfo.
                                            String strGameUserInfo = CacheManager.getString("gameUserInfo");
                                            if (!TextUtils.isEmpty(strGameUserInfo)) {
                                                DHPlatformGameUserInfo gameUserInfo = DHJsonUtils.fromJson(strGameUserInfo, DHPlatformGameUserInfo.class);
                                                if (gameUserInfo != null) {
                                                    Map<String, Object> map = null;
                                                    map = new HashMap<String, Object>();
                                                    map.put("track_platform", "dianhun");
                                                    map.put("pay_channel", payment);
                                                    map.put("pay_time", DHDeviceUtils.getCurrentDate());
                                                    // order_id is read from the cache key orderId, which
                                                    // this class never writes.
                                                    map.put("order_id", CacheManager.getString("orderId"));
                                                    map.put("pay_type", "");
                                                    map.put("pay_amount", String.valueOf(dhPlatformPayInfo.getPrice()*dhPlatformPayInfo.getProNum()));
                                                    map.put("currency_type", dhPlatformPayInfo.getCurrency());
                                                    map.put("zid", String.valueOf(gameUserInfo.getAreaId()));
                                                    map.put("role_id", String.valueOf(gameUserInfo.getRoleId()));
                                                    map.put("user_id", dhPlatformPayInfo.getUid());
                                                    map.put("item_id", dhPlatformPayInfo.getProId());
                                                    map.put("role_level", String.valueOf(gameUserInfo.getRoleLevel()));
                                                    map.put("vip_level", String.valueOf(gameUserInfo.getRoleVipLevel()));
                                                    DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "pay", map);
                                                }
                                            }
                                            DHLogger.d("530000::SDK_CLIENT_PAY","401", DHLogJson.Json()
                                                    .log("pay channel:pay success " + " " + payInfo)
                                                    .toJson());
                                        }

                                        // Successes and failures both go through after, which gets
                                        // the game's callback and the channel's result; this
                                        // method makes no direct reply for request code 2.
                                        DHApiManager.after(activity, DHPlatform.this.platformUnion,
                                                "pay", dhsdkCallback, requestCode, resultCode, resultData.toString());
                                } else if (dhsdkCallback != null) {
                                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * Clears consumeStarted and shuts the pool before prepareCall, so both are reset even when the
     * channel exit is not made. The next init then builds a new pool and uploads lost orders
     * again.
     */
    @Override
    public void exit(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        consumeStarted = false;
        releaseTransThreadPool();
        Log.d("shut down trans thread pool");

        if (prepareCall(activity, 3, dhsdkCallback)) {
            Log.v("exit");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DHPlatform.this.platformUnion.exit(activity, dhsdkCallback);
                }
            });
        }
    }

    /**
     * Runs cmd on the shared pool. With no pool (before init or after exit), or a terminated one,
     * cmd is dropped without notice.
     */
    public void executeTransThread(Runnable cmd) {
        if (transThreadPool != null && !transThreadPool.isTerminated()) {
            transThreadPool.execute(cmd);
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; setting the field to null lets
     * the next init build a new pool.
     */
    public void releaseTransThreadPool() {
        if (transThreadPool != null) {
            transThreadPool.shutdownNow();
            transThreadPool = null;
        }
    }

    /**
     * Lifecycle hooks from here to onBackPressed follow one pattern: prepareCall with id 0 and no
     * callback, then a direct call on the caller's thread. A missing channel makes them silent
     * no-ops.
     */
    @Override
    public void onCreate(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onCreate");
            this.platformUnion.onCreate(activity);
        }
    }

    @Override
    public void onStart(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onStart");
            this.platformUnion.onStart(activity);
        }
    }

    @Override
    public void onRestart(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onRestart");
            this.platformUnion.onRestart(activity);
        }
    }

    @Override
    public void onResume(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onResume");
            this.platformUnion.onResume(activity);
        }
    }

    @Override
    public void onPause(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onPause");
            this.platformUnion.onPause(activity);
        }
    }

    @Override
    public void onStop(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onStop");
            this.platformUnion.onStop(activity);
        }
    }

    @Override
    public void onDestroy(final Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onDestroy");
            this.platformUnion.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onActivityResult, requestCode:" + requestCode + ", resultCode" + resultCode + ", data:" + data);
            this.platformUnion.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onNewIntent");
            this.platformUnion.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (prepareCall(activity, 0, null)) {
            Log.v("onBackPressed");
            this.platformUnion.onBackPressed(activity);
        }
    }

    /**
     * No Context is available for prepareCall, so this forwards only when a channel is already
     * loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (platformUnion != null) {
            Log.v("onConfigurationChanged");
            this.platformUnion.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Reports "0" until a channel is loaded, then the channel's own value.
     */
    @Override
    public String sdkVersion() {
        return this.platformUnion != null ? this.platformUnion.sdkVersion() : "0";
    }

    /**
     * Fixed value for this wrapper, independent of the loaded channel.
     */
    @Override
    public float pluginVersion() {
        return 3.54F;
    }

    /**
     * Calls the channel directly without prepareCall, so a channel must already be loaded; results
     * are relayed only when callback is non-null.
     */
    @Override
    public void reservatMethod(final String methodName, String param, final IDHSDKCallback callback) {
        this.platformUnion.reservatMethod(methodName, param, new IDHSDKCallback() {
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                if (callback != null) {
                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            }
        });
    }

    /**
     * Skips the channel entirely and hands the raw param to PluginsManager with the union
     * callback.
     */
    @Override
    public void exec(Activity activity,String param, IDHUnionSDKCallback callback) {
        PluginsManager.dispatchPlugin(activity,param, callback);
    }
}
