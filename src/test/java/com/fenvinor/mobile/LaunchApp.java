/*
 * Runs one launch of the app under Robolectric with native graphics and writes a picture of the
 * first screen. It starts its own stub server on a free port and points the server property at it
 * before the launcher activity is built. It then measures, lays out and draws the window's root
 * view into a bitmap saved as a PNG. The server is stopped in the finally block whatever happens.
 */
package com.fenvinor.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as Android does (launcher intent, FenvinorApp, StartActivity) against the stub
 * web server and saves the first screen as target/start-screen.png. Run with
 * mvn test -Dtest=LaunchApp (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer server = StubServer.start(0);
		// Set before the activity is built, so every request made at startup reaches this stub
		// server.
		System.setProperty("fenvinor.server.url", server.url());
		try {
			// The launcher is read from the manifest rather than named, so the test follows
			// whichever activity the manifest marks as the entry point.
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			// Runs the work that setup posted to the main looper, so the picture shows the screen
			// after those messages are handled.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			int width = 480, height = 800;
			// Exact 480 by 800 specs with a manual layout give the drawing a fixed size.
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target", "start-screen.png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved " + png.getAbsolutePath());
			assertTrue(png.length() > 0);
		} finally {
			server.stop();
		}
	}
}
