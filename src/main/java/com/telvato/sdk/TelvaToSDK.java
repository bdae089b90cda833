/*
 * Acts as the game's SDK front end for initialization, login, payment, logout, exit, statistics
 * and Android lifecycle events. In this class most of these methods only log or do nothing. getSDK
 * creates one shared instance: it takes a class name from its argument, or from a properties file
 * loaded through the Activity, and calls that class's static getInstance by reflection. The result
 * is cast to TelvaToSDK, so that class can override these methods. Every pay overload ends in
 * pay(Map, CallbackListener<OrderVo>). requestPermission, copyToClipboard and openBrowser use the
 * static Activity, so setContext, or getSDK called with an Activity, must run first.
 */
package com.telvato.sdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telvato.callback.CallbackListener;
import com.telvato.constant.GTPayConstant;
import com.telvato.constant.TelvaToConstants;
import com.telvato.exception.ArgsTypeErrorException;
import com.telvato.utils.GameUtils;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.OrderVo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * <pre>
 * SDK库
 * </pre>
 *
 */
public class TelvaToSDK implements ITelvaToSDKInterface {
    private static final String TAG = "TelvaToSDK";
    /**
     * <pre>
     * 是否初始化成功
     * </pre>
     */
    private boolean _isInited;
    /**
     * <pre>
     * 当前登录状态
     *
     * </pre>
     */
    private boolean _isLogin;
    /**
     * <pre>
     * Token
     * </pre>
     */
    private String _sessionTokenId;
    /**
     * <pre>
     * SDK单例
     * </pre>
     */
    private static TelvaToSDK _instance;

    /**
     * This field is static, so one Activity is shared by all callers. It is null until setContext
     * runs, or until getSDK runs with an Activity argument.
     */
    private static Activity mContext;

    /**
     * Set only when getSDK reads a non-empty properties file; otherwise it stays an empty string.
     * It becomes null if the file lacks the key, because Properties.getProperty returns null for a
     * missing key.
     */
    protected static String _channelType = "";

    /**
     * Filled in the same way as _channelType, from the notify URL key of the properties file.
     */
    private static String _notifyurl = "";

    /**
     * Filled in the same way as _channelType, from the order URL key of the properties file.
     */
    private static String _orderurl = "";
    //申请权限Request的code
    private int permission = 200;
    /**
     * Read and written only through isDebugMode and setDebugMode.
     */
    private boolean debugMode = false;

    /**
     * <pre>
     * sdk初始化方法
     *
     * @param paramCallbackListener 初始化的回调接口
     * </pre>
     */
    @Override
    public void initialization(CallbackListener<String> paramCallbackListener) {
        // Only logs; the listener is never called in this class, so a caller waiting on it gets no
        // result.
        Log.d(TAG, "invoke method: TelvaToSDK::initialization");

    }

    /*
     * <pre> SDK方法 . 传递一个登陆回调 <br />
     * 账号登陆 <br /> </pre>
     * 
     * @param paramCallbackListener
     *            渠道登陆的回调函数
     */
    @Override
    public void login(CallbackListener<String> paramCallbackListener) {
        // Only logs; the login listener is not called here.
        Log.d(TAG, "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    public void login(String payResultParamString,
            CallbackListener<String> paramCallbackListener) {
        // The string argument is logged directly in front of the fixed text, with no separator.
        Log.d(TAG, payResultParamString + "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    @Override
    public void pay(Map<String,String> payVO,CallbackListener<OrderVo> paramCallbackListener) {
        // All other pay overloads end here. This method only logs the map, rendered by
        // GameUtils.mapToString, and never calls the listener.
        Log.d(TAG,
                "invoke method: pay(Map<String, String> payVO,CallbackListener<OrderVO> paramCallbackListener)");
        Log.d(TAG, " 参数为:" + GameUtils.mapToString(payVO));

    }

    /**
     * <pre>
     * SDK方法 渠道注销接口方法 <br />
     *
     * @param forceClose
     *            是否直接关闭SDK
     * </pre>
     */
    @Override
    public void logout(boolean forceClose) {
        // forceClose is ignored in this class.
        Log.d(TAG, "invoke method:logout");
    }

    /**
     * <pre>
     * SDK方法 渠道退出接口方法
     *
     * @param paramCallbackListener
     * </pre>
     */
    @Override
    public void exit(CallbackListener<String> paramCallbackListener) {
        // Only logs; the exit listener is not called here.
        Log.d(TAG, "invoke method:exit");
    }

    /**
     * No other method in this class changes the init, login and token state; only these setters
     * write it.
     */
    public boolean isInited() {
        return _isInited;
    }

    public void setInited(boolean isInit) {
        this._isInited = isInit;
    }

    public boolean isLogin() {
        return _isLogin;
    }

    public void setLogin(boolean login) {
        this._isLogin = login;
    }

    public String getSessionTokenId() {
        return _sessionTokenId;
    }

    public void setSessionTokenId(String sessionTokenId) {
        this._sessionTokenId = sessionTokenId;
    }

    /**
     * <pre>
     * 获取SDK控制对象 <br/>
     * 参数为实现类类名或Activity，Activity时从配置文件读取实现类
     * </pre>
     */
    public synchronized static TelvaToSDK getSDK(Object... args) {
        // Real work happens only while _instance is null. Once an instance exists, every later
        // call returns it and ignores its arguments.
        if (_instance == null) {
            Log.i(TAG, "首次初始化SDK引擎");
            String sdk = null;
            // With no arguments, the method logs an error and returns null.
            if (args == null || args.length <= 0) {
                Log.e(TAG, "SDK初始化失败! SDK没有初始化 请传入类名/或者Activity");
            } else {
                Properties pro = null;
                // 初始化SDK
                if (args[0].getClass() == String.class) {
                    sdk = args[0].toString();
                } else if (args[0] instanceof Activity) {
                    // The Activity is stored before the properties are loaded, because
                    // loadProperties is given the Activity through getContext.
                    TelvaToSDK.setContext((Activity) args[0]);
                    pro = GameUtils.loadProperties(TelvaToSDK.getContext());
                    // If the properties are empty, the method falls back to this class, and its
                    // getInstance creates a plain TelvaToSDK.
                    if (pro.size() < 1) {
                        sdk = TelvaToSDK.class.getName();
                    } else {
                        // Any key missing from the file gives null here, and a null class name
                        // then goes on to classIsExist.
                        sdk = pro.getProperty(TelvaToConstants.SDK_CONFIG_CLASSNAME);
                        _channelType = pro.getProperty(TelvaToConstants.SDK_CHANNEL);
                        _notifyurl = pro.getProperty(TelvaToConstants.SDK_NOTIFY_URL);
                        _orderurl = pro.getProperty(TelvaToConstants.SDK_ORDER_URL);
                    }
                } else {
                    Log.e(TAG, "初始化SDK失败 参数类型错误");
                    // The exception is thrown and caught at once only to print a stack trace. sdk
                    // stays null, and the method continues to the class check.
                    try {
                        throw new ArgsTypeErrorException("参数类型错误!");
                    } catch (ArgsTypeErrorException e) {
                        e.printStackTrace();
                    }
                }
                if (GameUtils.classIsExist(sdk)) {
                    try {
                        // The cast runs inside the try block, so a class that does not extend
                        // TelvaToSDK, or has no static getInstance, is caught and logged.
                        // _instance then stays null, and the next getSDK call tries again.
                        _instance = (TelvaToSDK) GameUtils.invokeStaticMethod(sdk,
                                TelvaToConstants.SDK_INSTANCE_METHOD);
                    } catch (Exception e) {
                        Log.e(TAG,
                                "SDK初始化失败! 请在GameTreesSDK的实现类里加入 getInstance方法",
                                e);
                    }
                }
            }
        }
        return _instance;
    }

    //字符串参数解析为map后调用map版本的支付
    @Override
    public void pay(String contractString, final CallbackListener<String> listener) {
        Log.d(TAG,
                "invoke method:pay(String param, CallbackListener<String> paramCallbackListener)" + " param is:"
                        + contractString);
        // The contract string is turned into a key/value map by GameUtils.getURLParams and passed
        // to the map form of pay.
        Map<String, String> payVO = GameUtils.getURLParams(contractString);
        // Wraps the String listener so that it gets only the order id of the returned OrderVo. A
        // null listener drops the result, and a null OrderVo passed to a non-null listener would
        // throw on getOrderId.
        pay(payVO, new CallbackListener<OrderVo>() {

            @Override
            public void callback(int code, OrderVo message) {
                if (listener != null)
                    listener.callback(code, message.getOrderId());
            }
        });
    }

    /*
     * 灵活版本
     */
    @Override
    public void pay(String orderId, String roleId, String roleName,
                    String itemId, String itemName,
                    String unitPrice, int defaultCount, String callBackInfo,
                    CallbackListener<OrderVo> paramCallbackListener) {
        Log.d(TAG,
                "invoke method:pay(String roleId, String roleName,String itemId, String itemName,"
                        + "int unitPrice, int defaultCount, String callBackInfo,"
                        + "String callBackUrl, CallbackListener<OrderVO> paramCallbackListener)");

        Map<String, String> payVO = new HashMap<String, String>();
        // A null or blank order id, for example "  " (trim gives ""), is replaced by a random UUID
        // string, so the map always carries an order id.
        if (orderId == null || orderId.trim().equals("")) {
            orderId = UUID.randomUUID().toString();
        }
        payVO.put(GTPayConstant.PAY_ORDERID, orderId);
        payVO.put(GTPayConstant.PAY_ROLEID, roleId);
        payVO.put(GTPayConstant.PAY_ROLENAME, roleName);
        payVO.put(GTPayConstant.ITEM_ID, itemId);
        payVO.put(GTPayConstant.ITEM_NAME, itemName);
        payVO.put(GTPayConstant.PAY_CUSTOM, callBackInfo);
        // The count is stored as decimal text, for example 3 becomes "3". The other values go in
        // as given, and HashMap accepts null values.
        payVO.put(GTPayConstant.ITEM_COUNT, Integer.toString(defaultCount));
        payVO.put(GTPayConstant.ITEM_UNITPRICE, unitPrice);
        pay(payVO, paramCallbackListener);
    }

    /**
     * 设置多渠道的扩展参数
     */
    @Override
    public void setExtData(String extDataStr) {
        // Only logs; the extension data is not stored in this class.
        Log.d(TAG, "invoke method:setExtData(String extString)");
    }

    /**
     * Delegates to GameUtils.getUDID.
     */
    public String getUDID() {
        return GameUtils.getUDID();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public TelvaToSDK() {

    }

    public synchronized static TelvaToSDK getInstance()
    {
        // Fills the same _instance that getSDK checks. If this method runs first, a later getSDK
        // returns this plain instance and never reads the configuration.
        if (TelvaToSDK._instance == null) {
            _instance = new TelvaToSDK();
        }
        return _instance;
    }

    /**
     * 获取当前绑定的 Activity
     */
    public static Activity getContext() {
        return mContext;
    }

    public static void setContext(Activity mActivity) {
        mContext = mActivity;
    }

    /**
     * <pre>
     * 申请运行时权限，每次调用后请求码递增
     *
     * @param permissionName 权限名
     * </pre>
     */
    public void requestPermission(String permissionName) {
        // The request code starts at 200 and goes up by one after every call, even when the
        // permission is already granted. For example, the first call uses 200 and the second uses
        // 201, so callers must track which code matches which permission.
        Log.d(TAG, "requestPermission:" + permissionName);
        //  检查该权限是否已经获取
        int nCheckPermission = PermissionChecker.checkSelfPermission(getContext(), permissionName);
        // 如果没有授予该权限，就去提示用户请求
        if (nCheckPermission != PackageManager.PERMISSION_GRANTED) {
            // Asks only when the permission is not granted. The answer arrives later, through the
            // Activity's permission result callback, with the current code.
            ActivityCompat.requestPermissions(getContext(), new String[]{permissionName}, permission);
        }
        permission++;
    }

    /**
     * 检查悬浮窗权限
     *
     * @param context
     * @return 是否拥有悬浮窗权限
     */
    public boolean checkFloatPermission(Context context) {
        // Below API 19 the overlay permission is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        //6.0以下，通过反射调用AppOpsManager判断
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // For API 19 to 22, the method reads Context.APP_OPS_SERVICE by reflection, gets the
            // AppOpsManager and calls checkOp. Any reflection error makes it return false.
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String manager = (String) object;
                Method method = clazz.getMethod("getSystemService", String.class);
                Object mm = method.invoke(context, manager);
                clazz = Class.forName("android.app.AppOpsManager");
                Field field2 = clazz.getDeclaredField("MODE_ALLOWED");
                field2.setAccessible(true);
                Method method2 = clazz.getMethod("checkOp", int.class, int.class, String.class);
                Object result2 = method2.invoke(mm, 24, Binder.getCallingUid(), context.getPackageName());
                int resultCode = (Integer) result2;
                // Returns true only when the mode equals AppOpsManager.MODE_ALLOWED, which is also
                // read by reflection.
                if (resultCode != field2.getInt(clazz)) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            // From API 26 on, the permission counts as granted if canDrawOverlays is true or the
            // op mode is allowed or ignored. API 23 to 25 relies on canDrawOverlays alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (manager == null) {
                    return false;
                }
                int result = manager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
                return (Settings.canDrawOverlays(context) || (result == AppOpsManager.MODE_ALLOWED) || (result == AppOpsManager.MODE_IGNORED));
            } else {
                return Settings.canDrawOverlays(context);
            }
        }
    }

    /**
     * 申请悬浮窗权限
     */
    public void requestFloatPermission(Activity activity, int code) {
        // Opens the system overlay settings screen for this package. That settings action exists
        // from API 23. The result returns to the Activity's onActivityResult with the given code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, code);
    }

    public void setChannelStatistics(String jsonData) {
        // fastjson turns the JSON into a ChannelStatisticsVo, which is passed to the object
        // overload, whose body is empty here.
        ChannelStatisticsVo channelStatisticsVo = (ChannelStatisticsVo) JSON
                .parseObject(jsonData, ChannelStatisticsVo.class);
        setChannelStatistics(channelStatisticsVo);

    }

    public void setChannelStatistics(ChannelStatisticsVo channelStatisticsVo) {

    }

    /**
     * setLang and openUserCenter have empty bodies here.
     */
    public void setLang(String lang) {
    }

    public void openUserCenter() {

    }


    public void log(String msg) {
        // A new formatter is created on each call. The message gets a local year年month月day日 date,
        // three spaces and a 24-hour time in front of it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        String newmsg = sdf.format(new Date(System.currentTimeMillis()));

        Log.d(TAG, newmsg + ":" + msg);


    }

    public void copyToClipboard(String param) {
        // Uses the stored Activity. The text is placed on the system clipboard as plain text with
        // the label "data".
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clipData = ClipData.newPlainText("data", param);
        cm.setPrimaryClip(clipData);
    }

    /**
     * These return the static values that getSDK read from the properties file. Each is an empty
     * string if no file was read, or null if its key was missing.
     */
    public String getNotifyurl() {
        return _notifyurl;
    }

    public String getOrderurl() {
        return _orderurl;
    }

    public String getChannelType() {
        return _channelType;
    }

    protected void openBrowser(String url) {
        // Starts an ACTION_VIEW intent from the stored Activity. If no app can handle the URI,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent riskHelp = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(riskHelp);
    }

    /**
     * Lifecycle hooks with empty bodies here, so calling them has no effect unless the configured
     * class overrides them.
     */
    public void onCreate() {
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume() {

    }

    public void onSessionFail() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Only logs.
        Log.d(TAG, "invoke method:onDestroy");
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * 用于恢复账号信息
     *
     * @param userid
     * @param name
     * @param token
     */
    public void setAccount(String userid, String name, String token) {
    }

    /**
     * Role, channel data, server check and general-invoke setters have empty bodies here.
     */
    public void setRoleName(String roleName)
    {

    }
    public void setRoleLevel(int roleLevel)
    {

    }
    public void setCreateRole(String serverId, String createRoleTime, String createRoleLevel)
    {

    }
    public void setChannelData(String data, String callback) {

    }

    public void checkServer(int num){

    }

    public void generalInvoke(int num){

    }

    public void paySuccessNotify(int orderId,int num){

    }
    /**
     * Would receive the result of the overlay settings screen opened by requestFloatPermission if
     * the Activity passed it on; the body is empty here.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data){

    }

    public void onWindowFocusChanged(boolean hasFocus){

    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig){

    }

    public void onStart(){

    }

    public void onRestart(){

    }
    public void onBackPressed(){

    }

    public void onSaveInstanceState(Bundle outState){

    }

    public void onRestoreInstanceState(Bundle savedInstanceState){

    }
    /**
     * Would receive the request codes from 200 upward used by requestPermission; the body is empty
     * here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }
}
