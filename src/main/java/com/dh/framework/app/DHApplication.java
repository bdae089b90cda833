/*
 * Bootstraps the framework in attachBaseContext: it reads metadata, installs MultiDex when
 * dh_multidex is set, then hands the base context to ConfigManager.
 */
package com.dh.framework.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dh.framework.DHFramework;
import com.dh.framework.DHFramework.DHConfig;
import com.dh.framework.config.DHScheme;
import com.dh.framework.constant.DHConst;
import com.dh.framework.manager.ConfigManager;

public class DHApplication extends Application {

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		DHConfig config = DHFramework.getInstance().getConf(base);
		boolean isMultiDex = config.DATA.getBoolean(DHScheme.MULTIDEX);
		if (isMultiDex) {
			// Runs before ConfigManager.initApp, so classes it needs from secondary dex files can
			// load.
			MultiDex.install(base);
			Log.i(DHConst.LOG_TAG, "install multidex");
		}
		
		ConfigManager.initApp(base);
	}
}
