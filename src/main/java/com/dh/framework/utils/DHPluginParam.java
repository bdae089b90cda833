package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件参数构建，toString 输出 JSON 对象
 */
public class DHPluginParam {

    private final JSONObject object = new JSONObject();

    private DHPluginParam() {
    }

    public static DHPluginParam Builder() {
        return new DHPluginParam();
    }

    public DHPluginParam put(String key, String value) {
        try {
            this.object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
