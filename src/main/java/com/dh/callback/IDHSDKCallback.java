package com.dh.callback;

/**
 *
 * SDK 接口回调监听
 */
public interface IDHSDKCallback {
    /**
     * 响应SDK结果
     * @param requestCode : 请求code
     * @param state : 结果
     * @param msg : 结果信息
     */
    void onDHSDKResult(int requestCode, int state, String msg);
}
