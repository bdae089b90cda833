/*
 * Resolves each plugin interface to an implementation. The real plugin is fetched as a singleton
 * by a fixed fully qualified class name through DHHookUtils, and when that lookup yields null the
 * matching Default* singleton is returned instead. PluginManager calls the getX methods for
 * plugins named in the configuration and the getDefaultX methods otherwise, so a configured plugin
 * whose lookup gives null still ends up on its default. notifyEmptyPlugin reports a missing plugin
 * through a caller-supplied callback.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.ad.DefaultAd;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.DefaultAnalysis;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.DefaultFaq;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.DefaultGamePad;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.DefaultPlatform;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.DefaultPush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.DefaultShare;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.DefaultVoice;
import com.dh.plugin.base.voice.IDHVoice;

public class PluginFactory {

    /**
     * Whether this returns null or an instance depends wholly on DHHookUtils; every typed getter
     * below casts any non-null result.
     */
    public static Object getSingleton(String className) {
        return DHHookUtils.getClassSingleton(className);
    }

    /**
     * 插件空的通知
     *
     * @param pluginNum 插件编号
     * @param msg       该功能插件出错的描述信息
     * @param callback  接收结果的回调
     */
    public static void notifyEmptyPlugin(int pluginNum, int requestCode, int resultCode, String msg, IDHSDKCallback callback) {
        // requestCode and resultCode pass through unchanged and the text is built from the number,
        // e.g. pluginNum 3 and msg "not found" give "No.3 plugin empty not found"; a null callback
        // throws NullPointerException here.
        callback.onDHSDKResult(requestCode, resultCode, "No." + pluginNum + " plugin empty " + msg);
    }

    /**-------------------- platform plugin --------------------**/

    public static IDHPlatform getPlatform() {
        // The cast throws ClassCastException if the object found under this name does not
        // implement IDHPlatform; the same holds for every typed getter in this class.
        Object obj = getSingleton("com.dh.platform.DHPlatform");
        IDHPlatform platform = obj != null ? (IDHPlatform) obj : PluginFactory.getDefaultPlatform();
        return platform;
    }

    public static IDHPlatform getDefaultPlatform() {
        // Used as the fallback when the lookup gives null, and called directly by PluginManager
        // when no channel key is configured.
        return DefaultPlatform.getInstance();
    }

    /**-------------------- analysis plugin --------------------**/

    public static IDHAnalysis getAnalysis() {
        Object obj = getSingleton("com.dh.analysis.DHAnalysis");
        IDHAnalysis analysis = obj != null ? (IDHAnalysis) obj : PluginFactory.getDefaultAnalysis();
        return analysis;
    }

    public static IDHAnalysis getDefaultAnalysis() {
        return DefaultAnalysis.getInstance();
    }

    /**-------------------- faq plugin --------------------**/

    public static IDHFaq getFaq() {
        Object obj = getSingleton("com.dh.faq.DHFaq");
        IDHFaq faq = obj != null ? (IDHFaq) obj : PluginFactory.getDefaultFaq();
        return faq;
    }

    public static IDHFaq getDefaultFaq() {
        return DefaultFaq.getInstance();
    }

    /**-------------------- share plugin --------------------**/

    public static IDHShare getShare() {
        Object obj = getSingleton("com.dh.share.DHShare");
        IDHShare share = obj != null ? (IDHShare) obj : PluginFactory.getDefaultShare();
        return share;
    }

    public static IDHShare getDefaultShare() {
        return DefaultShare.getInstance();
    }

    /**-------------------- ad plugin --------------------**/

    public static IDHAd getAd() {
        // Same lookup-then-fallback pattern as the other getters, keyed on the ad class name.
        Object obj = getSingleton("com.dh.ad.DHAd");
        IDHAd ad = obj != null ? (IDHAd) obj : PluginFactory.getDefaultAd();
        return ad;
    }

    public static IDHAd getDefaultAd() {
        return DefaultAd.getInstance();
    }

    /**-------------------- push plugin --------------------**/

    public static IDHPush getPush() {
        Object obj = getSingleton("com.dh.push.DHPush");
        IDHPush push = obj != null ? (IDHPush) obj : PluginFactory.getDefaultPush();
        return push;
    }

    public static IDHPush getDefaultPush() {
        return DefaultPush.getInstance();
    }

    /**-------------------- voice plugin --------------------**/

    public static IDHVoice getVoice() {
        Object obj = getSingleton("com.dh.voice.DHVoice");
        IDHVoice voice = obj != null ? (IDHVoice) obj : PluginFactory.getDefaultVoice();
        return voice;
    }

    public static IDHVoice getDefaultVoice() {
        return DefaultVoice.getInstance();
    }

    /**-------------------- gamepad plugin --------------------**/

    public static IDHGamePad getGamePad() {
        // Same pattern; PluginManager sends key and motion events only to the plugin returned
        // here.
        Object obj = getSingleton("com.dh.gamepad.DHGamePad");
        IDHGamePad gamePad = obj != null ? (IDHGamePad) obj : PluginFactory.getDefaultGamePad();
        return gamePad;
    }

    public static IDHGamePad getDefaultGamePad() {
        return DefaultGamePad.getInstance();
    }

}
