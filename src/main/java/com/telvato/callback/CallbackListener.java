package com.telvato.callback;

/**
 * 回调的监听类
 *
 * @param <T> 回调结果类型
 */
public interface CallbackListener<T> {
    /**
     * <pre>
     * 回调函数
     * </pre>
     */
    void callback(int code, T result);
}
