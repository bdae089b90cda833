/*
 * Fluent wrapper that builds a String-to-String HashMap: Builder() creates it, put adds entries
 * and returns the same instance for chaining, and toMap hands back the live map.
 */
package com.dh.framework.utils;

import java.util.HashMap;
import java.util.Map;

public class DHPluginMapParam {

    Map<String, String> object = null;

    private DHPluginMapParam() {
    }

    public Map<String, String> toMap() {
        return object;
    }

    public static DHPluginMapParam Builder() {
        DHPluginMapParam param = new DHPluginMapParam();
        param.object = new HashMap<>();
        return param;
    }

    public DHPluginMapParam put(String key, String value) {
        this.object.put(key, value);
        return this;
    }
}
