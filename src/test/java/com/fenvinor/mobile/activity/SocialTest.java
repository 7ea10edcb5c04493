/*
 * Checks Facebook and Twitter sign-in, logout, importing an avatar from Facebook, invites and
 * sharing a new recipe, all against the stub server. System properties give the identities and
 * endpoints the social code sees. Each test sets the identity properties it needs and drives a
 * screen. It then reads the stub state, the app's FENVINOR_SETTINGS preferences, the started
 * intents and toasts, or the static lists in which Facebook and TwitterStandIn record posts and
 * tweets. After every test, clearIdentities removes the identity properties and points the server
 * and graph URLs back at the stub, because one test moves them to an unreachable address.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;
import stubserver.TwitterStandIn;

/**
 * Facebook sign-in, Twitter sign-up and sign-in, logout, avatar import from
 * Facebook, invites, sharing a new recipe on Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * Properties that set the social identity. They are cleared after every test, so a test that
	 * sets none of them sees no identity at all.
	 */
	private static final String[] PROPERTIES = { "facebook.id", "facebook.name", "facebook.email",
			"twitter.screen_name", "twitter.id" };

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app keeps its session in. Tests seed tokens in it and read
	 * back the stored user.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE);
	private StubServer server;
	/**
	 * The current nanosecond clock in base 36. It is appended to names, emails and ids so that
	 * accounts left in the shared server by earlier tests never collide.
	 */
	private final String n = Long.toString(System.nanoTime(), 36);

	@Before
	public void startServer() {
		server = TestServer.get();
	}

	@After
	public void clearIdentities() {
		for (String p : PROPERTIES) {
			System.clearProperty(p);
		}
		// The URLs are restored rather than cleared, because the avatar test points them at an
		// unreachable address during the test.
		System.setProperty("fenvinor.server.url", server.url());
		System.setProperty("facebook.graph.url", server.url() + "graph/");
	}

	private StubState.User user(String name) {
		synchronized (server.state) {
			return server.state.userByName(name);
		}
	}

	private int avatarVersion(String name) {
		synchronized (server.state) {
			return server.state.userByName(name).avatar_version;
		}
	}

	private StubState.User newUser(String provider, String uid) {
		synchronized (server.state) {
			// The username and email are built from the provider name plus n. The password is
			// always "pw", and the provider and uid link the account to the social identity.
			return server.state.createUser(provider + n, provider + n + "@example.org", "pw", provider, uid);
		}
	}

	/** The Facebook identity and the session a Facebook sign-in leaves stored. */
	private void storeFacebookSession(String fbId) {
		// Along with the identity property, this stores a token that expires an hour ahead
		// (3,600,000 ms) and the Facebook user id, the keys a Facebook sign-in leaves behind.
		System.setProperty("facebook.id", fbId);
		prefs.edit().putString("access_token", "fb-token").putLong("expires", System.currentTimeMillis() + 3600000)
				.putString("FACEBOOK_USERNAME_ID", fbId).commit();
	}

	private static Intent nextStarted(Activity a) {
		// The one-element array lets the lambda pass the intent out. getNextStartedActivity
		// removes what it returns, so the first non-null intent has to be kept.
		Intent[] got = new Intent[1];
		TestServer.await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	private static void awaitIncrease(IntSupplier count, int before) {
		TestServer.await(() -> count.getAsInt() > before);
	}

	// Facebook sign-in from the start screen's options menu

	private StartActivity facebookStart() {
		// The options menu is built through the panel callbacks into a RoboMenu, and the Facebook
		// item must be visible before it is selected. Selecting it starts the sign-in.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(start);
		assertTrue(start.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		MenuItem facebook = menu.findItem(R.id.facebookStart);
		assertTrue(facebook.isVisible());
		start.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, facebook);
		return start;
	}

	@Test
	public void facebookSignInOfNewIdentityCreatesAccountAndShowsInviteOnlyDialog() {
		// A fixed prefix plus up to six digits from the clock gives a Facebook id that no account
		// has yet.
		System.setProperty("facebook.id", "77" + System.nanoTime() % 1000000);
		System.setProperty("facebook.name", "Fiona" + n);
		System.setProperty("facebook.email", "fiona" + n + "@example.org");
		StartActivity start = facebookStart();

		// The dialog appears only after the server answers, so the test waits for it before
		// reading.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Only users who get INVITE"));
		StubState.User u = user("fiona" + n);
		assertEquals("facebook", u.provider);
		assertEquals(System.getProperty("facebook.id"), u.uid);
		// The new account's id is stored as the signed-in user, even though no screen opens.
		assertEquals(String.valueOf(u.id), prefs.getString("FENVINOR_USERNAME_ID", null));
		// An avatar_version above 1 shows that the Facebook picture was uploaded for the new
		// account.
		awaitIncrease(() -> avatarVersion("fiona" + n), 1);
		// A new account stays on the start screen behind the invite-only dialog, neither starting
		// another screen nor finishing.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(start.isFinishing());

		// Another new identity gets a password of its own.
		start.findOrCreateFacebookAccount("Gina" + n, "gina" + n + "@example.org", "78" + System.nanoTime() % 1000000);
		// Each account created this way gets its own password, so two of them never share one.
		assertNotEquals(u.password, user("gina" + n).password);
		awaitIncrease(() -> avatarVersion("gina" + n), 1);
	}

	@Test
	public void facebookSignInOfLoginableAccountOpensForMe() {
		// An existing account already linked to the Facebook uid, so the sign-in finds it instead
		// of creating one.
		StubState.User u = newUser("facebook", "44" + n);
		System.setProperty("facebook.id", u.uid);
		System.setProperty("facebook.name", u.username);
		System.setProperty("facebook.email", u.email);
		StartActivity start = facebookStart();

		assertStarted(FormeActivity.class, nextStarted(start));
		TestServer.await(start::isFinishing); // finish() comes from the Facebook runner's thread
		assertEquals(String.valueOf(u.id), prefs.getString("FENVINOR_USERNAME_ID", null));
		// The loginable flag is stored as the string "true", not as a boolean.
		assertEquals("true", prefs.getString("FENVINOR_USER_LOGINABLE", null));
	}

	@Test
	public void facebookSignInWithoutFacebookAccountShowsFailure() {
		// No facebook.id is set, so the sign-in fails. The toast is already there when
		// facebookStart returns.
		StartActivity start = facebookStart();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(prefs.getString("FENVINOR_USERNAME", null));
	}

	// Twitter sign-up and sign-in

	/** Taps the Twitter button, lets the browser follow Twitter's authorize page back to the app. */
	private Activity twitterSignIn(Class<? extends LoginActivity> screen, int button) throws Exception {
		ActivityController<? extends LoginActivity> controller = Robolectric.buildActivity(screen).setup();
		LoginActivity activity = controller.get();
		activity.findViewById(button).performClick();
		Intent browser = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The authorize URL the app sent to the browser is opened without following redirects.
		// That way the 302's Location, the app's callback, can be handed to the activity as a new
		// VIEW intent, the way a browser would.
		HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getHeaderField("Location"))));
		return activity;
	}

	@Test
	public void twitterSignUpCreatesAccountAndSignInFindsIt() throws Exception {
		String name = "tw" + n;
		System.setProperty("twitter.screen_name", name);
		// The Twitter id is made from up to nine digits of the clock, so it is new for each run of
		// the test.
		System.setProperty("twitter.id", String.valueOf(System.nanoTime() % 1000000000));
		Activity signup = twitterSignIn(SignupActivity.class, R.id.twitterSignupBtn);
		assertStarted(FormeActivity.class, nextStarted(signup));
		StubState.User u = user(name);
		assertEquals("twitter", u.provider);
		assertEquals(System.getProperty("twitter.id"), u.uid);
		// Once sign-up finishes, avatar_version must be 2, the same value the Facebook import test
		// reaches after one upload.
		assertEquals(2, u.avatar_version);

		// Clearing the preferences drops the session that sign-up stored, so the login screen must
		// find the account through Twitter alone.
		prefs.edit().clear().commit();
		Activity login = twitterSignIn(LoginActivity.class, R.id.twitterLoginBtn);
		assertStarted(FormeActivity.class, nextStarted(login));
		assertTrue(login.isFinishing());
		assertEquals(name, prefs.getString("FENVINOR_USERNAME", null));
		assertEquals(String.valueOf(u.id), prefs.getString("FENVINOR_USERNAME_ID", null));
	}

	@Test
	public void twitterSignInWithoutAccountShowsFailure() throws Exception {
		// No account has this screen name, so the Twitter login can't match one.
		System.setProperty("twitter.screen_name", "nobody" + n);
		Activity login = twitterSignIn(LoginActivity.class, R.id.twitterLoginBtn);
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.twitter_login_failure), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(prefs.getString("FENVINOR_USERNAME", null));
	}

	// Logout

	@Test
	public void logoutClearsStoredUserAndReturnsToStartWithTaskCleared() {
		// The Facebook, Twitter and app sessions are all stored, so the logout has each kind to
		// clear.
		FreshUser.signIn(user("carla"));
		prefs.edit().putString("TWITTER_ACCESS_TOKEN", "at").putString("TWITTER_ACCESS_TOKEN_SECRET", "ats").commit();
		storeFacebookSession("100003");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		shadowOf(about).clickMenuItem(AbstractActivity.LOGOUT_MENU);

		Intent start = shadowOf(about).getNextStartedActivity();
		assertStarted(StartActivity.class, start);
		// Only these three flags are masked and compared: all of them must be set, and any other
		// flags are allowed.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		assertEquals(flags, start.getFlags() & flags);
		assertTrue(about.isFinishing());
		assertNull(prefs.getString("FENVINOR_USERNAME", null));
		// The loginable flag is set to "false" rather than removed.
		assertEquals("false", prefs.getString("FENVINOR_USER_LOGINABLE", null));
		assertFalse(prefs.contains("TWITTER_ACCESS_TOKEN"));
		assertFalse(prefs.contains("access_token"));
	}

	// Avatar import, invites: the own profile screen

	/** The own profile, once the user and the avatar are loaded. */
	private ProfileActivity profile() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		View fb = profile.findViewById(R.id.inviteFriendsFbBtn);
		View tw = profile.findViewById(R.id.inviteFriendsTwBtn);
		View progress = profile.findViewById(R.id.profilePicProgresBar);
		// Waits until at least one invite button is disabled and the avatar progress bar is
		// hidden. The invite tests then expect their own provider's button to be enabled.
		TestServer.await(() -> !(fb.isEnabled() && tw.isEnabled()) && progress.getVisibility() != View.VISIBLE);
		return profile;
	}

	@Test
	public void avatarImportFromFacebookUploadsAndShowsPicture() throws Exception {
		StubState.User u = newUser("facebook", "55" + n);
		FreshUser.signIn(u);
		storeFacebookSession(u.uid);
		ProfileActivity profile = profile();
		ImageView picture = (ImageView) profile.findViewById(R.id.profilePic);
		// The first drawable is kept so the test can check that the import replaced it.
		Drawable before = picture.getDrawable();

		picture.performClick();
		// Item 0 of the avatar dialog is the Facebook import.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// avatar_version rising past 1 shows the upload reached the server. The sending progress
		// bar must also be hidden before the picture is compared.
		awaitIncrease(() -> avatarVersion(u.username), 1);
		View sending = profile.findViewById(R.id.sendProfilePicProgresBar);
		TestServer.await(() -> sending.getVisibility() != View.VISIBLE);
		assertNotSame(before, picture.getDrawable());

		// Facebook's picture, then the upload, cannot be had: each shows the failure
		System.setProperty("facebook.graph.url", TestServer.unreachableUrl());
		picture.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestServer.await(() -> "Upload avatar failed :(".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("facebook.graph.url", server.url() + "graph/");
		System.setProperty("fenvinor.server.url", TestServer.unreachableUrl());
		// Resetting the toasts keeps the next await from matching the toast left by the first
		// failure.
		ShadowToast.reset();
		picture.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestServer.await(() -> "Upload avatar failed :(".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, avatarVersion(u.username));
	}

	@Test
	public void avatarImportWithoutFacebookSignInAsksForIt() {
		// anna has no Facebook session stored, so the import asks for a Facebook sign-in first.
		FreshUser.signIn(user("anna"));
		profile().findViewById(R.id.profilePic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("First login by Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteOnTwitterTweets() {
		StubState.User u = newUser("twitter", "66" + n);
		FreshUser.signIn(u);
		prefs.edit().putString("TWITTER_ACCESS_TOKEN", "66-at").putString("TWITTER_ACCESS_TOKEN_SECRET", "ats").commit();
		// The tweet count is taken first, so the new tweet is the one at index tweets.
		int tweets = TwitterStandIn.TWEETS.size();
		View invite = profile().findViewById(R.id.inviteFriendsTwBtn);
		assertTrue(invite.isEnabled());

		invite.performClick();

		TestServer.await(() -> "Great, your friends will see this tweet, thx!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tweets + 1, TwitterStandIn.TWEETS.size());
		assertTrue(TwitterStandIn.TWEETS.get(tweets).contains("healthy meals app"));
	}

	@Test
	public void inviteOnFacebookPostsToFeed() {
		StubState.User u = newUser("facebook", "88" + n);
		FreshUser.signIn(u);
		storeFacebookSession(u.uid);
		// The post count is taken first, so the new post is the one at index posts.
		int posts = Facebook.POSTS.size();
		View invite = profile().findViewById(R.id.inviteFriendsFbBtn);
		assertTrue(invite.isEnabled());

		invite.performClick();

		TestServer.await(() -> "Great, your friends will see this FB post, thx!".equals(ShadowToast.getTextOfLatestToast()));
		Facebook.Post post = Facebook.POSTS.get(posts);
		assertEquals("me/feed", post.graphPath);
		assertTrue(post.params.getString("message").contains("healthy meals app"));
	}

	// A new recipe with "share on Facebook" on

	@Test
	public void newRecipeSharedOnFacebookPostsGoalMessageAndPhoto() throws Exception {
		StubState.User u = newUser("facebook", "99" + n);
		FreshUser.signIn(u);
		storeFacebookSession(u.uid);
		// A 40×30 PNG in a temp file, passed to the screen by its path as the recipe photo.
		File photo = File.createTempFile("recipe", ".png");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		AddRecipeActivity add = Robolectric.buildActivity(AddRecipeActivity.class,
				new AddRecipeActivity.AddRecipeActivityIntent(context, photo.getPath())).setup().get();
		((EditText) add.findViewById(R.id.recipeNameEt)).setText("Bulk oats " + n);
		((EditText) add.findViewById(R.id.recipeDescriptionEt)).setText("Oats with milk");
		((EditText) add.findViewById(R.id.recipeIngredientsEt)).setText("oats");
		((ViewPager) add.findViewById(R.id.addRecipeVP)).setCurrentItem(1);
		((Spinner) add.findViewById(R.id.recipeCategorySpn)).setSelection(2); // Gain Weight
		((EditText) add.findViewById(R.id.recipeTagEt)).setText("breakfast");
		// This turns on sharing on Facebook. The post count is taken after the click, so only the
		// post made on finishing is counted.
		add.findViewById(R.id.addFacebookBtn).performClick();
		int posts = Facebook.POSTS.size();

		// The custom view of the action bar is the FINISH button.
		add.getSupportActionBar().getCustomView().performClick(); // FINISH

		assertStarted(FeedActivity.class, nextStarted(add));
		assertEquals("Great, you added a recipe.", ShadowToast.getTextOfLatestToast());
		// The Facebook post may come after FeedActivity has started, so the test waits for it.
		awaitIncrease(Facebook.POSTS::size, posts);
		Facebook.Post post = Facebook.POSTS.get(posts);
		assertEquals("me/photos", post.graphPath);
		StubState.Recipe recipe = null;
		synchronized (server.state) {
			// The name carries n, so the matching recipe is this test's own. If several matched,
			// the last one would be kept.
			for (StubState.Recipe r : server.state.recipes) {
				recipe = r.name.equals("Bulk oats " + n) ? r : recipe;
			}
		}
		assertEquals(u.id, recipe.user_id);
		// Spinner position 2 is stored as target_id 1, and that target selects the weight-gain
		// message below.
		assertEquals(1, recipe.target_id); // Gain Weight
		// The message ends with the recipe's public URL, built from the server URL and the
		// recipe's slug.
		assertEquals("I added on Fenvinor fantastic healthy recipe for weight gain. Do you want to put on weight with me? :) "
				+ server.url() + "recipes/" + recipe.slug, post.params.getString("message"));
		// The photo sent with the post must decode as an image.
		byte[] source = post.params.getByteArray("source");
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(source)));
	}
}
