/*
 * Keeps the signed-in user's profile, session values and HTTP cookies in static fields shared
 * across the process, and persists them to a private SharedPreferences store. load() copies the
 * store into the fields and save() writes them back. setHasLogin records whether the login flag
 * actually flipped, and the next save() broadcasts ACTION_LOGIN_STATE_CHANGED once and clears that
 * record, so callers set state first and then save. Cookies are stored as a JSON array with one
 * object per cookie. setUid also registers the uid as a JPush alias, and "0" becomes an empty
 * alias.
 */
package com.calbedor.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calbedor.app.TRSApplication;
import com.calbedor.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	/**
	 * Name of the SharedPreferences file that save(), load() and logout() all use.
	 */
	public static final String DATA_NAME = "UserInfo";

	public static final String KEY_HAS_LOGIN = "has_login";
	public static final String KEY_IMG = "img";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_NICK = "nick";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_LOGIN_INFO = "login_info";
	public static final String KEY_COOKIE = "cookie";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_LAIYUAN = "laiyuan";
	public static final String KEY_IS_THIRD_PARTY = "is_thirdparty";

	public static final String ACTION_LOGIN_STATE_CHANGED = "com.calbedor.yinchuannews.action.login_state_changed";// 登陆状态改变
	public static final String KEY_COOKIE_VERSION = "version";
	public static final String KEY_COOKIE_NAME = "name";
	public static final String KEY_COOKIE_VALUE = "value";
	public static final String KEY_COOKIE_COMMENT = "comment";
	public static final String KEY_COOKIE_COMMENT_URL = "comment_url";
	public static final String KEY_COOKIE_EXPIRY_DATE = "expiry_date";
	public static final String KEY_COOKIE_PATH = "path";
	public static final String KEY_COOKIE_DOMAIN = "domain";
	public static final String KEY_COOKIE_PORTS = "ports";

	private static String nick;
	private static String img;
	private static String email;

	/**
	 * "0" stands for no user: setUid registers an empty alias for it, and load() substitutes it
	 * for an empty stored uid.
	 */
	private static String uid = "0";
	private static String formHash;
	private static String hash;
	private static String token;
	private static String laiyuan;
	/**
	 * This list object is never replaced, because setCookie clears and refills it, so a list
	 * obtained from getCookie() shows later changes.
	 */
	private static List<Cookie> cookie = new ArrayList<Cookie>();
	private static boolean hasLogin;
	private static String userName;
	private static boolean isThirdParty = false;// 默认登陆的不是第三方账号

	/**
	 * Set by setHasLogin and consumed and reset by save().
	 */
	private static boolean loginStateChanged = false;// 登陆状态是否改变

	public static void setNick(String nick) {
		UserInfo.nick = nick;
	}

	public static void setEmail(String email) {
		UserInfo.email = email;
	}

	public static String getNick() {
		return nick;
	}
	
	public static String getUserName() {
		return userName;
	}
	
	public static void setUserName(String name) {
		userName = name;
	}

	public static String getEmail() {
		return email;
	}

	public static boolean hasLogin() {
		return hasLogin;
	}

	public static void setHasLogin(boolean hasLogin) {
		// The compare runs before the assignment. A second call with the same value sets the
		// record back to false, so calling setHasLogin(true) twice before save() suppresses the
		// broadcast.
		loginStateChanged = UserInfo.hasLogin != hasLogin;
		UserInfo.hasLogin = hasLogin;
	}

	public static String getImg() {
		return img;
	}

	public static void setImg(String img) {
		UserInfo.img = img;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String uid) {
		UserInfo.uid = uid;

		// Register alias
		final String alias;
		// uid must not be null, since equals is called on it.
		if (uid.equals("0")) {
			alias = "";
		} else {
			alias = uid;
		}
		// The outcome arrives asynchronously in mAliasCallback and is only logged.
		JPushInterface.setAliasAndTags(TRSApplication.app().getContext(), alias, null, mAliasCallback);
	}

	public static String getFormHash() {
		return formHash;
	}

	public static void setFormHash(String formHash) {
		UserInfo.formHash = formHash;
	}

	public static String getHash() {
		return hash;
	}

	public static void setHash(String hash) {
		UserInfo.hash = hash;
	}

	public static void setToken(String token) {
		UserInfo.token = token;
	}

	public static String getToken() {
		return token;
	}

	public static void setLaiyuan(String laiyuan) {
		UserInfo.laiyuan = laiyuan;
	}

	public static String getLaiyuan() {
		return laiyuan;
	}

	public static void setIsThirdParty(boolean isThirdParty) {
		UserInfo.isThirdParty = isThirdParty;
	}
	
	public static boolean isThirdParty() {
		return isThirdParty;
	}

	public static void logout(Context context) {
		// This runs first so that loginStateChanged records the drop from true to false and the
		// save() below broadcasts it.
		setHasLogin(false);

		setEmail(null);
		setNick(null);
		setUid("0");
		setFormHash(null);
		setHash(null);
		setCookie(null);
		setToken(null);
		// This must come before setIsThirdParty(false) below, or the check would always see false
		// and never clear the user name.
		if (isThirdParty()) {
			// 只有登陆的是第三方用户的时候 才把用户名清空
			setUserName(null);
		}
		setIsThirdParty(false);
		save(context);
	}

	/**
	 * When the user is logged out, only the flag is written. Older values stay in the store, but
	 * load() skips them because it reads them only when the flag is true.
	 */
	public static void save(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_HAS_LOGIN, hasLogin());
		if (hasLogin()) {
			editor.putString(KEY_IMG, getImg());
			editor.putString(KEY_NICK, getNick());
			editor.putString(KEY_EMAIL, getEmail());
			// Packed as uid|formHash|hash, and String.format writes a null field as the text null:
			// uid "42", formHash null, hash "ab" gives "42|null|ab"; load() reads that text back as null.
			editor.putString(KEY_LOGIN_INFO, String.format("%s|%s|%s", getUid(), getFormHash(), getHash()));
			editor.putString(KEY_COOKIE, saveCookie());
			editor.putString(KEY_TOKEN, getToken());
			editor.putString(KEY_LAIYUAN, getLaiyuan());
			editor.putString(KEY_USERNAME, getUserName());
			editor.putBoolean(KEY_IS_THIRD_PARTY, isThirdParty());
		}
		// commit() writes synchronously.
		editor.commit();

		// The broadcast is sent only after commit(), so a receiver that calls load() reads the new
		// values.
		if (loginStateChanged) {
			context.sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED));
			loginStateChanged = false;
		}
	}

	public static void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		// The flag is set through setHasLogin, so a stored value that differs from memory marks a
		// state change that the next save() will broadcast.
		setHasLogin(sp.getBoolean(KEY_HAS_LOGIN, false));
		if (hasLogin()) {
			setImg(sp.getString(KEY_IMG, null));
			setNick(sp.getString(KEY_NICK, null));
			setEmail(sp.getString(KEY_EMAIL, null));

			String loginInfo = sp.getString(KEY_LOGIN_INFO, null);
			if (loginInfo != null) {
				// split takes a regex, hence the escaped pipe. Trailing empty fields are dropped:
				// "42|x|" splits into 2 parts, so uid, formHash and hash are all left unchanged.
				String[] info = loginInfo.split("\\|");

				if (info.length == 3) {
					// For example, "|a|b" gives an empty first part, and the uid is restored as
					// "0".
					if (TextUtils.isEmpty(info[0])) {
						info[0] = "0";
					}
					setUid(info[0]);
					// The text "null" written by save() becomes null again, so a real value
					// spelled "null" cannot be told apart from a missing one.
					setFormHash("null".equals(info[1]) ? null : info[1]);
					setHash("null".equals(info[2]) ? null : info[2]);
				}
			}
			// The "[]" default yields an empty cookie list when no cookies were ever saved.
			String cookieString = sp.getString(KEY_COOKIE, "[]");
			loadCookie(cookieString);

			String token = sp.getString(KEY_TOKEN, null);
			setToken(token);
			
			String laiyuan = sp.getString(KEY_LAIYUAN, null);
			setLaiyuan(laiyuan);
			
			String username = sp.getString(KEY_USERNAME, null);
			setUserName(username);
			
			boolean isThirdParty = sp.getBoolean(KEY_IS_THIRD_PARTY, false);
			setIsThirdParty(isThirdParty);
		}
	}

	private static String getSavedCookie() {
		return null;
	}

	/**
	 * The list is cleared before the copy, so passing the list from getCookie() itself leaves it
	 * empty.
	 */
	public static void setCookie(List<Cookie> cookie) {
		UserInfo.cookie.clear();
		if (cookie != null) {
			UserInfo.cookie.addAll(cookie);
		}

	}

	public static List<Cookie> getCookie() {
		return cookie;
	}

	/**
	 * Produces the KEY_COOKIE string for save(), one JSON object per cookie from toJsonObject.
	 */
	private static String saveCookie() {
		JSONArray array = new JSONArray();
		for (Cookie c : cookie) {
			array.put(toJsonObject(c));
		}
		return array.toString();
	}

	private static void loadCookie(String string) {
		// The whole list is parsed before setCookie runs, so malformed JSON is only logged and the
		// current cookies stay as they are.
		try {
			List<Cookie> cookieList = new ArrayList<Cookie>();
			JSONArray array = new JSONArray(string);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				cookieList.add(toCookie(obj));
			}
			setCookie(cookieList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * With org.json, putting a null value removes the key, so a null comment, domain or path is
	 * simply absent. Expiry is stored as epoch milliseconds.
	 */
	private static JSONObject toJsonObject(Cookie c) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_COOKIE_NAME, c.getName());
			obj.put(KEY_COOKIE_COMMENT, c.getComment());
			obj.put(KEY_COOKIE_COMMENT_URL, c.getCommentURL());
			obj.put(KEY_COOKIE_DOMAIN, c.getDomain());
			if (c.getExpiryDate() != null) {
				obj.put(KEY_COOKIE_EXPIRY_DATE, c.getExpiryDate().getTime());
			}
			obj.put(KEY_COOKIE_PATH, c.getPath());
			if (c.getPorts() != null) {
				JSONArray portArray = new JSONArray();
				for (int port : c.getPorts()) {
					portArray.put(port);
				}
				obj.put(KEY_COOKIE_PORTS, portArray);
			}
			obj.put(KEY_COOKIE_VALUE, c.getValue());
			obj.put(KEY_COOKIE_VERSION, c.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Only name, value, comment, domain, expiry, path and version are read back; the comment URL
	 * and ports written by toJsonObject are not restored. A missing name or value becomes "".
	 */
	private static Cookie toCookie(JSONObject obj) {
		JSONObjectHelper helper = new JSONObjectHelper(obj);
		BasicClientCookie cookie = new BasicClientCookie(helper.getString(KEY_COOKIE_NAME, ""), helper.getString(
				KEY_COOKIE_VALUE, ""));
		cookie.setComment(helper.getString(KEY_COOKIE_COMMENT, null));
		cookie.setDomain(helper.getString(KEY_COOKIE_DOMAIN, null));
		// A cookie saved without expiry comes back without one (a session cookie).
		if (obj.has(KEY_COOKIE_EXPIRY_DATE)) {
			cookie.setExpiryDate(new Date(helper.getLong(KEY_COOKIE_EXPIRY_DATE, 0L)));
		}
		cookie.setPath(helper.getString(KEY_COOKIE_PATH, null));
		cookie.setVersion(helper.getInt(KEY_COOKIE_VERSION, 0));
		return cookie;
	}

	/**
	 * Reports the alias registration from setUid. Every result is only logged and nothing is
	 * retried; on code 6002 it also logs whether the network is down.
	 */
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("WLH", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("WLH", logs);
				if (!NetUtil.isConntected(TRSApplication.app().getContext())) {
					Log.i("WLH", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("WLH", logs);
			}
		}

	};
}
