/*
 * Pages through the tour texts. The constructor reads the tour_pages array once, and getCount is
 * its length. Each page inflates tour_page with its string and is added to the pager, then removed
 * when the pager destroys it.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvinor.m.android.R;

/**
 * Pager over the tour pages: one tour_page per entry of the tour_pages array.
 */
public class TourAdapter extends PagerAdapter {

	Context context;
	String[] pages;

	public TourAdapter(Context context) {
		this.context = context;
		this.pages = context.getResources().getStringArray(R.array.tour_pages);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent leaves the view detached, so the addView below can insert it.
		View view = inflater.inflate(R.layout.tour_page, null);
		TextView tourPageTV = (TextView) view.findViewById(R.id.tourPageTV);
		tourPageTV.setText(pages[position]);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity is the
		// match.
		return view == object;
	}
}
