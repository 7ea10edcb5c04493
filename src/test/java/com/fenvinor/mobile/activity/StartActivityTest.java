/*
 * Robolectric tests of the app's launch path: launcherIntent asks the PackageManager for the
 * manifest's launch intent, and each test builds StartActivity from it with setup(), so create,
 * start and resume run as they would on a device. The first test checks the start pager and its
 * two buttons for someone not signed in; the second calls FreshUser.signIn() first and expects the
 * launch to forward to FormeActivity and finish.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;


import com.fenvinor.m.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage gives null when no activity is declared as the launcher entry,
		// so the tests stop here with that reason instead of a later NullPointerException.
		assertNotNull("the manifest has a launcher activity", intent);
		return intent;
	}

	@Test
	public void launcherShowsStartPagerOnSplashPageWithLoginAndSignup() {
		Intent intent = launcherIntent();
		// Checks that the launcher entry is StartActivity itself, because the activity is built
		// directly from this intent on the next line.
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		// Runs the tasks still queued on the main looper after setup, so posted UI work has
		// finished before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.startPagerVP);
		// Three pages with index 1 current puts the splash page in the middle, with one page on
		// each side of it.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		Button login = (Button) activity.findViewById(R.id.loginBtn);
		Button signup = (Button) activity.findViewById(R.id.signupBtn);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, signup.getVisibility());
		// Compared ignoring case, so a change of letter case in the button labels does not break
		// the test.
		assertTrue(login.getText().toString().equalsIgnoreCase("login"));
		assertTrue(signup.getText().toString().equalsIgnoreCase("sign up"));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void storedLoginableUserGoesStraightToForMe() {
		FreshUser.signIn();
		Activity activity = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();

		// No looper idling comes first, so the forward to FormeActivity has to be started during
		// setup itself.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FormeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
