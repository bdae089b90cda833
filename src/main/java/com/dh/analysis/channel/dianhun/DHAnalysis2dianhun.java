/*
 * Forwards analytics events to DHLogger under tag "101", and starts that logger at most once per
 * process. init starts the logger at once when DHAPPUtils.isChina is true or the "gps_adid" cache
 * value is already present. Otherwise it spawns a thread that polls for that value for about 1.6
 * seconds and then starts the logger anyway. Events passed to trackEvent before the logger runs
 * are queued in two index-aligned lists, and startLogger replays them right after it logs the
 * "appstart" record. The static loggerReady and gpsWaiting flags are shared between the UI thread
 * and the polling thread.
 */
package com.dh.analysis.channel.dianhun;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.dh.analysis.DHAnalysisBase;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHAnalysis2dianhun extends DHAnalysisBase {
    private static final String VERSION = "1.34";
    private static DHAnalysis2dianhun instance = new DHAnalysis2dianhun();
    /**
     * Set to true at the very start of startLogger, before the builder runs, so a second call
     * returns at once and trackEvent stops queueing from that moment.
     */
    private static volatile boolean loggerReady = false;
    /**
     * True while a polling thread is active; it keeps init from spawning a second thread and is
     * the loop condition that thread checks.
     */
    private static volatile boolean gpsWaiting = false;
    /**
     * Event payloads as JSON text, each at the same index as its name in events, until startLogger
     * replays them.
     */
    private List<String> values = new ArrayList<>(5);
    private List<String> events = new ArrayList<>(5);
    private Object lock = new Object();

    private DHAnalysis2dianhun() {

    }

    public static DHAnalysis2dianhun getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return VERSION;
    }

    /**
     * Builds the logger, records one "appstart" event and then flushes queued events; every call
     * after the first does nothing because loggerReady is already true.
     */
    private void startLogger(Activity activity) {
        if (!loggerReady) {
            loggerReady = true;
            String uuid = "";
            String cache = "";
            String imei = "";
            // A failure while reading device data leaves the fields not yet read as empty strings
            // instead of stopping setup.
            try {
                uuid = DHDeviceUtils.getDeviceMD5(activity);
                cache = getCacheDirectory(activity);
                imei = DHDeviceUtils.GetPhoneIEMI(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The channel and gps_adid values are read from CacheManager once, here, so a value
            // cached after this call never reaches the builder.
            DHLogInit.builder()
                    .context(activity)
                    .tag("101")
                    .baseInfo(DHGameBaseInfo.class)
                    .register(new DHGameHandler())
                    .url(DHUrl.queryUrl(activity, "trackUrl", null))
                    .put("dev_uuid", uuid)
                    .put("dev_imei", imei)
                    .put("sdk_ver", String.valueOf(1.71F))
                    .put("ad_channel", CacheManager.getString("dh_mainchannel"))
                    .put("ad_subchannel", CacheManager.getString("dh_secochannel"))
                    .put("gps_adid", CacheManager.getString("gps_adid"))
                    .put("third_adid", "")
                    .put("third_adtype", "")
                    .config(CacheManager.getString("track"))
                    .fileDirectory(cache)
                    .build();

            // start_type defaults to 1 when never stored; a stored 1 is rewritten as 2, so the
            // first start reports 1 and later starts report 2 unless something else writes the
            // key.
            int start_type = DHSPUtils.getInstance(activity).getInt("start_type", 1);
            JSONObject startTypeObj = new JSONObject();
            try {
                startTypeObj.put("start_type", String.valueOf(start_type));
                DHLogger.log("appstart", "101", startTypeObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (start_type == 1) {
                start_type++;
            }
            DHSPUtils.getInstance(activity).setInt("start_type", start_type);

            // flush events recorded before the logger was ready
            if (events.size() > 0) {
                // Replays in arrival order; a failure on one event is printed and the remaining
                // events are still sent.
                for (int i=0;i<events.size();i++) {
                    String event = events.get(i);
                    String value = values.get(i);
                    try {
                        DHLogger.log(event, "101", value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                events.clear();
                values.clear();
            }


        }
    }

    /**
     * Returns the first non-null of external cache, internal cache, files dir and external storage
     * root, or an empty string when all are null.
     */
    private String getCacheDirectory(Activity activity) {
        if (activity.getExternalCacheDir() != null) {
            return activity.getExternalCacheDir().toString();
        } else if (activity.getCacheDir() != null) {
            return activity.getCacheDir().toString();
        } else if (activity.getFilesDir() != null) {
            return activity.getFilesDir().toString();
        } else if (Environment.getExternalStorageDirectory() != null){
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return "";
        }
    }

    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {
        // In China the logger starts at once without waiting for gps_adid.
        if (DHAPPUtils.isChina(activity)) {
            startLogger(activity);
        } else {
            String gpsId = CacheManager.getString("gps_adid");
            if (!TextUtils.isEmpty(gpsId)) {
                startLogger(activity);
            } else {
                // Only the first call while polling is active spawns a thread; later calls go
                // straight on to the callback.
                if (!gpsWaiting) {
                    gpsWaiting = true;
                    // wait briefly for the advertising id, then start the logger anyway
                    new Thread(new Runnable() {
                        // Counts loop passes; after the sleep on pass 7 (the eighth 200 ms wait,
                        // about 1.6 s) the thread stops waiting and starts the logger without
                        // gps_adid.
                        int i = 0;
                        @Override
                        public void run() {
                            while (true) {
                                // Checked on each pass, so the thread exits on the pass after it
                                // clears gpsWaiting itself.
                                if (gpsWaiting) {
                                    String gpsId = CacheManager.getString("gps_adid");
                                    if (!TextUtils.isEmpty(gpsId)) {
                                        gpsWaiting = false;
                                        try {
                                            // startLogger runs on the activity's UI thread, not on
                                            // this polling thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startLogger(activity);
                                                }
                                            });

                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (i>6) {
                                            gpsWaiting = false;
                                            try {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startLogger(activity);
                                                    }
                                                });

                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                                i++;
                            }
                        }
                    }).start();
                }
            }
        }
        // Success is reported immediately, even while the logger start is still deferred to the
        // polling thread.
        if (dhsdkCallback!=null) {
            dhsdkCallback.onDHSDKResult(0, 0, "operation ok");
        }
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        // Events with an empty name or a null map are dropped with a warning, not queued.
        if (TextUtils.isEmpty(eventName) || eventValue == null) {
            Log.w("eventName or eventValue is null");
            return;
        }
        JSONObject obj = new JSONObject(eventValue);
        // Until the logger runs, the event is stored as its name plus JSON text and sent later by
        // startLogger.
        if (!loggerReady) {
            events.add(eventName);
            values.add(obj.toString());
        } else {
            if (obj != null) {
                Log.d("dianhun  trackEvent "+obj.toString());
                DHLogger.log(eventName, "101", obj.toString());
            }
        }

    }
}
