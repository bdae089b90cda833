/*
 * Base for HTTP result callbacks: the caller gets onSuccess with the result or onFailure with the
 * error, and by default a success only writes the result to the debug log when printLog is set.
 */
package com.dh.log.callback;

import android.content.Context;

import com.dh.log.DHLogger;

public abstract class DHHttpCallBack<T> {

    private boolean printLog = true;

    public DHHttpCallBack() {
    }

    public DHHttpCallBack(Context context) {
        // The two-argument constructor stores nothing, so printLog keeps its default of true.
        this(context, true);
    }

    /**
     *
     * @param context
     * @param isShowDialog 是否显示 dialog
     */
    public DHHttpCallBack(Context context, boolean isShowDialog) {
    }

    /**
     *
     * @param context
     * @param isShowDialog 是否显示 dialog
     * @param printLog 是否打印 response
     */
    public DHHttpCallBack(Context context, boolean isShowDialog, boolean printLog) {
        this.printLog = printLog;
    }

    public void onSuccess(T t) {
        if (printLog) {
            DHLogger.d(t != null ? t.toString() : "no http result");
        }
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

}
