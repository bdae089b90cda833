/*
 * Sends GET and POST requests through the afinal FinalHttp client after checking that the device
 * is online. Each public overload fills in defaults and funnels into one of two full versions.
 * Those build a fresh FinalHttp from configHttp, wrap the caller's map in AjaxParams, add a fixed
 * dhunion_version entry and the device and app headers from addHeader, then hand the request and
 * callback to FinalHttp. When isNetValid fails, the callback has already received a failure and
 * the method returns null without sending anything.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class DHHttpUtils {

	protected final static int DEFAULT_RETRIES = 3;
	/**
	 * Seconds per attempt; configHttp multiplies by 1000, so the default 20 becomes 20000 ms.
	 */
	protected final static int DEFAULT_SINGLE_TRY_TIMEOUT = 20;
	/**
	 * Left null, so the default overloads pass null straight to FinalHttp.configCharset.
	 */
	protected final static String DEFAULT_CHARSET = null;

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack) {
		return get(context, url, params, httpCallBack, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout) {
		return get(context, url, params, httpCallBack, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, int retries) {
		return get(context, url, params, httpCallBack, timeout, retries, DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, CookieStore cookieStore) {
		return get(context, url, params, httpCallBack, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, CookieStore cookieStore) {
		return get(context, url, params, httpCallBack, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, int retries, String charset) {
		return get(context, url, params, httpCallBack, timeout, retries, charset, null);
	}

	/**
	 * Returns the HttpClient of the FinalHttp that sent the request, or null when the network
	 * check failed; the response itself reaches httpCallBack, not the return value.
	 */
	public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, int retries, String charset, CookieStore cookieStore) {
		HttpClient client = null;
		AjaxParams ajaxParams = null;
		if (isNetValid(context, httpCallBack)) {
			// A new FinalHttp per call means the headers added below apply only to this request
			// and never pile up across calls.
			FinalHttp finalHttp = configHttp(timeout, retries, charset, cookieStore);
			if (params != null) {
				ajaxParams = new AjaxParams(params);
			}else{
				ajaxParams = new AjaxParams();
			}
			// Every request carries this fixed dhunion_version entry on top of the caller's
			// parameters, even when params is null.
			ajaxParams.put("dhunion_version", "2.64");
			// Passes the raw params map, not ajaxParams, so the channel header is read from the
			// caller's own channel entry.
			addHeader(finalHttp, context, params);
			finalHttp.get(url, ajaxParams, httpCallBack);
			client = (DefaultHttpClient) finalHttp.getHttpClient();
		}
		// Logged even when no request was sent; in that case ajaxParams is still null and the log
		// shows params: null.
		Log.d("get url: " + url + ", params: " + (ajaxParams != null ? ajaxParams.toString() : null));
		return client;
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack) {
		return post(context, url, params, httpCallBack, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout) {
		return post(context, url, params, httpCallBack, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, int retries) {
		return post(context, url, params, httpCallBack, timeout, retries, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, CookieStore cookieStore) {
		return post(context, url, params, httpCallBack, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, CookieStore cookieStore) {
		return post(context, url, params, httpCallBack, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, final DHHttpCallBack<?> httpCallBack, int timeout, int retries, String charset) {
		return post(context, url, params, httpCallBack, timeout, retries, charset, null);
	}

	/**
	 * Mirrors the full get overload step for step, except that the request goes through
	 * FinalHttp.post; it likewise returns null when isNetValid fails.
	 */
	public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<?> httpCallBack, int timeout, int retries, String charset, CookieStore cookieStore) {
		HttpClient client = null;
		AjaxParams ajaxParams = null;
		if (isNetValid(context, httpCallBack)) {
			FinalHttp finalHttp = configHttp(timeout, retries, charset, cookieStore);
			if (params != null) {
				ajaxParams = new AjaxParams(params);
			}else{
				ajaxParams = new AjaxParams();
			}
			ajaxParams.put("dhunion_version", "2.64");
			addHeader(finalHttp, context, params);
			finalHttp.post(url, ajaxParams, httpCallBack);
			client = (DefaultHttpClient) finalHttp.getHttpClient();
		}
		Log.d("post url: " + url + ", params: " + (ajaxParams != null ? ajaxParams.toString() : null));
		return client;
	}

	/**
	 * Builds a URL from the map alone; unlike get and post, it adds no dhunion_version entry and
	 * no headers.
	 */
	public static String getUrlWithQueryString(String url, ConcurrentHashMap<String, String> params) {
		return FinalHttp.getUrlWithQueryString(url, new AjaxParams(params));
	}

	/**
	 * Timeout is in seconds and converted to milliseconds, e.g. 20 becomes 20000; retries is
	 * passed on as the request execution retry count, and a null cookieStore means no store is
	 * configured.
	 */
	private static FinalHttp configHttp(int timeout, int retries, String charset, CookieStore cookieStore) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(timeout * 1000);
		finalHttp.configRequestExecutionRetryCount(retries);
		finalHttp.configCharset(charset);
		if (cookieStore != null) {
			finalHttp.configCookieStore(cookieStore);
		}
		return finalHttp;
	}

	/**
	 * Returns true when context is null, since the connectivity check needs a context; only a
	 * non-null context with no connection gives false. On false, httpCallBack, when present,
	 * receives onFailure with a null first argument and code -1 before this returns.
	 */
	public static boolean isNetValid(Context context, DHHttpCallBack<?> httpCallBack) {
		boolean isValid = true;
		if (context != null && !DHDeviceUtils.isNetConnected(context)) {
			if (httpCallBack != null) {
				httpCallBack.onFailure(null, -1, "device has no active network");
			}
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Builds the per-request header set. Any header that needs a context becomes an empty string
	 * when context is null, and channel_id is empty unless params holds a channel key.
	 */
	private static void addHeader(FinalHttp fthttp, Context context, ConcurrentHashMap<String, String> params) {
    	fthttp.addHeader("channel_id", params == null ? "" : params.containsKey("channel") ? params.get("channel") : "");
		// device_id and shumei_deviceid come from values cached in CacheManager under those keys.
		fthttp.addHeader("device_id", CacheManager.getString("dh_mobileunique"));
    	fthttp.addHeader("device_brand", DHDeviceUtils.GetBrand());
    	fthttp.addHeader("imei", context == null ? "" : DHDeviceUtils.GetPhoneIEMI(context));
    	fthttp.addHeader("network_type", context == null ? "" : DHDeviceUtils.GetNetTypeName(context));
    	fthttp.addHeader("network_operators", "");
    	fthttp.addHeader("device_model", DHDeviceUtils.GetPhoneModelName());
    	fthttp.addHeader("system_version", DHDeviceUtils.GetSystemVersionRelsase());
    	fthttp.addHeader("system_type", "android");
    	fthttp.addHeader("package_name", context == null ? "" : context.getPackageName());
    	// DHMetaDataUtils.getInt yields -1 when the manifest has no dh_appId, so the header then
    	// reads "-1"; the empty-string prefix turns the int into text.
    	fthttp.addHeader("product_id", context == null ? "" : "" + DHMetaDataUtils.getInt(context, "dh_appId"));
    	fthttp.addHeader("shumei_deviceid", CacheManager.getString("shumei_deviceid"));
    	// A new value from DHDeviceUtils.getStringRandom(32) is taken for every request rather
    	// than kept across calls.
    	fthttp.addHeader("session_id", DHDeviceUtils.getStringRandom(32));
	}

}
