/*
 * Holds the property keys that TelvaToSDK.getSDK reads from the channel configuration, the name of
 * the static factory method it calls by reflection, Cocos2d-x bridge class names, and format
 * strings for script callbacks.
 */
package com.telvato.constant;

public class TelvaToConstants {

    // SDK变量
    public final static String SDK_CONFIG_CLASSNAME = "sdk.class";
    /**
     * getSDK calls this static method by reflection on the configured class name to get the shared
     * SDK instance.
     */
    public final static String SDK_INSTANCE_METHOD = "getInstance";
    public final static String SDK_CHANNEL = "sdk.channel";
    public final static String SDK_NOTIFY_URL = "sdk.notifyurl";
    public final static String SDK_ORDER_URL = "sdk.orderurl";
    public final static String CHANNEL_FILE = "channel";

    public final static String COCOS2DXHELPER = "org.cocos2dx.lib.Cocos2dxHelper";
    public final static String COCOS2DXJSJAVABRIDGE = "com.telvato.wrapper.Cocos2dxJavascriptJavaBridge";
    public final static String COCOS2DXLUAJAVABRIDGE = "org.cocos2dx.lib.Cocos2dxLuaJavaBridge";

    /**
     * Filled with String.format, code first and message second; the JS form adds the command as
     * its first value.
     */
    public final static String COCOS2DX_LUA_ARGS = "code=%s&message=%s";
    public final static String COCOS2DX_JS_ARGS = "cmd=%s&code=%s&message=%s";
    /**
     * The formatted argument string is placed inside single quotes as the one argument of this
     * script call.
     */
    public final static String COCOS2DX_JS_CALLBACK_FUN = "gtsdk.cocos_2dx_js_callback('%s')";

    public final static String JS = "JS";
    public final static String LUA = "lua";

}
