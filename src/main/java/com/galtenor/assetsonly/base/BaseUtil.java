/*
 * Static helpers and a context-bound singleton that a resource-download component uses for common
 * device, package and file work: extracting archives and background images from an APK, hashing
 * files, reading version codes, channel ids and device identifiers, finding or finishing
 * activities, stopping or killing the app's own services and processes, and building server URLs.
 * The URL builders read the shared area and HTTPS settings plus saved domains, and several of them
 * need getSecId. The instance methods use the Context kept by getInstance, so that call has to
 * come first. The activity lookups reach hidden framework fields by reflection and return null or
 * an empty list when that fails.
 */
package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Mixes static helpers, which take their own Context, with instance methods that use the Context
 * captured on first creation.
 */
public class BaseUtil {

    public static final String TAG = "BaseUtil";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static BaseUtil instance;
    private Context context = null;
    /**
     * Read size for fileMd5, 64 KiB per read.
     */
    private static int BUFFER_SIZE = 65536;

    /**
     * Private so that instances come only from getInstance.
     */
    private BaseUtil(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; later calls return the same instance and ignore
     * their argument, so an application context is the safer first argument.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtil(context);
        }

        return instance;
    }

    /**
     * Wraps one named preferences file, storing and reading values by their boxed runtime type.
     */
    public static class SharedPrefs {

        /**
         * Opened once in the constructor; the editor below is reused for every put.
         */
        private SharedPreferences prefs = null;
        private SharedPreferences.Editor editor = null;
        /**
         * Counts failed commits inside put and is reset to 0 before put returns.
         */
        int retryCount = 0;

        /**
         * 构造函数
         *
         * @param fname   文件名
         */
        public SharedPrefs(Context context, String fname) {
            // On API 11 and later the file is opened in multi-process mode so other processes'
            // writes are seen; older releases use private mode.
            this.prefs = context.getSharedPreferences(fname,
                    Build.VERSION.SDK_INT >= 11
                            ? Context.MODE_MULTI_PROCESS
                            : Context.MODE_PRIVATE);
            this.editor = prefs.edit();
        }

        /**
         * Stores Boolean, Float, Integer, Long or String values and returns whether the commit
         * succeeded. Any other type, null included, changes nothing in the editor, but a commit is
         * still attempted.
         */
        public boolean put(String name, Object value) {
            boolean result = false;

            if (value instanceof Boolean) {
                editor.putBoolean(name, Boolean.valueOf(value.toString()));
            } else if (value instanceof Float) {
                editor.putFloat(name, Float.valueOf(value.toString()));
            } else if (value instanceof Integer) {
                editor.putInt(name, Integer.valueOf(value.toString()));
            } else if (value instanceof Long) {
                editor.putLong(name, Long.valueOf(value.toString()));
            } else if (value instanceof String) {
                editor.putString(name, value.toString());
            }

            // Retries a failed synchronous commit. retryCount goes to 1, 2 and then 3, where the
            // loop stops, so there are at most three attempts and false is returned if all of them
            // fail.
            do {
                result = editor.commit();
                if (!result) {
                    retryCount++;
                    if (retryCount >= 3) {
                        break;
                    }
                }
            } while (!result);

            retryCount = 0;

            return result;
        }

        /**
         * The default value also selects the getter; for example a Long default reads with
         * getLong. A null default reads a String, and a default of any other type returns null
         * without reading.
         */
        public Object get(String name, Object value) {
            Object result = null;

            if (value instanceof Boolean) {
                result = prefs.getBoolean(name, (Boolean) value);
            } else if (value instanceof Float) {
                result = prefs.getFloat(name, (Float) value);
            } else if (value instanceof Integer) {
                result = prefs.getInt(name, (Integer) value);
            } else if (value instanceof Long) {
                result = prefs.getLong(name, (Long) value);
            } else if (value instanceof String || value == null) {
                result = prefs.getString(name, (String) value);
            }

            return result;
        }
    }

    /**
     * Extracts every entry of the archive under targetDirPath. An entry name containing "../"
     * aborts with IOException, and entries already extracted stay on disk. Each file is first
     * written to a ".tmp" sibling and then renamed over the target.
     */
    public static void unzip(File zipFile, String targetDirPath) throws IOException {
        int cacheSize = 1024;

        // Entry names are appended directly to this path, so it needs a trailing separator.
        if (!targetDirPath.endsWith(File.separator)) {
            targetDirPath += File.separator;
        }

        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] cache = new byte[cacheSize];

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                //判断是否是目录，如果是目录（文件夹）则创建对应的目录
                if (entry.isDirectory()) {
                    String entryName = entry.getName();

                    if (entryName.contains("../")) {
                        throw new IOException("entry name contains illegal characters " + "../");
                    }

                    String path = targetDirPath + entryName;
                    File dir = new File(path);
                    // mkdir creates only the last directory level, and its result is ignored.
                    dir.mkdir();
                } else {
                    String entryName = entry.getName();

                    if (entryName.contains("../")) {
                        throw new IOException("entry name contains illegal characters " + "../");
                    }

                    File dir = new File(targetDirPath + entryName);
                    dir.getParentFile().mkdirs(); //确保需要存放文件的目录存在

                    // Writing to a temporary name means a failed copy leaves the previous file in
                    // place instead of a truncated one.
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetDirPath + entryName + ".tmp"));
                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(zip.getInputStream(entry));

                        int point = 0;

                        while ((point = in.read(cache, 0, cacheSize)) != -1) {
                            out.write(cache, 0, point);
                        }

                        out.flush();
                    } finally {
                        out.close();
                        if (in != null) {
                            in.close();
                        }
                    }

                    if (entryName.contains("../")) {
                        throw new IOException("entry name contains illegal characters " + "../");
                    }

                    File file = new File(targetDirPath + entryName);

                    // Deleting first lets renameTo succeed where the target already exists.
                    file.delete();
                    new File(targetDirPath + entryName + ".tmp").renameTo(file);
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Copies the numbered background images from res/<catalog>/ into targetPath, then stores the
     * single unnumbered image, if there is one, under the next number or under 0.
     */
    private static void extractBackgroundImages(
            File zipFile, String catalog, String targetPath) throws IOException {
        // The output streams below open files directly in this directory, so it has to exist
        // first.
        if (!new File(targetPath).exists()) {
            new File(targetPath).mkdirs();
        }

        ZipFile zip = new ZipFile(zipFile);
        try {
            int index = 0;

            // 逐个保存编号背景图，编号0不存在时仍会再尝试编号1
            do {
                // The loop keeps going while numbered entries exist. A missing index 0 is skipped,
                // but the first missing index above 0 ends it. With entries _0 and _1 it writes
                // both and stops with index 2; with no numbered entries it stops with index 1.
                ZipEntry entry = zip.getEntry("res/" + catalog + "/" + "lebian_main_background_normal" + "_" + index + ".jpg");

                if (entry != null) {
                    int cacheSize = 1024;
                    byte[] cache = new byte[1024];
                    File oldFile = new File(targetPath + "lebian_main_background_normal" + "_" + index + ".jpg");

                    if (oldFile.exists()) {
                        oldFile.delete();
                    }

                    BufferedOutputStream out = new BufferedOutputStream(
                            new FileOutputStream(targetPath + "lebian_main_background_normal" + "_" + index + ".jpg"));
                    InputStream in = new BufferedInputStream(zip.getInputStream(entry));

                    int point = 0;

                    while ((point = in.read(cache, 0, cacheSize)) != -1) {
                        out.write(cache, 0, point);
                    }

                    out.flush();
                    out.close();
                    in.close();
                } else if (index > 0) {
                    break;
                }

                index++;
            } while (true);

            //判断是否存在单图背景资源，如果有，则保存该背景资源，否则如果不存在保存该资源的background_0则保存为background_0
            ZipEntry entry = zip.getEntry("res/" + catalog + "/" + "lebian_main_background_normal" + ".jpg");

            if (entry != null) {
                int cacheSize = 1024;
                byte[] cache = new byte[1024];

                File oldFile = new File(targetPath + "lebian_main_background_normal" + ".jpg");

                if (oldFile.exists()) {
                    oldFile.delete();
                }

                // If _0 exists in the target the single image takes the index the loop stopped at,
                // so with _0 and _1 present it becomes _2. Otherwise it becomes _0. The check
                // reads the target directory, so a _0 left by an earlier run also counts.
                index =
                        new File(targetPath + "lebian_main_background_normal" + "_" + 0 + ".jpg")
                                .exists()
                                ? index : 0;

                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(targetPath + "lebian_main_background_normal" + "_" + index + ".jpg"));
                InputStream in = new BufferedInputStream(zip.getInputStream(entry));

                int point = 0;

                while ((point = in.read(cache, 0, cacheSize)) != -1) {
                    out.write(cache, 0, point);
                }

                out.flush();
                out.close();
                in.close();
            }

        } finally {
            zip.close();
        }
    }

    /**
     * 从指定APKFILE解压背景资源文件夹到TARGETPATH
     */
    public static void extractDrawables(String apkFilePath, String targetPath) {
        // A missing APK returns without touching the target.
        File file = new File(apkFilePath);
        if (!file.exists()) {
            return;
        }

        // Only "/" is checked before File.separator is appended, which is the same character on
        // Android.
        if (!targetPath.endsWith("/")) {
            targetPath += File.separator;
        }

        try {
            // The v4 catalog is tried first. An IOException is logged so that the fallback check
            // below still runs.
            extractBackgroundImages(file, "drawable-nodpi-v4", targetPath);
        } catch (IOException e) {
            Log.e("unzip", e.getMessage());
            e.printStackTrace();
        }

        //判断是否其有高清背景资源，如果一张都没存入，则尝试从低清目录中存入
        if (!new File(targetPath + "lebian_main_background_normal" + "_" + 0 + ".jpg").exists()) {
            try {
                extractBackgroundImages(file, "drawable-nodpi", targetPath);
            } catch (IOException e) {
                Log.e("unzip_v4", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the asset "tryflag" can be opened. Its contents are never read.
     */
    public static boolean hasTryFlag(Context context) {
        boolean result = false;

        try {
            InputStream is = context.getAssets().open("tryflag");
            is.close();
            result = true;
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    /**
     * Deletes the children depth first and stops at the first failure, which can leave the tree
     * partly deleted and returns false.
     */
    public static boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            String[] files = f.list();

            // list() returns null when the directory can't be read; the method then goes on to
            // delete the directory itself.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!deleteRecursively(new File(f, files[i]))) {
                        return false;
                    }
                }
            }
        }

        return f.delete();
    }

    /**
     * Calls the hidden SystemProperties.get(key, "") by reflection. A missing property, a null
     * result or any reflection failure gives "".
     */
    public static String getSystemProperty(String key) {
        Method get = null;
        String result = "";

        try {
            Class<?> System = Class.forName("android.os.SystemProperties");
            get = System.getDeclaredMethod("get", new Class[]{String.class, String.class});
            get.setAccessible(true);

            Object _result = get.invoke(null, new Object[]{key, ""});
            result = _result != null ? (String) _result : "";
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Deletes, at one level only, each entry whose name contains the background image base name.
     * Failed deletions are ignored, and a path that is not a directory does nothing.
     */
    public static void deleteBackgroundFiles(File parentPath) {
        if (parentPath.isDirectory()) {
            String[] files = parentPath.list();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].contains("lebian_main_background_normal")) {
                        new File(parentPath, files[i]).delete();
                    }
                }
            }
        }
    }

    /**
     * True when the top activity of the first task from getRunningTasks(1) belongs to this
     * package. It is false when the list is empty.
     */
    public static boolean isTopActivityOwnApp(Context context) {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo firstTask = list.get(0);

            String runPackageName = firstTask.topActivity.getPackageName();
            Logger.debug(TAG, "runPackageName=" + runPackageName);

            if (runPackageName.length() > 0) {
                if (runPackageName.equals(context.getPackageName())) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Streams the file through MD5 and returns lowercase hex with 32 characters. The result is
     * null for a null or empty path, a missing file or any error while reading.
     */
    public static String fileMd5(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        byte[] data = new byte[BUFFER_SIZE];
        String fileMd5 = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream is = new BufferedInputStream(new FileInputStream(file));

            int readed = 0;

            while ((readed = is.read(data, 0, BUFFER_SIZE)) != -1) {
                md.update(data, 0, readed);
            }

            is.close();

            data = md.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading one, so
                // the byte 0x0a gives 266, then "10a", then "0a", which keeps the zero padding.
                sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }

            fileMd5 = sb.toString();

            data = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileMd5;
    }

    /**
     * Stops every running service under this app's uid except those in processes whose name
     * contains ":lebian." or ends with ":lbcore" or ":lbmain". Any exception is swallowed.
     */
    public static void stopOwnServices(Context context) {
        try {
            int currUid = android.os.Process.myUid();
            android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for up to 3000 running services, which is then filtered by uid.
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(3000);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo.uid == currUid) {
                    if (!serviceInfo.process.contains(":lebian.") && !serviceInfo.process.endsWith(":lbcore") && !serviceInfo.process.endsWith(":lbmain")) {
                        Intent toStopIntent = new Intent();
                        toStopIntent.setComponent(serviceInfo.service);

                        context.stopService(toStopIntent);

                        Logger.debug(TAG, "stop services in pid=" + serviceInfo.pid + ", pname=" + serviceInfo.process);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the USE_BWBX setting, which defaults to false; getUseBwbxCode depends on it.
     */
    public static boolean isUseBwbx(Context context) {
        return SettingsReader.getBoolean(context, "USE_BWBX", false);
    }

    /**获取应用内的类加载器*/
    public static ClassLoader getAppClassLoader(Context context) {
        ClassLoader cl = null;

        // The application context's loader is used when there is one, and the given context's
        // loader otherwise.
        if (context.getApplicationContext() != null) {
            cl = context.getApplicationContext().getClassLoader();
        } else {
            cl = context.getClassLoader();
        }

        return cl;
    }

    /**
     * Calls finish on every activity that getActivities finds in this process, and does nothing
     * when reflection fails and the list is empty.
     */
    public static void finishActivitys() {
        List<Activity> activities = getActivities();

        Iterator<Activity> iterator = activities.iterator();
        Activity activity = null;

        while (iterator.hasNext()) {
            activity = iterator.next();

            Logger.debug(TAG, "gactivity:" + activity);
            activity.finish();
        }
    }

    /**
     * Reads ActivityThread.mActivities by reflection and collects the activity field of every
     * record.
     */
    public static List<Activity> getActivities() {
        List<Activity> activities = new ArrayList<>();

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object ativityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            // mActivities is a hidden field, so this lookup can throw on releases that rename it.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activityRecords = (Map) activitiesField.get(ativityThread);

            for (Object activityRecord : activityRecords.values()) {
                Class activityRecordClass = activityRecord.getClass();

                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);

                activities.add((Activity) activityField.get(activityRecord));
            }
        } catch (Exception e) {
            // On failure the list keeps whatever records were added before the exception.
            Logger.debug(TAG, "getTopActivitys");
            e.printStackTrace();
        }

        return activities;
    }

    /**
     * Walks the activity records by reflection. The first record that isn't paused is returned at
     * once. Otherwise the first record that is paused but not stopped is kept as a fallback.
     */
    public static Activity getTopActivity() {
        Activity result = null;

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object ativityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(ativityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();

                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);

                    result = (Activity) activityField.get(activityRecord);
                    break;
                } else {
                    Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);

                    // A paused but not stopped activity is still visible, so it is the best
                    // candidate when no record is resumed.
                    if (!stoppedField.getBoolean(activityRecord)) {
                        if (result == null) {
                            Field activityField = activityRecordClass.getDeclaredField("activity");
                            activityField.setAccessible(true);

                            result = (Activity) activityField.get(activityRecord);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getTopActivity");
            e.printStackTrace();
            // Any reflection failure returns null, which also drops a fallback found earlier.
            result = null;
        }

        return result;
    }

    /**
     * Returns the class name of the top activity in the first running task, or null when no task
     * is reported.
     */
    public static String getTopActivity(Context context) {
        String result = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo firstTask = list.get(0);

            result = firstTask.topActivity.getClassName();
        }

        return result;
    }

    /**
     * Decides whether the app counts as in the foreground: the top activity must belong to this
     * package, to one of three fixed outside packages, or be a class whose name contains
     * "GrantPermissionsActivity". An outside service or a permission dialog on top therefore still
     * counts as foreground.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // From API 21 the task check runs only if a process with this uid reports
        // IMPORTANCE_FOREGROUND. Older releases go straight to the top task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int currUid = android.os.Process.myUid();

            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo process : list) {
                // Several processes can share this uid, so the top task may be checked more than
                // once before the method returns false.
                if (process.uid == currUid) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);

                        if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
                            ComponentName componentName = runningTaskInfoList.get(0).topActivity;

                            String runPackageName = componentName.getPackageName();

                            if (runPackageName.equals(context.getPackageName())
                                    || runPackageName.equals("com.gionee.gsp")
                                    || runPackageName.equals("com.xiaomi.gamecenter.sdk.service")
                                    || runPackageName.equals("com.huawei.gamebox")
                                    || componentName.getClassName().contains("GrantPermissionsActivity")) {
                                Logger.debug(TAG, "is forwardground pkg=" + runPackageName);
                                return true;
                            } else {
                                Logger.debug(TAG, "top=" + componentName.getClassName() + ", pkg=" + runPackageName);
                            }
                        }
                    }
                }
            }

            Logger.debug(TAG, "is not forwardground");
            return false;
        } else {
            // Same package test as above, without the process-importance gate.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

            if (list != null && !list.isEmpty()) {
                ActivityManager.RunningTaskInfo firstTask = list.get(0);

                ComponentName componentName = firstTask.topActivity;
                String runPackageName = componentName.getPackageName();

                if (runPackageName.equals(context.getPackageName())
                        || runPackageName.equals("com.gionee.gsp")
                        || runPackageName.equals("com.xiaomi.gamecenter.sdk.service")
                        || runPackageName.equals("com.huawei.gamebox")
                        || componentName.getClassName().contains("GrantPermissionsActivity")) {
                    Logger.debug(TAG, "is forwardground pkg=" + runPackageName);
                    return true;
                } else {
                    Logger.debug(TAG, "top=" + componentName.getClassName() + ", pkg=" + runPackageName);
                }
            }

            Logger.debug(TAG, "is not forwardground");
            return false;
        }
    }

    /**
     * Uses the screenOrientation declared for clsName in this package. When it is unspecified, or
     * the lookup throws NameNotFoundException, the current configuration's orientation is used
     * instead.
     */
    public static boolean isLandscape(Context context, String clsName) {
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        try {
            requestedOrientation = context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), clsName), PackageManager.MATCH_DEFAULT_ONLY).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SwitchView", "isLandscape: err");
            e.printStackTrace();
        }

        Log.d("SwitchView", "orientation : " + requestedOrientation);
        // Only the three landscape constants count as landscape; every other declared value
        // returns false without checking the configuration.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            Configuration configuration = context.getResources().getConfiguration();
            return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * Stops the app's own services first and then kills each process under this uid, except those
     * whose name contains ":lebian." or ends with ":lbcore" or ":lbmain".
     */
    public static void killGameProcesses(Context context) {
        try {
            // Services are stopped before their processes are killed so that the system is less
            // likely to restart them.
            stopOwnServices(context);

            int currUid = android.os.Process.myUid();

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.uid == currUid) {
                    Logger.debug(TAG, "alive " + process.processName + ", pid=" + process.pid);
                    // The calling process shares this uid too, so unless its own name matches one
                    // of these patterns it is among the processes killed.
                    if (process.processName.contains(":lebian.") || process.processName.endsWith(":lbcore") || process.processName.endsWith(":lbmain")) {
                    } else {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and later, for apps that target 26 or later and are not in the foreground by
     * isForeground, the service is started as a foreground service.
     */
    public static void startService(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                && !isForeground(context)) {
            // Sets the extra "startForground" on the intent before it is started.
            intent.putExtra("startForground", true);

            try {
                Logger.debug(TAG, "startForegroundService: ");

                // startForegroundService is called by reflection. Any failure falls back to a
                // plain startService call.
                Class clsContext = Class.forName("android.content.Context");
                Method startForegroundService = clsContext.getDeclaredMethod("startForegroundService", new Class[]{Intent.class});
                startForegroundService.setAccessible(true);

                startForegroundService.invoke(context, new Object[]{intent});
            } catch (Exception e) {
                Logger.debug(TAG, "startForegroundService err");
                e.printStackTrace();

                context.startService(intent);
            }
        } else {
            context.startService(intent);
        }
    }

    /**
     * Uses quality 1, silent true and no bundle.
     */
    public static void switchToDownloadFullRes(Context context) {
        switchToDownloadFullRes(context, 1);
    }

    public static void switchToDownloadFullRes(Context context, int quality) {
        switchToDownloadFullRes(context, quality, true, null);
    }

    public static void switchToDownloadFullRes(Context context, int quality, Bundle bundle) {
        switchToDownloadFullRes(context, quality, true, bundle);
    }

    public static void switchToDownloadFullRes(Context context, int quality, boolean silent) {
        switchToDownloadFullRes(context, quality, silent, null);
    }

    /**
     * Loads GameUtil through the app class loader without initializing it, then invokes its static
     * switchToDownloadFullRes. A missing class or method only prints a stack trace.
     */
    public static void switchToDownloadFullRes(Context context, int quality, boolean silent, Bundle bundle) {
        Logger.debug(TAG, "switchToDownloadFullRes enter");
        try {
            Class<?> _cls = Class.forName("com.galtenor.assetsonly.main.GameUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = _cls.getDeclaredMethod("switchToDownloadFullRes", new Class[]{Context.class, int.class, boolean.class, Bundle.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{context, quality, silent, bundle});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从指定apk文件中获取版本号
     */
    public int getApkVersionCode(String apkFilePath) {
        // Uses fromMetaData false and overrideInstall false.
        return getApkVersionCode(apkFilePath, false);
    }

    /**
     * 从指定APK文件中获取版本号
     */
    public int getApkVersionCode(String apkFilePath, boolean fromMetaData) {
        return getApkVersionCode(apkFilePath, fromMetaData, false);
    }

    /**
     * Returns -1 for a missing file and 0 when every source fails. Sources are tried in order: the
     * LEBIAN_VERCODE.MF file when overrideInstall is set, then the LEBIAN_VERCODE meta-data when
     * fromMetaData is false, then the archive's versionCode.
     */
    public int getApkVersionCode(String apkFilePath, boolean fromMetaData, boolean overrideInstall) {
        File file = new File(apkFilePath);
        if (!file.exists()) {
            return -1;
        }

        int versioncode = 0;

        if (overrideInstall) {
            try {
                // For this app's own installed APK the file is read through the asset manager. Any
                // other APK is opened as a zip archive.
                if (apkFilePath.equals(context.getPackageResourcePath())) {
                    //读取主程序assets中导出的版本号信息
                    InputStream is = context.getAssets().open("lebian/LEBIAN_VERCODE.MF");
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String result = in.readLine();
                    // Only the first line is parsed, as a decimal integer.
                    versioncode = Integer.valueOf(result);

                    in.close();
                    is.close();
                } else {   //读取APK中assets/lebian/LEBIAN_VERCODE.MF的版本号
                    ZipFile zipFile = new ZipFile(apkFilePath);
                    ZipEntry entry = zipFile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                    if (entry != null) {
                        InputStream inputStream = zipFile.getInputStream(entry);
                        InputStreamReader ir = new InputStreamReader(inputStream, "UTF-8");
                        BufferedReader in = new BufferedReader(ir);
                        String result = in.readLine();
                        versioncode = Integer.valueOf(result);
                        in.close();
                        inputStream.close();
                    }
                    zipFile.close();
                }
            } catch (IOException e) {
            }
        }

        // A zero or negative result from the file sources falls through to the package manager.
        if (versioncode <= 0) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

                // The meta-data is read only when fromMetaData is false.
                if (!fromMetaData) {
                    Bundle bundle = packInfo.applicationInfo.metaData;

                    if (bundle != null) {
                        versioncode = bundle.getInt("LEBIAN_VERCODE", 0);
                    }
                }

                // Example: an archive whose LEBIAN_VERCODE meta-data is missing, or 0, gets its
                // manifest versionCode.
                if (versioncode <= 0) {
                    versioncode = packInfo.versionCode;
                }
            } catch (Exception e) {
            }
        }

        return versioncode;
    }

    /**
     * Fixed constant that does not depend on the context.
     */
    public int getVersion() {
        return 220407;
    }

    /**
     * 获取主包渠道号
     *
     * @return 主渠道号
     */
    public int getMainChannelId() {
        try {
            String PACKAGE_NAME = context.getPackageName();
            // 获取来自MANIFEST的META-DATA的渠道标志
            Bundle bundle = context.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt gives 0 when the key is absent. A null meta-data bundle or a lookup
            // failure is turned into a RuntimeException.
            return bundle.getInt("MainChId");
        } catch (Exception e) {
            throw new RuntimeException("No meta-data MainChId found in manifest");
        }
    }

    /**
     * 获取客户包ID
     */
    public String getClientChannelId() {
        String channelId = null;

        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The value is read untyped so that a string or a number both work; an integer 1001
            // becomes "1001".
            Object value = bundle.get("ClientChId");
            channelId = value != null ? String.valueOf(value) : null;

            if (channelId == null) {
                int id = bundle.getInt("ClientChId", -123456);

                if (id != -123456) {
                    channelId = String.valueOf(id);
                }
            }
        } catch (Exception _e) {
            Logger.debug(TAG, "getClientChId e:" + _e);
        }

        // A missing value or a lookup failure gives "0". The result is always trimmed.
        if (channelId == null) {
            channelId = "0";
        }

        return channelId.trim();
    }

    /**
     * 获取SecId
     */
    public String getSecId() {
        String secId = null;

        try {
            //1、从PreferencesHelper获取secId
            secId = PreferencesHelper.getString(context, "lebian_module_extractinfo", "LEBIAN_SECID", null);

            //2、如果1不存在，则从META-DATA的LEBIAN_SECID中获取
            if (secId == null) {
                Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;

                if (bundle.containsKey("LEBIAN_SECID")) {
                    secId = String.valueOf(bundle.get("LEBIAN_SECID"));
                    secId = secId.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null meta-data bundle throws inside the try, which also ends here with the "def.d"
        // default.
        if (secId == null || secId.length() == 0) {
            secId = "def.d";
        }

        return secId;
    }

    /**
     * Returns 109 when USE_BWBX is off and 209 when it is on.
     */
    public int getUseBwbxCode() {
        if (!isUseBwbx(context)) {
            return 100 + 9;
        } else {
            return 200 + 9;
        }
    }

    /**
     * Uses getDeviceId below API 26. From 26 it uses getImei and falls back to getMeid when that
     * is null or empty. Exceptions such as a missing phone permission leave "", but a null from
     * the telephony calls is returned as null.
     */
    public String getDeviceImei(Context context) {
        String imei = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = tm.getDeviceId();
            } else {
                imei = tm.getImei();

                if (imei == null || imei.length() <= 0) {
                    imei = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * Returns the subscriber id, which can be null, or "" when the call throws.
     */
    public String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the log host as protocol, then the area prefix, then the domain suffix. The suffix is
     * the saved lDomain or, when that is empty, one of two defaults chosen by the HTTPS setting.
     */
    public String getLogUrl() {
        String sDomain = PreferencesHelper.getString(context, "lebian_module_base", "lDomain", null);
        int area = SettingsReader.getInt(context, "SELECTED_AREA", 0);
        int use_https = SettingsReader.getInt(context, "USE_HTTP_OR_HTTPS", 0);
        String protocol = null;
        String logUrlPrefix = null;

        if (sDomain == null || sDomain.length() == 0) {
            if (use_https == 0) {
                sDomain = ".update-a.example/";
            } else {
                sDomain = ".update-b.example/";
            }
        }

        // Areas 0 to 3 pick the cn, hk, tw or sg prefix; any other value falls back to cn.
        switch (area) {
            case 0:
            default:
                logUrlPrefix = "log.dscn";
                break;
            case 1:
                logUrlPrefix = "log.dshk";
                break;
            case 2:
                logUrlPrefix = "log.dstw";
                break;
            case 3:
                logUrlPrefix = "log.dssg";
                break;
        }

        // Any HTTPS setting other than 0, including 2, selects https.
        protocol = use_https == 0 ? "http://" : "https://";

        return protocol + logUrlPrefix + sDomain;
    }

    /**
     * Uses the service name "r".
     */
    public String getUrlRoot() {
        String serviceName = "r";
        return getUrlRoot(serviceName);
    }

    /**
     * Builds the root URL for a service. Area 2 and the HTTPS setting 2 select fixed hosts. Every
     * other case combines getSecId, the service name, a region code and a domain suffix.
     */
    public String getUrlRoot(String serviceName) {
        String sDomain = PreferencesHelper.getString(context, "lebian_module_base", "sDomain", null);
        int area = SettingsReader.getInt(context, "SELECTED_AREA", 0);
        int use_https = SettingsReader.getInt(context, "USE_HTTP_OR_HTTPS", 0);
        String protocol = null;

        Log.d(TAG, "getUrlRoot: https=" + use_https);

        protocol = use_https == 0 ? "http://" : "https://";

        // In area 2 a saved sDomain is appended directly after the protocol, without the secId,
        // service name or region.
        if (area == 2) {
            if (sDomain == null || sDomain.length() == 0) {
                if (use_https == 2) {
                    return protocol + "sdktwssl.update-c.example/";
                } else {
                    return protocol + "sdktw.update-c.example/";
                }
            } else {
                return protocol + sDomain;
            }
        } else {
            // Setting 2 ignores any saved sDomain and uses a fixed host for area 0 or a shared one
            // for the other areas.
            if (use_https == 2) {
                if (area == 0) {
                    return protocol + "sdkssl.update-a.example/";
                } else {
                    return protocol + "sdkovssl.update-a.example/";
                }
            }

            if (sDomain == null || sDomain.length() == 0) {
                if (use_https == 0) {
                    sDomain = ".update-a.example/";
                } else {
                    sDomain = ".update-b.example/";
                }
            }

            String ext = null;

            switch (area) {
                case 1:
                    ext = "hk";
                    break;
                case 2:
                    ext = "tw";
                    break;
                case 3:
                    ext = "sg";
                    break;
                case 0:
                default:
                    ext = "cn";
                    break;
            }

            // Example: secId "def.d", service "r" and area 0 give a host that starts with
            // "def.drcn", followed by the domain suffix.
            return protocol + getSecId() + serviceName + ext + sDomain;
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID as stored, without checking it for null.
     */
    public String getAndroidId(Context context) {
        ContentResolver cr = context.getContentResolver();
        String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        return androidId;
    }

    /**
     * Maps the area to a region code and builds the fixed getbk.php endpoint. Unknown areas use
     * cn.
     */
    public String getServerUrl()
    {
        int area = SettingsReader.getInt(context, "SELECTED_AREA", 0);
        int use_https = SettingsReader.getInt(context, "USE_HTTP_OR_HTTPS", 0);

        String domain = null;

        switch (area) {
            case 0:
            default:
                domain = "cn";
                break;
            case 1:
                domain = "hk";
                break;
            case 2:
                domain = "tw";
                break;
            case 3:
                domain = "sg";
                break;
        }

        String protocol = null;

        // Any nonzero setting switches to https and appends "s" to the region code, so area 3 with
        // HTTPS gives "sgs".
        if (use_https == 0) {
            protocol = "http://";
        } else {
            protocol = "https://";
            domain += "s";
        }

        return protocol + domain + ".update-d.example/getbk.php";
    }
}
