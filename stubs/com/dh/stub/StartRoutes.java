package com.dh.stub;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in routes of the DH servers that the app's start reaches (DHServer's bootstrap, the
 * anti-addiction heartbeat, the app update config), which cannot be had here:
 * loginreload.aspx (port addresses), public/dhapp.aspx (app config), config/ (server config,
 * from urlConfig), heartbeat (acptapi of the "heartbeat" config) and {appId}/android/{package}/{versionCode}/update.json.
 * Every answer is made from the request: the host it was asked on, the path's parameters, the
 * heartbeat's ttl list, and the releases a run has published with {@link #release}.
 */
public final class StartRoutes {

	/** A published release of a package: what update.json answers to older versions. */
	private static final Map<String, JSONObject> releases = new ConcurrentHashMap<>();

	private StartRoutes() {
	}

	public static void release(String packageName, int versionCode, boolean force, String redirectUrl) throws Exception {
		releases.put(packageName, new JSONObject().put("versionCode", versionCode).put("force", force).put("redirectUrl", redirectUrl));
	}

	public static StubServer add(StubServer server) {
		return server.route("/loginreload.aspx", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				String root = "https://" + request.headers.get("host");
				return ok(new JSONObject().put("loginurl", root + "/DHSDK/Action_UserLogin.aspx")
						.put("payurl", root + "/app_pay/Action_OrderId.aspx")
						.put("getorder", root + "/app_pay/payaction.aspx")
						.put("loginurl_v2", root));
			}
		}).route("/public/dhapp.aspx", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				String root = "https://" + request.headers.get("host");
				return ok(new JSONObject().put("userCenterSite", root + "/usercenter/index.html")
						.put("ForgePwdSite", root + "/usercenter/forgetpwd.html")
						.put("serviceAgreeSite", root + "/usercenter/serviceAgree.html")
						.put("logSite", root + "/sdklog"));
			}
		}).route("/config/", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				// /config/{china|oversea}/{appId}/{packageName} (an empty appId leaves no segment)
				String[] part = request.path.split("/");
				if (part.length < 4) {
					return new StubServer.Response(404, "no app");
				}
				return ok(new JSONObject().put("config_region", part[2]).put("config_package", part[part.length - 1]));
			}
		}).route("/heartbeat", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				// ttl=accountid,appId,type,token,deviceMD5,gamepart,channelId
				String query = request.query == null ? "" : URLDecoder.decode(request.query, "UTF-8");
				if (!query.startsWith("ttl=") || query.substring(4).split(",").length < 7) {
					return new StubServer.Response(400, "bad ttl");
				}
				return ok(new JSONObject().put("data", new JSONObject().put("account_id", query.substring(4).split(",")[0])));
			}
		}).route("/", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) throws Exception {
				// /{appId}/android/{packageName}/{versionCode}/update.json
				String[] part = request.path.split("/");
				int n = part.length;
				if (n < 5 || !"update.json".equals(part[n - 1]) || !"android".equals(part[n - 4])) {
					return new StubServer.Response(404, "no route " + request.path);
				}
				JSONObject release = releases.get(part[n - 3]);
				if (release == null || Integer.parseInt(part[n - 2]) >= release.getInt("versionCode")) {
					return ok(new JSONObject().put("result", "0"));
				}
				return ok(new JSONObject().put("result", "1")
						.put("updateStatus", release.getBoolean("force") ? "1" : "0")
						.put("titleContent", "Update").put("modifyContent", "Version " + release.getInt("versionCode") + " is out")
						.put("okContent", "OK").put("cancelContent", "Later")
						.put("redirectType", "1").put("redirectUrl", release.getString("redirectUrl")));
			}
		});
	}

	private static StubServer.Response ok(JSONObject json) {
		return new StubServer.Response(200, json.toString());
	}
}
