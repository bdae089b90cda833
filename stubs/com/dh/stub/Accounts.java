package com.dh.stub;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts of the DH server stand-in: made on first use from a device (guest) or from a name,
 * each with the token of its last login; the tokens of its earlier logins stay good (a channel's second
 * sign-in does not log the game's session out).
 */
public final class Accounts {

	public static final class Account {
		public final int id;
		public final String name;
		public final String mobileinfo;
		public volatile String token;
		public volatile long timestamp;
		final Set<String> tokens = ConcurrentHashMap.newKeySet();
		/** False while the account waits for an activation code. */
		public volatile boolean activated;
		/** The age of the real name its player gave; -1: none given. */
		public volatile int age = -1;

		Account(int id, String name, String mobileinfo) {
			this.id = id;
			this.name = name;
			this.mobileinfo = mobileinfo;
		}

		/** The signature of the login: md5 of id, token and timestamp. */
		public String sign() {
			return md5(id + token + timestamp);
		}
	}

	private final AtomicInteger nextId = new AtomicInteger(10001);
	private final Map<Integer, Account> byId = new ConcurrentHashMap<>();
	/** Guests by device (mobileinfo), channel users by "channel:id". */
	private final Map<String, Account> byDevice = new ConcurrentHashMap<>();
	private final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
	private volatile boolean activationRequired;
	/** The game's real-name rule (0: none; 1: the player may skip it; 2: no login without it) and its notice. */
	private volatile int realNameAuthLevel;
	private volatile String realNameNotice;

	/** The game asks its players for their real name (see {@link #indulge}). */
	public void requireRealName(int level, String notice) {
		realNameAuthLevel = level;
		realNameNotice = notice;
	}

	/**
	 * The anti-addiction part of an account's login (userinfo.indulge), or null while the game asks for no real name:
	 * a player without a real name or under 18 is under anti-addiction (the notice shown, the heartbeat on).
	 */
	public JSONObject indulge(Account account) throws JSONException {
		if (realNameAuthLevel == 0) {
			return null;
		}
		int minor = account.age >= 18 ? 0 : 1;
		return new JSONObject().put("realNameAuthLevel", realNameAuthLevel).put("isRealNameAuth", account.age < 0 ? 0 : 1)
				.put("isAdult", 1 - minor).put("age", Math.max(account.age, 0)).put("indulge", minor).put("indulgeLevel", minor)
				.put("heartbeatValue", minor).put("bindPhone", 0).put("sdkInfo", realNameNotice);
	}

	/** The game requires an activation code for new accounts; these codes are issued, each good once. */
	public void requireActivation(String... codes) {
		activationRequired = true;
		activationCodes.addAll(Arrays.asList(codes));
	}

	/** Activates the account with an issued, unused code; false for an unknown account or code. */
	public boolean activate(String id, String code) {
		Account account = byId(id);
		if (account == null || code == null || !activationCodes.remove(code)) {
			return false;
		}
		account.activated = true;
		return true;
	}

	/** The guest account of a device, made on its first login. */
	public synchronized Account guest(String mobileinfo) {
		Account account = byDevice.get(mobileinfo);
		if (account == null) {
			int id = nextId.getAndIncrement();
			account = new Account(id, "guest" + id, mobileinfo);
			account.activated = !activationRequired;
			byId.put(id, account);
			byDevice.put(mobileinfo, account);
		}
		return account;
	}

	/** The account of a user of a login channel (google, facebook, ...), made on its first login. */
	public synchronized Account channelUser(String channel, String channelUserId) {
		String key = channel + ":" + channelUserId;
		Account account = byDevice.get(key);
		if (account == null) {
			int id = nextId.getAndIncrement();
			account = new Account(id, channel + "_" + channelUserId, "");
			account.activated = true;
			byId.put(id, account);
			byDevice.put(key, account);
		}
		return account;
	}

	/** The users of a login channel that have an account: their id there -> the account. */
	public Map<String, Account> channelUsers(String channel) {
		Map<String, Account> users = new HashMap<>();
		for (Map.Entry<String, Account> entry : byDevice.entrySet()) {
			if (entry.getKey().startsWith(channel + ":")) {
				users.put(entry.getKey().substring(channel.length() + 1), entry.getValue());
			}
		}
		return users;
	}

	/** A new account under the name its user chose (a sign-up). */
	public Account named(String name) {
		int id = nextId.getAndIncrement();
		Account account = new Account(id, name, "");
		account.activated = true;
		byId.put(id, account);
		return account;
	}

	public Account byId(String id) {
		try {
			return byId.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A new login: a fresh token. */
	public Account login(Account account) {
		account.token = UUID.randomUUID().toString().replace("-", "");
		account.timestamp = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
		account.tokens.add(account.token);
		return account;
	}

	/** The activated account one of whose logins gave this token, or null. */
	public Account check(String userid, String token) {
		Account account = byId(userid);
		return account != null && account.activated && token != null && account.tokens.contains(token) ? account : null;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
