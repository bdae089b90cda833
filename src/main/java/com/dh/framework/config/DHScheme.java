/*
 * Keys of manifest metadata entries that configure the framework; dh_log and dh_multidex are read
 * at startup.
 */
package com.dh.framework.config;

/**
 * 指定DHUnion渠道的关键参数（Scheme）
 */
public abstract class DHScheme {
	/** 模式 */
	public static final String MODE = "dh_mode";
	
	/** 语言 */
	public static final String LANGUAGE = "dh_language";
	
	public static final String ENG = "dh_eng";
	
	/** 开启Log */
	public static final String LOG = "dh_log";
	
	/**分包*/
	public static final String MULTIDEX = "dh_multidex";
	
	public static final String NOLOGO = "dh_nologo";
}
