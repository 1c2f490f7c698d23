/*
 * Robolectric tests of the account flow against the stub server: registering, logging in by
 * password or QQ, changing the nickname, logging out, and an ended session. The tests read the
 * session through UserInfo's static getters and the server's users module. restartApp simulates a
 * fresh process by clearing UserInfo's in-memory state and running Application.onCreate again.
 * After that, what is asserted must have been restored from the stored session. logIn and type
 * fill fields by setting their text directly.
 */
package com.calbedor.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.calbedor.mobile.R;
import com.calbedor.stubserver.Users;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.activity.QsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: log in, register, the account screen, the session. */
@RunWith(AppTestRunner.class)
public class AccountTest extends AppTest {

	@Test
	public void registerThenLoginSurvivesRestart() throws Exception {
		LoginActivity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(com.calbedor.tibetqs.R.id.btn_register).performClick();
		// forResult runs the register screen's steps and returns its result to the login screen;
		// the login then uses the same name and password.
		AppRun.forResult(login, (Activity register) -> {
			type(register, R.id.user_name, "zhaxi");
			type(register, R.id.password, "pw1");
			type(register, R.id.pwdsure, "pw1");
			register.findViewById(com.calbedor.tibetqs.R.id.btn_submit).performClick();
		});
		login.findViewById(com.calbedor.tibetqs.R.id.btn_login_submit).performClick();
		AppRun.waitFor(login::isFinishing);

		// After the restart the values must come from what onCreate restores, and they are
		// compared with the server's uid and token for zhaxi.
		restartApp();
		Users.User user = server.users().byName("zhaxi");
		assertTrue(UserInfo.hasLogin());
		assertEquals(user.uid, UserInfo.getUid());
		assertEquals(user.token, UserInfo.getToken());
		assertEquals("zhaxi", UserInfo.getNick());
	}

	@Test
	public void settingsHeaderLogsInAndFollowsTheLoginState() throws Exception {
		server.users().register("zhaxi", "pw1");
		QsMainActivity main = AppRun.mainScreen();
		main.getTopBar().getRightButton().performClick();
		AppRun.frames(main, 1000);
		final View loginButton = main.findViewById(R.id.btn_login);
		assertEquals(View.VISIBLE, loginButton.getVisibility());
		((ViewGroup) main.findViewById(R.id.user_info_container)).getChildAt(0).performClick();
		LoginActivity login = AppRun.next(main);
		type(login, R.id.user_name, "zhaxi");
		type(login, R.id.password, "pw1");
		login.findViewById(com.calbedor.tibetqs.R.id.btn_login_submit).performClick();
		// The header hides its login button once the login lands, which shows the menu reacts to
		// the login state without being reopened.
		AppRun.waitFor(() -> loginButton.getVisibility() == View.GONE);
		assertEquals("zhaxi", ((TextView) main.findViewById(R.id.nick)).getText().toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		server.users().register("zhaxi", "pw1");
		LoginActivity login = logIn("zhaxi", "wrong");
		// Waits for any toast first, then checks it carries the server's message; the user stays
		// logged out and the screen stays open.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfo.hasLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void changedNicknameIsStoredByTheServerAndShown() throws Exception {
		Users.User user = AppRun.login(server, "zhaxi", "pw1");
		Activity account = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), UserinfoActivity.class));
		account.findViewById(R.id.linear_changeusername).performClick();
		AppRun.forResult(account, (Activity change) -> {
			type(change, R.id.new_username, "扎西德勒");
			change.findViewById(R.id.save_username).performClick();
		});
		assertEquals("扎西德勒", server.users().byUid(user.uid).nick);
		assertEquals("扎西德勒", ((TextView) account.findViewById(R.id.username_userinfo)).getText().toString());
	}

	@Test
	public void nicknameRefusedForAnEndedSessionIsNotKept() throws Exception {
		Users.User user = AppRun.login(server, "zhaxi", "pw1");
		// The server ends the session while the device still holds it, so the next save is
		// refused. The app then opens LoginActivity and keeps no nickname.
		server.users().logout(user.uid);
		Activity change = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ChangeUserNameActivity.class));
		type(change, R.id.new_username, "扎西德勒");
		change.findViewById(R.id.save_username).performClick();
		assertTrue(AppRun.next(change) instanceof LoginActivity);
		assertNull(UserInfo.getNick());
	}

	@Test
	public void logoutAfterRestartEndsTheSessionOnServerAndDevice() throws Exception {
		server.users().register("zhaxi", "pw1");
		AppRun.waitFor(logIn("zhaxi", "pw1")::isFinishing);
		restartApp();
		Activity account = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), UserinfoActivity.class));
		account.findViewById(R.id.logout_userinfo).performClick();
		AppRun.waitFor(account::isFinishing);
		// Logout clears the token on the server, and the device falls back to uid "0".
		assertNull(server.users().byName("zhaxi").token);
		assertFalse(UserInfo.hasLogin());
		assertEquals("0", UserInfo.getUid());
	}

	@Test
	public void sessionOverLogsOutAndOpensLogin() throws Exception {
		Users.User user = AppRun.login(server, "zhaxi", "pw1");
		server.users().logout(user.uid);
		Activity change = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ChangepsdActivity.class));
		type(change, R.id.oldpassword, "pw1");
		type(change, R.id.newpassword, "pw2");
		type(change, R.id.surenewpassword, "pw2");
		change.findViewById(R.id.save_psd).performClick();
		assertTrue(AppRun.next(change) instanceof LoginActivity);
		assertFalse(UserInfo.hasLogin());
		// A refused password change logs the user out, opens login and shows the expired-session
		// toast.
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqLoginKeepsTheSessionTheServerGives() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// A package with QQ's package name is registered with the shadow package manager, so a
		// lookup of QQ finds it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		ShareSDK.setAccount(QQ.NAME, "qq-7", "卓玛", "qq-token", "http://qq.example/icon.png");
		LoginActivity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.qqLogin).performClick();
		AppRun.waitFor(login::isFinishing);
		Users.User user = server.users().byUid(UserInfo.getUid());
		// The server records QQ.NAME in laiyuan for the user the QQ login created.
		assertEquals(QQ.NAME, user.laiyuan);
		assertEquals(user.token, UserInfo.getToken());
		assertTrue(UserInfo.hasLogin() && UserInfo.isThirdParty());
	}

	/** Opens the login screen, fills it in and taps 登录. */
	static LoginActivity logIn(String name, String password) throws Exception {
		LoginActivity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.user_name, name);
		type(login, R.id.password, password);
		login.findViewById(com.calbedor.tibetqs.R.id.btn_login_submit).performClick();
		return login;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The process ends (the session held in memory is gone) and the app starts again. */
	static void restartApp() {
		// Resets to the logged-out defaults: no login, uid "0", and no token, nick or cookie.
		UserInfo.setHasLogin(false);
		UserInfo.setUid("0");
		UserInfo.setToken(null);
		UserInfo.setNick(null);
		UserInfo.setCookie(null);
		RuntimeEnvironment.getApplication().onCreate();
	}
}
