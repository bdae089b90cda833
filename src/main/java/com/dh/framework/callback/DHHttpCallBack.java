/*
 * Extends the afinal Ajax callback with an optional loading dialog and debug logging of results.
 * The dialog is shown on start and dismissed on success or failure. Subclasses that override these
 * hooks must call super for the dialog to close.
 */
package com.dh.framework.callback;

import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * DHUnion自定义异步网络请求回调Callback
 */
public abstract class DHHttpCallBack<T> extends AjaxCallBack<T> {
	
	private boolean printLog = true; //默认打印日志
	private DHLoadingDialog loadingDialog;

	public DHHttpCallBack() {
    }

    public DHHttpCallBack(Context context, boolean isShowDialog) {
        if(isShowDialog){
        	// The dialog exists only when requested; while it is null, every hook skips dialog
        	// handling.
        	loadingDialog = new DHLoadingDialog(context);
        }
    }
	
	public DHHttpCallBack(Context context, boolean isShowDialog, boolean printLog) {
        if(isShowDialog){
        	loadingDialog = new DHLoadingDialog(context);
        }
        this.printLog = printLog;
    }
    
    public DHHttpCallBack(Context context) {
        this(context, true);
    }

	@Override
	public void onStart() {
		if(loadingDialog != null) {
			loadingDialog.showDialog();
		}
	}

	@Override
	public void onSuccess(T t) {
		if(printLog){
			Log.d((t != null) ? t.toString() : "no http result");
		}
		
		if(loadingDialog != null) {
			loadingDialog.dismissDialog();
			// Nulling the dialog after dismissal turns the dialog step into a no-op for any later
			// onSuccess or onFailure on the same instance.
			loadingDialog = null;
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		String error = (t == null) ? "" : t.getMessage();
		
		Log.e(" Throwable-->>" + error 
				+ ", strMsg -->>" + strMsg
				+ ",  errorno -->>" + errorNo);
		
		if(loadingDialog != null) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}
	
}
