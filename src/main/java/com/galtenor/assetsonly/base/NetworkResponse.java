package com.galtenor.assetsonly.base;

/**
 * 网络请求结果：HTTP状态码(-1 请求失败)和响应内容
 */
public class NetworkResponse {
    public int code;
    public String body;
}
