/*
 * Guest-login reply filled from JSON in DHSigninUnionDialog, where a result of 5 makes the dialog
 * show the bindChannel entries; toString leaves out canBind.
 */
package com.dh.platform.channel.dhunion.entity;

import java.util.Arrays;

public class GuestLoginData {

	// 结果码
	public int result = 0;

	// 错误描述
	public String resultInfo = "";

	// 登陆成功的返回信息
	public LoginData data;

	// 已绑定的渠道
	public LinkedInfo[] bindChannel;
	
	public int isopenguest = 0;
	
	public boolean canBind = false;

	@Override
	public String toString() {
		return "GuestLoginData [result=" + result + ", resultInfo="
				+ resultInfo + ", data=" + data + ", bindChannel="
				+ Arrays.toString(bindChannel) + ", isopenguest=" + isopenguest + "]";
	}

	
	
}
