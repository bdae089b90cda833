package com.dh.stub;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the customer-service site's picture upload (https://upload.support-global.example/api/upload/picture/,
 * a host the FAQ plugin names in its code), served by StubServer.startHttps on this machine, to which the test JVM
 * maps that host. A post of a picture with ?name=&ext= is kept and answered {"code":0,"data":{"url","size"}}, with
 * the size the post had; an empty post or one without a name is answered code 1.
 */
public final class SupportServer {

	public static final String UPLOAD = "/api/upload/picture/";

	private final StubServer server;

	private SupportServer(StubServer server) {
		this.server = server;
	}

	public static SupportServer start() throws Exception {
		StubServer server = StubServer.startHttps().route(UPLOAD, new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				Map<String, String> query = new HashMap<>();
				for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				String length = request.headers.get("content-length");
				long size = length == null ? 0 : Long.parseLong(length);
				String name = query.get("name");
				if (size == 0 || name == null || name.isEmpty()) {
					return new StubServer.Response(200, new JSONObject().put("code", 1).put("msg", "no picture").toString());
				}
				JSONObject data = new JSONObject()
						.put("url", "https://upload.support-global.example/pictures/" + name)
						.put("size", size);
				return new StubServer.Response(200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString());
			}
		});
		return new SupportServer(server);
	}

	public List<StubServer.Request> uploads() {
		return server.received(UPLOAD);
	}

	public void stop() {
		server.stop();
	}
}
