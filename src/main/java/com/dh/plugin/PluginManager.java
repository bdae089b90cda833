/*
 * Coordinates the SDK's eight feature plugins for one game activity. init picks, per plugin,
 * either the configured implementation or a built-in default, starts each one, and collects their
 * asynchronous results. Each plugin callback becomes a main-looper message whose what is the
 * plugin number (1 platform through 8 gamepad); PluginMessageHandler forwards ordinary results to
 * the SDK callback and folds init results (requestCode 0) into one combined init outcome. The
 * plugin fields, init tracking map and SDK callback are static and shared with the lifecycle and
 * getter methods, which fall back to defaults whenever a field is null; onDestroy wipes this
 * state.
 */
package com.dh.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHPermissionDialog;
import com.dh.log.DHLogAgent;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

public class PluginManager implements IDHPlugin {

    /**
     * Eagerly created, and the constructor is private, so getInstance is the only access; most
     * state is held in static fields rather than on this instance.
     */
    private static PluginManager instance = new PluginManager();
    private static final Object lock = new Object();
    /**
     * Bound to the main looper, so plugin results posted from any thread are handled one at a time
     * on the main thread by PluginMessageHandler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new PluginMessageHandler());
    private static IDHSDKCallback sdkCallback;
    /**
     * Keys are plugin numbers awaiting their init result; the value records whether that plugin
     * was configured (true) or is a default (false). An entry is added before a plugin's init and
     * removed when its requestCode 0 result is handled, so an empty map means the init round has
     * finished.
     */
    private static SparseBooleanArray initStates = new SparseBooleanArray(8);
    private static IDHPlatform platformPlugin;
    private static IDHAnalysis analysisPlugin;
    private static IDHShare sharePlugin;
    private static IDHAd adPlugin;
    private static IDHFaq faqPlugin;
    private static IDHPush pushPlugin;
    private static IDHVoice voicePlugin;
    private static IDHGamePad gamePadPlugin;
    private Activity mActivity;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return instance;
    }

    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {
        // Stored first so that any result, including the config failure reported by initPlugins,
        // reaches this callback.
        sdkCallback = dhsdkCallback;
        mActivity = activity;
        // Installs DHException as the process-wide handler for uncaught exceptions on any thread.
        Thread.setDefaultUncaughtExceptionHandler(new DHException());

        DHUIHelper.setLanguage(activity);

        // When do_not_check_permission is true, plugins start at once; otherwise they start only
        // if basic permissions are held.
        boolean ignorePermission = DHFramework.getInstance().getConf(activity).DATA.getBoolean("do_not_check_permission", false);
        if (ignorePermission) {
            Log.e("配置了不检查权限");
            initPlugins(activity);
        } else {
            // If this returns false, the plugins are not started here; they start only when the
            // listener's onGranted fires.
            if (DHPermissionUtils.hasBasicPermission(activity, new DHPermissionDialog.IPermissionListener() {
                @Override
                public void onGranted() {
                    initPlugins(activity);
                }
            })) {
                initPlugins(activity);
            } else {
                Log.d("basic permissions not granted");
            }
        }

    }

    /**
     * Builds a tag like "platform-<v>|analysis-<v>|share-<v>|ad-<v>|faq-<v>" through the getters,
     * so defaults report their own versions; push, voice and gamepad are not included.
     */
    private String getVersionInfo() {
        String tag = "";
        tag += "platform-" + getPlatform().pluginVersion();
        tag += "|analysis-" + getAnalysis().pluginVersion();
        tag += "|share-" + getShare().pluginVersion();
        tag += "|ad-" + getAd().pluginVersion();
        tag += "|faq-" + getFaq().pluginVersion();
        return tag;
    }

    private void initPlugins(final Activity activity) {
        final DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
        // An uninitialised config ends the call with a requestCode 0, resultCode 1 result that
        // goes straight to the SDK callback, bypassing the init tracking map.
        if (!config.isInit()) {
            onPluginResult(0, 1, "init params fail");
            return;
        }
        // All eight initX calls run inside this one UI-thread runnable, and postResult only
        // enqueues messages on the main looper. So every initStates entry is in place before the
        // first result is handled, and the round cannot be reported complete too early.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfigManager.initActivity(activity);

                //初始化各个插件
                initPlatform(config, activity);
                initAnalysis(config, activity);
                initShare(config, activity);
                initAd(config, activity);
                initFaq(config, activity);
                initPush(config, activity);
                initVoice(config, activity);
                initGamePad(config, activity);

                // Runs after every plugin field has been assigned, so the tag reflects the chosen
                // plugins.
                String version = getVersionInfo();
                DHLogAgent.getInstance().initLog(activity, "2.81", version);

            }
        });
    }

    /**
     * Same shape as every initX method. The field is reassigned on each call, but init runs only
     * when the plugin number has no pending entry, so a repeated initPlugins before this plugin's
     * init result arrives does not start it twice. Once the result is handled, the entry is gone
     * and a later call starts the plugin again.
     */
    protected void initGamePad(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.GamePad.GamePad_NAME);
        int pluginNum = 8;
        // PluginFactory.getGamePad may itself return the default when its lookup gives null, yet
        // the map still records true because the key is configured.
        gamePadPlugin = hasPlugin ? PluginFactory.getGamePad() : PluginFactory.getDefaultGamePad();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            // The callback tags every result with this plugin's number so the handler knows which
            // plugin reported; it may be invoked from any thread.
            gamePadPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    protected void initVoice(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Voice.VOICE_NAME);
        int pluginNum = 7;
        voicePlugin = hasPlugin ? PluginFactory.getVoice() : PluginFactory.getDefaultVoice();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            voicePlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initAd(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Advertise.ADVERTISE_NAME);
        // These numbers become the what of each message and appear in the init log, e.g. "[4 :
        // ...] " for ad.
        int pluginNum = 4;
        adPlugin = hasPlugin ? PluginFactory.getAd() : PluginFactory.getDefaultAd();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            adPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initShare(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Share.SHARE_NAME);
        int pluginNum = 3;
        sharePlugin = hasPlugin ? PluginFactory.getShare() : PluginFactory.getDefaultShare();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            sharePlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initPush(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Push.PUSH_NAME);
        int pluginNum = 6;
        pushPlugin = hasPlugin ? PluginFactory.getPush() : PluginFactory.getDefaultPush();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            pushPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initAnalysis(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Analysis.ANALYSIS_NAME);
        int pluginNum = 2;
        analysisPlugin = hasPlugin ? PluginFactory.getAnalysis() : PluginFactory.getDefaultAnalysis();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            analysisPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initFaq(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Faq.FAQ_NAME);
        int pluginNum = 5;
        faqPlugin = hasPlugin ? PluginFactory.getFaq() : PluginFactory.getDefaultFaq();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            faqPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initPlatform(DHFramework.DHConfig config, Activity activity) {
        boolean hasPlugin = hasPluginConfig(config, DHPluginScheme.Platform.CHANNEL_NAME);
        // The true/false stored for platform and the others decides whether their init results
        // count toward the final verdict.
        int pluginNum = 1;
        platformPlugin = hasPlugin ? PluginFactory.getPlatform() : PluginFactory.getDefaultPlatform();
        if (initStates.indexOfKey(pluginNum) < 0) {
            initStates.put(pluginNum, hasPlugin);
            final int finalPlugin = pluginNum;
            platformPlugin.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    postResult(finalPlugin, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private boolean hasPluginConfig(DHFramework.DHConfig config, String pluginKey) {
        // A missing or empty value means the plugin is not configured; DHTextUtils.isEmpty decides
        // which strings count as empty.
        String id = config.DATA.getString(pluginKey);
        return !DHTextUtils.isEmpty(id);
    }

    private void postResult(int plugin, int requestCode, int resultCode, String resultData) {
        // Packs the plugin number into what, the two codes into arg1 and arg2, and the text into
        // obj, matching how handleMessage unpacks them.
        Message message = handler.obtainMessage(plugin, requestCode, resultCode, resultData);
        message.sendToTarget();
    }

    private void onPluginResult(final int requestCode, final int resultCode, final String resultData) {
        // Results are logged even when no SDK callback is set; the callback runs later on the
        // framework main loop, and onDestroy drops such pending posts.
        logResult(requestCode, resultCode, resultData);

        if (sdkCallback != null) {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    sdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });
        }

    }

    private void logResult(int requestCode, int resultCode, String resultData) {
        String result = "requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultData: " + resultData;
        Log.d(result);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
        // Replaces the stored callback and hands it directly to the exit of six plugins, so their
        // results skip the message handler; voice and gamepad are not exited.
        sdkCallback = dhsdkCallback;
        getPlatform().exit(activity, sdkCallback);
        getAnalysis().exit(activity, sdkCallback);
        getShare().exit(activity, sdkCallback);
        getAd().exit(activity, sdkCallback);
        getFaq().exit(activity, sdkCallback);
        getPush().exit(activity, sdkCallback);
    }

    @Override
    public void initApplication(Application context) {
        System.out.println("initApplication:DHPlugin");
        // Uses the factory rather than the field because initPlugins has not yet run at
        // application start, so the platform is resolved by class name regardless of
        // configuration.
        PluginFactory.getPlatform().initApplication(context);
    }

    private class PluginMessageHandler implements Handler.Callback {

        /**
         * These three fields accumulate over the results of one init round and are reset when that
         * round completes.
         */
        private boolean initFailed = false;
        private boolean hasPlugin = false;
        private String resultLog = "";

        @Override
        public boolean handleMessage(Message msg) {
            synchronized (lock) {
                int plugin = msg.what;
                int requestCode = msg.arg1;
                int resultCode = msg.arg2;
                String resultData = (String) msg.obj;

                String result = "what:" + plugin + ", requestCode:" + requestCode + ", resultCode:" + resultCode + ", resultData:" + resultData;
                Log.d(result);

                // A non-zero requestCode marks an ordinary plugin result, forwarded unchanged;
                // requestCode 0 is an init result and counts toward the round.
                if (requestCode != 0) {
                    //非初始化情况的结果
                    onPluginResult(requestCode, resultCode, resultData);
                } else {
                    //初始化情况
                    boolean isLoad = initStates.get(plugin);
                    //在配置中，才做判断，而默认插件只用于顶替结果
                    if (isLoad) {
                        // Only configured plugins affect the verdict: hasPlugin becomes true once
                        // any of them reports, and initFailed stays true after any of them reports
                        // resultCode 1. A number absent from the map reads as false, so its result
                        // only reaches the log.
                        hasPlugin = isLoad;
                        if (!initFailed) {
                            initFailed = (resultCode == 1);
                        }
                    }

                    // Every init result is recorded here, defaults included, e.g. "[2 : ok] ".
                    resultLog += "[" + plugin + " : " + resultData + "] ";

                    initStates.delete(plugin);
                    // Worked case: platform is configured and reports resultCode 0, and the other
                    // seven are defaults; after the eighth result, hasPlugin is true and
                    // initFailed is false, so retCode is 0 with "init ok: { [1 : ...] ... }". With
                    // no key configured, hasPlugin stays false and the round reports resultCode 1
                    // even if every default succeeded.
                    if (initStates.size() <= 0) {
                        Log.i("dh init complete");
                        boolean isInitOk = hasPlugin && !initFailed;
                        Log.d("hasPlugin:" + hasPlugin);
                        Log.d("isInitFail:" + initFailed);
                        int retCode = isInitOk ? 0 : 1;
                        String initResult = (isInitOk ? "init ok: { " : "init fail: { ");
                        initResult += resultLog + "}";
                        onPluginResult(0, retCode, initResult);
                        // Reset so that a later init round starts from a clean verdict and an
                        // empty log.
                        initFailed = false;
                        hasPlugin = false;
                        resultLog = "";
                    }
                }
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }
    }

    // other
    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle calls go through the getters, so before init or after onDestroy they reach the
        // default plugins; only platform, ad, share and analysis get onCreate.
        DHActivityManager.onCreate(activity);
        DHUIHelper.setLanguage(activity);
        getPlatform().onCreate(activity);
        getAd().onCreate(activity);
        getShare().onCreate(activity);
        getAnalysis().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        DHActivityManager.onStart(activity);
        getPlatform().onStart(activity);
        getAd().onStart(activity);
        getShare().onStart(activity);
        getAnalysis().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        DHActivityManager.onRestart(activity);
        getPlatform().onRestart(activity);
        getAd().onRestart(activity);
        getShare().onRestart(activity);
        getAnalysis().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DHActivityManager.onResume(activity);
        DHUIHelper.setLanguage(activity);
        getPlatform().onResume(activity);
        getAd().onResume(activity);
        getShare().onResume(activity);
        getAnalysis().onResume(activity);
        // Voice receives onResume and onStop only, not the other lifecycle calls.
        getVoice().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DHActivityManager.onPause(activity);
        getPlatform().onPause(activity);
        getAd().onPause(activity);
        getShare().onPause(activity);
        getAnalysis().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DHActivityManager.onStop(activity);
        getPlatform().onStop(activity);
        getAd().onStop(activity);
        getShare().onStop(activity);
        getAnalysis().onStop(activity);
        getVoice().onStop(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getPlatform().onConfigurationChanged(newConfig);
        getAd().onConfigurationChanged(newConfig);
        getShare().onConfigurationChanged(newConfig);
        getAnalysis().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed(Activity activity) {
        getPlatform().onBackPressed(activity);
        getAd().onBackPressed(activity);
        getShare().onBackPressed(activity);
        getAnalysis().onBackPressed(activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the gamepad plugin sees key events, and its return value decides whether the event
        // counts as consumed.
        return getGamePad().dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return getGamePad().dispatchGenericMotionEvent(event);
    }

    @Override
    public void onDestroy(Activity activity) {
        DHActivityManager.onDestroy(activity);
        getPlatform().onDestroy(activity);
        getAd().onDestroy(activity);
        getShare().onDestroy(activity);
        getAnalysis().onDestroy(activity);
        // Clears every pending task on the shared framework main-loop handler, not only this
        // class's posts, and then all pending plugin result messages.
        DHFramework.MAINLOOP_HANDLER.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // Emptying the map lets the next init start every plugin again, and nulling the fields
        // makes the getters return defaults until then.
        initStates.clear();
        sdkCallback = null;
        platformPlugin = null;
        analysisPlugin = null;
        sharePlugin = null;
        adPlugin = null;
        faqPlugin = null;
        pushPlugin = null;
        voicePlugin = null;
        // Only the stored activity is forgotten; destroying a different activity leaves mActivity
        // in place.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DHActivityManager.onActivityResult(activity, requestCode, resultCode, data);
        getPlatform().onActivityResult(activity, requestCode, resultCode, data);
        getAd().onActivityResult(activity, requestCode, resultCode, data);
        getShare().onActivityResult(activity, requestCode, resultCode, data);
        getAnalysis().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DHActivityManager.onNewIntent(activity, intent);
        getPlatform().onNewIntent(activity, intent);
        getAd().onNewIntent(activity, intent);
        getShare().onNewIntent(activity, intent);
        getAnalysis().onNewIntent(activity, intent);
    }

    //get Plugins
    @Override
    public IDHPlatform getPlatform() {
        // Falls back to the default while init has not assigned the field or after onDestroy
        // cleared it; the getters below follow the same rule.
        return platformPlugin != null ? platformPlugin : PluginFactory.getDefaultPlatform();
    }

    @Override
    public IDHAnalysis getAnalysis() {
        return analysisPlugin != null ? analysisPlugin : PluginFactory.getDefaultAnalysis();
    }

    @Override
    public IDHShare getShare() {
        return sharePlugin != null ? sharePlugin : PluginFactory.getDefaultShare();
    }

    @Override
    public IDHAd getAd() {
        return adPlugin != null ? adPlugin : PluginFactory.getDefaultAd();
    }

    @Override
    public IDHFaq getFaq() {
        return faqPlugin != null ? faqPlugin : PluginFactory.getDefaultFaq();
    }

    @Override
    public IDHPush getPush() {
        return pushPlugin != null ? pushPlugin : PluginFactory.getDefaultPush();
    }

    @Override
    public IDHVoice getVoice() {
        return voicePlugin != null ? voicePlugin : PluginFactory.getDefaultVoice();
    }

    @Override
    public IDHGamePad getGamePad() {
        // Same fallback rule, used by dispatchKeyEvent and dispatchGenericMotionEvent.
        return gamePadPlugin != null ? gamePadPlugin : PluginFactory.getDefaultGamePad();
    }

}
