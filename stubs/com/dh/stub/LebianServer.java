package com.dh.stub;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Lebian update server (com.galtenor.assetsonly.base.BaseService, LebianSdk.queryUpdate):
 * chksdkupdate.php answers one &lt;info tp flag source vcode vsize vmd5&gt; for each module it holds whose
 * version is newer than the one the SDK sent (mainver, mustver, uiver, compver for vm), with the MD5 of
 * the module zip as it was handed in; the zips are served under /modules/. getbk.php answers the backup
 * domains &lt;dlist sn ln sl&gt; it was given. The SDK reaches it through its own settings: GlobalSettings
 * SELECTED_AREA and the sDomain preference (see LebianServer#domain).
 */
public final class LebianServer {

	private static final String[] VERSION_PARAMS = {"main", "mainver", "must", "mustver", "ui", "uiver", "vm", "compver"};

	private final StubServer server;
	private final Map<String, Module> modules = new ConcurrentHashMap<>();
	private volatile String backupDomain = "";

	private static final class Module {
		final int version;
		final byte[] zip;
		final String md5;

		Module(int version, byte[] zip, String md5) {
			this.version = version;
			this.zip = zip;
			this.md5 = md5;
		}
	}

	private LebianServer(StubServer server) {
		this.server = server;
	}

	public static LebianServer start() throws IOException {
		return start(StubServer.start());
	}

	/** Over HTTPS on 127.0.0.1:443, for getbk.php's https host (tws.update-d.example, mapped to this machine). */
	public static LebianServer startHttps() throws Exception {
		return start(StubServer.startHttps());
	}

	private static LebianServer start(StubServer server) {
		final LebianServer lebian = new LebianServer(server);
		lebian.server.route("/chksdkupdate.php", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) {
				return lebian.updates(query(request.query));
			}
		}).route("/getbk.php", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) {
				return new StubServer.Response(200, "<dlist sn=\"" + lebian.backupDomain + "\" ln=\"\" sl=\"0\"/>");
			}
		}).route("/modules/", new StubServer.Route() {
			@Override
			public StubServer.Response answer(StubServer.Request request) {
				Module module = lebian.modules.get(request.path.substring("/modules/".length()).replace(".zip", ""));
				return module == null ? new StubServer.Response(404, "no module") : new StubServer.Response(200, null, module.zip);
			}
		});
		return lebian;
	}

	/** Holds a module zip of the type (main, must, ui, vm) at the version; its MD5 is taken now. */
	public void module(String type, int version, byte[] zip) throws Exception {
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
		modules.put(type, new Module(version, zip, md5));
	}

	/** What getbk.php answers as the update domain (sn). */
	public void backupDomain(String domain) {
		backupDomain = domain;
	}

	/** This server as the SDK's sDomain: host:port/. */
	public String domain() {
		return server.url("/").substring("http://".length());
	}

	public StubServer server() {
		return server;
	}

	public void stop() {
		server.stop();
	}

	private StubServer.Response updates(Map<String, String> query) {
		StringBuilder xml = new StringBuilder("<update>");
		for (int i = 0; i < VERSION_PARAMS.length; i += 2) {
			Module module = modules.get(VERSION_PARAMS[i]);
			String sent = query.get(VERSION_PARAMS[i + 1]);
			if (module == null || sent == null || module.version <= Integer.parseInt(sent)) {
				continue;
			}
			xml.append("<info tp=\"").append(VERSION_PARAMS[i]).append("\" flag=\"1\" source=\"")
					.append(server.url("/modules/" + VERSION_PARAMS[i] + ".zip")).append("\" vcode=\"").append(module.version)
					.append("\" vsize=\"").append(module.zip.length).append("\" vmd5=\"").append(module.md5).append("\"/>");
		}
		return new StubServer.Response(200, xml.append("</update>").toString());
	}

	private static Map<String, String> query(String query) {
		Map<String, String> map = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
