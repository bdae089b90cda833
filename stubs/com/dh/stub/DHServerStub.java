package com.dh.stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the DH account and pay servers (login, token, order hosts), which cannot be had here.
 * One StubServer; each area of the SDK has its own file of routes (AccountRoutes: guest login and
 * token check; later areas add theirs), registered below with one line each. The SDK's endpoints
 * serve several calls on one path told apart by the parameter "action" (AjaxQuickLoginSDK.ashx:
 * mobileuserlogin, checktoken, valitoken, ...), so a route is registered for a path and an action
 * ("" answers any action not registered). Answers are computed from the request and from the
 * accounts made so far ({@link #accounts}).
 */
public final class DHServerStub {

	/** Answers one call; params are the query and the form body together. */
	public interface Action {
		String answer(Map<String, String> params, StubServer.Request request) throws Exception;
	}

	public final StubServer server;
	public final Accounts accounts = new Accounts();
	private final Map<String, Map<String, Action>> actions = new ConcurrentHashMap<>();

	private DHServerStub(StubServer server) {
		this.server = server;
	}

	public static DHServerStub start() throws IOException {
		return register(new DHServerStub(StubServer.start()));
	}

	/** The same on https://127.0.0.1:443, for the hosts the code names with no setting (see StubServer.startHttps). */
	public static DHServerStub startHttps() throws Exception {
		return register(new DHServerStub(StubServer.startHttps()));
	}

	private static DHServerStub register(DHServerStub dh) {
		AccountRoutes.register(dh);
		FacebookRoutes.register(dh);
		FaqRoutes.register(dh);
		StartRoutes.register(dh);
		SigninRoutes.register(dh);
		PayRoutes.register(dh);
		return dh;
	}

	/** Registers the answer to the calls on path with the parameter action ("" for any other action). */
	public DHServerStub on(final String path, String action, Action answer) {
		Map<String, Action> byAction = actions.get(path);
		if (byAction == null) {
			byAction = new ConcurrentHashMap<>();
			actions.put(path, byAction);
			final Map<String, Action> table = byAction;
			server.route(path, new StubServer.Route() {
				@Override
				public StubServer.Response answer(StubServer.Request request) throws Exception {
					Map<String, String> params = params(request);
					String name = params.containsKey("action") ? params.get("action") : "";
					Action action = table.containsKey(name) ? table.get(name) : table.get("");
					return action == null ? new StubServer.Response(404, "no action " + name + " on " + path)
							: new StubServer.Response(200, action.answer(params, request));
				}
			});
		}
		byAction.put(action, answer);
		return this;
	}

	public String url(String path) {
		return server.url(path);
	}

	/** The root (scheme, host and port), for the settings that hold a host. */
	public String root() {
		return server.url("");
	}

	public void stop() {
		server.stop();
	}

	static Map<String, String> params(StubServer.Request request) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<>();
		parse(request.query, params);
		String type = request.headers.get("content-type");
		if (type == null || type.contains("x-www-form-urlencoded")) {
			parse(request.body, params);
		}
		return params;
	}

	private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
