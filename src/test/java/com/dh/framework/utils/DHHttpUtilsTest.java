package com.dh.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's HTTP calls: parameters and headers reach the server, answers come back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DHHttpUtilsTest {

	private HttpServer server;
	private final List<String> answers = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body
						+ " product_id=" + exchange.getRequestHeaders().getFirst("product_id");
				byte[] out = echo.getBytes("UTF-8");
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostReachTheServerAndAnswerOnTheMainThread() {
		Context context = RuntimeEnvironment.getApplication();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("account", "a b");
		String product = " product_id=" + DHMetaDataUtils.getInt(context, "dh_appId");

		DHHttpUtils.post(context, base + "/login", params, new Recorder());
		awaitAnswer();
		assertEquals("ok POST null account=a+b&dhunion_version=2.64" + product, sorted(answers.get(0)));

		DHHttpUtils.get(context, base + "/query", params, new Recorder());
		awaitAnswer();
		assertEquals("ok GET account=a+b&dhunion_version=2.64 " + product, sorted(answers.get(1)));

		DHHttpUtils.get(context, base + "/broken", params, new Recorder(), 5, 0);
		awaitAnswer();
		assertTrue(answers.get(2), answers.get(2).startsWith("fail 500 "));
	}

	/** Parameter order is not fixed: sort the pairs of the query or form part. */
	private static String sorted(String answer) {
		String[] parts = answer.split(" ", -1);
		for (int i = 2; i < parts.length - 1; i++) {
			if (parts[i].contains("=")) {
				String[] pairs = parts[i].split("&");
				java.util.Arrays.sort(pairs);
				parts[i] = android.text.TextUtils.join("&", pairs);
			}
		}
		return android.text.TextUtils.join(" ", parts);
	}

	private void awaitAnswer() {
		int seen = answers.size();
		long end = System.currentTimeMillis() + 10000;
		while (answers.size() == seen && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private class Recorder extends DHHttpCallBack<String> {
		@Override
		public void onSuccess(String t) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			answers.add("ok " + t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			answers.add("fail " + errorNo + " " + strMsg);
		}
	}
}
