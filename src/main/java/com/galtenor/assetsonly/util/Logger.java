package com.galtenor.assetsonly.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg, Throwable throwable, Object... args) {
        try {
            if (!isLoggable(Log.DEBUG)) {
                return;
            }
            if (throwable == null) {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.d(tag, msg);
            } else {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.d(tag, msg, throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        debug(tag, msg, null, args);
    }

    // Master switch for logging; currently always enabled.
    private static boolean isLoggable(int level) {
        return true;
    }

    public static void warn(String tag, String msg, Throwable throwable, Object... args) {
        try {
            if (!isLoggable(Log.WARN)) {
                return;
            }
            if (throwable == null) {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.w(tag, msg);
            } else {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.w(tag, msg, throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String tag, String msg, Object... args) {
        warn(tag, msg, null, args);
    }

    public static void error(String tag, String msg, Throwable throwable, Object... args) {
        try {
            if (!isLoggable(Log.ERROR)) {
                return;
            }
            if (throwable == null) {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.e(tag, msg);
            } else {
                if(args.length != 0){
                    msg = String.format(msg, args);
                }
                Log.e(tag, msg, throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg, Object... args) {
        error(tag, msg, null, args);
    }
}
