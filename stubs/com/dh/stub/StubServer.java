package com.dh.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

/**
 * Stand-in framework for the servers the SDK talks to (log, account/pay, heartbeat, update, FAQ,
 * Lebian update servers), which cannot be had here. A small HTTP server on 127.0.0.1 (free port):
 * each route answers the requests whose path starts with its prefix (the longest prefix wins), and
 * every request is kept, its body un-gzipped, so a run can read back what the SDK sent.
 * A server stand-in adds its routes with {@link #route}; the SDK is pointed at {@link #url} through
 * its own settings.
 */
public class StubServer {

	/** Answers one request. */
	public interface Route {
		Response answer(Request request) throws Exception;
	}

	/** A request as received. Header names are lower case. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, String> headers;
		public final String body;

		Request(String method, String path, String query, Map<String, String> headers, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}
	}

	public static final class Response {
		public final int status;
		public final String body;
		/** A binary body (a file), sent as is instead of body. */
		public final byte[] bytes;

		public Response(int status, String body) {
			this(status, body, null);
		}

		public Response(int status, String body, byte[] bytes) {
			this.status = status;
			this.body = body;
			this.bytes = bytes;
		}
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final List<Request> received = new CopyOnWriteArrayList<>();

	private StubServer(HttpServer server) {
		this.server = server;
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static StubServer start() throws IOException {
		StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		stub.server.start();
		return stub;
	}

	/**
	 * The same over HTTPS on 127.0.0.1:443, for the https hosts that the code names with no setting:
	 * the run maps them to this machine (jdk.net.hosts.file) and its key store holds their certificate
	 * (javax.net.ssl.keyStore / trustStore, made by keytool at build time; see pom.xml).
	 */
	public static StubServer startHttps() throws Exception {
		HttpsServer https = HttpsServer.create();
		for (int tries = 0; https.getAddress() == null; tries++) { // another run on this machine may hold the port a while
			try {
				https.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			} catch (java.net.BindException e) {
				if (tries == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		StubServer stub = new StubServer(https);
		https.start();
		return stub;
	}

	public StubServer route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The requests received so far whose path starts with the prefix. */
	public List<Request> received(String pathPrefix) {
		List<Request> list = new ArrayList<>();
		for (Request request : received) {
			if (request.path.startsWith(pathPrefix)) {
				list.add(request);
			}
		}
		return list;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (String name : exchange.getRequestHeaders().keySet()) {
			headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		}
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, n);
		}
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(exchange.getRequestMethod(), path,
				exchange.getRequestURI().getRawQuery(), headers, body.toString("UTF-8"));
		received.add(request);

		String match = null;
		for (String prefix : routes.keySet()) {
			if (path.startsWith(prefix) && (match == null || prefix.length() > match.length())) {
				match = prefix;
			}
		}
		Response response;
		try {
			response = match == null ? new Response(404, "no route " + path) : routes.get(match).answer(request);
		} catch (Exception e) {
			response = new Response(500, e.toString());
		}
		byte[] bytes = response.bytes != null ? response.bytes
				: response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
