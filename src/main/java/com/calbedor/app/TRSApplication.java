/*
 * Application subclass that records itself as the global instance in onCreate. It caches the
 * screen size, sets up the image loader, user info and push, and holds the first-class menu shared
 * between screens. It also checks whether given packages are installed.
 */
package com.calbedor.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.calbedor.push.PushAPI;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.userinfo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用基类：全局实例、屏幕尺寸、一级栏目、图片加载器的初始化
 */
public class TRSApplication extends Application {
	private static TRSApplication sInstance;

	private int mScreenWidth;
	private int mScreenHeight;
	private FirstClassMenu mFirstClassMenu;

	/**
	 * Null until onCreate has run.
	 */
	public static TRSApplication app() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code called during the rest of startup can already reach app().
		sInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Read once here; nothing in this class updates the size later.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UserInfo.load(this);
		PushAPI.initialize(this);
	}

	public Context getContext() {
		return this;
	}

	public int getScreenwidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public FirstClassMenu getFirstClassMenu() {
		return mFirstClassMenu;
	}

	public void setFirstClassMenu(FirstClassMenu firstClassMenu) {
		mFirstClassMenu = firstClassMenu;
	}

	public boolean isQQInstalled() {
		return isInstalled("com.tencent.mobileqq");
	}

	public boolean isWeChatInstalled() {
		return isInstalled("com.tencent.mm");
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * turned into false.
	 */
	private boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
