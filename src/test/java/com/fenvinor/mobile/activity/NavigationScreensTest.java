/*
 * Checks, under Robolectric, the screens that need no data from the server: the tab host opening
 * on a requested or default tab, the tour pager and its close button, the shared options menu, and
 * the offline fallbacks. Each test builds its activity through setup(), drives it through
 * Robolectric shadows, and then reads the next started intent, the finishing flag or the visible
 * views. The last two tests clear the active network in the shadow ConnectivityManager before the
 * activity is built, so the activity finds no connection while it is being created.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvinor.m.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tabs, tour and about, the screens without a network. */
@RunWith(RobolectricTestRunner.class)
public class NavigationScreensTest {

	/**
	 * The application context builds every intent here. It is also the route to the system
	 * ConnectivityManager, whose shadow the offline tests change.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tabNavigatorSelectsTheGivenTab() {
		// setup() takes the activity through create, start and resume, so the tab named in the
		// intent is already selected when the tab host is read.
		TabNavigator tabs = Robolectric.buildActivity(TabNavigator.class,
				new TabNavigator.TabNavigatorIntent(context, TabNavigator.TAB_PROFILE)).setup().get();
		assertEquals(TabNavigator.TAB_PROFILE, tabs.getTabHost().getCurrentTab());
		// The current tab's tag must equal the localized tab label, which ties the selected index
		// to the right tab as well as to a number.
		assertEquals(context.getString(R.string.tab_profile), tabs.getTabHost().getCurrentTabTag());

		// An intent with no tab extra must fall back to TAB_FORME.
		TabNavigator plain = Robolectric.buildActivity(TabNavigator.class,
				new Intent(context, TabNavigator.class)).setup().get();
		assertEquals(TabNavigator.TAB_FORME, plain.getTabHost().getCurrentTab());
	}

	@Test
	public void tourShowsIndicatedPagesAndCloseGoesToForMe() {
		TourActivity tour = Robolectric.buildActivity(TourActivity.class,
				new TourActivity.TourIntent(context)).setup().get();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.tourPagerVP);
		// More than one page and an indicator view are both required, so a single-page tour fails
		// here.
		assertTrue(pager.getAdapter().getCount() > 1);
		assertNotNull(tour.findViewById(R.id.indicator));
		// The search runs over the pager's laid-out children, so it finds the text view of the
		// first page shown.
		TextView page = (TextView) pager.findViewById(R.id.tourPageTV);
		assertFalse(page.getText().toString().isEmpty());

		// The handler is called directly with no view. The close must both start FormeActivity and
		// finish the tour.
		tour.onCloseBtnClicked(null);
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(FormeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(tour.isFinishing());
	}

	@Test
	public void menuOpensTourGroupsAndAbout() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new AboutActivity.AboutIntent(context)).setup().get();
		assertEquals("Fenvinor About", about.getTitle().toString());
		String[] expected = { TourActivity.class.getName(), GroupListActivity.class.getName(),
				AboutActivity.class.getName() };
		for (int i = 0; i < expected.length; i++) {
			// The menu ids are consecutive above LOGOUT_MENU: +1 opens the tour, +2 the group list
			// and +3 the about screen itself. getNextStartedActivity removes the intent it
			// returns, so each pass of the loop reads only the intent from its own click.
			shadowOf(about).clickMenuItem(AbstractActivity.LOGOUT_MENU + 1 + i);
			assertEquals(expected[i], shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutNetworkScreenShowsConnectionLost() {
		// This must run before buildActivity, because the connection check happens while the
		// activity is being set up.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity about = Robolectric.buildActivity(AboutActivity.class,
				new AboutActivity.AboutIntent(context)).setup().get();
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		// With no network, the first child of the content frame is the connection-lost group in
		// place of the normal layout, and that group's first child holds the message.
		ViewGroup lost = (ViewGroup) content.getChildAt(0);
		assertEquals("No internet connection", ((TextView) lost.getChildAt(0)).getText().toString());
	}

	@Test
	public void withoutNetworkListScreenDialogClosesIt() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity groups = Robolectric.buildActivity(GroupListActivity.class,
				new GroupListActivity.GroupListIntent(context)).setup().get();
		// Unlike the about screen, the list screen reports the lost connection in an alert dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No internet connection", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the messages posted by the button click, so the activity's
		// finish has happened before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(groups.isFinishing());
	}
}
