/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account routes of the api.php service: log in, register, find password, change password and nickname,
 * log out, third-party login. A login answers the session in data{uid, token, nick, avatar} and sets its
 * cookie (SESSION_COOKIE), which log out checks; change password and nickname check uid + token.
 */
final class UserRoutes {
	static final String SESSION_COOKIE = "xzks_auth";

	void register(StubServer server) {
		Users users = server.users();
		server.mod("xzksLogin", request -> login(users, request));
		server.mod("xzksRegister", request -> register(users, request));
		// one module for both: find password (username, password) and change password (uid, token, oldpassword, newpassword)
		server.mod("xzksFindpassword", request -> request.param("oldpassword") != null
				? changePassword(users, request) : findPassword(users, request));
		server.mod("xzksModifynickname", request -> changeNick(users, request));
		server.mod("xzksLogout", request -> logout(users, request));
		server.mod("xzksthirdLogin", request -> thirdPartyLogin(users, request));
	}

	private static Response login(Users users, Request request) throws JSONException {
		String name = request.param("username");
		String password = request.param("password");
		if (isEmpty(name) || isEmpty(password)) {
			return Response.fail("请输入用户名和密码");
		}
		Users.User user = users.login(name, password);
		if (user == null) {
			return Response.fail("用户名或密码错误");
		}
		return session(user, "登录成功");
	}

	private static Response register(Users users, Request request) {
		String name = request.param("username");
		String password = request.param("password");
		if (isEmpty(name) || isEmpty(password)) {
			return Response.fail("用户名和密码不能为空");
		}
		if (!password.equals(request.param("spassword"))) {
			return Response.fail("两次输入的密码不一致");
		}
		return users.register(name, password) == null ? Response.fail("用户名已被注册") : Response.ok("注册成功");
	}

	private static Response findPassword(Users users, Request request) throws JSONException {
		Users.User user = users.byName(request.param("username"));
		String password = request.param("password");
		if (user == null) {
			return Response.fail("用户不存在");
		}
		if (isEmpty(password)) {
			return Response.fail("密码不能为空");
		}
		users.setPassword(user.uid, password);
		return Response.ok("重设密码成功");
	}

	private static Response changePassword(Users users, Request request) throws JSONException {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String password = request.param("newpassword");
		if (!user.passwordIs(request.param("oldpassword"))) {
			return Response.fail("原密码错误");
		}
		if (isEmpty(password)) {
			return Response.fail("密码不能为空");
		}
		users.setPassword(user.uid, password);
		return Response.ok("修改密码成功");
	}

	private static Response changeNick(Users users, Request request) throws JSONException {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String nick = request.param("nickname");
		if (isEmpty(nick) || nick.trim().isEmpty()) {
			return Response.fail("昵称不能为空");
		}
		users.setNick(user.uid, nick.trim());
		return Response.ok("修改昵称成功");
	}

	/** GET ?uid=…, with the session cookie of that user's login. */
	private static Response logout(Users users, Request request) throws JSONException {
		Users.User user = users.byUid(request.param("uid"));
		if (user == null || user.cookie == null || !user.cookie.equals(request.cookie(SESSION_COOKIE))) {
			return Users.expired();
		}
		users.logout(user.uid);
		return Response.ok("退出成功");
	}

	/** POST username, laiyuan (QQ, Wechat…) and the platform's token; the app expects the message 登陆成功. */
	private static Response thirdPartyLogin(Users users, Request request) throws JSONException {
		String name = request.param("username");
		String laiyuan = request.param("laiyuan");
		if (isEmpty(name) || isEmpty(laiyuan) || isEmpty(request.param("token"))) {
			return Response.fail("授权信息不完整");
		}
		return session(users.thirdPartyLogin(laiyuan, name), "登陆成功");
	}

	private static Response session(Users.User user, String message) throws JSONException {
		JSONObject data = new JSONObject()
				.put("uid", user.uid)
				.put("token", user.token)
				.put("nick", user.nick)
				.put("avatar", "http://forum.example/uc_server/avatar/" + user.uid + ".png");
		if (user.laiyuan != null) {
			data.put("laiyuan", user.laiyuan);
		}
		return Response.json(new JSONObject().put("code", 0).put("message", message).put("data", data))
				.cookie(SESSION_COOKIE, user.cookie);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
