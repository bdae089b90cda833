/*
 * Wraps DHHttpUtils with the SDK's request defaults. It reads the mode and app id from the
 * DHFramework configuration Bundle, and defines get and post overload families. Each overload
 * fills in the values it lacks (timeout 20, 3 retries, DEFAULT_CHARSET, no cookie store) and ends
 * in getRequest or postRequest. Those two add the public parameters and call the eight-argument
 * get or post inherited from DHHttpUtils.
 */
package com.dh.server.utils;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;

public class ServerUtils extends DHHttpUtils {
	/**
	 * Values compared against dh_mode; any other configured value matches neither switch case in
	 * APIHelper.
	 */
	public static final int OVERSEA = 0;
	public static final int DOMESTIC = 1;

	/**
	 * Bundle.getInt returns 0 for a missing key, so an unset dh_mode counts as OVERSEA.
	 */
	public static int getMode(Context context) {
		return DHFramework.getInstance().getConf(context).DATA
				.getInt("dh_mode");
	}

	/**
	 * A missing dh_appId yields 0, which callers send as "0".
	 */
	public static int getAppId(Context context) {
		return DHFramework.getInstance().getConf(context).DATA
				.getInt("dh_appId");
	}

	/**
	 * Builds a new map on each call, holding only sdkversion, which is merged into every request.
	 */
	public static ConcurrentHashMap<String, String> getPublicParams() {
		ConcurrentHashMap<String, String> publicParams = new ConcurrentHashMap<String, String>();
		publicParams.put("sdkversion", "2.81");
		return publicParams;
	}

	/**
	 * http Get
	 * 
	 * @param context
	 * @param url
	 * @param httpParams
	 * @param callback
	 */
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback) {
		// The defaults are a timeout of 20 and 3 retries, in the units the inherited client uses.
		return get(context, url, httpParams, callback, 20,
				3, DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout) {
		return get(context, url, httpParams, callback, timeout,
				3, DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime) {
		return get(context, url, httpParams, callback, timeout, retryTime,
				DEFAULT_CHARSET);
	}

	/**
	 * Same defaults as the plain get, but passes a cookie store straight to getRequest so the
	 * request can carry cookies from an earlier one.
	 */
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, CookieStore cookieStore) {
		return getRequest(context, url, httpParams, callback,
	    		20, 3, DEFAULT_CHARSET, cookieStore);
	}


	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, CookieStore cookieStore) {
		return getRequest(context, url, httpParams, callback,
	    		timeout, 3, DEFAULT_CHARSET, cookieStore);
	}

	/**
	 * All cookie-less get overloads end here and pass a null cookie store.
	 */
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime,
			String charset) {
		return getRequest(context, url, httpParams, callback,
	    		timeout, retryTime, charset, null);
	}

	/**
	 * Every GET from this class passes through here, so each request carries sdkversion.
	 */
	public static HttpClient getRequest(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime,
			String charset, CookieStore cookieStore) {
		// A null map is replaced so that putAll below has a target; the capacity 1 is only a size
		// hint.
		if (httpParams == null) {
			httpParams = new ConcurrentHashMap<String, String>(1);
		}
		// The caller's map is modified in place, and because putAll runs after the caller's
		// fields, a caller-supplied sdkversion is overwritten.
		httpParams.putAll(getPublicParams());
		return get(context, url, httpParams, callback, timeout,
				retryTime, charset, cookieStore);
	}

	/**
	 * http Post
	 * 
	 * @param context
	 * @param url
	 * @param httpParams
	 * @param callback
	 */
	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback) {
		// Mirrors the get defaults: timeout 20, 3 retries and DEFAULT_CHARSET, with no cookie
		// store.
		return post(context, url, httpParams, callback, 20, 3, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout) {
		return post(context, url, httpParams, callback, timeout, 3, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime) {
		return post(context, url, httpParams, callback, timeout,
				retryTime, DEFAULT_CHARSET);
	}

	/**
	 * Sends a POST with a cookie store, keeping the default timeout and retry count.
	 */
	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, CookieStore cookieStore) {
		return postRequest(context, url, httpParams,
				callback, 20, 3, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, CookieStore cookieStore) {
		return postRequest(context, url, httpParams,
				callback, timeout, 3, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime,
			String charset) {
		return postRequest(context, url, httpParams,
				callback, timeout, retryTime, charset, null);
	}

	/**
	 * Every POST from this class passes through here, with the same null-map and public-parameter
	 * handling as getRequest.
	 */
	public static HttpClient postRequest(Context context, String url,
			ConcurrentHashMap<String, String> httpParams,
			DHHttpCallBack<?> callback, int timeout, int retryTime,
			String charset, CookieStore cookieStore) {
		if (httpParams == null) {
			httpParams = new ConcurrentHashMap<String, String>(1);
		}
		// As in getRequest, the public parameters are merged last, so their values replace any the
		// caller set under the same key.
		httpParams.putAll(getPublicParams());
		return post(context, url, httpParams, callback, timeout,
				retryTime, charset, cookieStore);
	}

}
