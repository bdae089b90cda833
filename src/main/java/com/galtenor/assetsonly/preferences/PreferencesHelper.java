/*
 * Routes typed reads and writes of key-value settings to one ModulePrefs store per named module,
 * so callers choose a store by passing one of the MODULE_ constants. Every public get, put, clear,
 * remove and getAll call first goes through getPrefs. getPrefs maps the module name to that
 * module's own static field and builds the store lazily on first use, under a lock on the class.
 * Once built, a store is shared by all later calls for that module, whatever Context they pass. A
 * name outside the listed constants is logged and yields null in place of a store.
 */
package com.galtenor.assetsonly.preferences;

import android.content.Context;

import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.preferences.store.PrefEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only facade: the module name string picks the store, and it must equal one of the MODULE_
 * constants exactly, because getPrefs compares with equals and knows no other names.
 */
public class PreferencesHelper {
    /**
     * Private so the class is never instantiated; all state lives in the static fields below.
     */
    private PreferencesHelper() {
    }

    /**模块名：基础信息*/
    public static final String MODULE_BASE      = "lebian_module_base";
    /**模块名：提示*/
    public static final String MODULE_PROMPT    = "lebian_module_prompt";
    /**模块名：游戏信息*/
    public static final String MODULE_GAMEINFO  = "lebian_module_gameinfo";
    /**模块名：域名信息*/
    public static final String MODULE_DOMAIN    = "lebian_module_domain";
    /**模块名：查询信息*/
    public static final String MODULE_QUERYINFO = "lebian_module_queryinfo";
    /**模块名：下载信息*/
    public static final String MODULE_DLOADINFO = "lebian_module_dloadinfo";
    /**模块名：下载错误信息*/
    public static final String MODULE_DLOADERROR= "lebian_module_dloaderror";
    /**模块名：解压信息*/
    public static final String MODULE_EXTRACTINFO="lebian_module_extractinfo";
    /**模块名：叠加信息*/
    public static final String MODULE_OVERLAYINFO="lebian_module_overlayinfo";
    /**模块名：更新*/
    public static final String MODULE_UPDATEINFO="lebian_module_updateinfo";
    /**模块名：MD5*/
    public static final String MODULE_MD5INFO   = "lebian_module_md5info";
    /**模块名：用户信息*/
    public static final String MODULE_USERINFO  = "lebian_module_userinfo";
    /**模块名：BWBX 信息*/
    public static final String MODULE_BWBXINFO  = "lebian_module_bwbxinfo";
    /**模块名：崩溃*/
    public static final String MODULE_CRASH     = "lebian_module_crash";
    public static final String MODULE_HU        = "lebian_module_hu";
    /**模块名：多线程下载 BWBX*/
    public static final String MODULE_BWBXDLOADER_MULTI_THREAD  = "lebian_module_bwbxdloader_multi_thread";
    /**模块名：多线程下载*/
    public static final String MODULE_DLOADCOM_MULTI_THREAD1  = "lebian_module_dloadcom_multi_thread1";
    /**模块名：多线程下载*/
    public static final String MODULE_DLOADCOM_MULTI_THREAD2  = "lebian_module_dloadcom_multi_thread2";
    /**模块名：多线程下载*/
    public static final String MODULE_DLOADCOM_MULTI_THREAD3  = "lebian_module_dloadcom_multi_thread3";

    /**模块名：单线程下载*/
    public static final String MODULE_DLOADCOM_SINGLE_THREAD1  = "lebian_module_dloadcom_single_thread1";
    /**模块名：单线程下载*/
    public static final String MODULE_DLOADCOM_SINGLE_THREAD2  = "lebian_module_dloadcom_single_thread2";

    /**
     * Log tag used when getPrefs meets an unknown module name.
     */
    public static final String TAG = "PreferencesHelper";

    /**
     * Passed unchanged to every ModulePrefs constructor, so all modules are built with the same
     * version number.
     */
    private static final int VERSION = 1;
    /**
     * One field per module constant, each null until the first getPrefs call for that module. They
     * are volatile so that a thread reading a field outside the lock sees either null or a fully
     * constructed store, never a partly built one.
     */
    private static volatile ModulePrefs mPrefsCrash;
    private static volatile ModulePrefs mPrefsPrompt;
    private static volatile ModulePrefs mPrefsGameInfo;
    private static volatile ModulePrefs mPrefsDomain;
    private static volatile ModulePrefs mPrefsQueryInfo;
    private static volatile ModulePrefs mPrefsDloadInfo;
    private static volatile ModulePrefs mPrefsDloadError;
    private static volatile ModulePrefs mPrefsExtractInfo;
    private static volatile ModulePrefs mPrefsOverlayInfo;
    private static volatile ModulePrefs mPrefsUpdateInfo;
    private static volatile ModulePrefs mPrefsMd5Info;
    private static volatile ModulePrefs mPrefsBase;
    private static volatile ModulePrefs mPrefsUserInfo;
    private static volatile ModulePrefs mPrefsBWBXInfo;
    private static volatile ModulePrefs mPrefsHU;
    private static volatile ModulePrefs mPrefsBWBXDLMultiThread;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread1;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread2;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread3;
    private static volatile ModulePrefs mPrefsDLCOMSingleThread1;
    private static volatile ModulePrefs mPrefsDLCOMSingleThread2;

    /**
     * Each typed getter only resolves the module's store and forwards key and default to it, so
     * lookup and default rules are those of ModulePrefs; the call also creates the store if this
     * is the module's first use.
     */
    public static String getString(Context context, String moduleName, String key, String defValue) {
        return getPrefs(context, moduleName).getString(key, defValue);
    }
    public static boolean getBoolean(Context context, String moduleName, String key, boolean defValue) {
        return getPrefs(context, moduleName).getBoolean(key, defValue);
    }
    public static int getInt(Context context, String moduleName, String key, int defValue) {
        return getPrefs(context, moduleName).getInt(key, defValue);
    }
    public static long getLong(Context context, String moduleName, String key, long defValue) {
        return getPrefs(context, moduleName).getLong(key, defValue);
    }
    /**
     * Builds a new HashMap on every call from the store's entries, so later edits to the returned
     * map do not reach the store. A module with no entries gives an empty map.
     */
    public static Map<String, String> getAll(Context context, String moduleName) {
        Map<String, String> map = new HashMap<>();
        ModulePrefs modulePrefs = getPrefs(context, moduleName);
        // If two entries carry the same key, the one visited later overwrites the earlier, so
        // iteration order decides which value survives.
        for (PrefEntry entry : modulePrefs.entries()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }


    /**
     * Writers mirror the getters: resolve the store, then forward key and value with no checks of
     * their own.
     */
    public static void putString(Context context, String moduleName, String key, String value) {
        getPrefs(context, moduleName).putString(key, value);
    }
    public static void putBoolean(Context context, String moduleName, String key, boolean value) {
        getPrefs(context, moduleName).putBoolean(key, value);
    }
    public static void putInt(Context context, String moduleName, String key, int value) {
        getPrefs(context, moduleName).putInt(key, value);
    }
    public static void putLong(Context context, String moduleName, String key, long value) {
        getPrefs(context, moduleName).putLong(key, value);
    }
    /**
     * Clears only the store mapped to this module name; the stores of other modules are untouched.
     */
    public static void clear(Context context, String moduleName) {
        getPrefs(context, moduleName).clear();
    }

    /**
     * The store is resolved before the key is checked, so even a call with a null key creates the
     * module's store on first use.
     */
    public static void remove(Context context, String moduleName, String key) {
        ModulePrefs modulePrefs = getPrefs(context, moduleName);
        // A null key is skipped silently instead of being passed to the store.
        if (key != null) {
            modulePrefs.remove(key);
        }
    }


    /**
     * Picks a branch by comparing moduleName with each constant in turn. Each constant has a
     * distinct value, so the order of the branches does not change the result, though names near
     * the top are found after fewer comparisons. Calling equals on the argument means a null
     * moduleName throws NullPointerException before any branch runs. The Context is used only when
     * a store is first created; later calls return the existing store and ignore their Context.
     */
    private static ModulePrefs getPrefs(Context context, String moduleName) {
        // Double-checked lazy creation, repeated for every module. Take two threads that ask for
        // this module at once while the field is null. Both pass the outer check. One takes the
        // lock and creates the store. The other waits, then rechecks inside the lock, finds the
        // field set, and returns the same instance. Only one store per module is ever built.
        if (moduleName.equals(MODULE_DLOADCOM_MULTI_THREAD3)) {
            if (mPrefsDLCOMMultiThread3 == null) {
                // All modules share the single class lock, so creating one module's store briefly
                // blocks creation of any other; reads of an already built store take no lock.
                synchronized (PreferencesHelper.class) {
                    // This second check is what stops a thread that waited on the lock from
                    // replacing a store another thread has just built.
                    if (mPrefsDLCOMMultiThread3 == null) {
                        mPrefsDLCOMMultiThread3 = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            // Returned from the volatile field, so the caller gets the instance published by
            // whichever thread created it.
            return mPrefsDLCOMMultiThread3;
        }else if (moduleName.equals(MODULE_HU)) {
            if (mPrefsHU == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsHU == null) {
                        mPrefsHU = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsHU;
        }else if (moduleName.equals(MODULE_BWBXINFO)) {
            if (mPrefsBWBXInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBWBXInfo == null) {
                        mPrefsBWBXInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsBWBXInfo;
        }else if (moduleName.equals(MODULE_USERINFO)) {
            if (mPrefsUserInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsUserInfo == null) {
                        mPrefsUserInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsUserInfo;
        }else if (moduleName.equals(MODULE_EXTRACTINFO)) {
            if (mPrefsExtractInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsExtractInfo == null) {
                        mPrefsExtractInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsExtractInfo;
        } else if (moduleName.equals(MODULE_QUERYINFO)) {
            if (mPrefsQueryInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsQueryInfo == null) {
                        mPrefsQueryInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsQueryInfo;
        } else if (moduleName.equals(MODULE_GAMEINFO)) {
            if (mPrefsGameInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsGameInfo == null) {
                        mPrefsGameInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsGameInfo;
        } else if (moduleName.equals(MODULE_DLOADERROR)) {
            if (mPrefsDloadError == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDloadError == null) {
                        mPrefsDloadError = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDloadError;
        } else if (moduleName.equals(MODULE_PROMPT)) {
            if (mPrefsPrompt == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsPrompt == null) {
                        mPrefsPrompt = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsPrompt;
        } else if (moduleName.equals(MODULE_BASE)) {
            if (mPrefsBase == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBase == null) {
                        mPrefsBase = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsBase;
        } else if (moduleName.equals(MODULE_DOMAIN)) {
            if (mPrefsDomain == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDomain == null) {
                        mPrefsDomain = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDomain;
        } else if (moduleName.equals(MODULE_MD5INFO)) {
            if (mPrefsMd5Info == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsMd5Info == null) {
                        mPrefsMd5Info = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsMd5Info;
        } else if (moduleName.equals(MODULE_OVERLAYINFO)) {
            if (mPrefsOverlayInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsOverlayInfo == null) {
                        mPrefsOverlayInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsOverlayInfo;
        } else if (moduleName.equals(MODULE_DLOADINFO)) {
            if (mPrefsDloadInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDloadInfo == null) {
                        mPrefsDloadInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDloadInfo;
        } else if (moduleName.equals(MODULE_CRASH)) {
            if (mPrefsCrash == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsCrash == null) {
                        mPrefsCrash = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsCrash;
        } else if (moduleName.equals(MODULE_UPDATEINFO)) {
            if (mPrefsUpdateInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsUpdateInfo == null) {
                        mPrefsUpdateInfo = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsUpdateInfo;
        } else if (moduleName.equals(MODULE_BWBXDLOADER_MULTI_THREAD)) {
            if (mPrefsBWBXDLMultiThread == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBWBXDLMultiThread == null) {
                        mPrefsBWBXDLMultiThread = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsBWBXDLMultiThread;
        }else if (moduleName.equals(MODULE_DLOADCOM_MULTI_THREAD1)) {
            if (mPrefsDLCOMMultiThread1 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMMultiThread1 == null) {
                        mPrefsDLCOMMultiThread1 = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDLCOMMultiThread1;
        }else if (moduleName.equals(MODULE_DLOADCOM_MULTI_THREAD2)) {
            if (mPrefsDLCOMMultiThread2 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMMultiThread2 == null) {
                        mPrefsDLCOMMultiThread2 = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDLCOMMultiThread2;
        }else if (moduleName.equals(MODULE_DLOADCOM_SINGLE_THREAD1)) {
            if (mPrefsDLCOMSingleThread1 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMSingleThread1 == null) {
                        mPrefsDLCOMSingleThread1 = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDLCOMSingleThread1;
        }else if (moduleName.equals(MODULE_DLOADCOM_SINGLE_THREAD2)) {
            if (mPrefsDLCOMSingleThread2 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMSingleThread2 == null) {
                        mPrefsDLCOMSingleThread2 = new ModulePrefs(context, moduleName, VERSION);
                    }
                }
            }
            return mPrefsDLCOMSingleThread2;
        }
        else {
            Logger.error(TAG, "Module not found, please add your custom module");
            // Unknown names get no store; the error is logged under TAG and null goes back to the
            // calling method.
            return null;
        }
    }
}
