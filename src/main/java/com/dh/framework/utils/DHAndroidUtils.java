/*
 * Answers device and package questions: whether a package is installed, its PackageInfo, and
 * single device properties chosen by a string key. Failures are caught and turned into false, null
 * or "" instead of being thrown.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.dh.logsdk.log.Log;

import java.util.List;

/**
 * 关于Android操作的工具类
 */
public class DHAndroidUtils {


    /**
     * 根据包名判断该应用是否安装
     * @param act -- 上下文
     * @param packageName 包名
     * @return 安装时true
     */
    public static boolean isPackegeInstalled(Context act, String packageName) {
        boolean installed;
        try {
            // The lock lets only one thread at a time run this lookup; getPackageInfo throws
            // NameNotFoundException for an unknown package, which becomes false.
            synchronized (DHAndroidUtils.class) {
                act.getPackageManager().getPackageInfo(packageName, 0);
                Log.d("installed:" + packageName);
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("not installed:" + packageName);
            installed = false;
        }
        return installed;
    }

    /**
     * 根据包名判断该应用是否安装
     * @param act 上下文
     * @param packageName 包名
     * @return true--安装
     */
    public static boolean isInstalled(final Context act, String packageName) {
        boolean isInstalled = false;
        final PackageManager packageManager = act.getPackageManager();// 获取packagemanager
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            String pkgName = pi.packageName;
            // Comparing from the list side means a null packageName simply yields false.
            if (pkgName.equals(packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * 获取已安装的应用的信息
     * @param act -- 上下文
     * @param packageName 包名
     * @return 安装包信息PackageInfo
     */
    public static PackageInfo getInstallPackageInfo(Context act, String packageName) {
        try {
            // 获取所有已安装的APP的信息
            final PackageManager packageManager = act.getPackageManager();
            // The match is found by a linear walk over all installed packages.
            List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);

            for (int i = 0; i < pInfo.size(); i++) {
                PackageInfo pInfoResult = pInfo.get(i);
                String pkgName = pInfoResult.packageName;
                // A null packageName throws here; the catch turns that into a null result, the
                // same as not found.
                if (packageName.equals(pkgName)) {
                    return pInfoResult;
                }
            }
        } catch (Exception e) {
            Log.e("===============获取应用包信息失败");
        }
        return null;
    }

    /**
     * Tools工具类、公共方法
     * <strong>Warning:</strong>工具类，需扩充
     * @param act -- 上下文
     * @param para  -- 参数，唯一
     * @return 具体参数工具方法的结果
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public static String tool(Context act, String para) {

        String rt = "";
        try {
            // A null para makes the string switch throw NullPointerException, which the empty
            // catch below turns into "".
            switch (para) {
                case "brand":
                    rt = Build.BRAND;
                    break;
                case "model":
                    rt = Build.MODEL;
                    break;
                case "language":
                    rt = DHDeviceUtils.getLanguage(act);
                    break;
                case "battery":
                    BatteryManager batteryManager = (BatteryManager) act.getSystemService(Context.BATTERY_SERVICE);
                    // Reports the remaining charge as a percentage, so a battery at 80% returns
                    // "80".
                    int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    rt = String.valueOf(battery);
                    break;
                case "country":
                    rt = DHDeviceUtils.getCountry(act);
                    break;
                case "release":
                    rt = Build.VERSION.RELEASE;
                    break;
                case "netType":
                    rt = DHDeviceUtils.GetNetTypeName(act);
                    break;
                // Unknown keys leave rt as "".
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return rt;
    }


}
