/*
 * Connects the game-facing TelvaToSDK interface to the DHSDKHelper platform SDK and to LebianSdk.
 * Activity lifecycle events are forwarded to DHSDKHelper. Login, logout, pay and exit pass the
 * shared sdkCallback to the platform, and its onDHSDKResult turns each platform result into a call
 * on the game listener that initialization, login or pay stored. Startup runs from onCreate: it
 * reads currency and the billing-point prefix from the properties file, then requests permissions,
 * and only once they are granted runs LebianSdk.twiceLoad and the platform init. Role data from
 * setChannelStatistics and the last OrderVo built by pay are kept in fields and reused for
 * analytics events, user-info uploads and payment results.
 */
package com.telvato.sdk.dianhun;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.galtenor.assetsonly.IQueryUpdateCallback;
import com.galtenor.assetsonly.LebianSdk;
import com.telvato.callback.CallbackListener;
import com.telvato.constant.ChannelGeneralInvokeType;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.OrderVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点魂sdk 实现类
 */
public class TelvaToSDKDianHun extends TelvaToSDK {

    private static final String TAG = "TelvaToSDKDianHun";

    /**
     * One shared instance, created by the first getInstance call; the constructor is private, so
     * other code reaches it only through getInstance.
     */
    private static TelvaToSDKDianHun instance;

    /**
     * Besides the init result (0 success, 1 failure), this listener also receives code 3 messages
     * carrying the AccountType and LebianUpdateFinish notices, and those notices are dropped while
     * it is null.
     */
    private CallbackListener<String> initCallback; // 初始化回调
    private CallbackListener<String> loginCallback; // 登录回调
    private CallbackListener<OrderVo> paymentCallback; // 充值回调
    private CallbackListener<String> exitCallbackListener; // 退出游戏

    /**
     * Holds the key-value map that GameUtils.getURLParams builds from the string given to
     * setExtData; each call replaces it.
     */
    private Map<String, String> extData; // 游戏数据

    private String itemPrePay; //计费点前缀,如后台为pay_client_102,则前缀为pay_client_
    private String currency; //货币类型
    /**
     * Both are filled from the login result JSON; they start empty rather than null, so pay can
     * trim and send them before any login has succeeded.
     */
    private String accountId = ""; // 用户唯一标识
    private String account = ""; // 用户名
    /**
     * Latest role data from setChannelStatistics; while it is null, user-info uploads and the
     * custom-service page are skipped.
     */
    private ChannelStatisticsVo mStatisticsVo; // CP上传的角色信息
    /**
     * Order built by the most recent pay call and handed to the payment listener with the result,
     * so a second pay before that result arrives replaces it.
     */
    private OrderVo ov; //订单相关数据

    private TelvaToSDKDianHun() {}

    public static TelvaToSDKDianHun getInstance() {
        if (instance == null) {
            instance = new TelvaToSDKDianHun();
        }
        return instance;
    }

    // sdk通知事件回调集中处理
    final IDHSDKCallback sdkCallback = new IDHSDKCallback() {
        // Single entry point for every platform result: op selects the operation, code 0 means
        // success and any other code failure, and msg is parsed only for a successful login.
        @Override
        public void onDHSDKResult(int op, int code, String msg) {
            Log.d(TAG, "通知响应事件：" + op + " " + code);
            boolean result = false;
            if(code == 0) {
                result = true;
            }
            // Op 23 is handled outside the switch; on success it only reports account type _1 to
            // the init listener, and on failure nothing is reported.
            if (op != 23) {
                switch (op) {
                    case 0://初始化
                        // The inited flag is set before notifying, so a listener registered later
                        // through initialization can still learn of a success.
                        setInited(result);
                        if (initCallback != null) {
                            initCallback.callback(result ? 0 : 1, "");
                        }
                        DHLogger.d(DHLogEvent.CLIENT_INIT_END, "401", DHLogJson.Json().log("client init end").toJson());
                        break;
                    case 1://登录
                        if (result) {
                            try {
                                //回调
                                JSONObject jsonObject = new JSONObject(msg);
                                // A successful login message is a JSON object with logintype,
                                // accountid, account and token; optString yields an empty string
                                // for any absent key.
                                String loginType = jsonObject.optString("logintype");
                                accountId = jsonObject.optString("accountid");
                                account = jsonObject.optString("account");
                                String token = jsonObject.optString("token");
                                // Token and login flag are stored before any listener runs, so
                                // listeners can already read them.
                                setSessionTokenId(token);
                                setLogin(true);
                                // Quick-visitor logins are reported as account type _0 through the
                                // init listener and every other login type as _1; the comparison
                                // ignores case.
                                if(loginType.equalsIgnoreCase("loginType_Quick_Visitor")) {
                                    if (initCallback != null) {
                                        initCallback.callback(3,
                                                ChannelGeneralInvokeType.AccountType + "_0");
                                    }
                                }
                                else {
                                    if (initCallback != null) {
                                        initCallback.callback(3,
                                                ChannelGeneralInvokeType.AccountType + "_1");
                                    }
                                }

                                if (loginCallback != null) {
                                    // The fields are joined with ###, e.g. logintype x, accountid
                                    // 123 and token t give x###123###t.
                                    loginCallback.callback(0,
                                            loginType + "###" + accountId + "###" + token);
                                }
                                DHLogger.d(DHLogEvent.CLIENT_LOGIN_SUCCESS, "401", DHLogJson.Json().log("client login success").toJson());
                            }
                            catch (JSONException e) {
                                // A message that is not JSON fails at the JSONObject constructor,
                                // before the token or login flag is set, and is reported with the
                                // same code 3 as a failed login.
                                if (loginCallback != null) {
                                    loginCallback.callback(3, "");
                                }
                                e.printStackTrace();
                            }
                        }
                        else {
                            if (loginCallback != null) {
                                loginCallback.callback(3, "");
                            }
                        }
                        break;
                    case 2://充值
                        if (result) {
                            if (paymentCallback != null) {
                                // The stored ov is handed over as it is, and it is null if no pay
                                // call has built one.
                                paymentCallback.callback(0, ov);
                            }

                            if(ov != null) {
                                // adjust 上传订单
                                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                // 订单金额*100
                                eventValue.put("revenue", Math.round(ov.getOrderAmount() * 100));
                                eventValue.put("currency", currency);
                                eventValue.put("orderId", ov.getOrderId());
                                trackAdjustEvent(AdjustEvent.Pay, eventValue);
                            }
                        }
                        else {
                            if (paymentCallback != null) {
                                // Failure reports code 1 with the same stored order.
                                paymentCallback.callback(1, ov);
                            }
                        }
                        break;
                    case 3://退出游戏
                        // 结束游戏
                        if (result) {
                            // On a successful exit the role data is uploaded as EXIT_GAME before
                            // the activity is finished; a failed exit result does nothing.
                            setGameUserInfo("EXIT_GAME");
                            TelvaToSDK.getContext().finish();
                        }
                        break;
                    case 4://注销
                        // 执行cp的登出回调
                        if (result) {
                            // A successful logout clears the login flag and reports 4, while a
                            // failed one leaves the flag as it was and reports 5.
                            setLogin(false);
                            if (loginCallback != null) {
                                loginCallback.callback(4, "");
                            }
                        }
                        else {
                            if (loginCallback != null) {
                                loginCallback.callback(5, "");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            else if (result && initCallback != null) {
                initCallback.callback(3,
                        ChannelGeneralInvokeType.AccountType + "_1");
            }
        }
    };

    /**
     * Relays the LebianSdk update-query result to the game through the init listener as code 3,
     * with the LebianUpdateFinish value followed by an underscore and the result code.
     */
    final IQueryUpdateCallback lebianUpdateCallback = new IQueryUpdateCallback(){
        // 乐变更新结果，通过初始化回调通知游戏
        @Override
        public void onUpdateResult(int code) {
            Log.d(TAG, "lebianUpdateCallback result=" + code);
            if (initCallback != null) {
                initCallback.callback(3,
                        ChannelGeneralInvokeType.LebianUpdateFinish + "_" + code);
            }
        }
    };

    // 创建回调
    @Override
    public void onCreate() {
        super.onCreate();
        // 以下是渠道必须实现的方法
        DHSDKHelper.getInstance().onCreate(getContext());

        Properties properties = GameUtils.loadProperties(getContext());
        // Without properties, startup stops here: an already registered init listener gets 1, and
        // neither the permission request nor the platform init happens, so isInited stays false.
        if(properties == null) {
            Log.e(TAG, "初始化失败! 请检查channel.properties文件");
            if(initCallback != null) {
                initCallback.callback(1, "");
            }
            return;
        }

        // getProperty gives null for a missing key; currency is later sent with every order, and
        // itemPrePay prefixes every billing-point id.
        currency = properties.getProperty("sdk.currency"); // 货币类型
        itemPrePay = properties.getProperty("sdk.itemPrePay"); // 计费点前缀

        DHLogger.d(DHLogEvent.CLIENT_LAUNCH, "401", DHLogJson.Json().log("client launch").toJson());

        // 需要实现自己的权限申请
        CheckPermissionAndInit();
    }

    /**
     * Platform init runs at once only if all six permissions are held; otherwise they are
     * requested with request code 100, and onRequestPermissionsResult continues the startup.
     */
    private void CheckPermissionAndInit() {
        Log.d(TAG, "CheckPermissionAndInit");
        if (
                PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, 100);
        }
        else {
            DHLogger.d(DHLogEvent.CLIENT_INIT_START, "401", DHLogJson.Json().log("client init start").toJson());
            Log.d(TAG, "twiceLoad start");
            // twiceLoad runs before DHSDKHelper.init on both startup paths, here and after the
            // permission result.
            LebianSdk.twiceLoad(getContext());
            Log.d(TAG, "twiceLoad end");
            DHSDKHelper.getInstance().init(getContext(), sdkCallback);
        }
    }

    //其它权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only storage read and write decide the outcome: if either is refused the activity is
        // finished, and the other four permissions may be denied while init still runs.
        if (requestCode == 100) {
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getContext().finish();
            }
            else {
                Log.d(TAG, "RequestPermission end init sdk");
                DHLogger.d(DHLogEvent.CLIENT_INIT_START, "401", DHLogJson.Json().log("client init start").toJson());
                Log.d(TAG, "twiceLoad start");
                LebianSdk.twiceLoad(getContext());
                Log.d(TAG, "twiceLoad end");
                DHSDKHelper.getInstance().init(getContext(), sdkCallback);
            }
        }
    }

    /**
     * Sends an AdjustEvent-named event through the platform analysis module; the callers that pass
     * an empty map send the event with no values.
     */
    private void trackAdjustEvent(String event, Map<String, Object> eventValue) {
        DHSDKHelper.getInstance().getAnalysis().trackEvent(getContext(), event, eventValue);
    }

    //游戏数据上报
    public void setGameUserInfo(String type)
    {
        // Uploads the current role as a JSON map of strings under the given type, which in this
        // class is LOGIN_GAME, CREATE_ROLE, LEVEL_UP or EXIT_GAME; without role data it does
        // nothing.
        if(mStatisticsVo == null) {
            return;
        }
        HashMap<String, String> gameUserData = new HashMap<String, String>();
        gameUserData.put("areaId", "" + mStatisticsVo.zoneId);
        gameUserData.put("areaName", mStatisticsVo.zoneName);
        gameUserData.put("roleId", "" + mStatisticsVo.roleId);
        gameUserData.put("roleName", mStatisticsVo.roleName);
        gameUserData.put("roleLevel", "" + mStatisticsVo.roleLevel);
        gameUserData.put("roleVipLevel", "" + mStatisticsVo.vip);
        // A null or empty guild name is sent as 无, so the field is never blank.
        if(mStatisticsVo.guildName == null || mStatisticsVo.guildName.equalsIgnoreCase("")) {
            gameUserData.put("userGuild", "无"); //公会
        }
        else {
            gameUserData.put("userGuild", mStatisticsVo.guildName);
        }
        gameUserData.put("roleBalance", "" + mStatisticsVo.diamond); //元宝
        gameUserData.put("roleCTime", "" + mStatisticsVo.roleCreateTime);
        String gameDataJsonStr = DHJsonUtils.toJson(gameUserData);
        DHSDKHelper.getInstance().getPlatform().setGameUserInfo(getContext(), type, gameDataJsonStr);
    }

    /**
     * Shows a cancelable notice dialog built on the activity context; its only button just
     * dismisses it.
     */
    private void showMSGDialog(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the platform SDK is destroyed the whole process is killed, so nothing placed after
        // these lines runs and no in-memory state survives.
        DHSDKHelper.getInstance().onDestroy(getContext());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Each forwarding hook calls the base class first and then passes the same event to
        // DHSDKHelper with the activity context.
        super.onNewIntent(intent);
        DHSDKHelper.getInstance().onNewIntent(getContext(), intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        DHSDKHelper.getInstance().onPause(getContext());
    }

    @Override
    public void onRestart() {
        // Restart, saved state and focus changes are handled only by the base class; the platform
        // SDK is not told of them.
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DHSDKHelper.getInstance().onResume(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        DHSDKHelper.getInstance().onStart(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        DHSDKHelper.getInstance().onStop(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHSDKHelper.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DHSDKHelper.getInstance().onBackPressed(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are forwarded without the activity context.
        DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void generalInvoke(int invokeType) {
        if (invokeType == ChannelGeneralInvokeType.ShowBindAccount) {
            // Account linking also reports through sdkCallback, so its result goes through the
            // same op dispatch as login and pay.
            DHSDKHelper.getInstance().getPlatform().link(getContext(), sdkCallback);
        }
        else if (invokeType == ChannelGeneralInvokeType.ShowCustomService) {
            // The FAQ page needs role name, level and id, so it is skipped until
            // setChannelStatistics has supplied role data.
            if(mStatisticsVo == null) {
                return;
            }
            HashMap<String, Object> customParams = new HashMap<String, Object>();
            customParams.put("nick", mStatisticsVo.roleName);//昵称
            customParams.put("level", mStatisticsVo.roleLevel);//等级
            customParams.put("role_id", mStatisticsVo.roleId);//角色id
            DHSDKHelper.getInstance().getFaq().showFaqs(getContext(), customParams);
            Log.d(TAG, "ShowCustomService");
        }
        else if(invokeType == ChannelGeneralInvokeType.LebianUpdate) {
            // 查询乐变更新，结果在 lebianUpdateCallback 中返回
            Log.d(TAG, "LebianSdk.queryUpdate start");
            LebianSdk.queryUpdate(getContext(), lebianUpdateCallback, null);
            Log.d(TAG, "LebianSdk.queryUpdate finish");
        }
        else if(invokeType == ChannelGeneralInvokeType.LebianDownloadFullRes) {
            Log.d(TAG, "LebianSdk.LebianDownloadFullRes start");
            // No callback is passed here, so the end of the full resource download is not reported
            // to the game from this method.
            LebianSdk.downloadFullRes(getContext());
            Log.d(TAG, "LebianSdk.LebianDownloadFullRes finish");
        }
    }

    @Override
    public void setChannelStatistics(ChannelStatisticsVo vo) {
        // The role data is stored first, so the branches below and later calls all use it; vo.type
        // selects one branch, and any type not listed only stores the data.
        super.setChannelStatistics(vo);
        mStatisticsVo = vo;
        // 进入游戏
        if (vo.type == 1) {
            setGameUserInfo("LOGIN_GAME");
            Map<String, Object> params = new HashMap<>();
            params.put("track_platform", "dianhun");
            params.put("zid", mStatisticsVo.zoneId);
            // sid is sent as the fixed string 1 in each analytics event in this class.
            params.put("sid", "1");
            params.put("role_id", mStatisticsVo.roleId);
            params.put("role_level", mStatisticsVo.roleLevel);
            DHSDKHelper.getInstance().getAnalysis().trackEvent(getContext(), "login", params);
            DHLogger.d(DHLogEvent.SERVER_LOGIN, "401", DHLogJson.Json().log("server login").toJson());
        }
        // 创建角色
        else if (vo.type == 7) {
            setGameUserInfo("CREATE_ROLE");
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            trackAdjustEvent(AdjustEvent.CreateRole, eventValue);

            Map<String, Object> params = new HashMap<>();
            params.put("track_platform", "dianhun");
            params.put("zid", mStatisticsVo.zoneId);
            params.put("sid", "1");
            params.put("role_id", mStatisticsVo.roleId);
            params.put("roles", "1");
            DHSDKHelper.getInstance().getAnalysis().trackEvent(getContext(), "create_char", params);
        }
        // 玩家升级
        else if (vo.type == 3) {
            setGameUserInfo("LEVEL_UP");
            // Only the exact levels 25 and 35 fire milestone events, so a jump from 24 to 26
            // reports neither.
            if (mStatisticsVo.roleLevel == 25) {
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                trackAdjustEvent(AdjustEvent.Level25, eventValue);

            }
            else if (mStatisticsVo.roleLevel == 35) {
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                trackAdjustEvent(AdjustEvent.Level35, eventValue);
            }
        }
        // 完成新手引导
        else if (vo.type == 6) {
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            trackAdjustEvent(AdjustEvent.GuideFinish, eventValue);
        }
        // 开始下载更新
        else if(mStatisticsVo.type == 11) {
            DHLogger.d(DHLogEvent.CLIENT_UPDATE_DOWNLOAD_PATCH_FILE, "401", DHLogJson.Json().log("update download patch file").toJson());
        }
        // 更新下载结束
        else if(mStatisticsVo.type == 12) {
            DHLogger.d(DHLogEvent.CLIENT_UPDATE_DOWNLOAD_PATCH_FILE_END, "401", DHLogJson.Json().log("update download patch file end").toJson());
        }
    }

    @Override
    public void paySuccessNotify(int payType, int num) {
        if(ov != null && mStatisticsVo != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("track_platform", "dianhun");
            params.put("zid", mStatisticsVo.zoneId);
            params.put("sid", "1");
            params.put("role_id", mStatisticsVo.roleId);
            params.put("before_gmoney", ov.getDiamondBeforePay()); //支付前拥有的金币数量
            params.put("pay_gmoney", num); //购买元宝数量
            // The same hundredths rule as the payment result applies, e.g. a 12.0 order gives
            // 1200, which matches the currency_unit of 100 below.
            params.put("pay_amount", Math.round(ov.getOrderAmount() * 100)); //支付金额*100
            params.put("currency_type", currency); //货币类型
            params.put("currency_unit", "100"); //货币单位
            params.put("free_amt", "0"); //赠送金额
            params.put("order_id", ov.getOrderId()); //订单号
            params.put("is_firstpay", "0"); //是否新客首单 1-是 0-不是
            params.put("item_id", ov.getItemId()); //商品ID
            params.put("role_level", mStatisticsVo.roleLevel); //等级
            params.put("online_durt_tt", ""); //累计在线时长
            DHSDKHelper.getInstance().getAnalysis().trackEvent(getContext(), "pay_client", params);
            DHLogger.d(DHLogEvent.CLIENT_PAY_SUCCESS, "401", DHLogJson.Json().log("client pay success").toJson());
        }
    }

    @Override
    public void setRoleName(String roleName) {
        super.setRoleName(roleName);
        // The new name reaches the stored role data only after setChannelStatistics has run, and
        // then it also appears in later uploads and on the FAQ page.
        if(mStatisticsVo != null) {
            mStatisticsVo.roleName = roleName;
        }
    }

    @Override
    public void initialization(CallbackListener<String> initCallback) {
        // If the platform finished init before this listener was registered, success is replayed
        // at once with code 0; a pending init is reported later by the op 0 branch, and a failed
        // one sends nothing here.
        super.initialization(initCallback);
        this.initCallback = initCallback;
        if (isInited() && this.initCallback != null) {
            this.initCallback.callback(0, "");
        }
    }

    @Override
    public void login(CallbackListener<String> loginCallback) {
        super.login(loginCallback);
        // Each call replaces the stored listener, so a result still pending from an earlier login
        // goes to the newest listener.
        this.loginCallback = loginCallback;

        Log.d(TAG, "login+++++++++++++++");

        DHSDKHelper.getInstance().getPlatform().login(getContext(), sdkCallback);
    }

    @Override
    public void logout(boolean onlyLogout){
        super.logout(onlyLogout);
        // The outcome comes back through sdkCallback to the listener stored by login, not through
        // any parameter here.
        DHSDKHelper.getInstance().getPlatform().logout(getContext(), sdkCallback);
    }

    @Override
    public void pay(Map<String, String> params, CallbackListener<OrderVo> paymentCallback) {
        super.pay(params, paymentCallback);
        // The listener is stored before the checks below, so a rejected fast click or empty params
        // still replaces the previous one, and no result is sent for this call.
        this.paymentCallback = paymentCallback;

        // 不能快速的连续点击，需要间隔一段时间
        if (GameUtils.isFastDoubleClick()) {
            Log.e(TAG, "两次点击相差时间太近");
            return;
        }
        Log.e(TAG, "内购  start");

        if (params == null || params.isEmpty())
        {
            return;
        }

        // 参数内容的含义：
        // itemName:道具名
        // itemCount:道具数量
        // itemUnitPrice:道具单价
        // orderId:订单号
        // custom:自定义参数

        // 订单号
        String orderId = params.get("orderId");
        // A missing or empty orderId becomes a random UUID, which is then kept in the OrderVo and
        // sent as memo.
        if (GameUtils.isEmpty(orderId)) {
            orderId = UUID.randomUUID().toString();
        }

        // 商品名称
        String itemName = params.get("itemName");
        if (itemName == null) {
            itemName = "";
        }

        // 单价
        String obj = params.get("itemUnitPrice");
        // A missing unit price becomes 0, which makes the order total 0.
        obj = GameUtils.isEmpty(obj) ? "0" : obj;
        float amount = Float.parseFloat(obj);

        // 商品数量
        String countStr = params.get("itemCount");
        if (GameUtils.isEmpty(countStr)) {
            countStr = "1";
        }
        // 充值映射id
        String custom = params.get("custom");
        // custom is a JSON object, e.g. {"group":"102"} selects group 102; if parsing gives no map
        // or the map has no group value, group 1 is used.
        Map<String, String> customMap = JSON.parseObject(custom, new TypeReference<Map<String, String>>() { } );
        String rechargeGroupId = customMap != null ? customMap.get("group") : null;
        if (GameUtils.isEmpty(rechargeGroupId)) {
            rechargeGroupId = "1"; // 默认购买第一个
        }
        Log.d(TAG, "充值映射id:" + rechargeGroupId);

        // 支付总价格
        float totalAmount = amount * Float.parseFloat(countStr);
        // The total is unit price times count, e.g. price 6 and count 2 give 12.0, and the
        // platform then receives proNum 1 with price 1200, so the quantity is folded into the
        // price.
        ov = new OrderVo();
        ov.setOrderAmount(totalAmount); // 订单金额
        ov.setOrderId(orderId); // 订单号
        // e.g. prefix pay_client_ and group 102 give pay_client_102, the same id that is sent as
        // proId.
        ov.setItemId(itemPrePay + rechargeGroupId); // 计费点id
        // The diamond count before paying is kept for the before_gmoney field that
        // paySuccessNotify reports.
        ov.setDiamondBeforePay(mStatisticsVo.diamond); // 充值前角色钻石数量

        // The initial capacity of 11 matches the eleven fields put below.
        HashMap<String, String> custPaymap = new HashMap<>(11);

        custPaymap.put("uid", accountId.trim()); // 平台用户唯一id
        custPaymap.put("proId", itemPrePay + rechargeGroupId); // 计费点id
        custPaymap.put("price", "" + Math.round(totalAmount * 100)); // 计费金额*100
        custPaymap.put("proNum", "1"); // 计费点数量，现在默认为1
        custPaymap.put("roleId", mStatisticsVo.roleId + ""); //游戏角色id
        custPaymap.put("uname", account); //平台用户名
        custPaymap.put("areaId", mStatisticsVo.zoneId + ""); //游戏区服id
        custPaymap.put("proName", itemName); //计费商品或服务名称
        custPaymap.put("rate", "1"); //充值与计费点的比例，默认为1:1
        custPaymap.put("memo", orderId); //支付游戏内生成订单ID，返回的数据会传送回游戏
        custPaymap.put("currency", currency); // 货币类型
        String custPaymapJsonStr = DHJsonUtils.toJson(custPaymap);
        // The result reaches paymentCallback through sdkCallback, together with the ov built
        // above.
        DHSDKHelper.getInstance().getPlatform().pay(getContext(), custPaymapJsonStr, sdkCallback);

    }

    @Override
    public void exit(CallbackListener<String> exitCallbackListener) {
        super.exit(exitCallbackListener);
        this.exitCallbackListener = exitCallbackListener;
        // A successful exit result in sdkCallback uploads EXIT_GAME and finishes the activity; the
        // listener stored here is not called by this class.
        DHSDKHelper.getInstance().exit(getContext(), sdkCallback);
    }

    @Override
    public void setExtData(String extData) {
        super.setExtData(extData);
        // Replaced on every call with the map built from the new string.
        this.extData = GameUtils.getURLParams(extData);
    }
}
