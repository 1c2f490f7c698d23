/*
 * Binds a layout's avatar, nick, email and login button to UserInfo's static state, and routes
 * taps on the root view to the login screen or the user-info screen. onStart registers one
 * receiver for the login-state and image-changed broadcasts, reloads UserInfo from storage and
 * refreshes the view; onStop unregisters it. Any child view may be absent from the layout, and
 * updateView skips the null ones.
 */
package com.calbedor.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.util.ImageDownloader;

public class UserInfoViewController {
	private View mView;
	private Context mContext;

	private ImageView mImg;
	private TextView mNick;
	private TextView mEmail;
	private View mBtnLogin;

	private boolean mCanLogout;
	private OnLoginStateChangedListener mOnLoginStateChangedListener;

	public UserInfoViewController(Context context, View rootView, boolean canLogout) {
		mView = rootView;
		mContext = context;
		mImg = (ImageView) mView.findViewById(R.id.img);
		mNick = (TextView) mView.findViewById(R.id.nick);
		mEmail = (TextView) mView.findViewById(R.id.email);
		mBtnLogin = mView.findViewById(R.id.btn_login);
		
		// The login state is read at tap time, so the same tap leads to different screens as the
		// state changes.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.hasLogin()) {
					onBtnLogoutClick(v);
				} else {
					onBtnLoginClick(v);
				}
			}
		});
		mCanLogout = canLogout;
	}

	/**
	 * Without the flag, mCanLogout is false, so taps while logged in do nothing.
	 */
	public UserInfoViewController(Context context, View rootView) {
		this(context, rootView, false);
	}

	public void updateView() {
		if (UserInfo.hasLogin()) {
			if (mNick != null) {
				mNick.setVisibility(View.VISIBLE);
				mNick.setText(UserInfo.getNick());
			}
			if (mEmail != null) {
				mEmail.setVisibility(View.VISIBLE);
				mEmail.setText(UserInfo.getEmail());
			}
			if (mBtnLogin != null) {
				mBtnLogin.setVisibility(View.GONE);
			}
			if (mImg != null) {
				String imageUrl = UserInfo.getImg();
				Log.e("WLH", "updateView imageUrl :" + imageUrl);
				// The image is downloaded again on every refresh, including each broadcast and
				// each onStart.
				new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.SEC_CODE_PIC) //登录成功后获取的图片就是验证码
						.build(imageUrl, mImg).start();
			}
		} else {
			if (mNick != null) {
				mNick.setVisibility(View.GONE);
			}
			if (mEmail != null) {
				mEmail.setVisibility(View.GONE);
			}
			if (mBtnLogin != null) {
				mBtnLogin.setVisibility(View.VISIBLE);
			}
			if (mImg != null) {
				mImg.setImageResource(R.drawable.default_user_img);
			}
		}
	}

	public void onBtnLoginClick(View view) {
		Intent intent = new Intent(mView.getContext(), LoginActivity.class);
		mContext.startActivity(intent);
	}

	public void onBtnLogoutClick(View view) {
		if (mCanLogout) {
			Intent intent = new Intent(mView.getContext(), UserinfoActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * One receiver serves both actions, so a single unregisterReceiver in onStop removes both
	 * registrations.
	 */
	private BroadcastReceiver mRecever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UserInfo.ACTION_LOGIN_STATE_CHANGED)) {
				updateView();
				if (mOnLoginStateChangedListener != null) {
					mOnLoginStateChangedListener.onLoginStateChanged(UserInfo.hasLogin());
				}
			}
			Log.e("WLH", "action:" + intent.getAction());
			// A changed image repaints the whole view, because updateView fetches the image again.
			if (intent.getAction().equals("com.calbedor.tibetqs.action.img_changed")) {
				// 验证码图片改变了
				updateView(); //重新加载图片 
			}
		}
	};

	public void setOnLoginStateChangedListener(OnLoginStateChangedListener l) {
		mOnLoginStateChangedListener = l;
	}

	public void onStart() {
		mContext.registerReceiver(mRecever, new IntentFilter(UserInfo.ACTION_LOGIN_STATE_CHANGED));
		mContext.registerReceiver(mRecever, new IntentFilter("com.calbedor.tibetqs.action.img_changed"));
		// The store is loaded before the refresh so the view shows the persisted state. If the
		// stored login flag differs from memory, the next save() will broadcast.
		UserInfo.load(mContext);
		updateView();
	}

	/**
	 * Calling this without a matching onStart makes Android throw IllegalArgumentException,
	 * because the receiver is not registered.
	 */
	public void onStop() {
		mContext.unregisterReceiver(mRecever);
	}

	public interface OnLoginStateChangedListener {
		void onLoginStateChanged(boolean hasLogin);
	}

}
