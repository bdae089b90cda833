package com.galtenor.assetsonly.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galtenor.assetsonly.util.Logger;

public class AssistService extends Service {
    private static final String TAG = "AssistService";

    private LocalBinder binder;

    public AssistService() {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        try {
            int method = intent.getIntExtra("method", 0);
            if (method == 1) {
                Intent arg = intent.getParcelableExtra("param");
                startActivity(arg);
            } else if (method == 2) {
                BaseUtil.startService((Intent) intent.getParcelableExtra("param"), this);
            } else if (method == 3) {
                sendBroadcast((Intent) intent.getParcelableExtra("param"));
            }
            Logger.debug(TAG, "method=" + method);
        } catch (Exception e) {
        }
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
    }
}
