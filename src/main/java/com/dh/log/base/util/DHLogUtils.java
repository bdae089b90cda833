/*
 * Reports an Android runtime by trying to load android.os.Build; a ClassNotFoundException leaves
 * the result false.
 */
package com.dh.log.base.util;

/**
 * SDK内部使用的工具类
 */
public class DHLogUtils {
	 /** 
	  * 获取系统版本的标识 
	  * @return true表示android系统，false表示java系统 
	  */  
	 public static boolean isAndroid() {  
	  boolean flag = false;  
	  try {  
	   Class.forName("android.os.Build");  
	   flag =true;  
	  } catch (ClassNotFoundException e) {  
	  }  
	  return flag;  
	 }  

}
