/*
 * Hosts three tabbed screens (feed, for-me and profile), each backed by its own activity intent,
 * under a shared custom title bar. onCreate inflates the layout and wires the title view. It then
 * adds the tabs in index order, selects the for-me tab, and finally applies any tab number passed
 * through TabNavigatorIntent. The same activity offers a recipe-photo dialog: the button handler
 * shows it, the dialog launches the camera with request code 0, and onActivityResult reacts to
 * that code.
 */
package com.fenvinor.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvinor.m.android.R;

public class TabNavigator extends TabActivity implements TabHost.OnTabChangeListener{

	/**
	 * Tab indices equal the order in which onCreate adds the tabs, so switchTab(TAB_PROFILE)
	 * selects the third tab added.
	 */
	public final static int TAB_FEED = 0;
	public final static int TAB_FORME = 1;
	public final static int TAB_PROFILE = 2;
	private LinearLayout mLlTitlebarContainer;

	private TextView mTitleText;
	TabHost mTabHost = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_navigator);
		
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(this);
		// Must be assigned before the first addTab, because adding the first tab makes it current
		// and calls onTabChanged, which writes to this view.
		mTitleText = (TextView)findViewById(R.id.titlebarText);
		mTitleText.setText(mTabHost.getCurrentTabTag());
		Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf");
		mTitleText.setTypeface(tf);
		mLlTitlebarContainer = (LinearLayout) findViewById(R.id.llTitlebarContainer);

		Intent intent = null;

		// Feed
		intent = new FeedActivity.FeedIntent(this);
		addTab(intent, getString(R.string.tab_feed), 				LayoutInflater.from(this).inflate(R.layout.single_tab, getTabWidget(), false), R.drawable.selector_tab_feed_img);
		// for Me
		intent = new FormeActivity.FormeIntent(this);
		addTab(intent, getString(R.string.tab_forme), 				LayoutInflater.from(this).inflate(R.layout.single_tab, getTabWidget(), false), R.drawable.selector_tab_forme_img);
		// Profile
		intent = new ProfileActivity.ProfileIntent(this);
		addTab(intent, getString(R.string.tab_profile), 			LayoutInflater.from(this).inflate(R.layout.single_tab, getTabWidget(), false), R.drawable.selector_tab_profile_img);
		
		// Replaces the first tab, which the host selects when tabs are added, so the for-me tab is
		// shown by default.
		mTabHost.setCurrentTab(TAB_FORME);
		
		Intent startingIntent = getIntent();
		// A tab number arrives only through TabNavigatorIntent; if there are extras but no such
		// key, getInt returns 0 and the feed tab is chosen.
		if (startingIntent.getExtras() != null) {
			int selectedTab = startingIntent.getExtras().getInt(TabNavigatorIntent.TAB_NUMBER_KEY);
			
			switchTab(selectedTab);
		}
	}

	
	/**
	 * The label doubles as the tab's tag. The inflated single_tab view becomes the indicator once
	 * its tabImage gets the given drawable, and the intent is started as the tab's content.
	 */
	private void addTab(Intent intent,  String label, View elLayout, int drawable) {
		ImageView tabImage = (ImageView) elLayout.findViewById(R.id.tabImage);
		tabImage.setImageResource(drawable);
		TabHost.TabSpec spec = mTabHost.newTabSpec(label)
				.setIndicator(elLayout)
				.setContent(intent);
		mTabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab change resets the title bar to the app title, whatever the tab's tag.
		mTitleText.setText(R.string.app_title);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitleText.setText(title);
	}

	public static class TabNavigatorIntent extends Intent {
		public static final String TAB_NUMBER_KEY = "com.fenvinor.mobile.tab_number_key";
		public TabNavigatorIntent(Context ctx, int selectedTab) {
			super(ctx, TabNavigator.class);
			
			putExtra(TAB_NUMBER_KEY, selectedTab);
		}
	}
	
	public void switchTab(int tabNumber) {
		mTabHost.setCurrentTab(tabNumber);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			
		case AbstractActivity.ADD_PHOTO_RECIPE_DIALOG:
			// Both items run the same handler: it logs the chosen label and starts image capture
			// with request code 0, which onActivityResult matches.
			final CharSequence[] items = {"Take photo", "Choose photo"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share recipe you recommend");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	Log.d("TAB NAVIGATOR",items[item].toString());
			    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    	startActivityForResult(intent, 0);
			    }
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only successful results are handled; for request code 0 the app moves on to
		// StartActivity.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// take photo using camera
			case 0:
				data.toURI();
				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	
	public void onAddRecipeBtnClicked(View btn) {
		// onCreateDialog builds the dialog on the first show for this id, and later calls reuse
		// it.
		showDialog(AbstractActivity.ADD_PHOTO_RECIPE_DIALOG);
	} 
	
}
