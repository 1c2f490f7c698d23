/*
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of a Platform (all null when there is
 * none).
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String token;
	String userIcon;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
