/*
 * Starts services with an intent marked as sent by the host, through one lazily created shared
 * instance. On devices whose manufacturer matches a fixed value, the start is posted to the main
 * looper; elsewhere it runs on the calling thread.
 */
package com.galtenor.assetsonly.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ServiceLauncher {
    private Context context;
    private Handler handler;
    private boolean isHuawei;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static ServiceLauncher instance;

    public ServiceLauncher(Context context) {
        this.context = context;

        handler = new Handler(Looper.getMainLooper());
        isHuawei = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static ServiceLauncher getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceLauncher.class) {
                if (instance == null) {
                    instance = new ServiceLauncher(context);
                }
            }
        }
        return instance;
    }

    public void launch(final Intent intent) {
        // mark the intent as sent by the host
        intent.putExtra("extra.lbsdk.hostintent", true);

        // The posted start runs later on the main thread, so launch returns before the service
        // start is attempted.
        if (isHuawei) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseUtil.startService(intent, context);
                }
            });
        } else {
            BaseUtil.startService(intent, context);
        }
    }
}
