package com.dh.platform.entities;

/**
 * Description: 游戏角色信息 (setGameUserInfo json)
 */
public class DHPlatformGameUserInfo {
	private String areaId;
	private String roleId;
	private String roleLevel;
	private String roleVipLevel;

	public String getAreaId() {
		return areaId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleVipLevel() {
		return roleVipLevel;
	}
}
