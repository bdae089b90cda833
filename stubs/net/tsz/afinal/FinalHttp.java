/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is not on Maven Central).
 * Real HTTP through Apache httpclient 4.5: each request runs on a worker thread and
 * its AjaxCallBack is answered on the main thread (onStart, then onSuccess(String body)
 * or onFailure(Throwable, errorNo = HTTP status or 0, message)).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

@SuppressWarnings("deprecation")
public class FinalHttp {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final DefaultHttpClient httpClient;
	private final Map<String, String> clientHeaderMap = new HashMap<String, String>();
	private String charset = "utf-8";

	public FinalHttp() {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
		configTimeout(10 * 1000);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public void configRequestExecutionRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
	}

	public void configCharset(String charSet) {
		if (charSet != null && charSet.trim().length() != 0) {
			this.charset = charSet;
		}
	}

	public void configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
	}

	public void addHeader(String header, String value) {
		clientHeaderMap.put(header, value);
	}

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		return withQuery(url, params, "utf-8");
	}

	private static String withQuery(String url, AjaxParams params, String charset) {
		String query = params == null ? "" : params.getParamString(charset);
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		get(url, null, params, callBack);
	}

	public <T> void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<T> callBack) {
		send(new HttpGet(withQuery(url, params, charset)), headers, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		post(url, null, params, null, callBack);
	}

	public <T> void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<T> callBack) {
		HttpPost request = new HttpPost(url);
		try {
			if (params != null) {
				request.setEntity(params.getEntity(charset));
			}
		} catch (Exception e) {
			fail(callBack, e, 0);
			return;
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		send(request, headers, callBack);
	}

	private <T> void send(final HttpUriRequest request, Header[] headers, final AjaxCallBack<T> callBack) {
		for (Map.Entry<String, String> entry : clientHeaderMap.entrySet()) {
			if (entry.getValue() != null) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		if (headers != null) {
			for (Header header : headers) {
				request.setHeader(header.getName(), header.getValue());
			}
		}
		if (callBack != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), charset);
					if (status >= 300) {
						fail(callBack, new HttpResponseException(status, response.getStatusLine().getReasonPhrase()), status);
						return;
					}
					if (callBack != null) {
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								((AjaxCallBack<Object>) callBack).onSuccess(body);
							}
						});
					}
				} catch (final Exception e) {
					fail(callBack, e, 0);
				}
			}
		});
	}

	private static <T> void fail(final AjaxCallBack<T> callBack, final Throwable error, final int errorNo) {
		if (callBack != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, errorNo, error.getMessage());
				}
			});
		}
	}

	/**
	 * https through the JVM's default TLS socket factory, checking the host name: android-all's old
	 * org.apache.http.conn.ssl.SSLSocketFactory shadows httpclient's, so httpclient's own cannot be used.
	 */
	private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
			Socket plain = socket != null ? socket : new Socket();
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
			SSLSocket tls = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			SSLParameters checkHost = tls.getSSLParameters();
			checkHost.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(checkHost);
			tls.startHandshake();
			return tls;
		}

		@Override
		public boolean isSecure(Socket socket) {
			return true;
		}
	}
}
