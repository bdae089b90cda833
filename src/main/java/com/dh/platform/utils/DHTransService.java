/*
 * Retries uploads of the payment records kept in TransDatabase's retry table. Each
 * ACTION_QUERY_AND_CONSUME intent hands one pass to the platform's trans thread. That thread reads
 * all stored records and starts one upload chain per record. A success deletes the row and
 * releases its id from uploading. A failure schedules another upload after a delay that grows as
 * the record's retryCount falls.
 */
package com.dh.platform.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 补单线程服务
 */
public class DHTransService extends IntentService {

    public static final String ACTION_QUERY_AND_CONSUME = "action.dh.queryandconsume";

    private Context mContext;
    /**
     * Makes onHandleIntent ignore further intents once a pass has started; only onUnbind and
     * onDestroy clear it.
     */
    private boolean running = false;
    // orders whose upload is still running, across service instances
    private static final Set<Integer> uploading = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Delays between retries, picked in onFailed from the record's remaining retryCount.
     */
    private static final int DELAY_1S = 1000;
    private static final int DELAY_30S = 30000;
    private static final int DELAY_60S = 60000;
    private static final int DELAY_300S = 5 * DELAY_60S;

    public DHTransService() {
        super("DHTransService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("create trans service");
        mContext = getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The literal compared here is the same value as ACTION_QUERY_AND_CONSUME.
        if ((running) || (intent == null) || (!"action.dh.queryandconsume".equals(intent.getAction()))) {
            return;
        }
        Log.d("onHandleIntent");
        running = true;

        DHPlatform.getInstance().executeTransThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DHTransData> datas = TransDatabase.getInstance(mContext).queryAllTransData();

                for (final DHTransData data : datas) {
                    // add returns false when the id is already in a running chain, so a record is
                    // never uploaded by two chains at once.
                    if (!uploading.add(data.getId())) {
                        continue;
                    }

                    uploadWithDelay(data, 0, new OrderCallback() {
                        public void onResult(DHPlatformOrderResult order) {
                            TransDatabase.getInstance(mContext).deleteTransData(data.getId());
                            uploading.remove(data.getId());
                            Log.d("del the lost order, " + data);
                        }

                        public void onFailed(int errorNo, String strMsg) {
                            Log.d("fail upload, errorNo:" + errorNo + ", strMsg:" + strMsg);
                            // The count drops before the checks: 18 and up waits 1s, 15 to 17
                            // waits 30s, 7 to 14 waits 60s, 0 to 6 waits 300s. Below 0 the id is
                            // released and the row stays in the table for a later pass. E.g. a
                            // record failing at 16 becomes 15 and waits 30s.
                            data.retryCount--;
                            if (data.retryCount >= 18) {
                                uploadWithDelay(data, DELAY_1S, this);
                            } else if (data.retryCount >= 15) {
                                uploadWithDelay(data, DELAY_30S, this);
                            } else if (data.retryCount >= 7) {
                                uploadWithDelay(data, DELAY_60S, this);
                            } else if (data.retryCount >= 0) {
                                uploadWithDelay(data, DELAY_300S, this);
                            } else {
                                uploading.remove(data.getId());
                            }
                        }
                    });
                }
            }
        });
    }

    public void uploadWithDelay(DHTransData data, long delay, OrderCallback callback) {
        try {
            // Sleeps on the calling thread, so that thread is held for the whole delay; a delay of
            // 0 uploads at once. An interrupt releases the id without uploading.
            Thread.sleep(delay);
            Log.d("tryUpload, sleep: " + delay + "ms, " + data);
            DHPlatform.getInstance().getSDKCfg().uploadOrder(getApplicationContext(), data, false, false, callback);
        } catch (InterruptedException e) {
            uploading.remove(data.getId());
            Log.e("interrupt upload, delay:" + delay + "ms, " + data);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("unbind trans service");
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("destroy trans service");
        running = false;
        super.onDestroy();
    }

}
