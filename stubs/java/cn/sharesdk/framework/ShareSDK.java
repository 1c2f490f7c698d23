/*
 * Stand-in for ShareSDK's entry class ShareSDK. No sign-in service can be reached here, so the
 * account that Platform.showUser signs in with is given beforehand, by a run or a test only:
 *   ShareSDK.setAccount(platformName, userId, userName, token, userIcon)
 * e.g. ShareSDK.setAccount(QQ.NAME, "1001", "卓玛", "token-1", "http://host/icon.png");
 * a null userId takes the platform's account away again.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	private ShareSDK() {
	}

	/** Nothing to set up: the stand-in has no service to connect to. */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	/** The stand-in shows no authorisation web page, so there are no cookies to remove. */
	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static synchronized void setAccount(String platformName, String userId, String userName,
			String token, String userIcon) {
		if (userId == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, new String[] { userId, userName, token, userIcon });
		}
	}

	/** { userId, userName, token, userIcon } given for the platform, or null. */
	static synchronized String[] account(String platformName) {
		return ACCOUNTS.get(platformName);
	}
}
