package com.dh.platform.entities;

import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;

/**
 * 
 * Description: 微端登录返回数据实体
 */
public class DHPlatformLoginResult {
	/** 用户id */
	public String accountid = "";
	/** 用户名 */
	public String account = "";
	/** 访客 id */
	public String guestid = "";
	/** 用户token */
	public String token = "";
	/** 登录类型 */
	public String logintype = "";
	/** 访客手机信息 */
	public String mobileinfo = "";
	/** 验签信息 */
	public String sign = "";
	/** 时间戳 */
	public String timestamp = "";
	/** 备注 */
	public String memo = "";
	/** 用户名 */
	public String accountview = "";

	public String bindChannel = "";
	// 用于标识海外用户的区域类型
	public String region = "";
	public String userinfo = null;

	public void clear() {
		accountid = "";
		account = "";
		guestid = "";
		token = "";
		logintype = "";
		mobileinfo = "";
		sign = "";
		timestamp = "";
		memo = "";
		accountview = "";
		bindChannel = "";
		region = "";
		userinfo = null;
	}

	/**
	 * if the user has login successfully
	 * 
	 * @return the value is true means the user has login
	 */
	public boolean isLogin() {
		Log.v(this.toString());
		boolean isGuestLogin = !DHTextUtils.isEmpty(guestid) && !DHTextUtils.isEmpty(mobileinfo);
		boolean isAccountLogin = !DHTextUtils.isEmpty(account) && !DHTextUtils.isEmpty(accountid) && !DHTextUtils.isEmpty(token);
		Log.v("isGuestLogin: " + isGuestLogin + ", isAccountLogin: " + isAccountLogin);
		return (isGuestLogin || isAccountLogin);
	}

	@Override
	public String toString() {
		// the token is masked because this text is written to the log
		return "DHPlatformLoginResult [accountid=" + accountid + ", account=" + account + ", guestid=" + guestid + ", token=" + (DHTextUtils.isEmpty(token) ? "" : "***") + ", logintype=" + logintype
				+ ", mobileinfo=" + mobileinfo + ", sign=" + sign + ", timestamp=" + timestamp + ", memo=" + memo + ", accountview=" + accountview + ", bindChannel="
				+ bindChannel + ", region=" + region + ", userinfo=" + userinfo + "]";
	}

}
