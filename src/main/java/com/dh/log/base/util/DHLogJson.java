/*
 * Builds one flat JSON log record at a time through a single shared instance. base calls collect
 * fields meant to recur in every record, data and log add fields for the current record, and
 * toJson merges them and returns the string. toJson saves the base fields as text in baseData, so
 * they are added again to every later record until replaced, while the record fields are cleared
 * after each toJson. Because the state is static and shared, callers must finish one record with
 * toJson before starting another.
 */
package com.dh.log.base.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造日志json字符串
 *
 */
public class DHLogJson {
    /**
     * Every method reads and writes this instance's fields rather than those of the receiver; both
     * are the same object since the constructor is private.
     */
    private static final DHLogJson json = new DHLogJson();
    private String baseData;
    private JSONObject base;
    private JSONObject object;

    private DHLogJson() {
    }

    public static DHLogJson Json() {
        return json;
    }

    /**
     * 构建base类型数据
     */
    public DHLogJson base(String key, String data) {
        // Base edits reopen from the saved baseData, so keys added after a toJson are merged into
        // the earlier base rather than replacing it; unparseable baseData is dropped and a fresh
        // object is used.
        if (json.base == null) {
            if (json.baseData == null) {
                json.base = new JSONObject();
            } else {
                try {
                    json.base = new JSONObject(json.baseData);
                } catch (JSONException e) {
                    json.base = new JSONObject();
                }
            }
        }

        try {
            json.base.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建base类型数据
     */
    public DHLogJson base(Map<String, String> map) {
        // A null or empty map changes nothing and creates no object.
        if (map != null && !map.isEmpty()) {
            if (json.base == null) {
                if (json.baseData == null) {
                    json.base = new JSONObject();
                } else {
                    try {
                        json.base = new JSONObject(json.baseData);
                    } catch (JSONException e) {
                        json.base = new JSONObject();
                    }
                }
            }

            try {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    json.base.put(key, map.get(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        return json;

    }

    /**
     * 构建data类型数据
     */
    public DHLogJson data(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (json.object == null) {
                if (json.baseData != null)
                    try {
                        // The record starts as a copy of the saved base, so base keys are present
                        // even before toJson adds them again.
                        json.object = new JSONObject(json.baseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json.object = new JSONObject();
                    }

                else {
                    json.object = new JSONObject();
                }
            }

            try {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    json.object.put(key, map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return json;
    }

    /**
     * 构建data类型数据
     */
    public DHLogJson data(String key, String data) {
        if (json.object == null) {
            if (json.baseData != null)
                try {
                    json.object = new JSONObject(json.baseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    json.object = new JSONObject();
                }

            else {
                json.object = new JSONObject();
            }
        }
        try {
            json.object.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 添加base64编码的日志内容
     */
    public DHLogJson log(String log) {
        if (json.object == null) {
            if (json.baseData != null)
                try {
                    json.object = new JSONObject(json.baseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    json.object = new JSONObject();
                }

            else {
                json.object = new JSONObject();
            }
        }
        try {
            // Encodes with the platform default charset, and Base64.DEFAULT wraps the output with
            // line breaks; a null log throws NullPointerException.
            json.object.put("log", new String(Base64.encode(log.getBytes(), Base64.DEFAULT), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 联合成为最终json字符串
     */
    public String toJson() {
        String result = "";
        // Folding pending base edits into baseData first means they reach this record and every
        // later one.
        if (json.base != null) {
            json.baseData = json.base.toString();
            json.base = null;
        }

        if (json.object != null) {
            // Only a missing sub_event_id gets the default "0", whereas record_time is overwritten
            // on every call.
            if (!json.object.has("sub_event_id")) {
                try {
                    json.object.put("sub_event_id", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                json.object.put("record_time", DHDeviceUtils.getCurrentDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Base keys are copied last, so a base key overrides a data key of the same name.
            // Example: base("a","1"), data("a","2"), toJson yields a="1"; a later data("b","3"),
            // toJson still carries a="1".
            if (json.baseData != null) {
                try {
                    JSONObject obj = new JSONObject(json.baseData);
                    Iterator<String> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = obj.getString(key);
                        json.object.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            result = json.object.toString();
            json.object = null;
        }

        // Returns an empty string when no data or log call has happened since the previous toJson.
        return result;
    }
}
