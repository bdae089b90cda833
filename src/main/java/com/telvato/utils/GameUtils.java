/*
 * Static helpers for the SDK: network and orientation checks, loading properties from a file or
 * from the raw resource named channel, query-string parsing, reflective calls to static methods,
 * alert dialogs shown on the activity from TelvaToSDK.getContext, app restart, microphone
 * permission and small string tests. The methods are independent; the only shared state is
 * lastClickTime, which isFastDoubleClick reads and updates. Methods that need the SDK activity log
 * an error and return early when TelvaToSDK.getContext is null.
 */
package com.telvato.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class GameUtils {
    private static final String TAG = GameUtils.class.getName();

    /**
     * Time in ms of the last click that isFastDoubleClick accepted. It is 0 until the first call.
     */
    private static long lastClickTime = 0;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only a network in the CONNECTED state counts; a network that is connecting or absent
        // returns false.
        if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns null on any failure, including a missing file, unlike loadProperties, which returns
     * an empty set.
     */
    public static Properties getProperties(String file) {
        try {
            Properties props = new Properties();
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            return props;
        } catch (Exception ex) {
            // Ignore
        }
        return null;
    }

    /**
     * Needs a public static method with no parameters. Lookup and invocation errors propagate to
     * the caller.
     */
    public static Object invokeStaticMethod(String className, String methodName) throws Exception {
        Class classType = Class.forName(className);
        Method m = classType.getMethod(methodName);
        return m.invoke(null);
    }

    public static boolean classIsExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isLandscape(final Activity activity) {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static Properties loadProperties(Context context) {
        Properties props = new Properties();
        // getIdentifier yields 0 when no raw resource named channel exists. Opening id 0 throws
        // NotFoundException, which is logged, so an empty Properties is returned.
        int id = context.getResources().getIdentifier("channel", "raw", context.getPackageName());
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            try {
                props.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Resources.NotFoundException e) {
            Log.e("TelvaToSDK.GameUtils", "文件没找到");
        } catch (IOException e) {
            Log.e("TelvaToSDK.GameUtils", "IO错误");
        }
        return props;
    }

    /**
     * Splits on & and then on =. For example, "a=1&b&c=2=3" gives a→1, b→"" and c→2: text after a
     * second = is dropped, and a repeated key keeps its last value. Null or empty input gives an
     * empty map.
     */
    public static Map<String, String> getURLParams(String strURL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        if (strURL == null || strURL.equals("")) {
            return mapRequest;
        }

        //每个键值为一组
        String[] arrSplit = strURL.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual != null && arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0].toString(), arrSplitEqual[1].toString());
            } else if (arrSplitEqual != null && arrSplitEqual.length == 1) {
                mapRequest.put(arrSplitEqual[0].toString(), "");
            }
        }
        return mapRequest;
    }

    public static String getUDID() {
        if (TelvaToSDK.getContext() == null) {
            Log.e(TAG, "TelvaToSDK没有初始化");
            return "";
        }
        // The result is the Wi-Fi MAC followed directly by the telephony device id, with no
        // separator.
        String mac = ((WifiManager) TelvaToSDK.getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        String deviceId = ((TelephonyManager) TelvaToSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return mac + deviceId;
    }

    /**
     * Unlike the two-argument overload, this one catches every failure, logs it and returns null.
     * Null is therefore also the result when the target returns null or is void. The method is
     * synchronized on the GameUtils class, and params must match parameterTypes in count and
     * order.
     */
    public synchronized static Object invokeStaticMethod(String className, String methodName, Object[] params, Class<?>... parameterTypes) {
        try {
            Class classType = Class.forName(className);
            Method m = classType.getMethod(methodName, parameterTypes);
            return m.invoke(null, params);
        } catch (final ClassNotFoundException e) {
            Log.i("GameUtils", className + " Class ClassNotFound", e);
        } catch (final IllegalAccessException e) {
            Log.i("GameUtils", className + " " + methodName + " IllegalAccess", e);
        } // Catch this exception separately because it's not wrapped inside the InvocationTargetException.
        catch (final IllegalArgumentException e) {
            Log.i("GameUtils", className + " " + methodName + " IllegalArgumentException", e);
        } catch (final InvocationTargetException e) {
            Log.i("GameUtils", className + " " + methodName + " InvocationTargetException", e);
        } catch (final Exception e) {
            Log.i("GameUtils", className + " " + methodName + " Exception", e);
        }
        return null;
    }


    /**
     * The positive button calls callback with 0 and an empty string. Cancel only dismisses the
     * dialog and calls nothing. The title is left empty.
     */
    public static void showExitDialog(String message, final CallbackListener<String> callback) {
        if (TelvaToSDK.getContext() == null) {
            Log.e("GameUtils.java", "TelvaToSDK未初始化");
            return;
        }

        Activity mContext = TelvaToSDK.getContext();
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (callback != null) {
                                    callback.callback(0, "");
                                }
                            }
                        }
                )
                .setNegativeButton(mContext.getString(android.R.string.cancel),
                        null
                )
                .create()
                .show();
    }


    /**
     * Same as the two-argument form, but with a title from the caller.
     */
    public static void showExitDialog(String title, String message, final CallbackListener<String> callback) {
        if (TelvaToSDK.getContext() == null) {
            Log.e("GameUtils.java", "TelvaToSDK未初始化");
            return;
        }

        Activity mContext = TelvaToSDK.getContext();
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (callback != null) {
                                    callback.callback(0, "");
                                }
                            }
                        }
                )
                .setNegativeButton(mContext.getString(android.R.string.cancel),
                        null
                )
                .create()
                .show();
    }


    public static void restartApplication(Context context) {
        if (context != null) {
            Log.i("GameUtils", "restarting app");
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // The alarm fires at the current time with this immutable launch intent, so the
            // launcher activity starts again right after the process exits.
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
            // Exits the process right after scheduling, so nothing after this call in the caller
            // runs. A null context does nothing.
            System.exit(2);
        }
    }


    /**
     * True for null or zero length; strings of only whitespace count as non-empty.
     */
    public static boolean isEmpty(String str) {
        return null == str || str.length() <= 0;
    }

    /**
     * Formats entries as key="value" joined by a comma and space, in the map's iteration order.
     * For example, {a=1, b=2} becomes a="1", b="2", and an empty map gives an empty string.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sBuilder = new StringBuilder();

        for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            sBuilder.append(entry.getKey());
            sBuilder.append('=').append('"');
            sBuilder.append(entry.getValue());
            sBuilder.append('"');
            if (it.hasNext()) {
                sBuilder.append(',').append(' ');
            }
        }

        return sBuilder.toString();
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional sign followed by digits with an optional fraction, or a fraction
        // alone. "-3", "+4.5", "7." and ".5" match; "", "1e5" and "1,000" do not.
        Pattern pattern = Pattern.compile("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");
        return pattern.matcher(str).matches();
    }


    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 500 ms of the last accepted one returns true without updating
        // lastClickTime, so rapid clicks are measured from the accepted one. For example, clicks
        // at 0, 300 and 600 ms give false, true, false. A gap of zero or less counts as a new
        // click.
        if (0L < timeD && timeD < 500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Returns the app label the package manager reports, or an empty string if the lookup throws.
     */
    public static String getApplicationName(Context context) {
        try {
            String packageName = context.getApplicationContext().getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Checks the RECORD_AUDIO grant without prompting the user. RequestMicrophoneAuthorization
     * does the asking, and its result arrives in the activity's onRequestPermissionsResult with
     * request code 101.
     */
    public static boolean HasMicrophoneAuthorization(Context context){
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED;
    }
    public static void RequestMicrophoneAuthorization(Activity activity){
        final int REQUEST_CODE = 101;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }

    /**
     * Holder for a dialog's title text in titile and its body in message, stored exactly as given.
     */
    public static class DialogMessage{
        public String titile;
        public String message;

        public DialogMessage(String titile, String message){
            this.titile = titile;
            this.message = message;
        }
    }

}
