/*
 * Drives the app under Robolectric the way a user would. startServer clears the stored session and
 * routes the JVM's HTTP through a new stub server. launch and open resolve intents against the
 * manifest, and start builds the named activity through its lifecycle. Later screens are reached
 * by next or forResult, which take the intent the previous activity recorded on its shadow and
 * start it in turn. idle advances the main looper's clock, while waitFor runs due main-thread work
 * and sleeps in real time so that background network threads can answer.
 */
package com.calbedor.tibetqs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbedor.app.SplashActivity;
import com.calbedor.stubserver.StubServer;
import com.calbedor.stubserver.Users;
import com.calbedor.userinfo.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app as a user does: the stub server as the JVM's proxy, the launcher activity from the manifest,
 * then each activity the app starts in turn.
 */
public final class AppRun {
	private AppRun() {
	}

	/** A new stub server as the JVM's proxy; the device holds no session (the new server knows no user yet). */
	public static StubServer startServer() throws Exception {
		UserInfo.logout(RuntimeEnvironment.getApplication());
		return new StubServer().start().installAsProxy();
	}

	/** Starts the activity that the manifest's launcher intent resolves to. */
	public static Activity launch() throws Exception {
		// The intent names no component; open fills one in from the package manager, so the test
		// follows whatever activity the manifest marks as launcher.
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Starts the app from the launcher and waits out the splash: the main screen. */
	public static <T extends Activity> T mainScreen() throws Exception {
		Activity splash = launch();
		// Advances the main looper by SPLASH_TIME so that delayed messages posted by the splash
		// run; next then waits for the intent the splash records.
		idle(SplashActivity.SPLASH_TIME);
		return next(splash);
	}

	/** The main screen from the launcher, showing the bottom tab of that title. */
	public static <T extends Activity> T mainScreen(String tab) throws Exception {
		T main = mainScreen();
		RadioGroup bar = main.findViewById(R.id.qs_bottom_bar);
		// The match is on the button's visible label, not an id, so tab must equal the text
		// exactly; with no match nothing is clicked.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((RadioButton) bar.getChildAt(i)).getText().toString().equals(tab)) {
				bar.getChildAt(i).performClick();
			}
		}
		// Gives main-thread work queued by the click 100 ms of looper time before the caller looks
		// at the tab.
		idle(100);
		return main;
	}

	/** Starts the activity that the manifest resolves an implicit intent (e.g. a link) to. */
	public static Activity open(Intent intent) throws Exception {
		// Restricting the intent to the app's own package keeps resolution inside this manifest,
		// so no activity of another package registered for the same action can be chosen.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// resolveActivity returns null when nothing in the manifest matches the intent.
		assertNotNull("no activity for " + intent, info);
		// Making the implicit intent explicit gives start a class name to load, while its action,
		// data and categories stay for the activity to read.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(intent);
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The unchecked cast trusts the caller's T, so a mismatch only shows as a
		// ClassCastException where the result is assigned. getComponent must be set, so implicit
		// intents have to go through open first.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible in that order, so the returned
		// activity is already resumed and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the activity starts another one, and starts that. */
	public static <T extends Activity> T next(final Activity from) throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent back, because locals it
		// captures must be effectively final.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each start is consumed
				// once; a second next on the same activity waits for a further start.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	/** Starts the activity that `from` started for a result, lets `run` act on it, and hands its result back. */
	public static <T extends Activity> T forResult(Activity from, Act<T> run) throws Exception {
		// Unlike next, this does not wait: the caller must already have made from start an
		// activity for a result, or request is null.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		final T started = start(request.intent);
		run.on(started);
		// The result is only final once the activity finishes, so run must lead it to finish;
		// otherwise this fails after waitFor's 15-second limit.
		waitFor(started::isFinishing);
		// Delivers to from's onActivityResult the result code and data that the started activity
		// set, matched to the request through its intent, as on a real return.
		shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		return started;
	}

	/** What a test does on an activity. */
	public interface Act<T> {
		void on(T activity) throws Exception;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Lets the main thread run for the given time (delayed messages included). */
	public static void idle(long millis) {
		// idleFor moves the looper's clock forward and runs every message due by then. It does not
		// wait in real time, so background threads gain no time from it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread for the given time, drawing the screen each frame so that animations go on. */
	public static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from rejecting a decor view that is not yet measured
		// and so has size 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		// 16 ms steps approximate 60 frames a second; for example millis = 40 gives steps at t =
		// 0, 16 and 32, so 48 ms of clock pass and the screen is drawn three times.
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			root.draw(canvas);
		}
	}

	/** The user scrolls a pull-to-refresh list (or scroll view) to its end and drags it up past the end: load more. */
	public static void pullUp(final PullToRefreshBase<?> list) throws Exception {
		settle(list);
		View rows = list.getRefreshableView();
		if (rows instanceof AbsListView) {
			((AbsListView) rows).setSelection(((AbsListView) rows).getCount() - 2); // the last row; the list ends with its loading footer
		} else {
			// Content that is not a list, such as a scroll view, is scrolled so that its first
			// child's bottom meets the viewport's bottom; Math.max(0, ...) leaves shorter content
			// at 0. For example, a 1200 px child in an 800 px view scrolls to 400.
			rows.scrollTo(0, Math.max(0, ((ViewGroup) rows).getChildAt(0).getHeight() - rows.getHeight()));
		}
		// Measuring and laying out again at the current size makes the new selection or scroll
		// position take effect at once, so the list is at its end when the drag arrives.
		rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
		// The finger goes down 10 px above the list's bottom and moves up 400 px in ten steps of
		// 40.
		drag(list, list.getHeight() - 10, -40);
	}

	/** The user drags a pull-to-refresh list down from its top and lets go: refresh. */
	public static void pullDown(final PullToRefreshBase<?> list) throws Exception {
		settle(list);
		// The finger goes down 10 px below the top and ends 400 px lower.
		drag(list, 10, 40);
	}

	/** A list takes no pull while it refreshes or its header is still sliding back: waits for both to end. */
	private static void settle(final PullToRefreshBase<?> list) throws Exception {
		waitFor(() -> {
			// Each check advances the clock by one frame so that the header's slide-back can
			// progress; waitFor's own idle only runs messages that are already due.
			idle(16);
			return !list.isRefreshing() && list.getScrollY() == 0;
		});
	}

	/** A finger on the list at height y, moved ten steps of step pixels (up when negative), then lifted. */
	private static void drag(View list, int y, int step) {
		// All events share down time t, moves are 10 ms apart and the up comes at t + 120, so the
		// list sees step pixels of travel per 10 ms.
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		// The up lands where the last move did, at y + 10 * step, so the release adds no movement.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + step * 10, 0));
	}

	/** Runs the main thread while background work (network) goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15000 ms of wall-clock time, not looper time, because network answers
		// come from real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything already due on the main looper, such as callbacks that those threads
			// posted, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// fail throws an AssertionError, so past the deadline the loop ends there instead of
			// returning.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The 20 ms sleep between checks gives background threads real time to make progress.
			Thread.sleep(20);
		}
	}

	/** The device is at that place (its last location fix), and the app, which located once at its start, locates again. */
	public static void placeDevice(double latitude, double longitude) {
		Context app = RuntimeEnvironment.getApplication();
		// The permission is granted before the location request below, so a permission check made
		// for that request sees it granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stored as the GPS provider's last known location on the shadow location
		// manager, which is where a last-fix lookup reads it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		QsApplication.app().getLocClient().requestLocation();
		// idle(0) runs whatever the request queued on the main thread without moving the clock.
		idle(0);
	}

	/** A user the server knows, logged in on the device (the session the login screen would keep). */
	public static Users.User login(StubServer server, String name, String password) {
		// The user is registered, then logged in on the server, and the device copies the returned
		// nick, uid and token, so requests carry a session the server knows.
		server.users().register(name, password);
		Users.User user = server.users().login(name, password);
		UserInfo.setUserName(name);
		UserInfo.setNick(user.nick);
		UserInfo.setUid(user.uid);
		UserInfo.setToken(user.token);
		UserInfo.setHasLogin(true);
		// Stores the session fields set above for the application, so screens that read UserInfo
		// from there see the user as logged in.
		UserInfo.save(RuntimeEnvironment.getApplication());
		return user;
	}
}
