package com.dh.platform.entities;

/**
 * Description: 游戏传入的支付信息 (the game's pay json: uid, proId, price, proNum, roleId, uname, areaId, proName, rate, memo, currency)
 */
public class DHPlatformPayInfo {
	private String uid;
	private String uname;
	private String roleId;
	private int roleLevel;
	private int areaId;
	private String proId;
	private String proName;
	private int proNum;
	/** 价格, 单位: 分 */
	private int price;
	private String memo;
	private String remark;
	private String currency;
	private int region = -1;
	private String sdk_memo;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getProId() {
		return proId;
	}

	public String getProName() {
		return proName;
	}

	public int getProNum() {
		return proNum;
	}

	public int getPrice() {
		return price;
	}

	public String getMemo() {
		return memo;
	}

	public String getRemark() {
		return remark;
	}

	public String getCurrency() {
		return currency;
	}

	public int getRegion() {
		return region;
	}

	public String getSdk_memo() {
		return sdk_memo;
	}

	public void setSdk_memo(String sdk_memo) {
		this.sdk_memo = sdk_memo;
	}

	@Override
	public String toString() {
		return "DHPlatformPayInfo [uid=" + uid + ", uname=" + uname + ", roleId=" + roleId + ", areaId=" + areaId
				+ ", proId=" + proId + ", proName=" + proName + ", proNum=" + proNum + ", price=" + price
				+ ", currency=" + currency + ", region=" + region + ", memo=" + memo + "]";
	}
}
