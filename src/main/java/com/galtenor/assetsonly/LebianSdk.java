package com.galtenor.assetsonly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.BwbxUtilHelper;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.base.NetworkResponse;
import com.galtenor.assetsonly.base.NetworkUtil;
import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.util.ProcessUtil;

/**
 * 乐变SDK入口：游戏启动时加载模块(twiceLoad)，查询更新(queryUpdate)，下载完整资源(downloadFullRes)
 */
public class LebianSdk {
	private static final String TAG = "LebianSdk";

	/** lbmust.jar的类加载器(ModuleManager.load) */
	public static ClassLoader MUST_CL;

	/**
	 * 安装/应用模块，加载lbmust.jar，启动BaseService(检查模块更新)
	 */
	public static void twiceLoad(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		ModuleManager manager = ModuleManager.getInstance(appContext);
		manager.init();
		manager.load(ProcessUtil.getProcessName(appContext, Process.myPid()));
		manager.startBase();
	}

	/**
	 * 向更新服务器查询当前模块版本有无更新，在主线程回调：
	 * -1 请求失败，1 未知错误，2 没有更新，3 有更新(由BaseService在后台下载)
	 */
	public static void queryUpdate(final Context context, final IQueryUpdateCallback callback, String extra) {
		new Thread(TAG) {
			@Override
			public void run() {
				int code;
				try {
					BaseUtil baseUtil = BaseUtil.getInstance(context.getApplicationContext());
					ModuleManager manager = ModuleManager.getInstance(context.getApplicationContext());
					NetworkResponse nr = NetworkUtil.request(baseUtil.getUrlRoot() + "chksdkupdate.php"
							+ "?chid=" + baseUtil.getMainChannelId()
							+ "&sdkver=" + baseUtil.getVersion()
							+ "&mainver=" + manager.getMainVer()
							+ "&compver=" + manager.getVMVer()
							+ "&mustver=" + manager.getMustVer()
							+ "&uiver=" + manager.getUIVer()
							+ "&type=" + baseUtil.getUseBwbxCode()
							+ "&pkg=" + context.getPackageName(), context);
					if (nr.code != 200) {
						code = -1;
					} else {
						code = nr.body != null && nr.body.contains("<info") ? 3 : 2;
					}
				} catch (Exception e) {
					Logger.debug(TAG, "queryUpdate e=" + e);
					code = 1;
				}
				final int result = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onUpdateResult(result);
					}
				});
			}
		}.start();
	}

	public static void downloadFullRes(Context context) {
		BwbxUtilHelper.downloadFullRes(context);
	}
}
