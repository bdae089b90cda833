package com.galtenor.assetsonly.preferences.store;

/**
 * 模块配置中的一项
 */
public class PrefEntry {
    private final String key;
    private final String value;

    public PrefEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
