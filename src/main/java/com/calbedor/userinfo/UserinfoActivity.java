/*
 * Shows the nickname and avatar from UserInfo and opens the nickname and password screens. A
 * changed nickname comes back through onActivityResult, so the displayed name updates without a
 * reload. Logout calls the server through LogOutTask and ends the local session whichever callback
 * fires.
 */
package com.calbedor.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.userinfo.tasks.LogOutTask;
import com.calbedor.util.ImageDownloader;
import com.calbedor.view.TopBar;

/**
 * 账号页（登录后点设置页的用户头部进入）：头像和昵称；修改昵称、修改密码、退出登录
 */
public class UserinfoActivity extends TRSFragmentActivity {
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CHANGE_USER_NAME = 1;

	private TextView mNick;
	private View mLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mNick = (TextView) findViewById(R.id.username_userinfo);
		// Read once here; after that only the result from the nickname screen changes it.
		mNick.setText(UserInfo.getNick());
		new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.SEC_CODE_PIC)
				.build(UserInfo.getImg(), (ImageView) findViewById(R.id.img_userinfo)).start();

		findViewById(R.id.linear_changeusername).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UserinfoActivity.this, ChangeUserNameActivity.class),
						REQUEST_CHANGE_USER_NAME);
			}
		});
		findViewById(R.id.linear_changepsd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserinfoActivity.this, ChangepsdActivity.class));
			}
		});
		mLogout = findViewById(R.id.logout_userinfo);
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("我的账号");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold: the request code, ChangeUserNameActivity's own result
		// code, and non-null data. A cancel or any other code leaves the shown nick unchanged.
		if (requestCode == REQUEST_CHANGE_USER_NAME && resultCode == ChangeUserNameActivity.RESULT_CODE && data != null) {
			mNick.setText(data.getStringExtra(ChangeUserNameActivity.USER_NAME));
		}
	}

	/**
	 * 通知服务器退出，然后在本机退出登录（服务器未确认时也退出，会话在本机结束）
	 */
	private void logout() {
		// Disabled so repeated taps start no further tasks. It is never re-enabled because both
		// outcomes finish the screen.
		mLogout.setEnabled(false);
		new LogOutTask() {
			@Override
			public void onSuccess() {
				onLoggedOut();
			}

			@Override
			public void onError() {
				onLoggedOut();
			}
		}.execute();
	}

	private void onLoggedOut() {
		// Local logout runs before finish, so this account screen never stays showing the old
		// session.
		UserInfo.logout(this);
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		finish();
	}
}
