/*
 * Replacement for the AmazingListView library's adapter (com.foound.widget.AmazingAdapter), which
 * is not served on Maven Central. It keeps the paging contract its subclasses rely on: rows come
 * from getAmazingView; when the last row is shown while more pages may follow,
 * onNextPageRequested(page + 1) is called; the subclass calls nextPage() once that page is added
 * and then notifyMayHaveMorePages() or notifyNoMorePages(). Each row is passed to
 * bindSectionHeader, marked when it is the first row of its section.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The last page added; the adapter starts with page 1.
	 */
	private int page = 1;
	/**
	 * True while more pages may follow, so the last row asks for the next page.
	 */
	private boolean automaticNextPageLoading = true;

	public void nextPage() {
		page++;
	}

	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
	}

	public void notifyNoMorePages() {
		automaticNextPageLoading = false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		if (position == getCount() - 1 && automaticNextPageLoading) {
			onNextPageRequested(page + 1);
		}
		int section = getSectionForPosition(position);
		bindSectionHeader(res, position, getPositionForSection(section) == position);
		return res;
	}

	/**
	 * Loads the given page; called on the UI thread, so the load runs in the background.
	 */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Sets up the pinned header view for the row at position; alpha 0..255.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
