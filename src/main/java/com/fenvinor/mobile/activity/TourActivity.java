/*
 * Shows a swipeable tour of pages from TourAdapter with a dot indicator. Closing it restarts the
 * app at the for-me screen as a fresh task.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.TourAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TourActivity extends AbstractActivity {
	ViewPager tourVP;
	TourAdapter tourAdapter;
	private static final String TAG = TourActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Mealtime Tour");
		setContentView(R.layout.tour_pager);
		initViewPager();
	}
	private void initViewPager(){

		tourVP = (ViewPager)findViewById(R.id.tourPagerVP);
		tourAdapter = new TourAdapter(this);
		tourVP.setAdapter(tourAdapter);
		tourVP.setCurrentItem(0);
        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // Bound after setAdapter, because the indicator reads its page count from the pager's
        // adapter.
        mIndicator.setViewPager(tourVP);
	}

	public static class TourIntent extends Intent {
		public TourIntent(Context context) {
			super(context, TourActivity.class);
		}
	}	
	public void onCloseBtnClicked(View btn) {
		FormeActivity.FormeIntent intent = new FormeActivity.FormeIntent(getApplicationContext());
		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
		// Combined, they drop the current task's activities so the for-me screen becomes its root,
		// and finish then ends this tour.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
