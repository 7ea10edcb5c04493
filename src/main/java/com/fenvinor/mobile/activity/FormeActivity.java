/*
 * Shows the For Me pager. onCreate starts the progress carrot and wires a FormeAdapter, built with
 * this activity, into the ViewPager and a circle indicator. The public getters hand that code what
 * it needs: the username, password and preferences inherited from AbstractActivity, the meal
 * period, the stored user id and the image cache. stopThrobberAnimation ends the carrot. The
 * options menu moves between the feed, For Me and profile screens.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.FormeAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.Calendar;

/**
 * "For Me": the recipes suggested for the stored recipe for today, the meal period of the hour
 * and the user, one per page (FormeAdapter downloads them).
 */
public class FormeActivity extends AbstractActivity {

	ViewPager formeVP;
	FormeAdapter formeAdapter;

	/**
	 * The meal of the day the suggestion is made for.
	 */
	public enum FormePeriod {
		BREAKFAST, LUNCH, DINNER
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forme_pager);
		// The carrot keeps spinning until stopThrobberAnimation turns it off and hides it.
		setProgressCarrotAnim(true);

		formeVP = (ViewPager) findViewById(R.id.formePagerVP);
		formeAdapter = new FormeAdapter(this);
		formeVP.setAdapter(formeAdapter);
		// The indicator reads its page count from the pager, so the adapter has to be set on the
		// pager before setViewPager.
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(formeVP);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The FENVINOR_SETTINGS preferences.
	 */
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * Breakfast until 11, lunch until 16, then dinner.
	 */
	public FormePeriod getFormePeriod() {
		// HOUR_OF_DAY runs 0 to 23 in the device's time zone. For example, 10:59 gives BREAKFAST,
		// 11:00 and 15:59 give LUNCH, and 16:00 gives DINNER.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour < 11) {
			return FormePeriod.BREAKFAST;
		} else if (hour < 16) {
			return FormePeriod.LUNCH;
		}
		return FormePeriod.DINNER;
	}

	/**
	 * The stored user id, or null when none is stored.
	 */
	public Long getStoredUserId() {
		// The empty default means no id is stored. A stored value that is not a number makes
		// Long.valueOf throw NumberFormatException.
		String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		return userId.equals("") ? null : Long.valueOf(userId);
	}

	public ImageCache getImageCache() {
		return ImageCache.getInstance(this);
	}

	public void stopThrobberAnimation() {
		setProgressCarrotAnim(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.nav, menu);
		menu.findItem(R.id.formeNav).setIcon(R.drawable.ic_tab_forme_menu_selected);
		menu.findItem(R.id.formeNav).setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Every target starts with FLAG_ACTIVITY_CLEAR_TOP. If it is already in the back
			// stack, the activities above it close instead of a second copy stacking up.
			case R.id.feedNav:
				FeedActivity.FeedIntent feedIntent = new FeedActivity.FeedIntent(getApplicationContext());
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(feedIntent);
				return true;
			case R.id.formeNav:
				FormeIntent formeIntent = new FormeIntent(getApplicationContext());
				formeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(formeIntent);
				return true;
			case R.id.profileNav:
				ProfileActivity.ProfileIntent profileIntent = new ProfileActivity.ProfileIntent(getApplicationContext());
				profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(profileIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Intent to start/resume this activity. */
	public static class FormeIntent extends Intent {
		public FormeIntent(Context ctx) {
			super(ctx, FormeActivity.class);
		}
	}
}
