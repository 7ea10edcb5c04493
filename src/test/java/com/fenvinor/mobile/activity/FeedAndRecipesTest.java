/*
 * Robolectric tests drive the For Me pager, the feed list, one user's recipe feed, the recipe list
 * and Data.getRows against the shared stub server, with the seeded user of id 1 stored as signed
 * in before each test. Expected content is rebuilt from server.state while holding its lock
 * (serverFeed, firstRecipePage) and compared with what the adapters show (shown, key), so both
 * sides must render a feed row into the same "action user subject" string. Slow answers are
 * simulated by holding the state's monitor, and failing ones by adding a path to server.failing,
 * which is always removed in a finally block so later tests see a working server.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;
import com.fenvinor.mobile.database.model.Feed;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;
import stubserver.StubState;

/** For Me, feed, recipe list and Data.getRows, for the stored user anna (id 1). */
@RunWith(RobolectricTestRunner.class)
public class FeedAndRecipesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StubServer server;

	/** Stores anna as signed in, the way sign-in does. */
	static void storeAnna() {
		// Reads user 1 under the state lock through FreshUser.server, then writes that user's
		// credentials into the app's shared preferences.
		FreshUser.signIn(FreshUser.server(() -> TestServer.get().state.user(1)));
	}

	@Before
	public void signedInAsAnna() {
		server = TestServer.get();
		storeAnna();
	}

	private static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls check
		// consecutive launches in order; it throws a NullPointerException when nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void forMeShowsSuggestedRecipesAndOpensTheMeal() {
		FormeActivity forme = Robolectric.buildActivity(FormeActivity.class,
				new FormeActivity.FormeIntent(context)).setup().get();
		ViewPager pager = (ViewPager) forme.findViewById(R.id.formePagerVP);
		// Three pages in the adapter and a visible clickable area on the current page are taken as
		// the first recipe having been bound.
		TestServer.await(() -> pager.getAdapter().getCount() == 3
				&& forme.findViewById(R.id.keepCalmLL).getVisibility() == View.VISIBLE);

		String title = ((TextView) forme.findViewById(R.id.recipeTitleForme)).getText().toString();
		assertNotNull(((ImageView) forme.findViewById(R.id.recipePhotoForme)).getDrawable());
		// The lock keeps the server thread from changing the recipes list while it is iterated.
		synchronized (server.state) {
			boolean forAnnasGoal = false;
			for (StubState.Recipe r : server.state.recipes) {
				// The |= accumulates over all recipes, so the shown title passes if any recipe has
				// that name and target_id 1.
				forAnnasGoal |= r.name.equals(title) && r.target_id == 1;
			}
			assertTrue(title, forAnnasGoal);
		}

		forme.findViewById(R.id.keepCalmLL).performClick();
		Intent meal = shadowOf(forme).getNextStartedActivity();
		assertEquals(MealDetailsActivity.class.getName(), meal.getComponent().getClassName());
		// The extra key must be exactly the one the activity writes, or getParcelableExtra returns
		// null and getName throws.
		assertEquals(title, ((Recipe) meal.getParcelableExtra("com.fenvinor.mobile.model.meal")).getName());

		// Slow answers: pages 3 and 1 are made while the server still holds their downloads.
		synchronized (server.state) {
			// Jumping to index 2 and then 1 without smooth scrolling leaves pages 0, 1 and 2
			// attached, because a ViewPager keeps one neighbour on each side of the current page
			// by default.
			pager.setCurrentItem(2, false);
			pager.setCurrentItem(1, false);
		}
		// Once the lock is released the held downloads finish; all three children must then be
		// visible.
		TestServer.await(() -> pager.getChildCount() == 3 && allPagesShown(pager));
		// Clicking each page must open the recipe that page shows, so an answer bound to the wrong
		// page after the delay fails here.
		for (int i = 0; i < 3; i++) {
			View page = pager.getChildAt(i);
			page.findViewById(R.id.keepCalmLL).performClick();
			Recipe opened = shadowOf(forme).getNextStartedActivity().getParcelableExtra("com.fenvinor.mobile.model.meal");
			assertEquals(((TextView) page.findViewById(R.id.recipeTitleForme)).getText().toString(), opened.getName());
		}

		// Each menu click is checked through started(), which consumes the intent, so the second
		// assertion sees only the profile launch.
		shadowOf(forme).clickMenuItem(R.id.feedNav);
		assertEquals(FeedActivity.class.getName(), started(forme));
		shadowOf(forme).clickMenuItem(R.id.profileNav);
		assertEquals(ProfileActivity.class.getName(), started(forme));
	}

	/**
	 * Returns true when there are no children, so callers also check the child count.
	 */
	private static boolean allPagesShown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.keepCalmLL).getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private FeedActivity feed() {
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new FeedActivity.FeedIntent(context))
				.setup().get();
		// The adapter is set after the first page arrives, so it is null-checked before its count;
		// six rows is one full first page.
		TestServer.await(() -> feed.adapter != null && feed.adapter.getCount() == 6);
		return feed;
	}

	/** What a feed row stands for: action, user and the recipe name, comment or topic subject. */
	private static String key(Feed f) {
		// Picks the recipe name, else the comment content, else the group subject; a row with none
		// of them is not expected here and would throw.
		return f.getAction() + " " + f.getUsername() + " " + (f.getRecipe() != null ? f.getRecipe().getName()
				: f.getComment() != null ? f.getComment().getContent() : f.getGroup().getSubject());
	}

	/** The server's feed of those authors (null: everyone), only recipes tagged so unless tag is null. */
	private List<String> serverFeed(Set<Long> authors, String tag) {
		List<String> keys = new ArrayList<String>();
		synchronized (server.state) {
			StubState s = server.state;
			for (StubState.FeedEvent e : s.feedOf(authors)) {
				// Since && binds tighter than ||, a non-null tag keeps only events that have a
				// recipe carrying that tag, so comment and topic events drop out entirely.
				if (tag == null || e.recipe_id != null && s.recipe(e.recipe_id).tags.contains(tag)) {
					// Builds the same string as key(), with the topic's subject standing in for
					// the client's group subject, so the two lists compare with equals.
					keys.add(e.action + " " + s.user(e.user_id).username + " " + (e.recipe_id != null
							? s.recipe(e.recipe_id).name : e.comment_id != null ? s.comment(e.comment_id).content
							: s.topic(e.topic_id).subject));
				}
			}
		}
		return keys;
	}

	private static List<String> shown(FeedActivity feed) {
		// Items are read in adapter order, so comparisons also check ordering.
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < feed.adapter.getCount(); i++) {
			keys.add(key((Feed) feed.adapter.getItem(i)));
		}
		return keys;
	}

	@Test
	public void feedLoadsMorePagesToTheEndAndFiltersByTag() {
		FeedActivity feed = feed();
		ListView list = (ListView) feed.findViewById(R.id.feedList);
		TextView footer = (TextView) list.findViewById(R.id.loadMoreTV);
		// A page that fails is told and asked for again by the next tap.
		FreshUser.server(() -> server.failing.add("feeds.json"));
		try {
			feed.onloadMoreBtnClicked(null);
			TestServer.await(() -> "Sorry, the feed could not be loaded :(".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			FreshUser.server(() -> server.failing.remove("feeds.json"));
		}
		// Starts at page 2 because feed() already loaded page 1; the footer reading "SCROLL TO
		// TOP" marks the end, and page < 20 only stops an endless loop after 18 taps.
		for (int page = 2; !"SCROLL TO TOP".equals(footer.getText().toString()); page++) {
			assertTrue(page < 20);
			int before = feed.adapter.getCount();
			feed.onloadMoreBtnClicked(null);
			// Waits for either more rows or the end footer, since the last request may add no rows
			// at all.
			TestServer.await(() -> feed.adapter.getCount() > before || "SCROLL TO TOP".equals(
					((TextView) list.findViewById(R.id.loadMoreTV)).getText().toString()));
			// The footer is looked up again on each round so the loop condition reads the view the
			// list currently holds.
			footer = (TextView) list.findViewById(R.id.loadMoreTV);
		}
		// After the last page the whole server feed, in server order, must equal the shown rows.
		assertEquals(serverFeed(null, null), shown(feed));

		((EditText) feed.findViewById(R.id.findByTagsET)).setText("breakfast");
		feed.onFindByTagsBtnClicked(null);
		// Asserted with no await, so the tag search has to take effect on the screen
		// synchronously.
		assertEquals(serverFeed(null, "breakfast"), shown(feed));
	}

	@Test
	public void dropdownShowsMineAndFollowedFeeds() {
		FeedActivity feed = feed();
		// Navigation item 1 is expected to show only author 1's events and item 2 those of authors
		// 2 and 3, each as a first page of six.
		feed.getSupportActionBar().setSelectedNavigationItem(1);
		TestServer.await(() -> shown(feed).equals(serverFeed(Set.of(1L), null).subList(0, 6)));
		feed.getSupportActionBar().setSelectedNavigationItem(2);
		TestServer.await(() -> shown(feed).equals(serverFeed(Set.of(2L, 3L), null).subList(0, 6)));
		feed.onloadMoreBtnClicked(null);
		List<String> followed = serverFeed(Set.of(2L, 3L), null);
		// After one more page up to twelve rows; Math.min covers a followed feed shorter than two
		// pages, e.g. nine events gives subList(0, 9).
		TestServer.await(() -> shown(feed).equals(followed.subList(0, Math.min(12, followed.size()))));
	}

	@Test
	public void profileRecipesLoadMoreOfThatUser() {
		// A fresh cook with seven recipes gives a first page of six and a second page of exactly
		// one.
		StubState.User cook = FreshUser.create();
		FreshUser.server(() -> {
			for (int i = 1; i <= 7; i++) {
				server.state.createRecipe(cook.id, 1, "Dish " + i, "Cooked.", "lunch", List.of("rice"),
						new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
			}
			// Returns null only because FreshUser.server takes a Supplier.
			return null;
		});
		// The intent carries the path of that cook's feed, so the screen pages through one user's
		// events instead of the main feed.
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new FeedActivity.FeedIntent(context,
				Util.getMyFeedListPath("1", String.valueOf(cook.id)), true)).setup().get();
		List<String> cooks = serverFeed(Set.of(cook.id), null);
		TestServer.await(() -> feed.adapter != null && shown(feed).equals(cooks.subList(0, 6)));
		feed.onloadMoreBtnClicked(null);
		// Waiting for more than six rows proves the second page was fetched for the same user.
		TestServer.await(() -> feed.adapter.getCount() > 6);
		assertEquals(cooks, shown(feed));
		// A load that worked shows no toast at all.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void feedOpensMealRefreshedOnReturnAndItsAuthor() {
		FeedActivity feed = feed();
		int position = 0;
		// Scans for the first "create" row with a recipe; with none it runs past the adapter's end
		// and throws.
		while (!"create".equals(((Feed) feed.adapter.getItem(position)).getAction())
				|| ((Feed) feed.adapter.getItem(position)).getRecipe() == null) {
			position++;
		}
		Recipe recipe = ((Feed) feed.adapter.getItem(position)).getRecipe();
		ListView list = (ListView) feed.findViewById(R.id.feedList);
		// A null convertView makes the adapter build a fresh row, so it reflects the item's
		// current data.
		View row = feed.adapter.getView(position, null, list);
		row.findViewById(R.id.toptext).performClick();
		// The meal is started for a result, which is how the feed later learns the meal changed.
		ShadowActivity.IntentForResult opened = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(MealDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(recipe.getId(), ((Recipe) opened.intent.getParcelableExtra("com.fenvinor.mobile.model.meal")).getId());

		// While the meal is open, someone else likes it; back returns to the feed.
		long likes;
		synchronized (server.state) {
			// nanoTime keeps the user name unique on the shared server across tests.
			StubState.User fan = server.state.createUser("fan" + System.nanoTime(), "fan@example.com", "x", "", "");
			server.state.like(fan.id, recipe.getId());
			// The count is read after the like so it is the value the feed must show on return.
			likes = server.state.likeCount(recipe.getId());
		}
		MealDetailsActivity details = Robolectric.buildActivity(MealDetailsActivity.class, opened.intent).setup().get();
		details.onBackPressed();
		// Hands the meal screen's result code and intent back to the feed, as returning from it
		// would.
		shadowOf(feed).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		final int at = position;
		// The feed item's like count must reach the server's count, e.g. one more than before if
		// no one else liked it meanwhile.
		TestServer.await(() -> likes == ((Feed) feed.adapter.getItem(at)).getRecipe().getLike_count());
		row = feed.adapter.getView(position, null, list);
		assertEquals(String.valueOf(likes), ((TextView) row.findViewById(R.id.recipeFeedLikeItButton)).getText().toString());

		row.findViewById(R.id.authorRL).performClick();
		Intent author = shadowOf(feed).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), author.getComponent().getClassName());
		// The profile is opened by username, taken from the recipe's author.
		assertEquals(recipe.getUser().getUsername(), author.getStringExtra(UserProfileActivity.USERNAME_TAG));
	}

	/** The names of the server's first page of recipes, newest first, six a page. */
	private List<String> firstRecipePage() {
		List<String> names = new ArrayList<String>();
		synchronized (server.state) {
			// Walks the recipes list from its end, taking the newest as the last added, until six
			// names are collected; fewer than six recipes would hit index -1.
			for (int i = server.state.recipes.size() - 1; names.size() < 6; i--) {
				names.add(server.state.recipes.get(i).name);
			}
		}
		return names;
	}

	@Test
	public void recipeListShowsRowsAndOpensTheMeal() {
		RecipeListActivity recipes = Robolectric.buildActivity(RecipeListActivity.class,
				new RecipeListActivity.RecipeListIntent(context, Util.getRecipeListPath("1", "6"))).setup().get();
		ListView list = recipes.getListView();
		TestServer.await(() -> list.getAdapter().getCount() == 6);
		List<String> names = new ArrayList<String>();
		List<ImageView> photos = new ArrayList<ImageView>();
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.toptext)).getText().toString());
			photos.add((ImageView) row.findViewById(R.id.recipeImage));
		}
		assertEquals(firstRecipePage(), names);
		// Photos load after the rows are bound, so only their presence is awaited.
		TestServer.await(() -> photos.stream().allMatch(photo -> photo.getDrawable() != null));

		// Clicks position 1 with id 1; the started meal must be the second name of the page.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent meal = shadowOf(recipes).getNextStartedActivity();
		assertEquals(MealDetailsActivity.class.getName(), meal.getComponent().getClassName());
		assertEquals(names.get(1), ((Recipe) meal.getParcelableExtra("com.fenvinor.mobile.model.meal")).getName());
	}

	@Test
	public void dataGetRowsReturnsPagesOfSixUntilTheLast() {
		// The Pair's first field tells whether more pages follow and its second holds the recipes
		// of that page.
		Pair<Boolean, List<Recipe>> page = Data.getRows(1);
		List<String> names = new ArrayList<String>();
		for (Recipe r : page.second) {
			names.add(r.getName());
		}
		assertEquals(firstRecipePage(), names);
		assertTrue(page.first);

		int total = FreshUser.server(() -> server.state.recipes.size());
		// total / 6 + 1 is the page holding the remainder, e.g. 20 recipes give page 4 with 20 % 6
		// = 2 rows; a multiple of six would expect an empty page.
		Pair<Boolean, List<Recipe>> last = Data.getRows(total / 6 + 1);
		assertEquals(total % 6, last.second.size());
		assertFalse(last.first);

		FreshUser.server(() -> server.failing.add("recipes.json"));
		try {
			// A failed request gives null for the flag, distinct from the false of a real last
			// page.
			assertNull("a failed page is not the last", Data.getRows(1).first);
		} finally {
			FreshUser.server(() -> server.failing.remove("recipes.json"));
		}
	}
}
