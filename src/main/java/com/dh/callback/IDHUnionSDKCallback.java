/*
 * Generic result callback: onSuccess receives typed data, and onFailure receives an error, a code
 * and a message.
 */
package com.dh.callback;

/**
 * union sdk callback
 *
 */
public interface IDHUnionSDKCallback<T> {
    void onSuccess(T data);

    void onFailure(Throwable error, int errorCode, String errorMsg);
}
