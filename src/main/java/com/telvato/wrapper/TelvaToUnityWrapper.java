/*
 * Unity-facing entry points over the same shared TelvaToSDK instance as TelvaToScriptWrapper,
 * delivering results through small listener interfaces instead of script evaluation.
 * initialization must be called first with an activity: it creates the instance and then asks it
 * to initialize on the UI thread. Most actions post one runnable to the UI thread that forwards
 * the arguments unchanged to the instance and adapts its CallbackListener results, turning null
 * strings into empty ones. Getters run synchronously on the caller's thread and return an empty
 * string or false before initialization. Because runJavaOnUiThread drops tasks when the instance
 * or context is missing, callbacks never fire in that state.
 */
package com.telvato.wrapper;

import android.app.Activity;
import android.util.Log;

import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;
import com.telvato.vo.OrderVo;

public class TelvaToUnityWrapper extends TelvaToScriptWrapper {
    private static final String TAG = "TelvaToUnityWrapper";

    /**
     * Receives the login result with the session token read from the instance after the SDK
     * answers, or an empty string when that token is null.
     */
    public interface LoginCallback {
        void callback(int code, String sessionId, String message);
    }

    /**
     * Receives the pay result; the second argument is the SDK order id as text, or an empty
     * string.
     */
    public interface PayCallback {
        void callback(int code, String sdk_orderId);
    }

    public interface InitSDKCallback {
        void callback(int code, String message);
    }


    public static synchronized void initialization(final Activity activity, final InitSDKCallback paramsCallback) {
        Log.i(TAG, "初始化SDK");
        if (activity != null) {
            // The instance is assigned before runJavaOnUiThread is called, because that method
            // checks isInit and would otherwise drop the initialization task.
            _instance = TelvaToSDK.getSDK(activity);
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.initialization(new CallbackListener<String>() {
                        @Override
                        public void callback(int code, String message) {
                            // A null paramsCallback is allowed here, and a null message is passed
                            // on as an empty string.
                            if (paramsCallback != null) paramsCallback.callback(code, message == null ? "" : message);
                        }
                    });
                }
            });
        } else {
            // With a null activity nothing is assigned, paramsCallback is never called and later
            // calls stay no-ops.
            Log.e(TAG, "SDK初始化失败! Activity==null");
        }
    }

    /**
     * 游戏登录接口，此方法回复和重新登录皆可调用此方法
     *
     * @param paramsCallback sessionId 游戏认证码 message 消息
     * @return void
     */
    public static synchronized void login(final LoginCallback paramsCallback) {
        Log.i(TAG, "调用登陆");
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.login(new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        // The token is read when the SDK callback fires, so it reflects the state
                        // after login; paramsCallback is called without a null check, so callers
                        // must pass one.
                        paramsCallback.callback(code, _instance.getSessionTokenId() == null ? "" : _instance
                                .getSessionTokenId(), message);
                    }
                });
            }
        });
    }


    // 带标签的登录重载
    public synchronized static void login(final String tag, final LoginCallback paramsCallback) {
        // Same flow as login, but the tag is logged and handed to the SDK's tagged login overload.
        Log.i(TAG, "调用登陆: tag is:" + tag);
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.login(tag, new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        paramsCallback.callback(code, _instance.getSessionTokenId() == null ? "" : _instance
                                .getSessionTokenId(), message);
                    }
                });
            }
        });
    }


    /**
     * 支付
     *
     * @param orderId      订单ID
     * @param roleId       角色ID
     * @param roleName     角色名称
     * @param itemId       物品ID
     * @param itemName     物品名称
     * @param unitPrice    物品单价
     * @param defaultCount 默认数量
     * @param callBackInfo 回调信息
     * @param callback     回调
     */
    public synchronized static void pay(final String orderId, final String roleId, final String roleName,
                                        final String itemId, final String itemName, final String unitPrice, final int defaultCount,
                                        final String callBackInfo, final PayCallback callback) {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Arguments are forwarded unchanged; the OrderVo result is reduced to its order id
                // via String.valueOf, so an id of 1024 reaches Unity as "1024" and a null vo as an
                // empty string.
                _instance.pay(orderId, roleId, roleName, itemId, itemName, unitPrice, defaultCount, callBackInfo,
                        new CallbackListener<OrderVo>() {
                            @Override
                            public void callback(int code, OrderVo vo) {
                                if (null != callback)
                                    callback.callback(code, vo == null ? "" : String.valueOf(vo.getOrderId()));
                            }
                        });
            }
        });
    }

    /**
     * 支付
     *
     * @param options
     * @param callback
     */
    public synchronized static void pay(final String options, final PayCallback callback) {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                // options is passed through as one opaque string, and the SDK's message becomes
                // the second PayCallback argument.
                _instance.pay(options, new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        if (null != callback)
                            callback.callback(code, message == null ? "" : message);
                    }
                });
            }
        });
    }

    /**
     * 调用此方法扩展SDK
     *
     * @param params 扩展数据
     * @return void
     */
    public static synchronized void setExtData(final String params) {
        Log.i(TAG, "设置扩展数据");
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checks initialization when the task actually runs and logs an error instead
                // of calling the SDK.
                if (isInit()) {
                    _instance.setExtData(params);
                } else {
                    Log.e(TAG, "设置扩展数据失败! SDK未初始化");
                }
            }
        });
    }

    /**
     * 注销 在退出游戏或切换帐号的时候调用
     *
     * @param isChange true：切换   false：退出
     */
    public static synchronized void logout(final boolean isChange) {
        // Unlike the base logout, which calls the SDK directly, this version posts the call to the
        // UI thread.
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.logout(isChange);
            }
        });
    }

    /**
     * Same as logout(true), the account switch case.
     */
    public static synchronized void logout() {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.logout(true);
            }
        });
    }

    /**
     * 打开用户中心
     */
    public synchronized static void openUserCenter() {
        // This and the following forwarding methods check isInit before posting, so calls made
        // before initialization do nothing; each value goes unchanged to the same-named SDK method
        // on the UI thread.
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.openUserCenter();
                }
            });
        }
    }

    /**
     * 验证服务器
     *
     * @param serverCode
     */
    public synchronized static void checkServer(final int serverCode) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.checkServer(serverCode);
                }
            });
        }
    }

    /**
     * 退出游戏
     */
    public static synchronized void exit() {
        runJavaOnUiThread(new Runnable() {
            @Override
            public void run() {
                _instance.exit(new CallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        // On code 0 the whole process is killed, unlike the base exit, which only
                        // finishes the activity; System.exit(0) follows killProcess.
                        if (code == 0) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取用户平台ID
     *
     * @return
     */
    public synchronized static String getPlatUid() {
        // Returns the same session token that login reports; it can be null even after
        // initialization, since there is no null check here.
        if (isInit()) return _instance.getSessionTokenId();
        return "";
    }

    /**
     * 获取包名
     *
     * @return
     */
    public synchronized static String getPackageName() {
        // Any exception, such as one from a null context, is swallowed and yields an empty string.
        try {
            if (isInit())
                return TelvaToSDK.getContext().getApplicationContext().getPackageName();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 获取应用程序名称
     *
     * @return
     */
    public synchronized static String getApplicationName() {
        // Unlike getPackageName, no exception is caught here.
        if (isInit()) return GameUtils.getApplicationName(TelvaToSDK.getContext());
        return "";
    }

    /**
     * 获取渠道类型
     *
     * @return
     */
    public synchronized static String getChannelType() {
        if (isInit()) return _instance.getChannelType();
        return "";
    }

    /**
     * 通用调用方法
     *
     * @param type
     *            调用类型
     */
    public synchronized static void generalInvoke(final int type) {
        // type is an integer code interpreted by the SDK; the wrapper does no range check.
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.generalInvoke(type);
                }
            });
        }
    }

    /**
     * 日志显示
     *
     * @param s
     */
    public synchronized static void logger(final String s) {
        // Writes only to logcat under its own tag and works before initialization, unlike log,
        // which forwards to the SDK.
        Log.i("UnityWrapper", s);
    }

    /**
     * 设置帐号
     *
     * @param op
     * @param accountId
     * @param accountName
     */
    public synchronized static void setAccount(final String op, final String accountId, final String accountName) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setAccount(op, accountId, accountName);
                }
            });
        }
    }

    /**
     * 设置角色等级
     *
     * @param level
     */
    public synchronized static void setRoleLevel(final int level) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setRoleLevel(level);
                }
            });
        }
    }

    /**
     * 设置角色名称
     *
     * @param name
     */
    public synchronized static void setRoleName(final String name) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setRoleName(name);
                }
            });
        }
    }

    /**
     * 创建角色
     *
     * @param roleId
     *            角色ID
     * @param serverId
     *            服务器ID
     * @param serverName
     *            服务器名称
     */
    public synchronized static void setCreateRole(final String roleId, final String serverId, final String serverName) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setCreateRole(roleId, serverId, serverName);
                }
            });
        }
    }

    /**
     * 渠道数据统计
     *
     * @param message
     *            角色状态统计消息
     */
    public synchronized static void setChannelStatistics(final String message) {
        // The statistics message is forwarded as one opaque string.
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setChannelStatistics(message);
                }
            });
        }
    }

    /**
     * 设置语言
     *
     * @param lang
     */
    public synchronized static void setLang(final String lang) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setLang(lang);
                }
            });
        }
    }

    /**
     * 日志记录
     *
     * @param log
     */
    public synchronized static void log(final String log) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.log(log);
                }
            });
        }
    }

    /**
     * 支付成功通知
     *
     * @param rmbCount
     * @param diamondCount
     */
    public synchronized static void paySuccessNotify(final int rmbCount, final int diamondCount) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both counts are forwarded as ints without conversion or validation.
                    _instance.paySuccessNotify(rmbCount, diamondCount);
                }
            });
        }
    }

    /**
     * 拷贝到剪切板
     *
     * @param text
     *            要拷贝的文本
     */
    public synchronized static void copyToClipboard(final String text) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.copyToClipboard(text);
                }
            });
        }
    }

    /**
     * 设置渠道信息
     */
    public synchronized static void setChannelData(final String channelAccount, final String channelToken) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.setChannelData(channelAccount, channelToken);
                }
            });
        }
    }

    /**
     * 请求权限
     *
     * @param name
     */
    public synchronized static void requestPermission(final String name) {
        if (isInit()) {
            runJavaOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _instance.requestPermission(name);
                }
            });
        }
    }

    public synchronized static boolean HasMicrophoneAuthorization() {
        if (isInit()) {
            // Runs synchronously on the caller's thread rather than through runJavaOnUiThread, and
            // returns false before initialization.
            return GameUtils.HasMicrophoneAuthorization(TelvaToSDK.getContext());
        }
        return false;
    }

    public synchronized static void RequestMicrophoneAuthorization() {
        if (isInit()) {
            // Also called directly on the caller's thread rather than posted to the UI thread.
            GameUtils.RequestMicrophoneAuthorization(TelvaToSDK.getContext());
        }
    }

}
