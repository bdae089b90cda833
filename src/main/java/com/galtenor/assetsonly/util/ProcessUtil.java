package com.galtenor.assetsonly.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {
    private static final String TAG = "b";

    public static final String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos;
        processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proc : processInfos) {
            if (pid == proc.pid) {
                return proc.processName;
            }
        }
        return "";
    }

    public static boolean isVirtualEnvironment() {
        String vmVersion = System.getProperty("lb.vm.version");
        int version = -1;
        if (vmVersion != null) {
            version = Integer.parseInt(vmVersion);
        }
        if (version > 0) {
            return true;
        } else {
            try {
                Class<?> stub = Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy");
                return stub != null;
            } catch (Exception e) {
                //ignore
            }
        }
        return false;
    }
}
