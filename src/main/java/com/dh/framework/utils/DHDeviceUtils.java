/*
 * Collects device, network, locale and time facts through static helpers and derives a persistent
 * device id. A static initializer registers a CacheManager observer that, when CacheManager runs
 * it, stores the OS tag and a 32-character session id. The device id is resolved in order: the
 * in-memory field, then shared preferences or the external-storage copy through loadDeviceId, then
 * an MD5 of an advertising id already fetched by createGoogleId, else a locally built hash. Every
 * newly made id is written back by saveDeviceId. Because the id and session id live in static
 * fields and are only set while empty, the first value produced sticks for the life of the
 * process.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressWarnings("deprecation")
public class DHDeviceUtils {
    static {
        // The observer is registered when the class is first initialized, so CacheManager only
        // sees it after some code has touched DHDeviceUtils (for example through
        // DHHookUtils.loadClass).
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context context) {
                CacheManager.put("dev_os", "android");
                // getStringRandom(32) keeps its first result in sessionId, so this stored session
                // id equals the value returned by any later 32-length call in the same process.
                CacheManager.put("session_id", getStringRandom(32));
            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }

    /**
     * Resolved device id, where empty means not yet loaded or created; volatile makes a value set
     * on one thread visible to others.
     */
    private static volatile String mDeviceId = "";
    /**
     * Advertising id cached by createGoogleId; getDeviceMD5 reads it but never requests it, so it
     * only counts if createGoogleId ran first.
     */
    private static String googleId = "";
    /**
     * Last 32-character string from getStringRandom, handed back unchanged for every later
     * 32-length request.
     */
    private static String sessionId = "";

    /**
     * Any type other than -1 counts as connected; -1 covers a missing manager, no active network,
     * a network not yet connected, or any exception such as a missing permission.
     */
    public static boolean isNetConnected(Context context) {
        int mDeviceNetType = getDeviceNetType(context);
        Log.d("connected network type: " + mDeviceNetType);
        return (mDeviceNetType != -1);
    }

    @SuppressWarnings("MissingPermission")
    private static int getDeviceNetType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    Log.d("Device has active network");
                    // Returns a ConnectivityManager type constant such as TYPE_MOBILE (0) or
                    // TYPE_WIFI (1), which stay clear of the -1 no-connection marker.
                    return info.getType();
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    @SuppressWarnings("MissingPermission")
    public static String GetNetTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String strNetworkType = "no service";
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                strNetworkType = info.getSubtypeName();
            } else {
                strNetworkType = info.getTypeName();
            }
        }
        return strNetworkType;
    }

    /**
     * Returns "" when no address qualifies or the interface listing throws SocketException; the
     * IPv4 test is made on the address's text form.
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // stop at the first non-loopback IPv4 address of any interface
            search:
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        Log.d("got device local ipv4");
                        break search;
                    }
                }
            }
        } catch (SocketException e) {
            new DHException(e).log();
        }
        Log.d("local ipv4: " + ipaddress);
        return ipaddress;
    }

    @Deprecated
    @SuppressLint("DefaultLocale")
    public static String getDeviceMD5(Context context) {
        // If preferences or the external file already hold an id, it is returned as is and
        // republished to the cache under "dev_uuid".
        loadDeviceId(context);
        if (!TextUtils.isEmpty(mDeviceId)) {
            CacheManager.put("dev_uuid", mDeviceId);
            return mDeviceId;
        }
        if (!TextUtils.isEmpty(googleId)) {
            // The advertising id's MD5 becomes the device id and is persisted, so later calls find
            // it through loadDeviceId even if the advertising id changes.
            String deviceId = DHSecurityUtils.getMd5(googleId);
            if (TextUtils.isEmpty(mDeviceId)) {
                mDeviceId = deviceId;
                Log.d("Device MD5: google id " + googleId + " deviceid " + mDeviceId);
                saveDeviceId(context, mDeviceId);
            }
        } else {
            // Without an advertising id the id is hashed from device properties and a timestamp,
            // and persisted inside createLocalId.
            createLocalId(context);
        }
        CacheManager.put("dev_uuid", mDeviceId);
        Log.d("Device MD5: " + mDeviceId);
        return mDeviceId;
    }

    /**
     * Looks in three tiers: the static field, the "gps_adid" cache entry, then a live request
     * through AdvertisingIdClientUtils; only a non-empty live result is cached. An empty result or
     * any exception returns "", and the next call requests again.
     */
    public static String createGoogleId(Context context) {
        if (!TextUtils.isEmpty(googleId)) {
            return googleId;
        }

        String cacheId = CacheManager.getString("gps_adid");
        if (!TextUtils.isEmpty(cacheId)) {
            googleId = cacheId;
            return googleId;
        }

        Log.d("request google id ");
        try {
            googleId = AdvertisingIdClientUtils.getGoogleAdId(context.getApplicationContext());
            if (!TextUtils.isEmpty(googleId)) {
                CacheManager.put("gps_adid", googleId);
                return googleId;
            }
            Log.d("google id " + googleId);
        } catch (Exception e) {
        }
        return "";
    }

    protected static void createLocalId(Context context) {
        if (!TextUtils.isEmpty(mDeviceId)) {
            Log.d("local direct return deviceid : " + mDeviceId + " " + googleId);
            return;
        }

        // The seed is ANDROID_ID, then the build serial when non-empty, then System.nanoTime();
        // the timestamp makes the string non-empty and the hash different on every computation, so
        // stability comes only from saveDeviceId persisting the first one.
        String deviceId = getAndroidId(context);
        if (!TextUtils.isEmpty(GetSerial())) {
            deviceId += GetSerial();
        }
        deviceId += String.valueOf(System.nanoTime());
        if (!TextUtils.isEmpty(deviceId)) {
            String mid = DHSecurityUtils.getMd5(deviceId);
            if (TextUtils.isEmpty(mDeviceId)) {
                mDeviceId = mid;
                Log.d("Device MD5: local id " + deviceId + " deviceid "
                        + mDeviceId);
                saveDeviceId(context, mDeviceId);
            }
        }
    }

    /**
     * Preferences are written whenever this runs, the external-storage copy only when write
     * permission is granted, so loadDeviceId can recover the id from either place.
     */
    protected static void saveDeviceId(Context context, String deviceId) {
        DHSPUtils.getInstance(context).setString("dh_mobileunique", deviceId);
        if (DHPermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DHFileUtils.setLocalDeviceMd5(context, deviceId);
        }
    }

    /**
     * Runs only while no id is in memory, and preferences win over the file: prefs "" with file
     * "X" sets the id to X and copies it into prefs; prefs "Y" sets Y and copies it to the file if
     * the file is empty and write permission is granted. If both are empty the id stays empty and
     * the caller must create one.
     */
    protected static void loadDeviceId(Context context) {
        if (TextUtils.isEmpty(mDeviceId)) {
            String mahFileId = DHSPUtils.getInstance(context).getString("dh_mobileunique", "");
            String deviceId = "";
            if (DHPermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                deviceId = DHFileUtils.getLocalDeviceMd5(context);
            }

            if (DHTextUtils.isEmpty(mahFileId)) {
                if (!DHTextUtils.isEmpty(deviceId)) {
                    mDeviceId = deviceId;
                    DHSPUtils.getInstance(context).setString("dh_mobileunique", mDeviceId);
                }
            } else {
                mDeviceId = mahFileId;
                if (DHTextUtils.isEmpty(deviceId)
                        && DHPermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DHFileUtils.setLocalDeviceMd5(context, mDeviceId);
                }
            }

            Log.d("load  deviceid : " + mDeviceId);
        }
    }

    public static String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("android_id:" + android_id);
        return android_id;
    }

    /**
     * Returns the integer versionCode as text, or "" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * internal is the number of reads after Wi-Fi may have been switched on, spaced 200 ms apart;
     * 5 gives up to five reads and 800 ms of sleep on the calling thread, and zero or less skips
     * them entirely.
     */
    public static String getWifiMac(Context context, int internal) {
        WifiManager wifiManager = null;
        String mac = null;

        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            new DHException("dh_get_mac", e).log();
        }

        if (wifiManager != null) {
            mac = tryGetMAC(wifiManager);
            if (!DHTextUtils.isEmpty(mac)) {
                Log.d("dh_get_mac", "mac - 1 -->> " + mac);
                return mac;
            }

            // tryOpenMAC turns Wi-Fi on only when it was off and then returns true, so the radio
            // is switched back off below only when this method turned it on.
            boolean isOkWifi = tryOpenMAC(wifiManager);
            for (int index = 0; index < internal; index++) {
                if (index != 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mac = tryGetMAC(wifiManager);
                if (!TextUtils.isEmpty(mac)) {
                    break;
                }
            }
            if (isOkWifi) {
                tryCloseMAC(wifiManager);
            }
        }

        if (!DHTextUtils.isEmpty(mac)) {
            mac = mac.trim();
        }
        // When every read fails the result falls back to GetSystemValue, a string of build
        // properties rather than a MAC address.
        if (DHTextUtils.isEmpty(mac)) {
            mac = GetSystemValue(context);
        }

        Log.d("dh_get_mac", "mac - 2 -->> " + mac);
        return mac;
    }

    /**
     * Returns the TelephonyManager NETWORK_TYPE_ constant for the current data network.
     */
    public static int GetOperatorsNetType(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int netType = mTelephonyManager.getNetworkType();
        return netType;
    }

    public static String GetSystemDispay() {
        return android.os.Build.DISPLAY;
    }

    public static String GetSystemVersionRelsase() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Trimming happens before the emptiness check, so a whitespace-only serial comes back as "".
     */
    public static String GetSerial() {
        String mserial = android.os.Build.SERIAL.trim();
        Log.d("serial:" + mserial);
        if (DHTextUtils.isEmpty(mserial)) {
            mserial = "";
        }
        return mserial;
    }

    /**
     * Height comes first and follows the current orientation: a portrait 1080 by 2340 screen gives
     * "2340*1080".
     */
    public static String GetRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return h_screen + "*" + w_screen;
    }

    public static String GetBrand() {
        return android.os.Build.BRAND;
    }

    public static String GetSystemFingerprint() {
        return android.os.Build.FINGERPRINT;
    }

    public static String GetPhoneModelName() {
        return android.os.Build.MODEL;
    }

    public static String GetAndroidSDKCode() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted or the lookup throws; GetSystemValue appends
     * this value.
     */
    public static String GetPhoneIEMI(Context context) {
        if (DHPermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String GetPhoneIMEI(Context context) {
        if (DHPermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String GetPhoneIMSI(Context context) {
        if (DHPermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                return mTelephonyMgr.getSubscriberId();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the subscriber id like GetPhoneIMSI, but checks the permission through
     * DHPermissionUtils.hasSelfPermission.
     */
    public static String GetPhoneIESI(Context context) {
        if (DHPermissionUtils.hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                return mTelephonyMgr.getSubscriberId();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String GetSimOperatorName(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getSimOperatorName();
    }

    /**
     * Concatenates display id, fingerprint, release, model, SDK level and IMEI with no separators;
     * only if the trimmed result is empty does the current time in milliseconds stand in for it.
     */
    public static String GetSystemValue(Context context) {
        String sysValue = GetSystemDispay() + GetSystemFingerprint()
                + GetSystemVersionRelsase() + GetPhoneModelName()
                + GetAndroidSDKCode() + GetPhoneIEMI(context);
        if (!DHTextUtils.isEmpty(sysValue)) {
            sysValue = sysValue.trim();
        }

        if (DHTextUtils.isEmpty(sysValue)) {
            sysValue += System.currentTimeMillis();
        }
        Log.d("sysValue: " + sysValue);
        return sysValue;
    }

    /**
     * Same build-property concatenation as GetSystemValue but without the IMEI, so it does not
     * consult phone permissions.
     */
    public static String GetSystemValueTwo(Context context) {
        String sysValue = GetSystemDispay() + GetSystemFingerprint()
                + GetSystemVersionRelsase() + GetPhoneModelName()
                + GetAndroidSDKCode();
        if (!DHTextUtils.isEmpty(sysValue)) {
            sysValue = sysValue.trim();
        }

        if (DHTextUtils.isEmpty(sysValue)) {
            sysValue += System.currentTimeMillis();
        }
        Log.d("sysValue: " + sysValue);
        return sysValue;
    }

    private static boolean tryOpenMAC(WifiManager wifiManager) {
        boolean softOpenWifi = false;
        int wifiStatus = wifiManager.getWifiState();
        // ENABLING counts as already on, so a radio that is coming up is left alone and not
        // switched off afterwards.
        if (wifiStatus == WifiManager.WIFI_STATE_ENABLED
                || wifiStatus == WifiManager.WIFI_STATE_ENABLING) {
            softOpenWifi = false;
        } else {
            wifiManager.setWifiEnabled(true);
            softOpenWifi = true;
        }
        return softOpenWifi;
    }

    private static void tryCloseMAC(WifiManager wifiManager) {
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Returns null when there is no connection info or no MAC; otherwise the MAC is trimmed and
     * upper-cased with the English locale, so "aa:bb" becomes "AA:BB" whatever the device
     * language.
     */
    private static String tryGetMAC(WifiManager wifiManager) {
        String get_mac = null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
            get_mac = wifiInfo.getMacAddress().trim().toUpperCase(Locale.ENGLISH);
        }
        return get_mac;
    }

    /**
     * Reads the process default locale, which can differ from the resources' configuration locale
     * used by the overload below.
     */
    public static String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        return lang;
    }

    @SuppressLint("NewApi")
    public static String getLanguage(Context context) {
        Locale lang;
        // On API 24 and later the first entry of the configuration's locale list is used; older
        // versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            lang = context.getResources().getConfiguration().locale;
        }

        String country = "";
        if (lang != null) {
            country = lang.getLanguage();
        }
        return country;
    }

    @SuppressLint("NewApi")
    public static String getCountry(Context context) {
        Locale lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            lang = context.getResources().getConfiguration().locale;
        }

        String country = "";
        if (lang != null) {
            // Returns the region code such as "US", or "" when the locale has no region or is
            // null.
            country = lang.getCountry();
        }
        return country;
    }

    public static String getCurrentTime() {
        String currentTime = System.currentTimeMillis() + "";
        return currentTime;
    }

    public static String getCurrentDate() {
        // A new formatter per call means no SimpleDateFormat is shared between threads; the text
        // uses the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date());
        return date;
    }

    /**
     * Length 32 is special: the first result is kept in sessionId and returned by every later
     * 32-length call, while other lengths always get a fresh string. Zero or negative length
     * returns "".
     */
    public static String getStringRandom(int length) {
        String val = "";

        if (!TextUtils.isEmpty(sessionId) && length == 32) {
            return sessionId;
        }

        Random random = new Random();

        for (int i = 0; i < length; i++) {
            String charOrNum = "";
            // A coin flip picks a letter or a digit for each position, so about half the
            // characters are digits.
            if (random.nextInt(2) % 2 == 0) {
                charOrNum = "char";
            } else {
                charOrNum = "num";
            }

            if ("char".equalsIgnoreCase(charOrNum)) {
                int choice = 0;
                if (random.nextInt(2) % 2 == 0) {
                    choice = 65;
                } else {
                    choice = 97;
                }
                // The base is 'A' (65) or 'a' (97) plus 0 to 25, so choice 65 with nextInt giving
                // 2 yields 'C'.
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }

        if (length == 32) {
            sessionId = val;
        }

        return val;
    }
}
