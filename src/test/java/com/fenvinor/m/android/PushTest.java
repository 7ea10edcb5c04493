/*
 * Checks the GCM path end to end under Robolectric against the shared stub server. A signed-in
 * first start registers with GCM, and a later start sends the registration id with the user id.
 * Each known message kind then becomes a notification whose tap opens the matching screen. deliver
 * starts GCMIntentService as the system would and waits for it to stop itself. notificationFor
 * clears old notifications first, so id 0 holds only the new one.
 */
package com.fenvinor.m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvinor.mobile.TestServer;
import com.fenvinor.mobile.activity.FreshUser;
import com.fenvinor.mobile.activity.MealDetailsActivity;
import com.fenvinor.mobile.activity.StartActivity;
import com.fenvinor.mobile.activity.UserProfileActivity;
import com.fenvinor.mobile.database.model.Recipe;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.StubState;

/** The device reaches the server; GCM messages become notifications that open the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private StubServer server;
	private Application app;
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		// get() starts the stub server once and points the app's server property at it before any
		// activity runs.
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts GCMIntentService with the intent as Android would; waits until it has handled it. */
	private void deliver(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent)
				.create().startCommand(0, 1).get();
		// The service works off the main thread and stops itself when finished, so waiting for
		// that lets the following checks see its results.
		TestServer.await(() -> shadowOf(service).isStoppedBySelf());
	}

	private Intent message(String kind, String recipe, String user) {
		// The RECEIVE action with the kind in collapse_key imitates a GCM message, and the recipe
		// and user extras carry its data.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("collapse_key", kind);
		intent.putExtra("recipe", recipe);
		intent.putExtra("user", user);
		return intent;
	}

	/** Delivers the message and returns the notification it posts (after the recipe fetch). */
	private Notification notificationFor(Intent message) {
		// Push notifications share id 0, so without this the wait below could pass on a
		// notification left from an earlier message.
		notificationManager.cancelAll();
		deliver(message);
		TestServer.await(() -> shadowOf(notificationManager).getNotification(0) != null);
		return shadowOf(notificationManager).getNotification(0);
	}

	private Intent opened(Notification notification) {
		// This is the intent the notification would start when tapped.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void signedInStartRegistersAndSendsDeviceWithUserId() {
		String userId = String.valueOf(FreshUser.signIn().id);

		// first start: no registration id yet, GCM answers with one to GCMIntentService
		Robolectric.buildActivity(StartActivity.class).setup();
		// With no registration id stored, the start leads to a REGISTRATION intent for
		// GCMIntentService. Delivering it stores the id that GCMRegistrar returns next.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(regId, registration.getStringExtra("registration_id"));

		// next start sends the id with the user id to the server
		Robolectric.buildActivity(StartActivity.class).setup();
		// The device is sent in the background, so the test waits until the stub server has
		// recorded it.
		TestServer.await(() -> device(regId) != null);
		assertEquals(userId, device(regId).user_id);
	}

	private StubState.Device device(String regId) {
		// server.state is shared with the server's own threads, so it is read under its lock.
		synchronized (server.state) {
			for (StubState.Device d : server.state.devices) {
				if (d.reg_id.equals(regId)) {
					return d;
				}
			}
		}
		return null;
	}

	@Test
	public void eachMessageKindPostsItsNotification() {
		// The message carries only the recipe id. The parcelled recipe's name comes from fetching
		// recipe 3 from the stub server.
		Notification like = notificationFor(message("recipe_like", "3", "bob"));
		assertEquals("Sweet! bob liked your recipe!", shadowOf(like).getContentText().toString());
		Intent meal = opened(like);
		assertEquals(MealDetailsActivity.class.getName(), meal.getComponent().getClassName());
		assertEquals("recipe_like_notification_action", meal.getAction());
		Recipe recipe = meal.getParcelableExtra("com.fenvinor.mobile.model.meal");
		assertEquals(Long.valueOf(3), recipe.getId());
		assertEquals("Grilled Chicken with Rice", recipe.getName());

		Notification comment = notificationFor(message("recipe_comment", "5", "carla"));
		assertEquals("carla posted on your recipe!", shadowOf(comment).getContentText().toString());
		meal = opened(comment);
		assertEquals(MealDetailsActivity.class.getName(), meal.getComponent().getClassName());
		recipe = meal.getParcelableExtra("com.fenvinor.mobile.model.meal");
		assertEquals(Long.valueOf(5), recipe.getId());

		// A follow message has no recipe, so the notification opens the sender's profile by
		// username instead of a meal.
		Notification follow = notificationFor(message("user_follow", null, "dave"));
		assertTrue(shadowOf(follow).getContentText().toString().startsWith("dave Started following you"));
		Intent profile = opened(follow);
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("dave", profile.getStringExtra(UserProfileActivity.USERNAME_TAG));
	}

	@Test
	public void unknownKindPostsNothing() {
		notificationManager.cancelAll();
		// recipe_share is not one of the kinds the service turns into a notification.
		deliver(message("recipe_share", "3", "bob"));
		// Idling runs anything the service posted to the main thread, so a late notification would
		// appear before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notificationManager).getNotification(0));
		assertEquals(0, shadowOf(notificationManager).size());
	}
}
