package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.util.ProcessUtil;

public class BGReceiver extends BroadcastReceiver {
    private Handler handler = new Handler();
    private Intent pendingIntent;
    private Context pendingContext;
    private Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            BGReceiver.this.startBaseService(pendingContext, pendingIntent);
        }
    };

    private void startBaseService(Context context, Intent intent) {
        try {
            Logger.debug("BGReceiver", "BGReceiver " + intent.getAction());
            Intent serviceIntent = new Intent(context, BaseService.class);
            serviceIntent.putExtra("from", 2);
            serviceIntent.putExtra("intent", intent);
            BaseUtil.startService(serviceIntent, context);
        } catch (Exception e) {
            Logger.debug("BGReceiver", "startService e=" + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ProcessUtil.isVirtualEnvironment() && intent != null && intent.getAction() != null
                && SettingsReader.getBoolean(context, "USE_LEBIAN", true)) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                pendingIntent = intent;
                pendingContext = context;
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 3000);
            } else {
                startBaseService(context, intent);
            }
        }
    }
}
