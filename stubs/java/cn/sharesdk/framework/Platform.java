/*
 * Stand-in for ShareSDK's Platform: a sign-in/share service such as QQ or WeChat. There is no such
 * service here: showUser signs in with the account the stand-in was given for this platform
 * (ShareSDK.setAccount), fills getDb() with it and reports onComplete(ACTION_USER_INFOR) on the main
 * thread; with no account given it reports onError.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * Asks for the user's profile: null means the signed-in user. The stand-in knows only the
	 * account it was given, so another user id ends in onError.
	 */
	public void showUser(final String account) {
		String[] known = ShareSDK.account(mName);
		final String[] given = known != null && (account == null || account.equals(known[0])) ? known : null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (given == null) {
					mListener.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException("no " + mName + " account" + (account == null ? "" : " " + account)));
					return;
				}
				mDb.userId = given[0];
				mDb.userName = given[1];
				mDb.token = given[2];
				mDb.userIcon = given[3];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("userId", mDb.userId);
				res.put("nickname", mDb.userName);
				res.put("icon", mDb.userIcon);
				mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	/** Signs out: the account is forgotten until the next showUser. */
	public void removeAccount() {
		mDb.userId = null;
		mDb.userName = null;
		mDb.token = null;
		mDb.userIcon = null;
	}
}
