package com.dh.platform.entities;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Description: 登录历史记录 (dhsignin.db 的 DHSigninInfo 表)
 */
@Table(name = "DHSigninInfo")
public class DHSigninInfo {
	@Id(column = "uid")
	private String uid;
	private String uname;
	private String token;
	private String accountview;
	private String region;
	private long time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccountview() {
		return accountview;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "DHSigninInfo [uid=" + uid + ", uname=" + uname + ", accountview=" + accountview + ", region=" + region
				+ ", time=" + time + "]";
	}
}
