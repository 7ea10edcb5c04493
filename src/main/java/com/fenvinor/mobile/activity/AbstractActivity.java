/*
 * Base class for the app's action-bar screens that supplies shared state and behavior. onCreate
 * loads the stored username and password from the FENVINOR_SETTINGS preferences, creates the
 * typefaces subclasses use and gets a Google Analytics tracker. onStart and onResume check
 * connectivity, and onStart and onStop open and close Flurry and EasyTracker sessions. The options
 * menu offers logout, tour, groups and about. Logout clears stored login state, ends any Facebook
 * session and restarts at StartActivity. Subclasses must call through to these lifecycle methods
 * so the fields are set.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.facebook.FacebookConnector;
import com.fenvinor.mobile.twitter.TwitterManager;
import com.fenvinor.mobile.utils.Constants;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public abstract class AbstractActivity extends SherlockActivity {

	private static final String TAG = AbstractActivity.class.getName();
	
	/**
	 * Dialog ids for subclasses to use, each distinct so one id maps to one dialog.
	 */
	protected static final int RECIPE_LOADING_DIALOG = 100001;
	protected static final int JOIN_LOADING_DIALOG = 100002;
	protected static final int SIGNIN_LOADING_DIALOG = 100003;
	protected static final int ADD_PHOTO_RECIPE_DIALOG = 100004;
	protected static final int ADD_PROFILE_AVATAR_DIALOG = 100005;
	protected static final int INVITE_DIALOG = 100006;

	/**
	 * Base menu id; the four items use LOGOUT_MENU through LOGOUT_MENU+3, and
	 * onOptionsItemSelected matches the same offsets.
	 */
	protected static final int LOGOUT_MENU = Menu.FIRST;
	
	protected SharedPreferences sharedPreferences;

	protected String username;
	protected String password;

	protected Typeface fontRoboCondensed;
	public Typeface fontCondensedPortd;
	protected Typeface fontRoboMedium;
	protected Typeface fontRoboThin;
	protected Typeface fontRoboLight;
	protected Typeface fontRoboBold;
	protected Typeface fontRoboBoldCondensed;
	protected Typeface fontCondensedBebas;
	
	protected GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.sharedPreferences = getSharedPreferences("FENVINOR_SETTINGS",
				Context.MODE_PRIVATE);
		// Both default to an empty string when nothing is stored, e.g. before first login or after
		// logout removed the username.
		this.username = this.sharedPreferences.getString("FENVINOR_USERNAME", "");
		this.password = this.sharedPreferences.getString("FENVINOR_PASSWORD", "");
		fontRoboBoldCondensed = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-BoldCondensed.ttf");
		fontRoboMedium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		fontRoboThin = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Thin.ttf");
		fontRoboLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		fontRoboCondensed = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Condensed.ttf");
		fontCondensedPortd = Typeface.createFromAsset(getAssets(),
				"fonts/Bebas_Neue.ttf");
		fontRoboBold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		fontCondensedBebas = Typeface.createFromAsset(getAssets(),
				"fonts/Bebas_Neue.ttf");
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("YOUR_GA_TRACKING_ID");
	}

	/**
	 * When no network is active, the whole layout is replaced by the connection-lost view; this
	 * method does not restore the earlier layout when the network returns.
	 */
	private void checkNetwork() {
		Log.i(AbstractActivity.class.getName(), "checkNetwork");
		if (!isNetworkAvailable()) {
			Log.i(AbstractActivity.class.getName(), "ok");
			setContentView(R.layout.internet_connection_lost);
		}
	}

	/**
	 * Any active network counts as available, connected or not; getActiveNetworkInfo returns null
	 * only when there is none.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return true;
		}
		return false;
	}

	protected void onStart() {
		super.onStart();
	    // Connectivity is checked before the analytics sessions start, and onResume checks again
	    // so returning to the screen re-checks it.
	    checkNetwork();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    EasyTracker.getInstance().activityStart(this);
	}

	protected void onResume() {
		super.onResume();
		checkNetwork();
	}

	

	protected void onStop() {
		super.onStop();
		// Ends the Flurry and EasyTracker sessions opened in onStart, keeping the two calls
		// paired.
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance().activityStop(this);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, LOGOUT_MENU, 0, "Logout");
		menu.add(Menu.NONE, LOGOUT_MENU+1, 0, "Tour");
		menu.add(Menu.NONE, LOGOUT_MENU+2, 0, "Groups");
		menu.add(Menu.NONE, LOGOUT_MENU+3, 0, "About");
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		boolean result = true;
		switch (paramMenuItem.getItemId()) {
		case LOGOUT_MENU:
			
			// Logout first ends the Twitter login, then clears stored login state, then ends any
			// valid Facebook session before restarting at StartActivity.
			TwitterManager.logoutFromTwitter(this); 
			
			FacebookConnector fc = new FacebookConnector(
					"YOUR_FACEBOOK_APP_ID", this,
					getApplicationContext(), Constants.FACEBOOK_PERMISSION);
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			// A null value removes the key, so the next read of FENVINOR_USERNAME falls back to
			// its empty default; the loginable flag is stored as the string "false".
			editor.putString("FENVINOR_USERNAME", null);
			editor.putString("FENVINOR_USER_LOGINABLE", String.valueOf(false)).commit();
			editor.commit();
			Log.d(TAG, "Try logout from facebook");
			if (fc.getFacebook().isSessionValid()) {
				Log.d(TAG, "Facebook session is valid and will be logout");
				fc.logout();
				// Clears the FAILURE_FB_LOGIN flag as part of the Facebook logout.
				sharedPreferences.edit().putBoolean("FAILURE_FB_LOGIN", false).commit();
			} else {
				Log.d(TAG, "No valid facebook session");
			}
			
			Intent i = new Intent(getApplicationContext(), StartActivity.class);  
			// CLEAR_TOP removes activities above an existing StartActivity; CLEAR_TASK, only
			// available from Honeycomb on, empties the whole task and needs NEW_TASK alongside it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// Finishes this screen explicitly, which also covers older devices where CLEAR_TASK is
			// not set.
			finish();
			break;
		case LOGOUT_MENU+1:
			//start the tour activity
			TourActivity.TourIntent tourintent = new TourActivity.TourIntent(getApplicationContext());
			startActivity(tourintent);
			break;
		case LOGOUT_MENU+2:
			//start the group list activity
			GroupListActivity.GroupListIntent groupintent = new GroupListActivity.GroupListIntent(getApplicationContext());
			startActivity(groupintent);
			break;
		case LOGOUT_MENU+3:
			//start the about activitiy
			AboutActivity.AboutIntent aboutintent = new AboutActivity.AboutIntent(getApplicationContext());
			startActivity(aboutintent);
			break;
		default:
			// Ids not added by this menu, such as the action-bar home item, go to the superclass
			// handler.
			result = super.onOptionsItemSelected(paramMenuItem);
		}
		return result;
	}
	
	/**
	 * True starts an endless rotation of progressCarrotImage about its own center, one turn per
	 * second with easing. False hides the progressCarrotImageLL container but does not stop the
	 * animation. The current layout must contain both ids, and a null argument throws on unboxing.
	 */
	protected void setProgressCarrotAnim(Boolean anim) {
		LinearLayout linearLayout;
		if (anim) {
			ImageView loadingImage = (ImageView) findViewById(R.id.progressCarrotImage);
			RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        rAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	        rAnim.setRepeatCount(Animation.INFINITE);
	        rAnim.setDuration(1000);
	        loadingImage.startAnimation(rAnim);
		} else {
			linearLayout = (LinearLayout) findViewById(R.id.progressCarrotImageLL);
			linearLayout.setVisibility(View.GONE);
		}
	}
	
}
