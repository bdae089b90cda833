/*
 * Holds server-supplied site addresses and a list of per-app entries, and stores them in shared
 * preferences through DHSPUtils. saveInitInfo is the entry point. It writes each non-empty site
 * string under a fixed key, then finds the AppItem whose appid equals the integer "dh_appId" from
 * the app's metadata and stores that item's JSON form. The static setter and getter pairs share
 * those keys, so each getter returns what saveInitInfo last stored, or "" when nothing was stored.
 */
package com.dh.server.entities;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;

import java.util.List;

public class DHAppCfg {

	/**
	 * Site strings start as "" and are written only when non-empty, so a missing value leaves the
	 * previously stored address in place.
	 */
	public String userCenterSite = "";
	public String ForgePwdSite = "";
	public String serviceAgreeSite = "";
	public String logSite = "";

	public List<AppItem> appList;
	public AppItem item;

	
	/**
	 * Call after the fields have been filled; each write is independent, so a partly filled object
	 * updates only the keys it carries.
	 */
	public void saveInitInfo(Context context) {

		// log sdk config
		if (!DHTextUtils.isEmpty(logSite)) {
			DHAppCfg.setLogUrl(context, logSite);
		}

		// user center
		if (!DHTextUtils.isEmpty(userCenterSite)) {
			DHAppCfg.setCenterUrl(context, userCenterSite);
		}

		// forget password
		if (!DHTextUtils.isEmpty(ForgePwdSite)) {
			DHAppCfg.setForgotPwdUrl(context, ForgePwdSite);
		}

		// service agreement
		if (!DHTextUtils.isEmpty(serviceAgreeSite)) {
			DHAppCfg.setTermsUrl(context, serviceAgreeSite);
		} 
		
		
		//appList
		if(appList != null)
		{
			// -1 means "no id". It stays -1 when the metadata lookup throws, and AppItem.appid
			// also defaults to -1, so the check below stops an unset item from matching.
			int appid = -1;
			try {
				appid = DHMetaDataUtils.getInt(context, "dh_appId");
			} catch (Exception e) {
				Log.e(String.valueOf(e.getCause())+" "+e.getStackTrace().toString());
			}
			
			if(appid != -1 && appList.size() > 0)
			{
				// The loop does not stop at the first match: if several items share the appid,
				// each is written in turn and the last one in list order is what stays stored.
				for (int i = 0; i < appList.size(); i++) {
					AppItem it = appList.get(i);
					if(it != null && appid == it.appid)
					{
						String serverApp = DHJsonUtils.toJson(it);
						
						Log.d("当前Appid:" + it.appid);
						Log.d("当前AppName:" + it.appName);
						Log.d("当前登录渠道:" + serverApp);
						
						setCurrentServerAppParam(context, serverApp);
						
						Log.d("appList save success ");
					
					}
				}
			}
		}else {
			Log.w("appList is null ");
		}

	}

	/**
	 * 设置中心地址
	 * 
	 * @param ctx
	 * @param centerUrl
	 */
	public static void setCenterUrl(Context ctx, String centerUrl) {
		DHSPUtils.getInstance(ctx).setString("usercentersite", centerUrl);
	}

	/**
	 * 获取中心地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getCenterUrl(Context ctx) {
		return DHSPUtils.getInstance(ctx).getString("usercentersite", "");
	}

	/**
	 * 设置忘记密码地址
	 * 
	 * @param ctx
	 * @param forgotPwdUrl
	 */
	public static void setForgotPwdUrl(Context ctx, String forgotPwdUrl) {
		DHSPUtils.getInstance(ctx).setString("forgepwdsite", forgotPwdUrl);
	}

	/**
	 * 获取忘记密码地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getForgotPwdUrl(Context ctx) {
		return DHSPUtils.getInstance(ctx).getString("forgepwdsite", "");
	}

	/**
	 * 设置条款协议地址
	 * 
	 * @param ctx
	 * @param termsUrl
	 */
	public static void setTermsUrl(Context ctx, String termsUrl) {
		DHSPUtils.getInstance(ctx).setString("serviceAgreeSite", termsUrl);
	}

	/**
	 * 获取条款协议地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getTermsUrl(Context ctx) {
		return DHSPUtils.getInstance(ctx).getString("serviceAgreeSite", "");
	}

	/**
	 * 设置日志地址
	 * 
	 * @param ctx
	 * @param logUrl
	 */
	public static void setLogUrl(Context ctx, String logUrl) {
		DHSPUtils.getInstance(ctx).setString("logSite", logUrl);
	}

	/**
	 * 获取日志地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getLogUrl(Context ctx) {
		return DHSPUtils.getInstance(ctx).getString("logSite", "");
	}

	/**
	 * 儲存當前登入的App資訊(appList與appid對應)
	 * 
	 * @param ctx
	 * @param _serverApp
	 */
	public static void setCurrentServerAppParam(Context ctx, String _serverApp) {
		DHSPUtils.getInstance(ctx).setString("server_app_param", _serverApp);
	}
	
	/**
	 * 獲取當前登入的App資訊(appList與appid對應)
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getCurrentServerAppParam(Context ctx) {
		return   DHSPUtils.getInstance(ctx).getString("server_app_param", "");
	}
	
	/**
	 * Element type of appList; appid is matched against the metadata app id, and -1 marks an item
	 * whose id was never set.
	 */
	public class AppItem {
		public String appName = "";
		public int appid = -1;
		public String gameIcon = "";

		public String[] shares;
		public String[] oauthValue;
	}

}
