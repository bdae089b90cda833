/*
 * Static helpers for a logging component: picking a cache directory, keeping records as one JSON
 * value per line in a file, and uploading records as gzip-compressed JSON arrays over HTTP or
 * HTTPS. The list form of post splits records into batches of ten and sends each one on
 * DHExecutorManager through postServer. When a batch is accepted, its callback rereads the file,
 * drops the records it sent, truncates the file and appends the rest back. Reflection-based
 * invocation, date formatting, a config GET and DNS lookup are also here.
 */
package com.dh.log.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.callback.DHHttpCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUtils {
	/**
	 * Uses external storage only when it reports MEDIA_MOUNTED, otherwise the app's internal cache
	 * directory; neither directory is created here.
	 */
	public static String getDiskCacheDir(Context context) {
		String cachePath;
		if (checkSDCard()) {
			cachePath = getExternalCacheDir(context).getPath();
		} else {
			cachePath = getAppCacheDir(context);
		}
		return cachePath;
	}

	public static File getExternalCacheDir(Context context) {
		// The path is the external storage root, then the package name, then log_cache.
		String cacheDir = "/" + context.getPackageName() + "/log_cache/";
		File targetDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + cacheDir);
		return targetDir;
	}

	public static boolean checkSDCard() {
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getAppFilesDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getAppCacheDir(Context context) {
		return context.getCacheDir().getPath();
	}

	/**
	 * A null or empty path is ignored, so no file is created.
	 */
	public static void clearInfoForFile(String file) {
		if (!TextUtils.isEmpty(file)) {
			File recordFile = new File(file);
			clearInfoForFile(recordFile);
		}
	}

	/**
	 * Opening a FileWriter without append truncates the file to zero length. A missing file is
	 * created first. IOExceptions are only printed, so callers cannot tell whether clearing
	 * worked.
	 */
	public static void clearInfoForFile(File file) {
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses each line as one JSONObject. Returns null when the file does not exist. Lines that
	 * fail to parse, blank ones included, are logged and skipped. If a read fails partway, the
	 * objects parsed so far are still returned.
	 */
	public static List<JSONObject> readFile(File file) {
		List<JSONObject> sDest = new ArrayList<JSONObject>();
		BufferedReader br = null;
		FileInputStream is = null;
		File f = file;
		if (!f.exists()) {
			sDest = null;
			return sDest;
		}
		try {

			is = new FileInputStream(f);

			br = new BufferedReader(new InputStreamReader(is));
			String data;
			try {
				while (true) {
					data = br.readLine();
					if (null == data) {
						break;
					}
					try {
						sDest.add(new JSONObject(data));
					} catch (JSONException jsonex) {
						DHLogger.e(jsonex.toString());
					}
				}
			} catch (IOException ioex) {
				DHLogger.e(ioex.toString());
			} finally {
				is.close();
				br.close();
			}
		} catch (Exception ex) {
			DHLogger.e(ex.toString());
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		return sDest;
	}

	/**
	 * Same line-by-line reading as the File overload, but each line must be a JSONArray and the
	 * file is given by path.
	 */
	public static List<JSONArray> readFile(String file) {
		List<JSONArray> sDest = new ArrayList<JSONArray>();
		BufferedReader br = null;
		FileInputStream is = null;
		try {

			File f = new File(file);
			if (!f.exists()) {
				sDest = null;
				return sDest;
			}

			is = new FileInputStream(f);

			br = new BufferedReader(new InputStreamReader(is));
			String data;
			try {
				while (true) {
					data = br.readLine();
					if (null == data) {
						break;
					}
					try {
						sDest.add(new JSONArray(data));
					} catch (JSONException jsonex) {
						DHLogger.e(jsonex.toString());
					}
				}
			} catch (IOException ioex) {
				DHLogger.e(ioex.toString());
			} finally {
				is.close();
				br.close();
			}
		} catch (Exception ex) {
			DHLogger.e(ex.toString());
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		return sDest;
	}

	/**
	 * Delegates with an empty path; the filename alone decides the target.
	 */
	public static boolean writeStringToFile(String content, String filename,
			boolean flag) {
		return writeStringToFile(content, "", filename, flag);
	}

	/**
	 * Returns true only after the bytes were written and flushed. Empty or null content returns
	 * false without touching the disk. With flag true the content is appended followed by a
	 * newline, which keeps the one-record-per-line format readFile expects. With flag false the
	 * file is overwritten with no trailing newline. Bytes use the platform default charset.
	 */
	public static boolean writeStringToFile(String content, String path,
			String filename, boolean flag) {
		boolean returnFlag = false;

		if (!TextUtils.isEmpty(content)) {

			int iLen = content.length();

			try {

				File file = new File(filename);
				File parent = file.getParentFile();
				if (!parent.exists())
					parent.mkdirs();
				if (!file.exists())
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file, flag);
				byte[] bs = new byte[iLen];

				try {
					byte[] buffer = content.getBytes();
					fos.write(buffer);
					if (flag) {
						fos.write("\n".getBytes());
					}
					fos.flush();
					returnFlag = true;
				} catch (IOException ioex) {
					DHLogger.e(ioex.toString());
				}

				finally {
					fos.close();
				}
			} catch (Exception ex) {
				DHLogger.e(ex.toString());
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
			}

		}
		return returnFlag;
	}

	/**
	 * Same write rules as the filename overload. localDeletePostLog uses this form with flag true
	 * to append one record per line.
	 */
	public static boolean writeStringToFile(String content, String path,
			File file, boolean flag) {
		boolean returnFlag = false;
		if (!TextUtils.isEmpty(content)) {

			int iLen = content.length();

			File parent = file.getParentFile();
			if (!parent.exists())
				parent.mkdirs();
			try {

				if (!file.exists())
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file, flag);
				byte[] bs = new byte[iLen];
				try {
					byte[] buffer = content.getBytes();

					fos.write(buffer);
					if (flag) {
						fos.write("\n".getBytes());
					}
					fos.flush();
					returnFlag = true;
				} catch (IOException ioex) {
					DHLogger.e(ioex.toString());
				}

				finally {
					fos.close();
				}
			} catch (Exception ex) {
				DHLogger.e(ex.toString());
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
			}
		}
		return returnFlag;
	}

	/**
	 * True only when the calling thread's Looper is the main Looper; a thread without a Looper
	 * yields false.
	 */
	public static boolean isInMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Null or empty input sends nothing. Each batch is posted asynchronously and gets its own
	 * callback. On success that callback removes exactly that batch's records from the file; on
	 * failure it only calls super, so those records stay in the file.
	 */
	public static void post(final Context context, final String url,
							List<JSONObject> jsons, final File file) {
		if (jsons == null || jsons.size() <= 0) {
			return;
		}

		if (jsons.size() <= 10) {
			JSONArray array = new JSONArray();
			for (JSONObject json : jsons) {
				array.put(json);
			}

			final JSONArray darray = array;
			post(context, url, array.toString(), new DHHttpCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					localDeletePostLog(darray, file);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

			});
		} else {
			// Example: 23 records give count 2 and remainder 3, so indices 0–9 and 10–19 go as
			// full batches, then 20–22 as a tail batch.
			int count = jsons.size() / 10;
			int remainder = jsons.size() % 10;
			boolean isZero;
			if (remainder == 0) {
				isZero = true;
			} else {
				isZero = false;
			}
			for (int i = 0; i < count; i++) {
				JSONArray array = new JSONArray();
				for (int j = i * 10; j < (i + 1) * 10; j++) {
					array.put(jsons.get(j));
				}
				final JSONArray darray = array;
				post(context, url, array.toString(),
						new DHHttpCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								localDeletePostLog(darray, file);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
												  String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}

						});
			}
			// A tail batch is only needed when the size is not a multiple of ten; for 20 records
			// the two full batches cover everything.
			if (!isZero) {
				JSONArray array = new JSONArray();
				for (int i = count * 10; i < jsons.size(); i++) {
					array.put(jsons.get(i));
				}
				final JSONArray darray = array;
				post(context, url, array.toString(),
						new DHHttpCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								localDeletePostLog(darray, file);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
												  String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}

						});
			}
		}
	}

	/**
	 * Each posted object removes the first line whose string form equals it, so duplicate lines
	 * are removed one per posted copy. Matching compares toString output, so key order must match
	 * what was read back. Survivors are written back by truncating the file and appending them one
	 * at a time.
	 */
	private static void localDeletePostLog(JSONArray array, File file) {
		List<JSONObject> allList = readFile(file);
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				for (JSONObject obj : allList) {
					if (obj.toString().equals(object.toString())) {
						allList.remove(obj);
						// Stopping right after remove avoids continuing the for-each over a list
						// that was just modified, which would throw
						// ConcurrentModificationException.
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		clearInfoForFile(file);
		for (JSONObject obj : allList) {
			writeStringToFile(obj.toString(), "", file, true);
		}
	}

	/**
	 * Blocks the calling thread. The body is compressed fully into memory first so Content-Length
	 * is known before sending. Success means exactly status 200. Any other status, a bad URL or an
	 * IOException goes to onFailure with errorNo 0.
	 */
	@SuppressLint("NewApi") private static void postHTTPSServer(Context context, String url,
			String json, DHHttpCallBack<String> callBack) {
		HttpsURLConnection conn = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(json
					.getBytes(Charset.forName("UTF-8")));
			// finish writes the gzip trailer into baos; without it the uploaded body would be
			// truncated.
			gzipOut.finish();

			URL mURL = new URL(url);

			conn = (HttpsURLConnection) mURL.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置压缩格式
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setConnectTimeout(10000);
			// Connect timeout is 10 seconds and read timeout is 2 seconds.
			conn.setReadTimeout(2 * 1000);

			conn.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
			conn.setDoOutput(true);

			OutputStream out = conn.getOutputStream();// 创建输出流
			out.write(baos.toByteArray());
			out.flush();
			out.close();
			// getResponseCode waits for the server's reply, so the callback fires only after the
			// round trip ends.
			if (200 == conn.getResponseCode()) {
				if (callBack != null) {
					callBack.onSuccess("post json success");
				}
			} else {
				if (callBack != null) {
					callBack.onFailure(null, 0, " response code "
							+ conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Same flow as postHTTPSServer, but uses a plain HttpURLConnection for non-https URLs.
	 */
	@SuppressLint("NewApi") private static void postHTTPServer(Context context, String url,
			String json, DHHttpCallBack<String> callBack) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(json
					.getBytes(Charset.forName("UTF-8")));

			gzipOut.finish();

			URL mURL = new URL(url);

			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置压缩格式
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(2 * 1000);

			conn.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
			conn.setDoOutput(true);

			OutputStream out = conn.getOutputStream();// 创建输出流
			out.write(baos.toByteArray());
			out.flush();
			out.close();
			if (200 == conn.getResponseCode()) {
				if (callBack != null) {
					callBack.onSuccess("post json success");
				}
			} else {
				if (callBack != null) {
					callBack.onFailure(null, 0, " response code "
							+ conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressLint("NewApi") private static void postServer(final Context context, final String url,
			final String json, final DHHttpCallBack callBack) {
		String path = new String(url);
		// The scheme check ignores case. Anything not starting with "https", including malformed
		// URLs, goes to the plain HTTP path.
		if (path.toLowerCase().startsWith("https")) {
			postHTTPSServer(context, url, json, callBack);
		} else {
			postHTTPServer(context, url, json, callBack);
		}
	}

	/**
	 * Returns at once. Both postServer and the callback run inside the task handed to
	 * DHExecutorManager, not on the caller's thread.
	 */
	@SuppressLint("NewApi") public static void post(final Context context, final String url,
			final String json, final DHHttpCallBack callBack) {
		DHExecutorManager.post(new Runnable() {

			@Override
			public void run() {
				postServer(context, url, json, callBack);
			}
		});
	}

	/**
	 * Runs the request on the calling thread. Android rejects network calls on the main thread, so
	 * check isInMainThread first.
	 */
	@SuppressLint("NewApi") public static void syncPost(final Context context, final String url, final String json,
			final DHHttpCallBack callBack) {
		postServer(context, url, json, callBack);
	}

	/**
	 * Wraps the single object in an array, so the server always receives a JSON array, as with
	 * batched uploads.
	 */
	@SuppressLint("NewApi") public static void post(final Context context, final String url,
			JSONObject json, DHHttpCallBack callBack) {
		JSONArray array = new JSONArray();
		array.put(json);
		post(context, url, array.toString(), callBack);
	}


	public static void post(final Context context, final String url,
							ConcurrentHashMap<String, String> map,
							DHHttpCallBack callBack) {
		// The map becomes one JSONObject whose keys and values are the map's strings, then goes up
		// as a one-element array.
		JSONObject json = new JSONObject(map);
		post(context, url, json, callBack);
	}

	// 动态调用JAVA代码
	public static void pushInfo(Class<?> claz, JSONObject json, Object context) {
		// When instance returns null because reflection failed, nothing is invoked.
		Object object = instance(claz, context);
		if (object != null)
			pushInfo(object, json, context);
	}

	/**
	 * Calls the first public method, inherited ones included, whose name contains "pairValue",
	 * passing json as its single argument. getMethods gives no defined order, so if several names
	 * match, which one runs is unspecified. If none matches, nothing happens. Reflection errors
	 * are only printed.
	 */
	public static void pushInfo(Object object, JSONObject json, Object context) {
		Method method;
		for (Method m : object.getClass().getMethods()) {
			if (m.getName().contains("pairValue")) {
				method = m;
				try {
					method.invoke(object, json);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Needs a public constructor taking a Context. The second argument is passed to it and must be
	 * a Context. Any reflection failure is printed and yields null.
	 */
	public static Object instance(Class<?> claz, Object object) {
		Object result = null;
		if (claz == null) {
			return null;
		}
		Constructor<?> cons;
		try {
			cons = claz.getConstructor(Context.class);
			result = cons.newInstance(object);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getLanguage() {
		// Returns the default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone; colons also
	 * separate the date parts.
	 */
	public static String formatDate(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy:MM:dd HH:mm:ss");
		Date date = new Date(time);
		String timeString = simpleDateFormat.format(date);
		return timeString;
	}

	/**
	 * Blocking GET that expects an https URL, since the connection is cast to HttpsURLConnection.
	 * App id, device id and package name travel as request headers. On status 200 the whole body
	 * goes to onSuccess; other statuses and IO errors go to onFailure with errorNo 0.
	 */
	public static void getConfig(final Context context, final String url,
								 final String appId, final String dev_uuid, final DHHttpCallBack callBack) {
		HttpsURLConnection conn = null;
		try {
			URL mURL = new URL(url);
			conn = (HttpsURLConnection) mURL.openConnection();
			conn.setRequestProperty("Content-Type",
					"application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("product_id", appId);
			conn.setRequestProperty("device_id", dev_uuid);
			conn.setRequestProperty("imei", "");
			conn.setRequestProperty("package_name", context.getPackageName());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(2 * 1000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			if (200 == conn.getResponseCode()) {
				InputStream in = conn.getInputStream();
				if (in != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder result = new StringBuilder();
					String line = null;
					// Lines are joined with no separator, so newlines in the body are dropped.
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
					String content = result.toString();
					if (callBack != null) {
						callBack.onSuccess(content);
					}
				} else {
					if (callBack != null) {
						callBack.onFailure(null, 0, " response content is null ");
					}
				}
			} else {
				if (callBack != null) {
					callBack.onFailure(null, 0, " response code "
							+ conn.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Blocking DNS lookup. Returns every resolved address as text, or an empty array when the host
	 * cannot be resolved.
	 */
	public static String[] hostDns(String host) {
		String[] ipAddressArr = new String[] {};
		try {
			InetAddress[] iAddressArr = InetAddress.getAllByName(host);
			if (iAddressArr != null && iAddressArr.length > 0) {
				ipAddressArr = new String[iAddressArr.length];
				for (int i = 0; i < iAddressArr.length; i++) {
					ipAddressArr[i] = iAddressArr[i].getHostAddress();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			ipAddressArr = new String[] {};
		}
		return ipAddressArr;
	}
}
