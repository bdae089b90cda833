/*
 * Keeps one process-wide list of ActivityLifeCycle listeners and forwards each Activity callback
 * to all of them in registration order. A host Activity is expected to call the matching static
 * method from its own lifecycle method. Listeners add and remove themselves with register and
 * unRegister.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class DHActivityManager {

    /**
     * Static, so listeners stay registered across activities until unRegister is called, and the
     * list holds strong references to them.
     */
    private static List<ActivityLifeCycle> lives = new ArrayList<ActivityLifeCycle>();

    /**
     * 注册生命周期回调
     * @param life
     */
    public static void register(Activity act, ActivityLifeCycle life) {
        // Duplicates are detected with equals, so registering the same listener twice leaves a
        // single entry and one call per event.
        if (!lives.contains(life)) {
            lives.add(life);
        }
    }


    /**
     * 移除
     * @param life
     */
    public static void unRegister(Activity act, ActivityLifeCycle life) {
        if (lives.contains(life)) {
            lives.remove(life);
        }
    }

    public static void onCreate(Activity activity) {
        // The size check only skips creating an iterator; an empty list would already do nothing.
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onCreate(activity);
            }
        }
    }

    public static void onStart(Activity activity) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onStart(activity);
            }
        }
    }

    public static void onResume(Activity activity) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onResume(activity);
            }
        }
    }
    public static void onRestart(Activity activity) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onRestart(activity);
            }
        }
    }
    public static void onPause(Activity activity) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onPause(activity);
            }
        }
    }
    public static void onStop(Activity activity) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onStop(activity);
            }
        }
    }
    public static void onDestroy(Activity activity) {
        if (lives.size() > 0) {
            // Iterates a copy so a listener may unregister itself from onDestroy; the other
            // dispatchers walk the live list, so calling register or unRegister inside those
            // callbacks would throw ConcurrentModificationException.
            for (ActivityLifeCycle life : new ArrayList<ActivityLifeCycle>(lives)) {
                life.onDestroy(activity);
            }
        }
    }
    /**
     * Only the Configuration is passed on, so listeners are not told which activity changed.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onConfigurationChanged(newConfig);
            }
        }
    }
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onActivityResult(act, requestCode, resultCode, data);
            }
        }
    }
    public static void onNewIntent(Activity activity, Intent intent) {
        if (lives.size() > 0) {
            for (ActivityLifeCycle life : lives) {
                life.onNewIntent(activity, intent);
            }
        }
    }

    /**
     * 定义DHActivityLifeCycle--生命周期接口，定义Activity初始时，进行的操作
     */
    public interface ActivityLifeCycle {
        void onCreate(Activity activity);
        void onStart(Activity activity);
        void onResume(Activity activity);
        void onRestart(Activity activity);
        void onPause(Activity activity);
        void onStop(Activity activity);
        void onDestroy(Activity activity);
        void onConfigurationChanged(Configuration newConfig);
        void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
        void onNewIntent(Activity activity, Intent intent);
        void onBackPressed(Activity activity);
    }
}
