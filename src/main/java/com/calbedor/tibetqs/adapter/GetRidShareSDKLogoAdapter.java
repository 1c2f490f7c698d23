/*
 * Hides the ShareSDK logo on the authorization page before the base onCreate runs.
 */
package com.calbedor.tibetqs.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class GetRidShareSDKLogoAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		// 隐藏logo
		hideShareSDKLogo();
		super.onCreate();
	}
}
