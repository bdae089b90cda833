/*
 * Supplies the device and app fields attached to error-log records. getTags lists the fifteen keys
 * this record uses, and valueFromTag turns a key into a string, reading it from the inherited
 * context, device helpers or manifest meta-data; it also answers keys outside that list, such as
 * dev_lat or record_id. latitude and longitude start at 0.0 and change only when a location method
 * finds a last-known fix. valueFromTag never returns null: unknown keys, failures and null lookups
 * all come back as an empty string.
 */
package com.dh.log.error;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class DHErrorBaseInfo extends DHBaseInfo {

    /**
     * The default 0.0 is what dev_lat and dev_lon report when no location has been read.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    @SuppressLint("NewApi")
    public DHErrorBaseInfo(final Context context) {
        super(context);
    }

    @Override
    public List<String> getTags() {
        // Every tag listed here has a matching case in valueFromTag; the list is rebuilt on each
        // call.
        List<String> tags = new ArrayList<>();
        tags.add("dev_os");
        tags.add("dev_osver");
        tags.add("network_type");
        tags.add("dev_brand");
        tags.add("dev_model");
        tags.add("dev_mac");
        tags.add("android_id");
        tags.add("source_name");
        tags.add("sdk_name");
        tags.add("product_id");
        tags.add("pkg_name");
        tags.add("from_ch");
        tags.add("app_ver");
        tags.add("dev_osver_orig");
        tags.add("dh_eng");
        return tags;
    }

    @Override
    public String valueFromTag(String tag) {
        // Starts empty so that a key with no case, or a lookup that throws before assigning,
        // yields ""; for example a null brand makes toLowerCase throw, the catch logs it and "" is
        // returned.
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
                case "android_id":
                    value = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    break;
                case "app_ver":
                    value = DHDeviceUtils.getVersionCode(context);
                    break;
                case "channel_name":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelName");
                    break;
                case "dev_brand":
                    value = DHDeviceUtils.GetBrand().toLowerCase();
                    break;
                case "dev_language":
                    value = DHUtils.getLanguage();
                    break;
                case "dev_lat":
                    value = String.valueOf(latitude);
                    break;
                case "dev_lon":
                    value = String.valueOf(longitude);
                    break;
                case "dev_model":
                    value = DHDeviceUtils.GetPhoneModelName().toLowerCase();
                    break;
                case "dev_mac":
                    value = DHDeviceUtils.getMac(context);
                    break;
                case "dev_os":
                    value = "android";
                    break;
                case "dev_osver":
                    value = DHDeviceUtils.GetSystemVersionRelsase();
                    break;
                case "dev_osver_orig":
                    // Gives the numeric API level rather than the release name given by dev_osver,
                    // e.g. API level 29 becomes "29".
                    value = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case "dev_res":
                    value = DHDeviceUtils.GetRatio(context);
                    break;
                case "dev_uuid":
                    value = "";
                    break;
                case "from_ch":
                    value = DHDeviceUtils.getMateValue(context, "dh_channelId");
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
                case "record_id":
                    // Computed anew on every call, not cached.
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "record_time":
                    value = DHDeviceUtils.getCurrentDate();
                    break;
                case "sdk_name":
                    value = "ods_dh";
                    break;
                case "sdk_ver":
                    value = "";
                    break;
                case "source_name":
                    value = "dh_ods";
                    break;
                case "session_id":
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "dh_eng":
                    value = DHDeviceUtils.getMateValue(context, "dh_eng");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Failures are logged under the error-server tag 401 and swallowed; value keeps
            // whatever it held before the throw.
            DHLogger.d("track_catch", DHErrorHandler.GameType.ERROR_SERVER, "logHandlerBase error  " + e.toString());
        }

        // Any lookup that returned null, such as Settings.Secure.getString finding no value, is
        // mapped to "" so callers need no null check.
        if (value == null)
            value = "";
        return value;
    }

    /**
     * Reads only the network provider's last known fix; a null fix or any exception, such as a
     * SecurityException without location permission, leaves the previous coordinates untouched.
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
     * Prefers GPS when that provider is enabled, falling back to the network provider if GPS has
     * no last fix; with GPS disabled it reads the network fix directly. All failures are swallowed
     * and leave the coordinates as they were.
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
