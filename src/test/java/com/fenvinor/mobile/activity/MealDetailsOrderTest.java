/*
 * Tests the meal screen's likes, comments and back result, a Recipe's parcel round trip, and the
 * order flow from the meal screen into OrderActivity. Each meal screen gets a Recipe parsed with
 * Gson from the server's recipe JSON, so it starts from the same data as in the app. Each test
 * signs in a fresh user so likes, comments and orders are its own; failures are simulated through
 * TestServer's failing set, removed in finally.
 */
package com.fenvinor.mobile.activity;

import static com.fenvinor.mobile.activity.FreshUser.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState;

/** Meal details (like, unlike, comments, back to the feed) and ordering a meal. */
@RunWith(RobolectricTestRunner.class)
public class MealDetailsOrderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StubState state;
	private StubState.User me;

	@Before
	public void setUp() {
		state = TestServer.get().state;
		me = FreshUser.signIn();
	}

	/** The meal screen for the recipe as the app gets it: Gson from the server's recipes/{id}.json. */
	private MealDetailsActivity openMeal(long recipeId) throws Exception {
		// The recipe is fetched and parsed on the test thread before the screen is built.
		Recipe recipe = new Gson().fromJson(Util.makeGetRequest(Util.getRecipePath(String.valueOf(recipeId))), Recipe.class);
		return Robolectric.buildActivity(MealDetailsActivity.class,
				new MealDetailsActivity.MealDetailsIntent(context, recipe)).setup().get();
	}

	private static boolean listed(LinearLayout comments, String text) {
		// Looks for the text in each child's comment view, in the order the comments are listed.
		for (int i = 0; i < comments.getChildCount(); i++) {
			TextView row = (TextView) comments.getChildAt(i).findViewById(R.id.commentListComment);
			if (text.equals(row.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void likeUnlikeAndCommentReachServerAndScreen() throws Exception {
		MealDetailsActivity meal = openMeal(1);
		Button like = (Button) meal.findViewById(R.id.recipeLikeItButton);
		LinearLayout comments = (LinearLayout) meal.findViewById(R.id.commentsLL);
		int likes = server(() -> state.likeCount(1));
		// A clickable like button, the server's count and a seeded comment together mark the
		// screen as fully loaded.
		TestServer.await(() -> like.isClickable() && like.getText().toString().equals("" + likes)
				&& listed(comments, "Looks tasty!"));
		assertEquals("1. Oat Porridge with Banana", ((TextView) meal.findViewById(R.id.nameTextView)).getText().toString());
		// The order button must be enabled for this recipe, unlike recipe 3 below.
		assertTrue(((Button) meal.findViewById(R.id.orderBtn)).isEnabled());

		like.performClick();
		TestServer.await(() -> like.getText().toString().equals("" + (likes + 1)));
		assertTrue(like.isSelected());
		// The server must hold this user's like and the count must be exactly one higher.
		assertTrue(server(() -> state.findLike(me.id, 1) != null && state.likeCount(1) == likes + 1));
		like.performClick();
		TestServer.await(() -> like.getText().toString().equals("" + likes));
		assertFalse(like.isSelected());
		// Unliking removes the like, and the button returns to the old count and unselected.
		assertTrue(server(() -> state.findLike(me.id, 1) == null));

		String text = "Nice with cinnamon " + me.username;
		((EditText) meal.findViewById(R.id.commentEditText)).setText(text);
		meal.onCommentCreateClick(null);
		TestServer.await(() -> listed(comments, text));
		// The comment must be stored for this user on recipe 1 with the same text.
		assertTrue(server(() -> state.comments.stream().anyMatch(c -> c.user_id == me.id && c.recipe_id == 1
				&& text.equals(c.content))));

		meal.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(meal).getResultCode());
		// The changed flag is the string "true", which the feed reads to refresh the meal.
		assertEquals("true", shadowOf(meal).getResultIntent().getStringExtra("MEAL_DETAILS_CHANGED"));

		// A meal opened from a list comes through a parcel; its photo keeps its address.
		Parcel parcel = Parcel.obtain();
		new Gson().fromJson(Util.makeGetRequest(Util.getRecipePath("1")), Recipe.class).writeToParcel(parcel, 0);
		// Rewinding the parcel to its start is needed before reading back what was written.
		parcel.setDataPosition(0);
		assertEquals(Util.serverUrl() + "uploads/recipes/1/image.png",
				((Recipe) Recipe.CREATOR.createFromParcel(parcel)).getImage().getUrl());
	}

	@Test
	public void likeAfterLikeCountFailedIsCounted() throws Exception {
		// The recipe is fetched before its path fails, so the screen opens with data while its own
		// refresh of that recipe fails.
		Recipe recipe = new Gson().fromJson(Util.makeGetRequest(Util.getRecipePath("2")), Recipe.class);
		server(() -> TestServer.get().failing.add("recipes/2.json"));
		try {
			MealDetailsActivity meal = Robolectric.buildActivity(MealDetailsActivity.class,
					new MealDetailsActivity.MealDetailsIntent(context, recipe)).setup().get();
			Button like = (Button) meal.findViewById(R.id.recipeLikeItButton);
			TestServer.await(() -> like.isClickable());
			like.performClick();
			// A like made after the failed refresh still reaches the server.
			TestServer.await(() -> like.isSelected());
		} finally {
			server(() -> TestServer.get().failing.remove("recipes/2.json"));
		}
		assertTrue(server(() -> state.findLike(me.id, 2) != null));
	}

	@Test
	public void emptyCommentAsksForOne() throws Exception {
		MealDetailsActivity meal = openMeal(3);
		int before = server(() -> state.comments.size());
		// An empty comment is refused before any request, so the count must not change.
		meal.onCommentCreateClick(null);
		assertEquals("Please insert comment", ShadowToast.getTextOfLatestToast());
		assertTrue(server(() -> state.comments.size() == before));
		assertFalse("no price, no order", ((Button) meal.findViewById(R.id.orderBtn)).isEnabled());
	}

	@Test
	public void orderCreatedThenDeliverySent() throws Exception {
		MealDetailsActivity meal = openMeal(7);
		meal.findViewById(R.id.orderBtn).performClick();
		// peek leaves the intent in place; the next line then takes it.
		TestServer.await(() -> shadowOf(meal).peekNextStartedActivity() != null);
		Intent next = shadowOf(meal).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		// 0 is the default when the extra is missing, and no order would match it.
		long orderId = next.getLongExtra(OrderActivity.ORDER_ID_TAG, 0);
		assertTrue(server(() -> state.order(orderId).recipe_id == 7 && state.order(orderId).user_id == me.id
				&& "new".equals(state.order(orderId).status)));

		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
		((EditText) order.findViewById(R.id.deliveryAddressEt)).setText("5 Green Lane");
		((DatePicker) order.findViewById(R.id.datePicker)).updateDate(2030, Calendar.MARCH, 15);
		order.onOrderBtnClicked(null);
		TestServer.await(() -> order.isFinishing());
		assertEquals("Success! You order a meal :)", ShadowToast.getTextOfLatestToast());
		assertTrue(server(() -> "placed".equals(state.order(orderId).status)
				&& "5 Green Lane".equals(state.order(orderId).delivery_address)
				&& "2030-3-15".equals(state.order(orderId).delivery_day)
				&& state.order(orderId).delivery_hour.startsWith("2030-3-15 ")));
	}

	@Test
	public void emptyAddressIsRefused() {
		long orderId;
		synchronized (state) {
			// The order is made directly on the server, starting in status "new".
			orderId = state.createOrder(5, me.id).id;
		}
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				new OrderActivity.OrderIntent(context, orderId)).setup().get();
		order.onOrderBtnClicked(null);
		// An empty address is refused before any request, so the order stays "new" and the screen
		// stays open.
		assertEquals("Sorry, wrong form data. Check again, please.", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		assertTrue(server(() -> "new".equals(state.order(orderId).status)));

		((EditText) order.findViewById(R.id.deliveryAddressEt)).setText("5 Green Lane");
		int toasts = ShadowToast.shownToastCount();
		String path = "orders/" + orderId + ".json";
		// Failing the order's own path makes the second submit, with a valid address, fail on the
		// server.
		server(() -> TestServer.get().failing.add(path));
		try {
			order.onOrderBtnClicked(null);
			TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			server(() -> TestServer.get().failing.remove(path));
		}
		// A failed submit shows its own message and leaves the screen open.
		assertEquals("Sorry, We have problem with this order :/", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
	}
}
