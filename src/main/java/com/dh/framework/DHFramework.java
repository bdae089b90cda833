/*
 * Keeps one process-wide framework instance that holds the manifest metadata config and the first
 * Context passed to it. Callers go through getInstance().getConf(ctx). Each call re-reads the
 * metadata bundle, but logging is set up only on the first call. A main-looper Handler is exposed
 * for posting work to the UI thread.
 */
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.framework.config.DHScheme;
import com.dh.framework.constant.DHConst;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;

/**
 * 框架开放类
 */
public final class DHFramework {
	
	public static final float VERSION = 1.71f;// 当前框架版本号
	private static final DHFramework instance = new DHFramework();
	// 主循环消息处理
	public static final Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper(), new MainCallback());
	private final DHConfig config = new DHConfig();
	private Context mContext = null;
	
	public class DHConfig {
		public Bundle DATA = null;
		/**
		 * Guards initLog so log settings are applied once per process, even though initConf runs
		 * on every getConf call.
		 */
		boolean logInitialized = false;

		private DHConfig() {
		}

		/**
		 * 初始化配置
		 */
		public void initConf(Context context) {
			this.initMetaData(context);
			if (!logInitialized) {
				this.initLog(context);
				logInitialized = true;
			}
		}

		public boolean initMetaData(Context context) {
			DATA = DHMetaDataUtils.getMetaData(context);
			return this.isInit();
		}

		public void initLog(Context context) {
			if (context != null) {
				// One metadata flag switches print, file write and error output together.
				boolean isLog = DHMetaDataUtils.getBoolean(context, DHScheme.LOG);

				Log.setPrint(isLog);
				Log.setWrite(isLog);
				Log.setError(isLog);
				Log.setCustomTagPrefix(DHConst.LOG_TAG);
				Log.setPath(context.getPackageName());

				android.util.Log.i(DHConst.LOG_TAG, "initLog: " + isLog);
			}
		}

		public boolean isInit() {
			return (DATA != null && !DATA.isEmpty());
		}

		@Override
		public String toString() {
			String info = DATA.toString();
			Log.d(info);

			return info;
		}
	}
	
	private static class MainCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			// Returning true marks each message as handled, so Handler.handleMessage is never
			// reached and messages without a Runnable do nothing.
			return true;
		}
	}

	private DHFramework() {
		
	}

	public static DHFramework getInstance() {

		return instance;
	}

	public DHConfig getConf(Context ctx) {
		// Keeps the first non-null Context; later calls still re-read metadata through their own
		// ctx but don't replace the stored one.
		if(mContext == null){
			mContext = ctx;
		}
		config.initConf(ctx);
		return config;
	}
	
	public Context getContext(){
		return mContext;
	}
}
