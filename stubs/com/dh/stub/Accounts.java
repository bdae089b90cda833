package com.dh.stub;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accounts of the DH server stand-in: made on first use from a device (guest) or from a name,
 * each with the token of its last login.
 */
public final class Accounts {

	public static final class Account {
		public final int id;
		public final String name;
		public final String mobileinfo;
		public volatile String token;
		public volatile long timestamp;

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
	private final Map<String, Account> byDevice = new ConcurrentHashMap<>();

	/** The guest account of a device, made on its first login. */
	public synchronized Account guest(String mobileinfo) {
		Account account = byDevice.get(mobileinfo);
		if (account == null) {
			int id = nextId.getAndIncrement();
			account = new Account(id, "guest" + id, mobileinfo);
			byId.put(id, account);
			byDevice.put(mobileinfo, account);
		}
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
		return account;
	}

	/** The account whose last login gave this token, or null. */
	public Account check(String userid, String token) {
		Account account = byId(userid);
		return account != null && token != null && token.equals(account.token) ? account : null;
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
