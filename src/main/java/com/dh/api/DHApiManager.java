/*
 * Runs configurable hooks around SDK operations. A JSON array cached under "api" is parsed once
 * into items keyed by apiType, each holding lists of before and after handler classes that
 * implement DHBaseInterface. befor lets each before handler of a matching type take over the
 * operation. after hands the result to the after handlers, either synchronously or through
 * ExecutorManager, or straight to the callback when no handler takes it. The parsed list and the
 * raw config text are static and shared by every caller.
 */
package com.dh.api;

import android.content.Context;
import android.text.TextUtils;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ExecutorManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHApiManager {
    /**
     * Returned by befor when a handler has taken over the operation; CONTINUE_CODE tells the
     * caller to proceed.
     */
    public static final boolean RETURN_CODE = true;
    public static final boolean CONTINUE_CODE = false;

    private static List<ApiItem> apis;
    private static String config;

    static {
        config = "";
        apis = new ArrayList<>();
    }

    /**
     * Returns RETURN_CODE as soon as one before handler returns true, skipping the handlers after
     * it; a new handler instance is created by reflection on every call, so instance fields do not
     * carry over between calls.
     */
    public static boolean befor(Context context, Object obj, String type, IDHSDKCallback callback) {
        boolean res = CONTINUE_CODE;
        requestConfig(context);
        // A substring test on the raw JSON text, used as a quick filter; a type that only appears
        // inside another string still passes here and is then matched exactly below.
        if (!config.contains(type)) {
            return res;
        }
        if (apis.size() == 0) {
            return res;
        }

        for (ApiItem item : apis) {
            if (type.equals(item.apiType)) {
                List<ApiHandler> clses = item.befors;
                if (clses != null && clses.size() > 0) {
                    for (ApiHandler handler : clses) {
                        if (handler.cls != null) {
                            try {
                                // Needs an accessible no-argument constructor; instantiation
                                // failures are printed and that handler is skipped.
                                DHBaseInterface dhBaseInterface = (DHBaseInterface) handler.cls.newInstance();
                                if (dhBaseInterface != null) {
                                    boolean tempRes = dhBaseInterface.befor(context, obj, type, callback);
                                    if (tempRes) {
                                        return RETURN_CODE;
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * The callback gets the result directly whenever no after handler is created for the type;
     * once a handler is created, the callback is passed to it and the manager does not call it.
     */
    public static void after(final Context context, final Object obj, final String type, final IDHSDKCallback callback, final int reqCode, final int resCode, final String content) {
        requestConfig(context);
        if (!config.contains(type)) {
            if (callback!=null) callback.onDHSDKResult(reqCode, resCode, content);
            return;
        }
        if (apis.size() == 0) {
            if (callback!=null) callback.onDHSDKResult(reqCode, resCode, content);
            return;
        }
        // Tracks whether any item matched, since config.contains can pass for a type that has no
        // item of its own.
        boolean hasType = false;
        for (ApiItem item : apis) {
            if (type.equals(item.apiType)) {
                hasType = true;
                List<ApiHandler> clses = item.afters;
                if (clses != null && clses.size() > 0) {
                    boolean delivered = false;
                    for (ApiHandler handler : clses) {
                        if (handler.cls != null) {
                            try {
                                final DHBaseInterface dhBaseInterface = (DHBaseInterface) handler.cls.newInstance();
                                if (dhBaseInterface != null) {
                                    delivered = true;
                                    // Mode "sync" runs the handler on the caller's thread; any
                                    // other value, including a missing mode read as an empty
                                    // string, posts it to ExecutorManager.
                                    if ("sync".equals(handler.mode)) {
                                        dhBaseInterface.after(context, obj, type, callback, reqCode, resCode, content);
                                    } else {
                                        ExecutorManager.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dhBaseInterface.after(context, obj, type, callback, reqCode, resCode, content);
                                            }
                                        });
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Covers the case where every handler class failed to load or to instantiate.
                    if (!delivered && callback!=null) callback.onDHSDKResult(reqCode, resCode, content);
                } else {
                    if (callback!=null) callback.onDHSDKResult(reqCode, resCode, content);
                }
            }
        }
        if (!hasType) {
            if (callback!=null) callback.onDHSDKResult(reqCode, resCode, content);
        }
    }

    /**
     * Parses only while config is empty, so the first non-empty value stays cached for the
     * process; a JSON error partway leaves the earlier items in apis and is not retried, because
     * config is already set.
     */
    private static void requestConfig(Context context) {
        if (TextUtils.isEmpty(config)) {
            config = CacheManager.getString("api");
            if (TextUtils.isEmpty(config)) return;
            try {
                JSONArray arr = new JSONArray(config);
                if (arr != null && arr.length() > 0) {
                    for (int i=0;i<arr.length();i++) {
                        ApiItem item = new ApiItem();
                        JSONObject jobj = arr.getJSONObject(i);
                        List<ApiHandler> befors = new ArrayList<>();
                        List<ApiHandler> afters = new ArrayList<>();
                        // Example entry: {"apiType":"t","befors":[{"cls":"a.B","mode":"sync"}]}
                        // yields one item with one before handler and an empty afters list.
                        JSONArray barr = jobj.optJSONArray("befors");
                        JSONArray aarr = jobj.optJSONArray("afters");
                        if (barr != null && barr.length() > 0) {
                            for (int j=0;j<barr.length();j++) {
                                ApiHandler handler = new ApiHandler();
                                JSONObject obj = barr.getJSONObject(j);
                                try {
                                    // A class that cannot be found leaves cls null, and both befor
                                    // and after skip such handlers; a missing cls key throws
                                    // JSONException and ends the whole parse.
                                    handler.cls = Class.forName(obj.getString("cls"));
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                handler.mode = obj.optString("mode");
                                befors.add(handler);
                            }
                        }
                        if (aarr != null && aarr.length() > 0) {
                            for (int j=0;j<aarr.length();j++) {
                                ApiHandler handler = new ApiHandler();
                                JSONObject obj = aarr.getJSONObject(j);
                                try {
                                    handler.cls = Class.forName(obj.getString("cls"));
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                handler.mode = obj.optString("mode");
                                afters.add(handler);
                            }
                        }
                        item.befors = befors;
                        item.afters = afters;
                        // A missing apiType throws here, so that entry is never added and parsing
                        // stops.
                        item.apiType = jobj.getString("apiType");
                        apis.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static class ApiItem {
        List<ApiHandler> afters;
        List<ApiHandler> befors;
        String apiType;
    }

    static class ApiHandler {
        Class cls;
        String mode;
    }

}
