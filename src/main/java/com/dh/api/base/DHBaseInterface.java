/*
 * Contract for hooks run around an SDK call: befor before it, after with its outcome.
 */
package com.dh.api.base;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;

public interface DHBaseInterface {

    boolean befor(Context context, Object provider, String fun, IDHSDKCallback callback);
    void after(Context context, Object provider, String fun, IDHSDKCallback callback, int action, int code, String msg);
}
