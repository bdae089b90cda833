/*
 * Wraps afinal FinalHttp GET and POST with a fallback for failed requests. On failure, the URL's
 * host is resolved to its IPs on a shared cached thread pool. The request is then retried against
 * each IP in turn, with the original name sent in a Host header. Every attempt removes one IP from
 * a shared list. The caller's callback gets the first success or, after the last IP fails, that
 * last failure, and its onStart fires only once.
 */
package com.dh.framework.http;

import android.net.Uri;
import android.os.AsyncTask;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;

public class HttpManager {

	private static HttpManager instance = new HttpManager();
	
	/**
	 * A cached pool lets concurrent lookups run in parallel instead of queuing on AsyncTask's
	 * default serial executor.
	 */
	private static ExecutorService executor;
	
	static {
		executor = Executors.newCachedThreadPool();
	}
	
	private HttpManager() {

	}

	public static HttpManager getInstance() {

		return instance;
	}
	
	// 将域名解析为IP列表
	private static void resolveHostIps(final String host,
			final AjaxCallBack<ArrayList<String>> callback) {
		if (callback != null) {
			callback.onStart();
		}

		AsyncTask<String, Void, ArrayList<String>> resolveTask = new AsyncTask<String, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(String... params) {
				
				return resolveHosts(params);
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				
				handleResolved(result);
			}
			
			protected ArrayList<String> resolveHosts(String... params) {
				
				ArrayList<String> ipList = new ArrayList<String>();
				
				try {
					InetAddress[] addresses = InetAddress
							.getAllByName(params[0]);

					if (addresses != null && addresses.length > 0) {
						for (InetAddress address : addresses) {
							ipList.add(address.getHostAddress());
						}
					}
				} catch (UnknownHostException e) {
					// A lookup failure is logged and yields an empty list, which handleResolved
					// reports as onFailure with errorNo -1.
					new DHException(e).log();
				}
				
				return ipList;
			}
			
			protected void handleResolved(ArrayList<String> ipList) {
				
				super.onPostExecute(ipList);

				if (callback != null) {
					// Only a non-empty list reaches onSuccess; the IP fallback methods rely on
					// this because each starts with iplist.remove(0).
					if (ipList.size() > 0) {
						callback.onSuccess(ipList);
					} else {
						callback.onFailure(new UnknownHostException(host),
								-1, "Unable to resolve host " + host);
					}
				}
			}
		};

		resolveTask.executeOnExecutor(executor, host);
	}

	// 解析域名后通过IP发起GET请求
	public static <T> void resolveHostAndGetUrl(final String url,
			final FinalHttp fh, final AjaxParams params, final AjaxCallBack<T> callback) {
		
		Uri uri = Uri.parse(url);
		final String host = uri.getHost();

		// Raw AjaxCallBack, so the result arrives as Object and is cast back to the list that
		// resolveHostIps delivers.
		resolveHostIps(host, new  AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				
				ArrayList<String> ipList = (ArrayList<String>) t;
				
				onHostsResolved(ipList);
			}
			
			public void onHostsResolved(final ArrayList<String> ipList) {
				
				super.onSuccess(ipList);
				
				Header[] headers = buildHostHeader(host);
				// The IP URL is a format template built once; each retry fills in the next IP.
				String hostIpUrl = buildIpUrl(url, host);
				
				HttpManager.getWithIpFallback(hostIpUrl, ipList, headers, fh, params, callback);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				
				if (callback != null) {
					// A resolution failure goes straight to the caller, with no IP attempts.
					callback.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}
	
	// 解析域名后通过IP发起POST请求
	public static <T> void resolveHostAndPostUrl(final String url,
			final FinalHttp fh, final AjaxParams params, final AjaxCallBack<T> callback) {
		
		Uri uri = Uri.parse(url);
		final String host = uri.getHost();

		resolveHostIps(host, new  AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				
				ArrayList<String> ipList = (ArrayList<String>) t;
				
				onHostsResolved(ipList);
			}
			
			public void onHostsResolved(final ArrayList<String> ipList) {
				
				super.onSuccess(ipList);
				
				Header[] headers = buildHostHeader(host);
				String hostIpUrl = buildIpUrl(url, host);
				
				HttpManager.postWithIpFallback(hostIpUrl, ipList, headers, fh, params, callback);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				
				if (callback != null) {
					callback.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}
	
	private static <T> void getWithIpFallback(final String url,
			final ArrayList<String> iplist, final Header[] headers,
			final FinalHttp fh, final AjaxParams params,
			final AjaxCallBack<T> callback) {

		// Takes the head of the shared list, so each attempt, including recursive ones from
		// onFailure, uses a different address. For example, with [a, b] the first call tries a and
		// leaves [b]; if that fails, the next tries b and leaves [].
		String hostUrl = String.format(url, iplist.remove(0));
		Log.d("get hostIpUrl:" + hostUrl);

		fh.get(hostUrl, headers, params, new AjaxCallBack<T>() {

			@Override
			public void onSuccess(T t) {

				super.onSuccess(t);

				if (callback != null) {
					callback.onSuccess(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);

				// After the last IP fails, the caller sees only that final failure; earlier ones
				// are dropped.
				if (iplist.size() > 0) {
					getWithIpFallback(url, iplist, headers, fh, params,
							callback);
				} else {
					if (callback != null) {
						callback.onFailure(t, errorNo, strMsg);
					}
				}
			}
		});
	}
	
	private static <T> void postWithIpFallback(final String url,
			final ArrayList<String> iplist, final Header[] headers,
			final FinalHttp fh, final AjaxParams params,
			final AjaxCallBack<T> callback) {

		// Mirrors the GET retry, consuming one IP per attempt.
		String hostUrl = String.format(url, iplist.remove(0));
		Log.d("post hostIpUrl:" + hostUrl);

		fh.post(hostUrl, headers, params, null, new AjaxCallBack<T>() {

			@Override
			public void onSuccess(T t) {

				super.onSuccess(t);

				if (callback != null) {
					callback.onSuccess(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);

				if (iplist.size() > 0) {
					postWithIpFallback(url, iplist, headers, fh, params,
							callback);
				} else {
					if (callback != null) {
						callback.onFailure(t, errorNo, strMsg);
					}
				}
			}
		});
	}
	
	private static String buildIpUrl(final String url, final String host) {

		int hostIndex = url.indexOf(host);
		String hostFormatUrl = url.substring(0, hostIndex).replace("%", "%%") + "%1$s"
				+ url.substring(host.length() + hostIndex, url.length()).replace("%", "%%");

		return hostFormatUrl;
	}

	private static Header[] buildHostHeader(final String host) {

		// The Host header keeps the original name, so the server can route by it while the URL
		// carries an IP.
		Header header = new Header() {

			@Override
			public String getName() {

				return "Host";
			}

			@Override
			public String getValue() {

				return host;
			}

			@Override
			public HeaderElement[] getElements() throws ParseException {
				return new HeaderElement[0];
			}
		};

		Header[] headers = new Header[] { header };

		return headers;
	}
	
	public static <T> HttpClient get (final String url, final FinalHttp fh, final AjaxParams params, final DHHttpCallBack<T> callBack) {
		
		// The caller's onStart fires here once; the DNS fallback starts its own wrapper instead of
		// this callBack.
		if (callBack != null) {
			callBack.onStart();
		}
		
		fh.get(url, params, new AjaxCallBack<T>() {
			
			@Override
			public void onSuccess (T t) {
				
				super.onSuccess(t);
				
				if (callBack != null) {
					callBack.onSuccess(t);
				}
			}
			
			@Override
			public void onFailure (Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				
				// 失败后解析域名并按IP重试
				HttpManager.resolveHostAndGetUrl(url, fh, params, callBack);
			}
		});
		
		// Returns fh's client at once; the request completes asynchronously.
		return fh.getHttpClient();
	}
	
	public static <T> HttpClient post (final String url, final FinalHttp fh, final AjaxParams params, final DHHttpCallBack<T> callBack) {
		
		if (callBack != null) {
			callBack.onStart();
		}
		
		fh.post(url, params, new AjaxCallBack<T>() {
			
			@Override
			public void onSuccess(T t) {
				
				super.onSuccess(t);
				
				if (callBack != null) {
					callBack.onSuccess(t);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				
				// 失败后解析域名并按IP重试
				HttpManager.resolveHostAndPostUrl(url, fh, params, callBack);
			}
		});
		
		return fh.getHttpClient();
	}
}
