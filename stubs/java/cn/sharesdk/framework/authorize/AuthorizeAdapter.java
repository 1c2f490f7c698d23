/*
 * Stand-in for ShareSDK's AuthorizeAdapter: the hook an app subclasses to change ShareSDK's
 * authorisation page. The stand-in shows no such page, so there is nothing to change.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}
}
