/*
 * Checks the main screen shell through AppRun, which follows the launcher and splash to the main
 * screen or to whatever activity was started next. The tests cover the bottom bar's five channel
 * tabs and the fragment each one shows, how back presses close the right menu before a repeated
 * back exits, and how a tibetqs link given to the launcher reaches a web page.
 */
package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.ConvenienceGridFragment;
import com.calbedor.tibetqs.fragment.InfoTabFragment;
import com.calbedor.util.WebviewActvitity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class QsMainActivityTest extends AppTest {
	@Test
	public void launcherReachesMainWithOneTabPerChannel() throws Exception {
		QsMainActivity main = AppRun.mainScreen();
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.qs_bottom_bar);
		String[] titles = {"资讯", "便民", "优惠", "活动", "互动"};
		assertEquals(titles.length, bar.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((RadioButton) bar.getChildAt(i)).getText().toString());
		}
		// At start the first tab is checked and the content slot holds InfoTabFragment.
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InfoTabFragment);
	}

	@Test
	public void tappingATabSwapsTheFragment() throws Exception {
		QsMainActivity main = AppRun.mainScreen();
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.qs_bottom_bar);
		// Child 1 is 便民; the idle lets the fragment transaction commit before the slot is read.
		bar.getChildAt(1).performClick();
		AppRun.idle(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ConvenienceGridFragment);
	}

	@Test
	public void backClosesAnOpenMenuThenAsksForASecondBack() throws Exception {
		QsMainActivity main = AppRun.mainScreen();
		main.getTopBar().getRightButton().performClick();
		// Runs animation frames so the menu has fully opened before its state is read.
		AppRun.frames(main, 1000);
		assertTrue(main.isRightMenuOpen());
		back(main);
		AppRun.frames(main, 1000);
		// The first back only closes the menu; the screen stays open.
		assertFalse(main.isRightMenuOpen());
		assertFalse(main.isFinishing());
		back(main);
		// The next back only asks for another one; the third back finishes.
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends both halves of the key press, the down and then the up.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void webLinkOpensTheWebPage() throws Exception {
		String url = "http://www.portal.example/zixun/toutiao/a1.html";
		// The parameters follow the scheme directly, and docid is left empty.
		Activity splash = AppRun.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tibetqs://type=0&docid=&docURL=" + url)));
		Activity web = AppRun.next(splash);
		assertTrue(web instanceof WebviewActvitity);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The splash must finish once it hands the link to the web page.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void linkParametersAreReadByName() throws Exception {
		String url = "http://www.portal.example/zixun/toutiao/a1.html";
		// Same parameters in a different order: docURL is no longer last, so the screen can only
		// get the right page by looking up parameters by name.
		Activity splash = AppRun.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tibetqs://type=0&docURL=" + url + "&docid=1001")));
		Activity web = AppRun.next(splash);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
