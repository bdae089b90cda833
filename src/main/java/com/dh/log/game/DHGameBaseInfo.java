/*
 * Supplies the device, hardware, channel and location fields attached to game-log records. The
 * constructor decides once whether a location may be read: it finds this app's own package info,
 * checks that ACCESS_FINE_LOCATION is declared and, on API 23 and above, granted at runtime, and
 * only then fills latitude and longitude from the last known fix. getTags names the thirty keys
 * this record uses and valueFromTag resolves a key to a string, so dev_lat and dev_lon report what
 * the constructor found, or 0.0. valueFromTag never returns null.
 */
package com.dh.log.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.dh.log.DHBaseInfo;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHDeviceUtils;
import com.dh.log.base.util.DHUtils;

import java.util.ArrayList;
import java.util.List;

public class DHGameBaseInfo extends DHBaseInfo {

    /**
     * These stay 0.0 when the permission is missing, no provider has a last fix, or the lookup
     * throws.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    @SuppressLint("NewApi")
    public DHGameBaseInfo(final Context context) {
        super(context);

        // 获取应用列表
        List<PackageInfo> list = null;
        PackageInfo p = null;
        try {
            // Scans every installed package to find this app's own entry; p stays null if none
            // matches or the query throws, which later skips the location lookup.
            list = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < list.size(); i++) {
                PackageInfo pi = list.get(i);
                if (context.getPackageName().equals(pi.packageName)) {
                    p = pi;
                }
            }
        } catch (Exception e) {
            // If even the error log call throws, the constructor returns early and no location is
            // read.
            try {
                DHLogger.e("===============获取应用包信息失败");
            } catch (Exception logError) {
                return;
            }
        }

        boolean locationPermission = false;
        try {
            if (p != null) {
                // 获取权限列表
                String[] requestedPermissions = null;
                try {
                    // The flag 0 used above leaves requestedPermissions unfilled, so a second
                    // getPackageInfo call with GET_PERMISSIONS is made.
                    requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                    if (requestedPermissions != null) {
                        for (String permission : requestedPermissions) {
                            // Only the declaration in the manifest is checked here; the break
                            // stops at the first match.
                            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                locationPermission = true;
                                DHLogger.d(String.valueOf(locationPermission));
                                break;
                            }
                        }

                    } else {
                        DHLogger.d("PackageInfo permissions is null");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                DHLogger.d("PackageInfo is null");
            }

            // 判断 sdk 版本
            int sdkVersion = Build.VERSION.SDK_INT;
            DHLogger.d(String.valueOf(sdkVersion));

            // Below API 23 permissions are granted at install time, so declaring the permission is
            // enough; from 23 on, the runtime grant is checked too.
            if (sdkVersion < 23) { // Android M 以下
                if (locationPermission) { // 获取权限
                    // 定位
                    getLngAndLat();
                }
            } else { // Android M 以上
                if (sdkVersion >= 23) {
                    if (locationPermission) { // 获取权限
                        // checkSelfPermission exists only from API 23, which is why it sits behind
                        // the version check and the NewApi lint is suppressed on the constructor.
                        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // 定位
                            getLngAndLat();
                        } else {
                            DHLogger.d("ACCESS_FINE_LOCATION = PackageManager.PERMISSION_GRANTED");
                        }
                    }
                }
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public List<String> getTags() {
        // Of these thirty keys, dev_os_custom and dev_osver_custom have no case in valueFromTag
        // and resolve to "", as do ad_id, cpu_frequency, gpu_model and user_ip, which are
        // hard-coded empty.
        List<String> tags = new ArrayList<>();
        tags.add("dev_os");
        tags.add("dev_osver");
        tags.add("dev_res");
        tags.add("network_type");
        tags.add("dev_brand");
        tags.add("dev_model");
        tags.add("dev_mac");
        tags.add("dev_os_custom");
        tags.add("dev_osver_custom");
        tags.add("dev_language");
        tags.add("android_id");
        tags.add("dev_lon");
        tags.add("dev_lat");
        tags.add("source_name");
        tags.add("sdk_name");
        tags.add("dev_name");
        tags.add("cpu_model");
        tags.add("cpu_cores");
        tags.add("cpu_frequency");
        tags.add("gpu_model");
        tags.add("ram");
        tags.add("product_id");
        tags.add("pkg_name");
        tags.add("channel_name");
        tags.add("ad_id");
        tags.add("from_ch");
        tags.add("user_ip");
        tags.add("app_ver");
        tags.add("ad_channel");
        tags.add("ad_subchannel");
        return tags;
    }

    @Override
    public String valueFromTag(String tag) {
        // Starts empty so a key without a case, or a lookup that throws before assigning, yields
        // ""; unlike the error-record version, failures here are swallowed without logging.
        String value = "";
        try {
            switch (tag) {
                case "account_id":
                    value = "";
                    break;
                case "account_name":
                    value = "";
                    break;
                case "account_type":
                    value = "";
                    break;
                case "ad_id":
                    value = "";
                    break;
                case "ad_type":
                    value = DHDeviceUtils.getMateValue(context, "dh_adName");
                    break;
                case "ad_channel":
                    value = DHDeviceUtils.getMateValue(context, "dh_mainchannel");
                    break;
                case "ad_subchannel":
                    value = DHDeviceUtils.getMateValue(context, "dh_secochannel");
                    break;
                case "android_id":
                    value = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    break;
                case "app_ver":
                    value = DHDeviceUtils.getVersionCode(context);
                    break;
                case "channel_name":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelName");
                    break;
                case "cpu_cores":
                    // Concatenating with "" turns the core count into its decimal string, e.g. 8
                    // becomes "8".
                    value = DHDeviceUtils.getCPUCoreNum() + "";
                    break;
                case "cpu_frequency":
                    value = "";
                    break;
                case "cpu_model":
                    value = DHDeviceUtils.getCpuName();
                    break;
                case "dev_brand":
                    // If GetBrand returns null, toLowerCase throws, the catch below swallows it
                    // and the tag resolves to "".
                    value = DHDeviceUtils.GetBrand().toLowerCase();
                    break;
                case "dev_language":
                    value = DHUtils.getLanguage();
                    break;
                case "dev_lat":
                    // Reports the coordinates the constructor read, or "0.0" when none were read.
                    value = String.valueOf(latitude);
                    break;
                case "dev_lon":
                    value = String.valueOf(longitude);
                    break;
                case "dev_mac":
                    value = DHDeviceUtils.getMac(context);
                    break;
                case "dev_model":
                    value = DHDeviceUtils.GetPhoneModelName().toLowerCase();
                    break;
                case "dev_name":
                    // Build.DEVICE is the industrial design name, not the model returned for
                    // dev_model.
                    value = android.os.Build.DEVICE;
                    break;
                case "dev_os":
                    value = "android";
                    break;
                case "dev_osver":
                    value = DHDeviceUtils.GetSystemVersionRelsase();
                    break;
                case "dev_res":
                    value = DHDeviceUtils.GetRatio(context);
                    break;
                case "from_ch":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelId");
                    break;
                case "gpu_model":
                    value = "";
                    break;
                case "network_type":
                    value = DHDeviceUtils.GetNetTypeName(context);
                    break;
                case "pkg_name":
                    value = context.getPackageName();
                    break;
                case "product_id":
                    value = DHDeviceUtils.getMateValue(context, "dh_appId");
                    break;
                case "ram":
                    value = DHDeviceUtils.getSTotalMemory();
                    break;
                case "record_id":
                    // Recomputed on every call, never cached.
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "record_time":
                    value = DHDeviceUtils.getCurrentDate();
                    break;
                case "sdk_name":
                    value = "ods_dh";
                    break;
                case "source_name":
                    value = "dh_ods";
                    break;
                case "user_ip":
                    value = "";
                    break;
                case "session_id":
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // Maps a null lookup result, such as Settings.Secure.getString finding no value, to "".
        if (value == null)
            value = "";
        return value;
    }

    /**
     * Reads only the network provider's last fix; a null fix or an exception, such as a
     * SecurityException without permission, leaves the coordinates unchanged.
     */
    public void getLngAndLatWithNetwork() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (locationNet != null) {
                latitude = locationNet.getLatitude();
                longitude = locationNet.getLongitude();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called only from the constructor after the permission checks pass. Prefers the GPS fix when
     * that provider is enabled, falling back to the network provider if GPS has none; with GPS
     * disabled it reads the network fix directly.
     */
    private void getLngAndLat() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationGPS != null) {
                    latitude = locationGPS.getLatitude();
                    longitude = locationGPS.getLongitude();
                } else {
                    getLngAndLatWithNetwork();
                }
            } else {
                Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (locationNet != null) {
                    latitude = locationNet.getLatitude();
                    longitude = locationNet.getLongitude();
                }
            }
        } catch (Exception e) {
        }
    }
}
