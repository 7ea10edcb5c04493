/*
 * List-screen counterpart of AbstractActivity, with the same preference, font, analytics and
 * session setup but without an options menu. Loss of connectivity is shown as a non-cancelable
 * alert whose OK button finishes the screen, rather than by swapping the layout. The dialog is
 * kept in a field so that repeated checks from onStart and onResume do not stack dialogs.
 */
package com.fenvinor.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockListActivity;
import com.fenvinor.m.android.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public abstract class AbstractListActivity extends SherlockListActivity {

	public SharedPreferences sharedPreferences;

	protected String username;
	protected String password;

	protected Typeface fontRoboCondensed;
	protected Typeface fontCondensedPortd;
	protected Typeface fontRoboMedium;
	protected Typeface fontRoboThin;
	protected Typeface fontRoboLight;
	protected Typeface fontRoboBold;
	protected Typeface fontRoboBoldCondensed;
	protected Typeface fontCondensedBebas;
	
	protected GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	
	/**
	 * The last network dialog shown; it stays null until connectivity is first found missing.
	 */
	private AlertDialog networkDialog;
	
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.sharedPreferences = getSharedPreferences("FENVINOR_SETTINGS",
				Context.MODE_PRIVATE);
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
		// Here fontCondensedPortd loads portd.ttf, while AbstractActivity loads Bebas_Neue.ttf
		// into the field of the same name.
		fontCondensedPortd = Typeface.createFromAsset(getAssets(),
				"fonts/portd.ttf");
		fontRoboBold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		fontCondensedBebas = Typeface.createFromAsset(getAssets(),
				"fonts/Bebas_Neue.ttf");
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("YOUR_GA_TRACKING_ID");
	}

	protected void onStart() {
		super.onStart();
	    checkNetwork();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance().activityStop(this);
	}
	
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}
	
	/**
	 * Called from both onStart and onResume, so the check repeats each time the screen returns;
	 * a dialog still showing is not shown again.
	 */
	private void checkNetwork() {
		Log.i(AbstractActivity.class.getName(), "checkNetwork");
		// Both conditions are needed: no active network, and no earlier dialog still visible. For
		// example, onStart and then onResume while offline show one dialog, not two.
		if (!isNetworkAvailable() && (networkDialog == null || !networkDialog.isShowing())) {
			Log.i(AbstractActivity.class.getName(), "ok");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AbstractListActivity.this);
			// setCancelable(false) blocks dismissing with back, so the only way out is OK, which
			// finishes this screen.
			builder.setMessage("No internet connection")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									AbstractListActivity.this.finish();
								}
							});
			networkDialog = builder.create();
			networkDialog.show();
		}
	}

	/**
	 * Same rule as in AbstractActivity: any active network, connected or not, counts as available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same behavior as in AbstractActivity: true spins progressCarrotImage endlessly and false
	 * hides progressCarrotImageLL, so both ids must exist in the list layout.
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
