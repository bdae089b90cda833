/*
 * Reads and writes static fields of a settings class that is loaded by name through the app's
 * class loader. The values therefore live only in that class for the life of the process. Every
 * lookup or access error is logged and swallowed. The getters then return the given default, and
 * setIntSetting leaves the field unchanged.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.lang.reflect.Field;

public class SettingsReader {
    public static int getInt(Context context, String name, int def) {
        try {
            // Passing false skips static initialization at lookup; accessing the field below
            // initializes the class as usual.
            Class clzGlobalSetting = Class.forName(
                    "com.galtenor.open.GlobalSettings",
                    false, BaseUtil.getAppClassLoader(context));
            Field field = clzGlobalSetting.getDeclaredField(name);
            // The null target requires a static field; a missing, non-static or
            // non-int-convertible field throws, and the default is returned.
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static boolean getBoolean(Context context, String name, boolean def) {
        try {
            Class clzGlobalSetting = Class.forName(
                    "com.galtenor.open.GlobalSettings",
                    false, BaseUtil.getAppClassLoader(context));
            Field field = clzGlobalSetting.getDeclaredField(name);
            return field.getBoolean(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static void setIntSetting(Context context, String name, int value) {
        try {
            Class clzGlobalSetting = Class.forName(
                    "com.galtenor.open.GlobalSettings",
                    false, BaseUtil.getAppClassLoader(context));
            Field field = clzGlobalSetting.getDeclaredField(name);
            // A final or inaccessible field throws here, and the value stays as it was.
            field.setInt(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
