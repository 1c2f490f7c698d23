/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users, kept in memory: accounts with name and password, or third-party accounts by (laiyuan, username);
 * uids are numbers as strings from 1; a login gives a fresh random token and session cookie value.
 */
public final class Users {
	/** One account. token and cookie are null while logged out. */
	public static final class User {
		public final String uid;
		public final String name;
		/** The third-party source ("laiyuan"), null for an account of this server. */
		public final String laiyuan;
		public String nick;
		public String token;
		public String cookie;
		private String password;

		User(String uid, String name, String password, String laiyuan) {
			this.uid = uid;
			this.name = name;
			this.nick = name;
			this.password = password;
			this.laiyuan = laiyuan;
		}

		public boolean passwordIs(String password) {
			return this.password != null && this.password.equals(password);
		}
	}

	private final Map<String, User> byUid = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** A new account; null when the name is empty or taken. */
	public synchronized User register(String name, String password) {
		if (name == null || name.isEmpty() || password == null || byName(name) != null) {
			return null;
		}
		return add(new User(String.valueOf(byUid.size() + 1), name, password, null));
	}

	/** Logs in with a fresh token and cookie; null when name or password is wrong. */
	public synchronized User login(String name, String password) {
		User user = byName(name);
		return user != null && user.passwordIs(password) ? startSession(user) : null;
	}

	/** Logs in the third-party account (laiyuan, username), made on its first login. */
	public synchronized User thirdPartyLogin(String laiyuan, String username) {
		for (User user : byUid.values()) {
			if (laiyuan.equals(user.laiyuan) && user.name.equals(username)) {
				return startSession(user);
			}
		}
		return startSession(add(new User(String.valueOf(byUid.size() + 1), username, null, laiyuan)));
	}

	public synchronized void logout(String uid) {
		User user = byUid(uid);
		if (user != null) {
			user.token = null;
			user.cookie = null;
		}
	}

	public synchronized void setNick(String uid, String nick) {
		byUid(uid).nick = nick;
	}

	public synchronized void setPassword(String uid, String password) {
		byUid(uid).password = password;
	}

	public synchronized User byUid(String uid) {
		return uid == null ? null : byUid.get(uid);
	}

	/** The account of this server with that name (third-party accounts aren't found by name). */
	public synchronized User byName(String name) {
		for (User user : byUid.values()) {
			if (user.laiyuan == null && user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The user whose uid (parameter "uid" or "authorid") and "token" the request carries; null when the token
	 * is missing or wrong, and the route then answers {@link #expired()}.
	 */
	public synchronized User session(Request request) {
		String uid = request.param("uid") != null ? request.param("uid") : request.param("authorid");
		String token = request.param("token");
		User user = byUid(uid);
		return user != null && token != null && token.equals(user.token) ? user : null;
	}

	/** The answer to a request whose session is over. */
	public static Response expired() {
		return Response.json("{\"code\":1001,\"message\":\"登录已过期，请重新登录\"}");
	}

	private User add(User user) {
		byUid.put(user.uid, user);
		return user;
	}

	private User startSession(User user) {
		user.token = new BigInteger(128, random).toString(16);
		user.cookie = new BigInteger(128, random).toString(16);
		return user;
	}
}
