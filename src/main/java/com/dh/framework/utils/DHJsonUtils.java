package com.dh.framework.utils;

import android.text.TextUtils;

import com.dh.logsdk.log.Log;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具：Gson 转换实体（含非静态内部类），org.json 解析对象
 */
public class DHJsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			Log.e("fromJson " + cls.getName() + ": " + e.toString());
			return null;
		}
	}

	/**
	 * @return 解析失败时返回 null
	 */
	public static JSONObject fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Log.e("fromJson: " + e.toString());
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
