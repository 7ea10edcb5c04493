/*
 * Tests the start screen's join page (index 0) and sign-in page (index 2): fields are filled after
 * swiping to the page, blank fields are refused at once with a toast, and server answers are
 * awaited through their toasts or the screen finishing. A successful sign-in must store the user's
 * name, id and password in shared preferences and open the For Me screen.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;

/** Join and sign in, from the start screen's join and sign-in pages. */
@RunWith(RobolectricTestRunner.class)
public class JoinSigninTest {

	private StubServer server;
	private StartActivity start;

	@Before
	public void startScreen() {
		server = TestServer.get();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Swipes to the page (its initStep binds the form) and fills the fields in order. */
	private void fill(int page, int[] ids, String... values) {
		((ViewPager) start.findViewById(R.id.startPagerVP)).setCurrentItem(page);
		// ids and values are paired by index, so values must have at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) {
			((EditText) start.findViewById(ids[i])).setText(values[i]);
		}
	}

	private void awaitToast(int text) {
		// The string resource is resolved first so the wait compares against the text the screen
		// shows.
		String expected = start.getString(text);
		TestServer.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Field order here is the order the values are passed to fill.
	 */
	private static final int[] JOIN = { R.id.usernameJoinEditText, R.id.emailJoinEditText, R.id.passwordJoinEditText };
	private static final int[] SIGNIN = { R.id.usernameEditText, R.id.passwordEditText };

	@Test
	public void joinCreatesTheAccount() {
		// nanoTime keeps the new name free on the shared server across runs.
		String name = "joiner" + System.nanoTime();
		fill(0, JOIN, name, name + "@example.com", "secret1");
		start.onJoinBtnClick(null);
		awaitToast(R.string.join_success);
		// A finished start screen is the sign that joining completed.
		assertTrue(start.isFinishing());
		synchronized (server.state) {
			StubState.User user = server.state.userByName(name);
			// The server must hold the account with exactly the entered email and password.
			assertEquals(name + "@example.com", user.email);
			assertEquals("secret1", user.password);
		}
	}

	@Test
	public void joinWithBlankFieldOrTakenNameFails() {
		fill(0, JOIN, "blankpass" + System.nanoTime(), "blank@example.com", "");
		start.onJoinBtnClick(null);
		// A blank password is refused before any request, so the toast is there without waiting.
		assertEquals(start.getString(R.string.join_blank_field), ShadowToast.getTextOfLatestToast());

		int users;
		synchronized (server.state) {
			users = server.state.users.size();
		}
		// The name belongs to a seeded account, so the server must refuse it.
		fill(0, JOIN, "anna", "another@example.com", "other1");
		start.onJoinBtnClick(null);
		awaitToast(R.string.join_failure);
		synchronized (server.state) {
			// A refused join adds no user and leaves the existing account's password as it was.
			assertEquals(users, server.state.users.size());
			assertEquals("anna123", server.state.userByName("anna").password);
		}
	}

	@Test
	public void signinStoresTheUserAndOpensForMe() {
		fill(2, SIGNIN, "carla", "carla123");
		start.onSigninBtnClick(null);
		TestServer.await(() -> start.isFinishing());

		SharedPreferences prefs = start.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE);
		assertEquals("carla", prefs.getString("FENVINOR_USERNAME", null));
		// The stored id is the seeded account's id, kept as a string like the other values.
		assertEquals("3", prefs.getString("FENVINOR_USERNAME_ID", null));
		assertEquals("carla123", prefs.getString("FENVINOR_PASSWORD", null));
		assertEquals(FormeActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signinWithBlankFieldOrWrongPasswordFails() {
		fill(2, SIGNIN, "carla", "");
		start.onSigninBtnClick(null);
		assertEquals(start.getString(R.string.signin_blank_field), ShadowToast.getTextOfLatestToast());

		fill(2, SIGNIN, "carla", "wrong");
		start.onSigninBtnClick(null);
		// A wrong password is only detected after the server answers, hence the wait.
		awaitToast(R.string.signin_failure);
		SharedPreferences prefs = start.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE);
		// A failed sign-in stores no user id and opens no screen.
		assertNull(prefs.getString("FENVINOR_USERNAME_ID", null));
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
