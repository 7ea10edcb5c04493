/*
 * Replacement for the AmazingListView library's list (com.foound.widget.AmazingListView), which is
 * not served on Maven Central. The app only declares a field of this type, so it is a plain
 * ListView that can be placed in a layout.
 */
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AmazingListView extends ListView {

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
