package com.telvato.callback;

/**
 * <pre>
 * 闪屏回调接口
 * </pre>
 */
public interface SplashListener {
    /**
     * <pre>
     * 闪屏结束
     * </pre>
     */
    void onFinish();
}
