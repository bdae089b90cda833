/*
 * Sends a periodic heartbeat GET request for the logged-in account and hands matching server
 * replies to the SDK callback. Configuration is read from the cached "heartbeat" JSON into
 * mHeartbeat by initConfig. startHeartbeat, called directly or through autoStart, copies the login
 * JSON into static fields and, the first time, schedules one repeating task. Each tick, while loop
 * is true, getHeartbeatParam builds a comma-joined string and getHTTPServer sends it and parses
 * the reply. All state is static and shared, so a later startHeartbeat replaces the account fields
 * that the running task reads.
 */
package com.dh.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时发送心跳类
 * 
 */
public class DHHeartbeatManager {
    /**
     * Set once the repeating task is scheduled and never cleared, so at most one task is scheduled
     * per process; later starts only flip loop.
     */
    private static boolean isStart = false;
    /**
     * Both come from the same "logintype" key: type takes optInt's numeric value (0 for a
     * non-numeric string), and getHeartbeatParam then overrides it for known login names.
     */
    private static String logintype = "";
    private static int type = 0;
    private static String accountid = "";
    /**
     * Compared with the "dev_uuid" in server replies to decide whether the callback fires.
     */
    private static String dev_uuid = "";
    private static String token = "";
    /**
     * Stays null until initConfig finds a usable cached config; every tick reads it without a null
     * check, so it must not be reset after start.
     */
    static HeartbeatItem mHeartbeat;
    private static IDHSDKCallback mDhsdkCallback;

    /**
     * A missing "accountid" or "token" makes the JSON parse fail and returns before the callback
     * is stored or loop is set.
     */
    public static void startHeartbeat(final Context context, String parm, IDHSDKCallback callback) {
        initConfig(context);
        Log.d("dh heartbeat");
        try {
            JSONObject root = new JSONObject(parm);
            accountid = root.getString("accountid");
            token = root.getString("token");
            logintype = root.optString("logintype");
            type = root.optInt("logintype");
            dev_uuid = root.optString("mobileinfo");
            // An absent or empty "mobileinfo" falls back to the device MD5.
            if (TextUtils.isEmpty(dev_uuid)) {
                dev_uuid = DHDeviceUtils.getDeviceMD5(context);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(accountid)) {
            Log.d("dh heartbeat accountid isNull");
            return;
        }
        mDhsdkCallback = callback;
        // Set before the isStart check so that a restart after stopHeartbeat resumes the already
        // scheduled task instead of scheduling another.
        loop = true;
        // Scheduling needs a loaded config with an endpoint; without one the account fields are
        // still stored but nothing is sent.
        if (!isStart && mHeartbeat != null && !TextUtils.isEmpty(mHeartbeat.getAcptapi())) {
            isStart = true;
            Log.d("dh heartbeat begin start");
            start(context);
        }
    }

    /**
     * Loads the config only while mHeartbeat is null, so once a config is set, later changes to
     * the cached value are ignored.
     */
    private static void initConfig(Context context) {
        if (mHeartbeat == null) {
            String gameConfig = CacheManager.getString("heartbeat");
            if (TextUtils.isEmpty(gameConfig)) {
                Log.d("dh mHeartbeat gameConfig  is null");
                return;
            }
            Log.d("gameConfig:" + gameConfig);
            DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT", "401", DHLogJson.Json().log(gameConfig).toJson());
            HeartbeatItem config = DHJsonUtils.fromJson(gameConfig, HeartbeatItem.class);
            if (config != null) {
                try {
                    JSONObject root = new JSONObject(gameConfig);
                    // A config without an "autoStart" key is treated as auto-starting.
                    if (!root.has("autoStart")) {
                        config.setAutoStart(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHeartbeat = config;
            }
            Log.d("auto : " + (config != null && config.isAutoStart()));
            if (mHeartbeat == null || TextUtils.isEmpty(mHeartbeat.getAcptapi())) {
                Log.d("dh heartbeat  is null");
                return;
            }
        }
        Log.d("dh heartbeat init config ");
    }

    /**
     * Volatile because it is written by callers and read on the executor's thread on each tick.
     */
    static volatile boolean loop = false;

    /**
     * Runs the first heartbeat immediately (delay 0) and then every interval minutes, e.g. an
     * interval of 5 sends at 0, 5, 10 minutes after the previous run finishes.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private static void start(final Context context) {
        if (mHeartbeat == null) {
            Log.d("dh heartbeat mHeartbeat isNull ");
            return;
        }
        if (TextUtils.isEmpty(mHeartbeat.getAcptapi())) {
            Log.d("dh heartbeat mHeartbeat acptapi isNull ");
            return;
        }
        ExecutorManager.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // When loop is false the task keeps firing but skips the request.
                if (loop) {
                    String param = getHeartbeatParam(context);
                    getHTTPServer(context, mHeartbeat.getAcptapi(), param, new AjaxCallBack<String>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            Log.e(strMsg);
                        }

                        @Override
                        public void onSuccess(String t) {
                            Log.d(t);
                        }
                    });
                }
            }
        }, 0, mHeartbeat.getInterval(), TimeUnit.MINUTES);
    }

    /**
     * Only pauses sending; the scheduled task stays registered and resumes on the next
     * startHeartbeat.
     */
    public static void stopHeartbeat() {
        loop = false;
    }

    /**
     * Starts only when the loaded config allows auto start; with no config this does nothing.
     */
    public static void autoStart(Context context, String parm, IDHSDKCallback callback) {
        initConfig(context);
        if (mHeartbeat != null) {
            if (mHeartbeat.isAutoStart()) {
                startHeartbeat(context, parm, callback);
            }
        }
    }

    /**
     * Builds accountid, appId, type, token, device MD5, gamepart and channelId joined by commas;
     * e.g. account "42" with "LoginType_Kd" gives
     * "42,<appId>,5,<token>,<md5>,<gamepart>,<channelId>". Unknown login names keep the numeric
     * type parsed at start.
     */
    static String getHeartbeatParam(Context context) {
        switch (logintype) {
        case "LoginType_Quick_Tjl":
            type = 2;

            break;
        case "LoginType_Kd":
            type = 5;
            break;
        case "LoginType_Common":
            type = 1;
            break;
        case "LoginType_Reg":
            type = 9;

            break;
        case "LoginType_Quick_Visitor":
            type = 10;

            break;
        case "LoginType_Quick_History":
            type = 11;

            break;
        default:
            break;
        }
        // The device MD5 is always sent here, even when dev_uuid came from "mobileinfo".
        String result = new StringBuilder().append(accountid).append(",").append(CacheManager.getString("dh_appId"))
                .append(",").append(type).append(",").append(token).append(",").append(DHDeviceUtils.getDeviceMD5(context))
                .append(",").append(mHeartbeat.getGamepart()).append(",").append(CacheManager.getString("dh_channelId"))
                .toString();
        return result;
    }

    /**
     * Sends the parameter string as the "ttl" query value appended unchanged to server. The
     * connection is cast to HttpsURLConnection, so the server URL is expected to be https.
     */
    @SuppressLint("NewApi")
    static void getHTTPServer(Context context, String server, String json, AjaxCallBack callBack) {
        HttpsURLConnection conn = null;
        try {
            String url = server + "?ttl=" + json;
            Log.d(server);
            URL url_ = new URL(url);
            conn = (HttpsURLConnection) url_.openConnection();
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            // Only HTTP 200 counts as success; any other status reports failure with the status
            // code and reads no body.
            int response = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == response) {
                // Success is reported before the body is read, so later parse errors do not change
                // it.
                if (callBack != null)
                    callBack.onSuccess("post json success");
                InputStream inputStreamRead = conn.getInputStream();
                if (inputStreamRead != null) {
                    BufferedReader inStream = new BufferedReader(new InputStreamReader(inputStreamRead));
                    StringBuilder tempStr = new StringBuilder();
                    String s = "";
                    while ((s = inStream.readLine()) != null) {
                        tempStr.append(s);
                    }
                    String data = tempStr.toString();
                    // The body must be a JSON object with a "data" object; otherwise the
                    // JSONException is caught and no callback fires.
                    if (!TextUtils.isEmpty(data)) {
                        Log.d(data);
                        try {
                            JSONObject root = new JSONObject(data);
                            JSONObject dataobj = root.getJSONObject("data");
                            if (dataobj.has("action")) {
                                String action = dataobj.getString("action");
                                // A "logout" action is only logged here; reaching the callback
                                // still depends on the id checks below.
                                if ("logout".equals(action)) {
                                    DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT_LOGOUT", "401",
                                            DHLogJson.Json().log("user logout").toJson());
                                }
                            }
                            // Context must be an Activity to post to the UI thread; the callback
                            // gets code 32 with the "data" object as text.
                            if (dataobj.has("dev_uuid")) {
                                String dev_uuid_response = dataobj.getString("dev_uuid");
                                if (dev_uuid.equals(dev_uuid_response)) {
                                    final JSONObject data_inner = dataobj;
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String content = data_inner.toString();
                                            mDhsdkCallback.onDHSDKResult(32, 0, content);
                                        }
                                    });
                                }
                            }
                            // Checked independently of dev_uuid, so a reply matching both ids
                            // calls the callback twice.
                            if (dataobj.has("account_id")) {
                                String account_id_response = dataobj.getString("account_id");
                                if (accountid.equals(account_id_response)) {
                                    final JSONObject data_inner = dataobj;
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String content = data_inner.toString();
                                            mDhsdkCallback.onDHSDKResult(32, 0, content);
                                        }

                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (callBack != null)
                    callBack.onFailure(null, 0, "post json error " + response);
            }
        } catch (MalformedURLException e) {
            if (callBack != null)
                callBack.onFailure(e, 0, "post json error " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFailure(e, 0, "post json error " + e.toString());
        } finally {
            // The connection is released on every path, including failures.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Holds the heartbeat config parsed from JSON: interval in minutes, acptapi as the endpoint,
     * gamepart sent in each request, and autoStart.
     */
    class HeartbeatItem {
        int interval;
        String acptapi;
        String gamepart;
        boolean autoStart = true;

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getAcptapi() {
            return acptapi;
        }

        public void setAcptapi(String acptapi) {
            this.acptapi = acptapi;
        }

        public String getGamepart() {
            return gamepart;
        }

        public void setGamepart(String gamepart) {
            this.gamepart = gamepart;
        }

        public boolean isAutoStart() {
            return autoStart;
        }

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }

    }

}
