/*
 * Drives the own profile, another user's profile and the followers list against the shared stub
 * server, checking both the views and the server's state. setUp signs in a fresh user and creates
 * two more, then makes me follow ann and makes ann and ben follow me, which gives counts of 1
 * following and 2 followers. It also sets a title that openProfile waits for as proof that the
 * profile has loaded. Every read or write of StubState happens inside server(...) or
 * synchronized(state). Views filled by background loads are polled with TestServer.await instead
 * of being read at once.
 */
package com.fenvinor.mobile.activity;

import static com.fenvinor.mobile.activity.FreshUser.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;
import com.fenvinor.mobile.adapter.UserListAdapter;
import com.fenvinor.mobile.utils.Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState;

/** Own profile, another user's profile, the followers list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the stub server's single state, shared by all tests. Fresh users keep the counts in
	 * each test down to the follows made in setUp.
	 */
	private StubState state;
	private StubState.User me;
	private StubState.User ann;
	private StubState.User ben;

	@Before
	public void setUp() {
		state = TestServer.get().state;
		me = FreshUser.signIn();
		ann = FreshUser.create();
		ben = FreshUser.create();
		server(() -> {
			state.follow(me.id, ann.id);
			state.follow(ann.id, me.id);
			state.follow(ben.id, me.id);
			// The title is the marker openProfile waits for. It must differ from whatever a
			// profile shows before its data arrives.
			me.user_title = "Fresh Sprout";
			return null;
		});
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private ActivityController<ProfileActivity> openProfile() {
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
				new ProfileActivity.ProfileIntent(context)).setup();
		View screen = controller.get().getWindow().getDecorView();
		// Once the title is shown, the profile request has come back and its views are filled, so
		// later reads don't see placeholders.
		TestServer.await(() -> text(screen, R.id.userTitleTV).equals("Fresh Sprout"));
		return controller;
	}

	@Test
	public void ownProfileShownAndSavedOnPause() {
		ActivityController<ProfileActivity> controller = openProfile();
		ProfileActivity profile = controller.get();
		View screen = profile.getWindow().getDecorView();
		assertEquals(me.username, text(screen, R.id.profileUsername));
		// One following (ann) and two followers (ann and ben), all from setUp.
		assertEquals("1", text(screen, R.id.followingCount));
		assertEquals("2", text(screen, R.id.followersCount));
		// The expected points come from the server's own JSON for the user, so the screen must
		// show that value exactly as the server formats it.
		assertEquals(server(() -> state.userJson(me).get("point").getAsString()), text(screen, R.id.pointsTV));

		((Spinner) profile.findViewById(R.id.targetSpinner)).setSelection(2);
		((Spinner) profile.findViewById(R.id.activitySpinner)).setSelection(1);
		((Spinner) profile.findViewById(R.id.sexSpinner)).setSelection(1);
		((EditText) profile.findViewById(R.id.weightEditText)).setText("71");
		((EditText) profile.findViewById(R.id.heightEditText)).setText("178");
		((CheckBox) profile.findViewById(R.id.notificationChb)).setChecked(false);
		// Pausing is what sends the profile to the server, and the await waits until the new
		// weight has arrived there.
		controller.pause();
		TestServer.await(() -> server(() -> Long.valueOf(71).equals(me.weight)));
		// Each spinner position is saved as an id one higher: target position 2 becomes target_id
		// 3, and positions 1 of activity and sex become 2.
		assertTrue(server(() -> me.target_id == 3 && me.activity_id == 2 && me.sex_id == 2 && me.height == 178
				&& !me.send_notification));

		// A cleared field is saved as no value, 0.
		((EditText) profile.findViewById(R.id.heightEditText)).setText("");
		// Resume and pause again to trigger a second save. The cleared height must then reach the
		// server as 0.
		controller.resume().pause();
		TestServer.await(() -> server(() -> Long.valueOf(0).equals(me.height)));
	}

	@Test
	public void changePasswordIsAskedOfServer() {
		// While this lock is held, the stub server can't touch the state, so the profile can't
		// load yet. The tap on the first screen therefore comes before any user is known.
		synchronized (state) {
			// Tapped while the profile is still loading: nothing to send yet.
			Robolectric.buildActivity(ProfileActivity.class, new ProfileActivity.ProfileIntent(context)).setup().get()
					.onChangePasswordBtnClicked(null);
		}
		ProfileActivity profile = openProfile().get();
		profile.onChangePasswordBtnClicked(null);
		// The toast is checked right after the click, before the server answers. The await then
		// confirms that the reset request for me's email reached the server.
		assertEquals("We send you email with instructions", ShadowToast.getTextOfLatestToast());
		TestServer.await(() -> server(() -> state.passwordResets.contains(me.email)));
	}

	@Test
	public void avatarChosenFromProviderWithoutPathIsUploaded() throws Exception {
		ProfileActivity profile = openProfile().get();
		// The picker is started for a result, and its intent is kept so the picked image can be
		// handed back through receiveResult.
		profile.getProfileAvatarFromChoosePhoto();
		Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
		// A document-provider content URI has no file path, so the screen can only read the image
		// through the content resolver, where the PNG is registered.
		Uri picked = Uri.parse("content://com.example.documents/document/avatar3");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 30×20 image. The server-side width check of 30 proves this exact picture was uploaded.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		TestServer.await(() -> server(() -> me.avatar != null && me.avatar.getWidth() == 30));
	}

	@Test
	public void otherUserFollowThenUnfollow() {
		// The assertions below treat carla as server user 3: her follower count and the follow
		// record are both looked up by that id.
		UserProfileActivity carla = Robolectric.buildActivity(UserProfileActivity.class,
				new UserProfileActivity.UserProfileIntent(context, "carla")).setup().get();
		View screen = carla.getWindow().getDecorView();
		TextView follow = (TextView) carla.findViewById(R.id.followBtn);
		// Target, follow state and avatar arrive as separate loads, so each one gets its own wait.
		// The avatar counts as loaded once the drawable is no longer the default profile_pic.
		TestServer.await(() -> text(screen, R.id.targetTextView).equals("Fit"));
		TestServer.await(() -> follow.getText().toString().equals("Follow"));
		ImageView avatar = (ImageView) carla.findViewById(R.id.profilePic);
		TestServer.await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.profile_pic);
		assertEquals(server(() -> state.userJson(state.user(3)).get("followers_count").getAsString()),
				text(screen, R.id.followersCount));

		// Each click waits for the label to flip before the follow record on the server is
		// checked, so the second click only starts after the first one has finished.
		follow.performClick();
		TestServer.await(() -> follow.getText().toString().equals("Unfollow"));
		assertTrue(server(() -> state.findFollow(me.id, 3) != null));
		follow.performClick();
		TestServer.await(() -> follow.getText().toString().equals("Follow"));
		assertTrue(server(() -> state.findFollow(me.id, 3) == null));
	}

	@Test
	public void buttonsBeforeTheUserIsKnownDoNothing() {
		// AsyncTasks are collected in held instead of being run, so the screen is built with
		// nothing loaded.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		UserProfileActivity carla = Robolectric.buildActivity(UserProfileActivity.class,
				new UserProfileActivity.UserProfileIntent(context, "carla")).setup().get();
		// With no user loaded, none of these three buttons may start an activity.
		carla.onFollowingBtnClicked(null);
		carla.onFollowersBtnClicked(null);
		carla.onRecipesBtnClicked(null);
		assertNull(shadowOf(carla).getNextStartedActivity());

		held.remove(0).run(); // the user arrives; the follow state is still asked of the server
		TestServer.await(() -> text(carla.getWindow().getDecorView(), R.id.followBtn).equals("Loading..."));
		// While the button reads "Loading...", a click must queue no new task, so the number of
		// held tasks stays the same.
		int tasks = held.size();
		carla.findViewById(R.id.followBtn).performClick();
		assertEquals(tasks, held.size());
	}

	@Test
	public void ownProfileHasNoFollowButton() {
		UserProfileActivity mine = Robolectric.buildActivity(UserProfileActivity.class,
				new UserProfileActivity.UserProfileIntent(context, me.username)).setup().get();
		// The button on one's own profile is hidden with INVISIBLE, not GONE. The followers count
		// still shows me's two followers.
		TestServer.await(() -> mine.findViewById(R.id.followBtn).getVisibility() == View.INVISIBLE);
		assertEquals("2", text(mine.getWindow().getDecorView(), R.id.followersCount));
	}

	/**
	 * Only child views currently attached to the list are searched. A row that isn't laid out yet
	 * gives null, which is why callers wait until both rows exist.
	 */
	private static View row(ListView list, String username) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.userlistItemUserName);
			if (name != null && ((TextView) name).getText().toString().equals(username)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static TextView followButton(ListView list, StubState.User user) {
		// This throws if the row isn't found. The await in the followers test checks row() first,
		// so it never gets here with null.
		return (TextView) row(list, user.username).findViewById(R.id.userListItemUserFollowBtn);
	}

	@Test
	public void followersListFollowUnfollowAndOpenProfile() throws Exception {
		ProfileActivity profile = openProfile().get();
		profile.onFollowersBtnClicked(null);
		Intent next = shadowOf(profile).getNextStartedActivity();
		// The list screen is built from the intent the profile started, so it receives whatever
		// extras the followers button set.
		UserListActivity users = Robolectric.buildActivity(UserListActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) users.findViewById(R.id.ptr)).getRefreshableView();
		TestServer.await(() -> Stream.of(ann, ben).allMatch(u -> row(list, u.username) != null
				&& followButton(list, u).getVisibility() == View.VISIBLE));
		// Tapping the list footer must open nothing.
		GroupsTest.tapFooter(list);
		assertNull(shadowOf(users).getNextStartedActivity());
		// me follows ann, so her button reads Unfollow. ann has one follower (me) and ben has
		// none.
		assertEquals("Unfollow", followButton(list, ann).getText().toString());
		assertEquals("1", text(row(list, ann.username), R.id.userlistItemUserFollowersValue));
		assertEquals("0", text(row(list, ben.username), R.id.userlistItemUserFollowersValue));

		// A row bound to ben is recycled for ann before ben's follow state arrives.
		UserListAdapter fresh = new UserListAdapter(users, R.layout.userlist_item,
				((UserListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems());
		// The item order comes from the server, so ann's position is looked up. The other of the
		// two positions is ben's.
		int annAt = fresh.getItems().get(0).getUsername().equals(ann.username) ? 0 : 1;
		View recycled = fresh.getView(1 - annAt, null, list);
		fresh.getView(annAt, recycled, list);
		String benUrl = Util.getIsFollowingPath(String.valueOf(me.id), String.valueOf(ben.id));
		// Ben's follow answer, taken from the server's real reply for his URL, is delivered after
		// the row has been rebound to ann. It must not change the row: the button stays hidden
		// until ann's own answer shows Unfollow.
		fresh.followBtnJsonCallback(benUrl, new JSONObject(Util.makeGetRequest(benUrl)), null);
		TextView recycledButton = (TextView) recycled.findViewById(R.id.userListItemUserFollowBtn);
		assertEquals(View.INVISIBLE, recycledButton.getVisibility());
		TestServer.await(() -> recycledButton.getVisibility() == View.VISIBLE);
		assertEquals("Unfollow", recycledButton.getText().toString());

		TextView followBen = followButton(list, ben);
		// me doesn't follow ben, so the button reads Follow. After the click, ben's follower count
		// goes from 0 to 1.
		assertEquals("Follow", followBen.getText().toString());
		followBen.performClick();
		TestServer.await(() -> followBen.getText().toString().equals("Unfollow"));
		assertTrue(server(() -> state.findFollow(me.id, ben.id) != null));
		assertEquals("1", text(row(list, ben.username), R.id.userlistItemUserFollowersValue));
		followBen.performClick();
		TestServer.await(() -> followBen.getText().toString().equals("Follow"));
		assertTrue(server(() -> state.findFollow(me.id, ben.id) == null));

		// Tapping a row opens that user's profile, with the username passed under USERNAME_TAG.
		row(list, ann.username).performClick();
		Intent open = shadowOf(users).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ann.username, open.getStringExtra(UserProfileActivity.USERNAME_TAG));
	}
}
