package com.dh.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DH log servers: the error log server (tag "401", config key "log") and the
 * game tracking server (tag "101", config key "track", with its ping_ip_list/, dns_check/,
 * download_check/ and dev_test/ paths). Accepts the gzip JSON-array posts of com.dh.log and
 * answers 200 when the body is a JSON array of records, 400 otherwise.
 */
public final class LogServer {

	public static final String ERROR = "/error/";
	public static final String TRACK = "/track/";

	private final StubServer server;

	private LogServer(StubServer server) {
		this.server = server;
	}

	public static LogServer start() throws IOException {
		StubServer.Route records = new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) {
				try {
					return new StubServer.Response(200, "received " + new JSONArray(request.body).length());
				} catch (JSONException e) {
					return new StubServer.Response(400, e.getMessage());
				}
			}
		};
		return new LogServer(StubServer.start().route(ERROR, records).route(TRACK, records));
	}

	/** For the config key "log": {"url": ...}. */
	public String errorUrl() {
		return server.url(ERROR);
	}

	/** For the config key "track": {"url": ...}. */
	public String trackUrl() {
		return server.url(TRACK);
	}

	/** Waits at most timeoutMillis for count records posted under the path; returns those received. */
	public List<JSONObject> await(String path, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		List<JSONObject> list = records(path);
		while (list.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			list = records(path);
		}
		return list;
	}

	public List<JSONObject> records(String path) {
		List<JSONObject> list = new ArrayList<>();
		for (StubServer.Request request : server.received(path)) {
			try {
				JSONArray array = new JSONArray(request.body);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
			} catch (JSONException e) {
				// not a record post: kept by the server, not a record
			}
		}
		return list;
	}

	public void stop() {
		server.stop();
	}
}
