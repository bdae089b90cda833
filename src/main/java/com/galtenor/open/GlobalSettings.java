package com.galtenor.open;

/**
 * 乐变配置：SettingsReader按名字读取这些字段(找不到时用同样的默认值)
 */
public class GlobalSettings {
	public static boolean USE_LEBIAN = true;
	public static boolean AUTO_CHECK_NEWVER_ONSTART = true;
	public static boolean USE_BWBX = false;
	public static boolean USE_REGENG = true;
	/** 0 CN, 1 HK, 2 TW, 3 SG */
	public static int SELECTED_AREA = 0;
	/** 0 http, 1 https(内置证书), 2 https(ssl域名) */
	public static int USE_HTTP_OR_HTTPS = 0;
}
