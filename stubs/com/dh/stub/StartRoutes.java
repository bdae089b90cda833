package com.dh.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * DH server stand-in, the app's start: loginreload.aspx (port addresses), public/dhapp.aspx (app config),
 * config/ (server config, from urlConfig), heartbeat (acptapi of the "heartbeat" config) and
 * {appId}/android/{package}/{versionCode}/update.json. The code names most of these hosts with no setting,
 * so they are served by {@link DHServerStub#startHttps}. Every answer is made from the request: the host it
 * was asked on, the path's parameters, the heartbeat's ttl list, and the releases a run published with {@link #release}.
 */
public final class StartRoutes {

	/** A published release of a package: what update.json answers to older versions. */
	private static final Map<String, JSONObject> releases = new ConcurrentHashMap<>();

	private StartRoutes() {
	}

	public static void release(String packageName, int versionCode, boolean force, String redirectUrl) throws Exception {
		releases.put(packageName, new JSONObject().put("versionCode", versionCode).put("force", force).put("redirectUrl", redirectUrl));
	}

	public static void register(DHServerStub dh) {
		dh.on("/loginreload.aspx", "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String root = "https://" + request.headers.get("host");
				return new JSONObject().put("loginurl", root + "/DHSDK/Action_UserLogin.aspx")
						.put("payurl", root + "/app_pay/Action_OrderId.aspx")
						.put("getorder", root + "/app_pay/payaction.aspx")
						.put("loginurl_v2", root).toString();
			}
		}).on("/public/dhapp.aspx", "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String root = "https://" + request.headers.get("host");
				return new JSONObject().put("userCenterSite", root + "/usercenter/index.html")
						.put("ForgePwdSite", root + "/usercenter/forgetpwd.html")
						.put("serviceAgreeSite", root + "/usercenter/serviceAgree.html")
						.put("logSite", root + "/sdklog").toString();
			}
		}).on("/config/", "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				// /config/{china|oversea}/{appId}/{packageName} (an empty appId leaves no segment)
				String[] part = request.path.split("/");
				return new JSONObject().put("config_region", part.length > 2 ? part[2] : "")
						.put("config_package", part[part.length - 1]).toString();
			}
		}).on("/heartbeat", "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				// ttl=accountid,appId,type,token,deviceMD5,gamepart,channelId
				String[] ttl = String.valueOf(params.get("ttl")).split(",");
				return new JSONObject().put("data", ttl.length < 7 ? new JSONObject().put("action", "bad ttl")
						: new JSONObject().put("account_id", ttl[0])).toString();
			}
		}).on("/", "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				// /{appId}/android/{packageName}/{versionCode}/update.json
				String[] part = request.path.split("/");
				int n = part.length;
				boolean update = n >= 5 && "update.json".equals(part[n - 1]) && "android".equals(part[n - 4]);
				JSONObject release = update ? releases.get(part[n - 3]) : null;
				if (release == null || Integer.parseInt(part[n - 2]) >= release.getInt("versionCode")) {
					return new JSONObject().put("result", "0").toString();
				}
				return new JSONObject().put("result", "1")
						.put("updateStatus", release.getBoolean("force") ? "1" : "0")
						.put("titleContent", "Update").put("modifyContent", "Version " + release.getInt("versionCode") + " is out")
						.put("okContent", "OK").put("cancelContent", "Later")
						.put("redirectType", "1").put("redirectUrl", release.getString("redirectUrl")).toString();
			}
		});
	}
}
