/*
 * Holds only string constants and no behavior: event names, the success and failure markers, and
 * the login and payment type labels. Each value is a plain literal, so anything that compares or
 * stores these events depends on the exact text rather than on the constant name.
 */
package com.dh.log;

public class LogEvent {
	public static final String EVENT_LOGIN = "Event_Login";// 登录
	public static final String EVENT_PAY = "Event_Pay";// 支付
	public static final String EVENT_STOP = "Event_Stop";// Pause
	public static final String EVENT_RESUME = "Event_Resume";// Resume
	public static final String EVENT_AD = "Event_Ad";// 打开广告窗口
	public static final String EVENT_SHARE = "Event_Share";// 打开分享窗口
	public static final String EVENT_EXIT = "Event_Exit";// 打开退出窗口
	public static final String EVENT_FAQ = "Event_Faq";// 打开Faq窗口
	public static final String EVENT_DESTORY = "Event_Destory";// Destroy
	/**
	 * Unlike the other event constants, this one is named in mixed case, but its value keeps the
	 * same Event_ prefix pattern.
	 */
	public static final String Event_Exception = "Event_Exception";// exception
	
	
	/**
	 * Both result markers end with a colon, so text appended directly after them stays separated
	 * from the marker.
	 */
	public static final String LOG_SUCCESS = "success:";// 成功
	public static final String LOG_FAIL = "fail:";// 失败
	

	// 登陆类型
	public static final String LOGIN_TYPE_COMMON = "LoginType_Common";//普通登录
	public static final String LOGIN_TYPE_QUICK_VISITOR = "LoginType_Quick_Visitor";//游客登录
	public static final String LOGIN_TYPE_QUICK_HISTORY = "LoginType_Quick_History";//快速登录
	public static final String LOGIN_TYPE_TJL = "LoginType_Quick_Tjl";//tjl登录

	public static final String LOGIN_TYPE_GOOGLE = "LoginType_Google";//谷歌
	public static final String LOGIN_TYPE_FACEBOOK = "LoginType_Facebook";//facebook
	public static final String LOGIN_TYPE_NAVER = "LoginType_Naver";//naver
	public static final String LOGIN_TYPE_GAMECENTER = "LoginType_GameCenter";//GameCenter
	public static final String LOGIN_TYPE_QQ = "LoginType_QQ";//QQ
	/**
	 * The value says weixin while the constant name says WECHAT, so a search on the stored text
	 * must use the value.
	 */
	public static final String LOGIN_TYPE_WECHAT = "LoginType_weixin";//wechat
	public static final String LOGIN_TYPE_SINA = "LoginType_Sina";//Sina
	public static final String LOGIN_TYPE_KD = "LoginType_Kd";
	public static final String LOGIN_TYPE_REG = "LoginType_Reg";//注册
	
	
	// 支付类型
	public static final String PAY_TYPE_GOOGLE = "PayType_Google";//google支付
	public static final String PAY_TYPE_ESOUL = "PayType_Esoul";//esoul支付
	public static final String PAY_TYPE_MOL = "PayType_Mol";//mol支付
	public static final String PAY_TYPE_HUAWEIOVERSEA = "PayType_HuaweiOversea";//华为海外版
	public static final String PAY_TYPE_ONESTORE = "PayType_OneStore";//onestore支付
}
