/*
 * Runs cache observers according to their initType and forwards configured class names to
 * DHHookUtils.loadClass, keeping the context used for observers. Only NOW_INIT and ONCE_INIT act
 * in registerObserver; other types do nothing there.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;

import java.util.List;

public final class InitManager {

    public static final int NOW_INIT = 1001;

    public static final int ONCE_INIT = 1002;

    public static final int DELAY_INIT = 1003;

    public static final int SYNC_INIT = 1004;

    public static final int ASYNC_INIT = 1005;


    private static final int DELAY_TIME = 10000;


    /**
     * Null until init is called and replaced by each call, so observers registered earlier receive
     * null, and after initActivity they receive the Activity.
     */
    private static Context mContext = null;

    public static void registerObserver(CacheManager.Observer observer) {
        try {
            if (observer.initType() == InitManager.NOW_INIT) {
                observer.init(mContext);
            } else if (observer.initType() == InitManager.ONCE_INIT) {
                // Runs only when "start_type" is absent or empty in both preferences and
                // configuration.
                String start_type = CacheManager.getString("start_type");
                if ("".equals(start_type)) {
                    observer.init(mContext);
                }
            }
        } catch (Exception e) {
            Log.e("dhunion", e.toString());
        }
    }


    public static void init(Context context, List<String> classes) {
        mContext = context;
        DHHookUtils.loadClass(classes);

    }
}
