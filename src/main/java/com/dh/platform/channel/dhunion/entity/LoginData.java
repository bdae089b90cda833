/*
 * Login reply data whose public fields default to zero or empty strings; userinfo starts null and
 * is the only field that toString leaves out.
 */
package com.dh.platform.channel.dhunion.entity;

public class LoginData {

	// 用户ID
	public int id = 0;

	// 客户端信息
	public String mobileinfo = "";

	// 登录成功之后后台返回accountid
	public int accountid = 0;

	// 登录成功之后后台返回account
	public String account = "";

	// 鉴权token
	public String token = "";

	// 页面上显示的账号信息
	public String accountview = "";

	// 登录类型
	public String logintype = "";

	// 实名认证
	public int isRealNameAuth = 0;

	// 是否成年
	public int isAdult = 0;

	// 时间戳
	public long timestamp = 0;

	// 通信签名
	public String sign = "";
	
	public String region = "";
	
	/**
	 * Typed as Object, so its shape depends on whatever fills it; accountid in this class is an
	 * int, unlike the String accountid in LinkedInfo.
	 */
	public Object userinfo;

	@Override
	public String toString() {
		return "LoginData [id=" + id + ", mobileinfo=" + mobileinfo
				+ ", accountid=" + accountid + ", account=" + account
				+ ", token=" + token + ", accountview=" + accountview
				+ ", logintype=" + logintype + ", isRealNameAuth="
				+ isRealNameAuth + ", isAdult=" + isAdult + ", timestamp="
				+ timestamp + ", sign=" + sign + ", region=" + region + "]";
	}

	
	
}
