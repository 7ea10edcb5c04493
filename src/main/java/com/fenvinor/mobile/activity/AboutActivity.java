/*
 * Screen that shows the about layout under a fixed title. AboutIntent is the intent that opens it,
 * as the options menu in AbstractActivity does.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvinor.m.android.R;

public class AboutActivity extends AbstractActivity {
	/**
	 * Log cat
	 */
	private static final String TAG = AboutActivity.class.getName();

	public AboutActivity() {
		
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Fenvinor About");
		setContentView(R.layout.about);
	}
	
	
	public static class AboutIntent extends Intent {
		public AboutIntent(Context paramContext) {
			super(paramContext, AboutActivity.class);
		}
	}
	
}
