/*
 * Runs the app's launch path once with real rendering: GraphicsMode NATIVE makes Canvas drawing
 * produce actual pixels, so save can encode each screen's decor view as a PNG. The server is
 * stopped in finally, so a failure during launch still stops it.
 */
package com.calbedor.tibetqs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calbedor.app.SplashActivity;
import com.calbedor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not a test; surefire runs it only when named with -Dtest=StartApp): starts the
 * stub server, then the app from the manifest's launcher intent under Robolectric, idles until the main screen
 * is up and saves a picture of each screen it reaches under target/screenshots/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = AppRun.startServer();
		try {
			Activity splash = AppRun.launch();
			// A condition that is always true just runs the main looper once, so the splash is
			// laid out before its picture is taken.
			AppRun.waitFor(() -> true);
			save(splash, "1-splash");
			AppRun.idle(SplashActivity.SPLASH_TIME);
			Activity main = AppRun.next(splash);
			// let the first tab load its data and images
			for (int i = 0; i < 20; i++) {
				AppRun.idle(100);
				Thread.sleep(100);
			}
			save(main, "2-main");
		} finally {
			server.stop();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already have a nonzero size, because createBitmap rejects a width or
		// height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("[start] " + activity.getClass().getSimpleName() + " -> " + file);
	}
}
