/*
 * An image loader built from a context that keeps no state and does no work.
 */
package com.fenvinor.mobile.utils;

import android.content.Context;

/**
 * Image loader held by FeedAdapter. FeedAdapter loads its images through ImageCache and only
 * creates this loader, so it has no other member.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
