/*
 * Tests the group list, a group's topics with search, a topic's posts with subscribing, posting a
 * new topic and the group wizard's follow buttons, each under a fresh signed-in user so
 * subscriptions never carry over between tests. Screens are chained by building the next activity
 * from the intent the previous one started. Server state is read and changed through
 * FreshUser.server, and failures are simulated by adding a path to TestServer's failing set,
 * removed again in finally.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;
import com.fenvinor.mobile.database.model.Topic;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState;

/** Groups, topics, subscriptions and new topics; the group wizard. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StubState state;
	private StubState.User me;

	@Before
	public void setUp() {
		state = TestServer.get().state;
		me = FreshUser.signIn();
	}

	/** The list's rows as text: group and topic subjects, or post texts. */
	private static List<String> rows(Activity screen) {
		// The adapter is null before the list loads, which yields an empty list; only String and
		// Topic items become rows, other item types are left out.
		ListAdapter adapter = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof String || item instanceof Topic) {
				rows.add(item instanceof Topic ? ((Topic) item).getText() : (String) item);
			}
		}
		return rows;
	}

	private static Intent clickRow(Activity screen, int position) {
		((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, position, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A finger tap on the list's last row, the loading footer. */
	static void tapFooter(ListView list) {
		// Takes the list's last child as the footer and taps its centre with a down and an up at
		// the same instant.
		View footer = list.getChildAt(list.getChildCount() - 1);
		float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper for a second lets the click and any work it posts run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private List<String> topicsOf(long groupId) {
		// Subjects are kept in server order, matching the order the screen is expected to show.
		return server(() -> state.topics.stream().filter(t -> t.group_id == groupId).map(t -> t.subject)
				.collect(Collectors.toList()));
	}

	@Test
	public void groupTopicsSearchAndSubscribe() {
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class,
				new GroupListActivity.GroupListIntent(context)).setup().get();
		TestServer.await(() -> rows(groups).size() == 3);
		// The three groups come in server order; row 0 is the group with id 1 used below.
		assertEquals(List.of("Healthy Breakfast", "Weight Loss", "Sport Food"), rows(groups));

		Intent next = clickRow(groups, 0);
		GroupTwoListActivity topics = Robolectric.buildActivity(GroupTwoListActivity.class, next).setup().get();
		TestServer.await(() -> rows(topics).equals(topicsOf(1)));
		tapFooter((ListView) topics.findViewById(android.R.id.list));
		// Tapping the footer of the topic list must not open another screen.
		assertNull(shadowOf(topics).getNextStartedActivity());
		((EditText) topics.findViewById(R.id.findGroupET)).setText("oats recipes");
		topics.onFindGroupBtnClicked(null);
		// The search narrows the topics to the single one matching the text.
		TestServer.await(() -> rows(topics).equals(List.of("Best oats recipes")));
		topics.newTopicBtnClicked(null);
		// The new-topic screen receives the group's slug, not its id.
		assertEquals("healthy-breakfast", shadowOf(topics).getNextStartedActivity()
				.getStringExtra(NewTopicActivity.GROUP_SLUG_TAG));

		TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class, clickRow(topics, 0)).setup().get();
		Button subscribe = (Button) topic.findViewById(R.id.subscribeTopicBtn);
		// Two posts and a button reading "Subscribe" mark the topic loaded for a user not yet
		// subscribed.
		TestServer.await(() -> rows(topic).size() == 2 && subscribe.getText().toString().equals("Subscribe"));
		assertEquals("What is your favourite oat recipe?",
				((TextView) topic.findViewById(R.id.titleMainTopic)).getText().toString());
		assertEquals(List.of("Overnight oats with berries.", "Porridge with honey."), rows(topic));
		tapFooter((ListView) topic.findViewById(android.R.id.list));
		// The topic is found by group slug and topic slug, the way the screen addresses it.
		StubState.Topic oats = server(() -> state.topic(state.group("healthy-breakfast"), "best-oats-recipes"));

		subscribe.performClick();
		// The button's text only flips after the server answers, so each toggle is awaited before
		// the subscriber set is checked.
		TestServer.await(() -> subscribe.getText().toString().equals("Unsubscribe"));
		assertTrue(server(() -> oats.subscribers.contains(me.id)));
		subscribe.performClick();
		TestServer.await(() -> subscribe.getText().toString().equals("Subscribe"));
		assertTrue(server(() -> !oats.subscribers.contains(me.id)));
	}

	private NewTopicActivity newTopic(String subject, String text) {
		// Always posts to the "weight-loss" group, which is group_id 2 on the server; the click is
		// made but not awaited.
		NewTopicActivity screen = Robolectric.buildActivity(NewTopicActivity.class,
				new NewTopicActivity.NewTopicIntent(context, "weight-loss")).setup().get();
		((EditText) screen.findViewById(R.id.subjectTopicET)).setText(subject);
		((EditText) screen.findViewById(R.id.textTopicET)).setText(text);
		screen.addTopicBtnClicked(null);
		return screen;
	}

	@Test
	public void newTopicPostedThenBackToGroups() {
		String subject = "Light dinners " + me.username;
		NewTopicActivity screen = newTopic(subject, "Soup or salad?");
		// The screen finishing is the sign the post succeeded.
		TestServer.await(screen::isFinishing);
		assertEquals("Success! You add new Topic :)", ShadowToast.getTextOfLatestToast());
		assertEquals(GroupListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server(() -> state.topics.stream().anyMatch(t -> subject.equals(t.subject) && t.user_id == me.id
				&& t.group_id == 2 && t.posts.get(0).text.equals("Soup or salad?"))));
	}

	@Test
	public void topicNotReportedPostedWhenServerFails() {
		String path = "groups/weight-loss/topics/0/create_ajax.json";
		// Failing the create path makes the post fail while the form stays valid.
		server(() -> TestServer.get().failing.add(path));
		NewTopicActivity screen;
		try {
			screen = newTopic("Server down " + me.username, "Anyone?");
			TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server(() -> TestServer.get().failing.remove(path));
		}
		assertEquals("Sorry, We have problem with this Topic :/", ShadowToast.getTextOfLatestToast());
		// A failed post leaves the screen open and starts nothing.
		assertTrue(!screen.isFinishing() && shadowOf(screen).getNextStartedActivity() == null);
	}

	@Test
	public void emptyTopicFieldIsRefused() {
		int before = server(() -> state.topics.size());
		NewTopicActivity screen = newTopic("No text " + me.username, "");
		// An empty text is refused before any request, so the toast is checked without waiting and
		// the topic count stays unchanged.
		assertEquals("Sorry, wrong form data. Check again, please.", ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing() && server(() -> state.topics.size()) == before);
	}

	@Test
	public void wizardFollowsAndUnfollowsEachGroup() {
		GroupWizardActivity wizard = Robolectric.buildActivity(GroupWizardActivity.class,
				new GroupWizardActivity.GroupWizardIntent(context)).setup().get();
		int[] titles = { R.id.titleTopic1, R.id.titleTopic2, R.id.titleTopic3, R.id.titleTopic4, R.id.titleTopic5 };
		int[] buttons = { R.id.topicFollowBtn1, R.id.topicFollowBtn2, R.id.topicFollowBtn3, R.id.topicFollowBtn4,
				R.id.topicFollowBtn5 };
		// The wizard topics in server order; at least five are needed for the loop below.
		List<StubState.Topic> offered = server(() -> state.topics.stream().filter(t -> t.wizard)
				.collect(Collectors.toList()));
		// Text in the fifth title is taken as the wizard's data having arrived.
		TestServer.await(() -> ((TextView) wizard.findViewById(titles[4])).getText().length() > 0);
		for (int i = 0; i < 5; i++) {
			StubState.Topic t = offered.get(i);
			assertEquals(t.subject, ((TextView) wizard.findViewById(titles[i])).getText().toString());
			Button follow = (Button) wizard.findViewById(buttons[i]);
			follow.performClick();
			// Each follow and unfollow is awaited through the button text before the subscriber
			// set is checked.
			TestServer.await(() -> follow.getText().toString().equals("Unfollow"));
			assertTrue(server(() -> t.subscribers.contains(me.id)));
			follow.performClick();
			TestServer.await(() -> follow.getText().toString().equals("Follow"));
			assertTrue(server(() -> !t.subscribers.contains(me.id)));
		}

		// a follow or unfollow that fails (the topic gone from the server) leaves the button as it was
		Button follow = (Button) wizard.findViewById(buttons[0]);
		StubState.Topic gone = offered.get(0);
		// The index is kept so the topic goes back at the same place and indexes taken later still
		// hold.
		int at = server(() -> state.topics.indexOf(gone));
		// The first round starts from "Follow"; the working click at the end flips the button, so
		// the second round starts from "Unfollow".
		for (String shown : List.of("Follow", "Unfollow")) {
			int toasts = ShadowToast.shownToastCount();
			server(() -> state.topics.remove(at));
			try {
				follow.performClick();
				// Waits for either a new toast or a changed text, so a wrongly flipped button ends
				// the wait instead of hanging.
				TestServer.await(() -> ShadowToast.shownToastCount() > toasts || !follow.getText().toString().equals(shown));
			} finally {
				server(() -> { state.topics.add(at, gone); return null; });
			}
			// With the topic missing on the server, the button keeps the text it had.
			assertEquals(shown, follow.getText().toString());
			follow.performClick();
			// With the topic restored, the same click works and flips the button for the next
			// round.
			TestServer.await(() -> !follow.getText().toString().equals(shown));
		}
	}
}
