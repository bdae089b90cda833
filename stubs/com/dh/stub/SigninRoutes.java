package com.dh.stub;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DH server stand-in, sign-in area (channel esoul and linking a guest account):
 * the RSA key (Wbsrv/AjaxGetMsg.ashx, one key pair per server), the password sign-in
 * (AjaxLoginHandler_v2.ashx: the RSA-encrypted md5 of the password must match the one given at sign-up,
 * else result 7), the sign-up (AjaxAccount.ashx regaccount: -1 missing, -2 passwords differ, -3 name taken),
 * the security hint (viewsdksafe), the guest links (regaccountbind: a new account name for the device's guest;
 * AjaxQuickLoginSDK.ashx mobileuserbind: the guest linked to an account signed up before;
 * DHSDK/Action_UserLogin.ASPX oauthbindaccount: the guest linked to a login channel) and the linked
 * channels of an account (getbindchannel).
 */
public final class SigninRoutes {

	public static final String RSA = "/Wbsrv/AjaxGetMsg.ashx";
	public static final String SIGNIN = "/Wbsrv/AjaxLoginHandler_v2.ashx";
	public static final String ACCOUNT = "/Wbsrv/AjaxAccount.ashx";
	public static final String LINK_SSO = "/DHSDK/Action_UserLogin.ASPX";

	public static void register(final DHServerStub dh) {
		final KeyPair keys;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		/** account name -> md5 of its password, and the account it signs in to */
		final Map<String, String> passwords = new ConcurrentHashMap<>();
		final Map<String, Accounts.Account> byName = new ConcurrentHashMap<>();
		/** account id -> its linked channels [{channel, accountid, account}]; a guest linked to an account signed up
		 * before and that account both list the link */
		final Map<Integer, JSONArray> links = new ConcurrentHashMap<>();

		dh.on(RSA, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				RSAPublicKey key = (RSAPublicKey) keys.getPublic();
				return new JSONObject().put("ModulusKey", key.getModulus().toString(16))
						.put("ExponentKey", key.getPublicExponent().toString(16)).toString();
			}
		});
		dh.on(SIGNIN, "", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String name = params.get("username");
				Accounts.Account account = name == null ? null : byName.get(name);
				String md5 = decrypt(keys, params.get("userpwd"));
				if (account == null || md5 == null || !md5.equals(passwords.get(name))) {
					return error(7, "wrong account name or password");
				}
				return ok(loginData(dh.accounts.login(account), name));
			}
		});
		dh.on(ACCOUNT, "regaccount", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String name = params.get("accountName");
				String md5 = decrypt(keys, params.get("accountPwd"));
				String check = decrypt(keys, params.get("accountPwdcheck"));
				if (name == null || name.isEmpty() || md5 == null) {
					return error(-1, "missing parameters");
				} else if (!md5.equals(check)) {
					return error(-2, "the passwords differ");
				}
				if (byName.containsKey(name)) {
					return error(-3, "account name taken");
				}
				Accounts.Account account = dh.accounts.named(name);
				passwords.put(name, md5);
				byName.put(name, account);
				return ok(loginData(dh.accounts.login(account), name));
			}
		});
		dh.on(ACCOUNT, "viewsdksafe", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				// no account here has a security e-mail: the hint is due for every signed-in account
				boolean signedIn = dh.accounts.check(params.get("userid"), params.get("token")) != null;
				return new JSONObject().put("result", signedIn ? 1 : 0).toString();
			}
		});
		dh.on(ACCOUNT, "regaccountbind", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				String name = params.get("accountName");
				String md5 = decrypt(keys, params.get("accountPwd"));
				Accounts.Account guest = guestOf(dh, params.get("mobileinfo"));
				if (name == null || name.isEmpty() || md5 == null) {
					return error(-1, "missing parameters");
				} else if (!md5.equals(decrypt(keys, params.get("accountPwdcheck")))) {
					return error(-2, "the passwords differ");
				} else if (guest == null) {
					return error(8, "the guest is not signed in");
				} else if (linked(links, guest.id, "esoul")) {
					return error(12, "the guest is linked already");
				} else if (byName.containsKey(name)) {
					return error(-3, "account name taken");
				}
				passwords.put(name, md5);
				byName.put(name, guest);
				link(links, guest.id, "esoul", guest.id, name);
				return ok(loginData(dh.accounts.login(guest), name));
			}
		});
		dh.on(AccountRoutes.QUICK_LOGIN, "mobileuserbind", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Accounts.Account guest = dh.accounts.byId(params.get("gameid"));
				String name = params.get("accountid");
				Accounts.Account account = name == null ? null : byName.get(name);
				if (guest == null || guest.token == null || !guest.mobileinfo.equals(params.get("mobileinfo"))) {
					return error(8, "the guest is not signed in");
				} else if (linked(links, guest.id, "esoul")) {
					return error(12, "the guest is linked already");
				} else if (account == null || !passwords.get(name).equals(params.get("pwd"))) {
					return error(3, "wrong account name or password");
				}
				link(links, guest.id, "esoul", account.id, name);
				link(links, account.id, "esoul", account.id, name);
				return ok(loginData(dh.accounts.login(account), name));
			}
		});
		dh.on(LINK_SSO, "oauthbindaccount", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Accounts.Account guest = dh.accounts.check(params.get("accountid"), params.get("token"));
				String channel = params.get("channel");
				if (guest == null || guest.mobileinfo.isEmpty()) {
					return error(-1, "no guest signed in");
				} else if (linked(links, guest.id, channel)) {
					return error(-3, "the guest is linked to this channel already");
				}
				link(links, guest.id, channel, guest.id, params.get("memo"));
				dh.accounts.login(guest);
				return new JSONObject().put("result", 1).put("uid", guest.id).put("uname", guest.name)
						.put("token", guest.token).put("logintype", "LoginType_Channel_" + channel)
						.put("region", "1").put("memo", params.get("memo")).toString();
			}
		});
		dh.on(AccountRoutes.QUICK_LOGIN, "getbindchannel", new DHServerStub.Action() {
			@Override
			public String answer(Map<String, String> params, StubServer.Request request) throws Exception {
				Accounts.Account account = dh.accounts.check(params.get("userid"), params.get("token"));
				if (account == null) {
					return error(-1, "token invalid");
				}
				JSONArray bound = links.get(account.id);
				return new JSONObject().put("result", 1).put("canBind", !account.mobileinfo.isEmpty())
						.put("bindChannel", bound == null ? new JSONArray() : bound).toString();
			}
		});
	}

	/** The md5 the client encrypted with the server's public key (hex of RSA/PKCS1), or null. */
	static String decrypt(KeyPair keys, String hex) {
		if (hex == null || hex.isEmpty()) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			byte[] data = new BigInteger(hex, 16).toByteArray();
			int length = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
			byte[] block = new byte[length];
			int n = Math.min(data.length, length);
			System.arraycopy(data, data.length - n, block, length - n, n);
			return new String(cipher.doFinal(block), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The device's guest account when it has signed in, else null. */
	static Accounts.Account guestOf(DHServerStub dh, String mobileinfo) {
		if (mobileinfo == null || mobileinfo.isEmpty()) {
			return null;
		}
		Accounts.Account guest = dh.accounts.guest(mobileinfo);
		return guest.token == null ? null : guest;
	}

	static boolean linked(Map<Integer, JSONArray> links, int id, String channel) {
		JSONArray bound = links.get(id);
		for (int i = 0; bound != null && i < bound.length(); i++) {
			if (bound.optJSONObject(i).optString("channel").equals(channel)) {
				return true;
			}
		}
		return false;
	}

	static void link(Map<Integer, JSONArray> links, int id, String channel, int accountid, String account) throws Exception {
		JSONArray bound = links.get(id);
		if (bound == null) {
			bound = new JSONArray();
			links.put(id, bound);
		}
		bound.put(new JSONObject().put("channel", channel).put("accountid", String.valueOf(accountid))
				.put("account", account));
	}

	static JSONObject loginData(Accounts.Account account, String name) throws Exception {
		return new JSONObject().put("id", account.id).put("accountid", account.id).put("account", name)
				.put("accountview", name).put("mobileinfo", account.mobileinfo).put("logintype", "LoginType_Common")
				.put("token", account.token).put("timestamp", account.timestamp).put("sign", account.sign())
				.put("region", "1");
	}

	static String ok(JSONObject data) throws Exception {
		return new JSONObject().put("result", 1).put("data", data).toString();
	}

	static String error(int result, String info) throws Exception {
		return new JSONObject().put("result", result).put("resultInfo", info).toString();
	}
}
