/*
 * Carries the settings used to set up a log collector as plain get/set pairs with no validation,
 * so every field holds whatever was last set.
 */
package com.dh.log.base.info;

/**
 * 日志收集初始化的bean类
 *
 */
public class DHInitEntity {
    // 上下文，某些日志收集器初始化时需要
    private Object context;
    // 标示此实体的内容，默认为空字符串
    private String tag = "";
    // 日志收集类型
    private int loggerType = 0;
    // 日志收集文件保存的路径，主要针对本地收集
    private String fileDirectory = "";
    // 错误处理方式
    private int errorHandle;
    // 传输地址
    private String url;
    // 传输的基础数据json
    private String json;
    // 其他配置
    private String config;

    /**
     * Typed as Object, so callers must cast to the platform type they expect.
     */
    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLoggerType() {
        return loggerType;
    }

    public void setLoggerType(int loggerType) {
        this.loggerType = loggerType;
    }

    /**
     * Defaults to an empty string rather than null, so DHBaseHandler.getLocalFilePath still builds
     * a path unless null is set explicitly.
     */
    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public int getErrorHandle() {
        return errorHandle;
    }

    public void setErrorHandle(int errorHandle) {
        this.errorHandle = errorHandle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads and writes the json field under the name BaseJson.
     */
    public String getBaseJson() {
        return json;
    }

    public void setBaseJson(String json) {
        this.json = json;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
