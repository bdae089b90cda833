package com.galtenor.assetsonly.base;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BwbxUtilHelper {
    private static final String TAG = "BwbxUtilHelper";

    public static void downloadAll(Context context, boolean value) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("downloadAll", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadAllControl(Context context, Boolean param) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("downloadAllControl", Context.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, context, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadFullRes(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("downloadFullRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String name, boolean defValue) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Field field = clazz.getDeclaredField(name);
            return field.getBoolean(null);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long getCurrentDlSize(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("getCurrentDlSize");
            method.setAccessible(true);
            return (Long) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int getInt(Context context, String name, int defValue) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Field field = clazz.getDeclaredField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getResCachePath(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("getCurrCachePath");
            method.setAccessible(true);
            return (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(Context context, String name, String defValue) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Field field = clazz.getDeclaredField(name);
            return field.get(null).toString();
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long getTotalSize(Context context, boolean curr) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("getTotalSize", boolean.class);
            method.setAccessible(true);
            return (Long) method.invoke(null, curr);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void init(Context context, Application application) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("init", Context.class, Application.class);
            method.setAccessible(true);
            method.invoke(null, context, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDownloadFinished(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("isDownloadFinished", Context.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSmallPkg(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("isSmallPkg");
            method.setAccessible(true);
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setResExtracting(Context context, boolean param) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("setResExtracting", boolean.class);
            method.setAccessible(true);
            method.invoke(null, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setShowProgressImmediately(Context context, boolean param) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("setShowProgressImmediately", boolean.class);
            method.setAccessible(true);
            method.invoke(null, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDownloadRemainingRes(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("showDownloadRemainingRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int singleFileDownload(Context context, String param) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("singleFileDownload", String.class);
            method.setAccessible(true);
            return (Integer) method.invoke(null, param);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void userAction(Context context, int param1, int param2) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("userAction", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, param1, param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userClick(Context context, int param1, int param2) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("userClick", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, param1, param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userDownload(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("userDownload");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userRetry(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, BaseUtil.getAppClassLoader(context));
            Method method = clazz.getDeclaredMethod("userRetry");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
