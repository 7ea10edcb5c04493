/*
 * Shows and edits the signed-in user's profile screen. Each resume fetches the user with
 * AsyncUserGet, and onAsyncUserGetSuccess fills the goal, activity and sex spinners, the counters,
 * the notification box, the weight and height fields, and the points and badge views, then keeps
 * the user in currentUser. Each pause copies the on-screen choices back into currentUser and sends
 * them with AsyncUserUpdate, so nothing is saved until one fetch has succeeded. A chooser dialog
 * offers three avatar sources (Facebook, camera, gallery); each one starts AsyncSendProfileAvatar
 * on success, and the user that upload returns replaces currentUser before its new thumbnail is
 * downloaded into the profile picture. The screen also posts invites to Twitter or Facebook, asks
 * for a password-reset email, and opens the feed, user-list and other tabs; currentUser and the
 * two progress bars are the state these async flows share.
 */
package com.fenvinor.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.UserListAdapter;
import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.asynctask.AsyncDownloadAvatar;
import com.fenvinor.mobile.asynctask.AsyncDownloadAvatarAfterSend;
import com.fenvinor.mobile.asynctask.AsyncFacebookAvatar;
import com.fenvinor.mobile.asynctask.AsyncSendProfileAvatar;
import com.fenvinor.mobile.asynctask.AsyncSendTweet;
import com.fenvinor.mobile.asynctask.AsyncUserGet;
import com.fenvinor.mobile.asynctask.AsyncUserUpdate;
import com.fenvinor.mobile.asynctask.AsyncUserUpdateTarget;
import com.fenvinor.mobile.database.model.Badge;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.facebook.FacebookConnector;
import com.fenvinor.mobile.twitter.TwitterManager;
import com.fenvinor.mobile.utils.Constants;
import com.fenvinor.mobile.utils.Util;
import com.fenvinor.mobile.utils.Utils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback to every async task and request it starts, so results come back
 * through the nine implemented callback interfaces below as success, failure or cancel methods.
 */
public class ProfileActivity extends AbstractActivity implements AsyncUserGet.AsyncUserGetCallback, AsyncUserUpdateTarget.AsyncUserUpdateTargetCallback,
		AsyncFacebookAvatar.FacebookAvatarCallback, AsyncSendProfileAvatar.SendProfileAvatarCallback, AsyncDownloadAvatar.AsyncDownloadAvatarCallback,
		AsyncDownloadAvatarAfterSend.AsyncDownloadAvatarAfterSendCallback, AsyncUserUpdate.AsyncUserUpdateCallback, AsyncSendTweet.AsyncSendCallback,
		AsyncFacebookRunner.RequestListener {

	private static final String TAG = ProfileActivity.class.getName();

	/**
	 * Built in onCreate; onInviteFriendsFbClicked builds its own local connector instead of
	 * reading this field.
	 */
	protected FacebookConnector facebookConnector;
	private Spinner sexSpinner, targetSpinner, activitySpinner;
	/**
	 * Null until the first onAsyncUserGetSuccess; later replaced by each fetch and by
	 * onSendProfileAvatarSuccess, while saveProfile writes the form values into it in place.
	 */
	private User currentUser;
	/**
	 * profilePicProgresBar covers the Facebook avatar lookup and the plain avatar download;
	 * sendProfilePicProgresBar covers an upload and the download that follows it.
	 */
	private ProgressBar profilePicProgresBar, sendProfilePicProgresBar;
	private AQuery aq;

	/**
	 * The camera writes its photo to this file and a gallery pick is copied onto it, so both
	 * sources end at the same path.
	 */
	private String PROFILE_AVATAR_PATH = null;
	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a gallery
	 * result.
	 */
	static final private int ACTION_TAKE_PHOTO = 1;
	static final private int ACTION_PHOTO_FROM_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// Set before any avatar action can run, since the dialog, camera and gallery flows all
		// read this path.
		PROFILE_AVATAR_PATH = getExternalFilesDir(null) + "/profileUserAvatar.png";

		// Spinners and progress bars
		targetSpinner = (Spinner) findViewById(R.id.targetSpinner);
		activitySpinner = (Spinner) findViewById(R.id.activitySpinner);
		sexSpinner = (Spinner) findViewById(R.id.sexSpinner);
		
		profilePicProgresBar = (ProgressBar) findViewById(R.id.profilePicProgresBar);
		sendProfilePicProgresBar = (ProgressBar) findViewById(R.id.sendProfilePicProgresBar);
		
		facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this, getApplicationContext(), Constants.FACEBOOK_PERMISSION);

		// ProfileName
		TextView profileUsername = (TextView) findViewById(R.id.profileUsername);
		profileUsername.setText(username);
		profileUsername.setTypeface(fontRoboBold);

		TextView matchMealsTitle = (TextView) findViewById(R.id.matchMealsTitle);
		matchMealsTitle.setTypeface(fontCondensedBebas);

		TextView notificationTitle = (TextView) findViewById(R.id.notificationTitle);
		notificationTitle.setTypeface(fontCondensedBebas);

		TextView otherTitle = (TextView) findViewById(R.id.otherTitle);
		otherTitle.setTypeface(fontCondensedBebas);

		// An empty default means no id is stored, and push registration then is skipped.
		String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		
		if(!userId.equals(""))
			PushManager.registerDevice(this, userId);
		// Used only by onChangePasswordBtnClicked for its POST request.
		aq = new AQuery(this);
	}

	@Override
	protected void onResume() {
		// Get Profile data
		String url = Util.getUserByNamePath(username.toLowerCase());
		// Runs on every resume, so the screen and currentUser are refreshed from the server each
		// time; the path uses the lowercased username while the task itself gets the username and
		// password as stored.
		AsyncUserGet asyncUserGet = new AsyncUserGet(this, username, password, url, this);
		asyncUserGet.execute();
		super.onResume();
	}

	/**
	 * Needs currentUser to be set, which is why onAsyncUserGetSuccess calls it only after the
	 * assignment; the bar shown here is hidden by onDownloadAvatarSuccess, Failure or Cancelled.
	 */
	private void setProfileAvatar() {

		profilePicProgresBar.setVisibility(View.VISIBLE);
		
		// The downloaded bitmap is scaled to 75 by 75 before it reaches onDownloadAvatarSuccess.
		final int bHeight = 75;
		final int bWidth = 75;
		AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(this, currentUser.getImage().getThumb400().getUrl(), this);
		avatarAsync.setBitmapScaledHeight(bHeight);
		avatarAsync.setBitmapScaledWidth(bWidth);
		avatarAsync.execute();
	}

	/**
	 * Shows the profile tab as the selected one and disables it, since this screen is already
	 * open.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.nav, menu);
		menu.findItem(R.id.profileNav).setIcon(R.drawable.ic_tab_profile_menu_selected);
		menu.findItem(R.id.profileNav).setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.feedNav:
			final FeedActivity.FeedIntent feedIntent = new FeedActivity.FeedIntent(getApplicationContext());
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity in the
			// task and finishes the activities above it.
			feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(feedIntent);
			break;
		case R.id.formeNav:
			final FormeActivity.FormeIntent formeIntent = new FormeActivity.FormeIntent(getApplicationContext());
			formeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(formeIntent);
			break;
		case R.id.profileNav:
			final ProfileIntent profileIntent = new ProfileIntent(getApplicationContext());
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(profileIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Shared by all three spinner builders: it starts true, and any onItemSelected call on any of
	 * the three spinners sets it false, after which later fetches no longer rebuild the adapters
	 * or reset the selections.
	 */
	boolean firstRunTargetSpinner = true;
	/**
	 * Fills the goal spinner from target_array and selects the user's target; does nothing once
	 * firstRunTargetSpinner is false.
	 */
	private void targetButton(final User user) {
		if (firstRunTargetSpinner){
			
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.target_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			targetSpinner.setAdapter(adapter);
			// ids start at 1, spinner positions at 0
			targetSpinner.setSelection((int) (user.getTarget_id() - 1));
	
			targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mGaTracker.sendEvent("ui_action", "button_press", "Profile_ChangeGoalBtn", null);
					firstRunTargetSpinner = false;
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
	
			});
		}
	}
	
	/**
	 * Same pattern as targetButton for the activity spinner, and it is gated by the same flag.
	 */
	private void activityButton(final User user) {
		if (firstRunTargetSpinner){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.activity_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			activitySpinner.setAdapter(adapter);
			// A null activity_id selects position 0, so a save without any change then sends
			// activity_id 1; otherwise id 2 gives position 1.
			activitySpinner.setSelection((int) (user.getActivity_id() == null ? 0 : user.getActivity_id() - 1));
	
			activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mGaTracker.sendEvent("ui_action", "button_press", "Profile_ChangeActivityBtn", null);
					firstRunTargetSpinner = false;
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
	
			});
		}
	}
	
	/**
	 * Same pattern for the gender spinner, also gated by firstRunTargetSpinner; a null sex_id
	 * selects position 0.
	 */
	private void sexButton(final User user) {
		if (firstRunTargetSpinner){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sexSpinner.setAdapter(adapter);
			sexSpinner.setSelection((int) (user.getSex_id() == null ? 0 : user.getSex_id() - 1));
	
			sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mGaTracker.sendEvent("ui_action", "button_press", "Profile_ChangeSexBtn", null);
					firstRunTargetSpinner = false;
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
	
			});
		}
	}

	/**
	 * Copies the spinner positions, checkbox and text fields into the given user in place and
	 * uploads it; it returns silently when offline or when user is null, which is the case before
	 * the first fetch completes.
	 */
	protected void saveProfile(User user) {
		if (!isNetworkAvailable() || user == null)
			return;

		// Spinner positions map back to ids by adding 1, e.g. position 2 sends target_id 3; a
		// spinner with no selection reports INVALID_POSITION, -1, which would send 0.
		Integer target_id = targetSpinner.getSelectedItemPosition() + 1;

		// Always sends the username held by the activity, not the one on the fetched user.
		user.setUsername(username);
		user.setTarget_id(target_id.longValue());
		Integer sex_id = sexSpinner.getSelectedItemPosition() + 1; 
		user.setSex_id(sex_id.longValue());
		Integer activity_id = activitySpinner.getSelectedItemPosition() + 1; 
		user.setActivity_id(activity_id.longValue());

		CheckBox notification = (CheckBox) findViewById(R.id.notificationChb);
		user.setSend_notification(notification.isChecked());

		EditText weight = (EditText) findViewById(R.id.weightEditText);
		// The fields take digits only. A cleared field is saved as 0, the value setNotification
		// shows for a user without one.
		user.setWeight(weight.getText().length() == 0 ? 0L : Long.valueOf(weight.getText().toString()));
		
		EditText height = (EditText) findViewById(R.id.heightEditText);
		// Same mapping as weight; a digit string beyond Long.MAX_VALUE makes Long.valueOf throw
		// NumberFormatException out of saveProfile and so out of onPause.
		user.setHeight(height.getText().length() == 0 ? 0L : Long.valueOf(height.getText().toString()));

		// This clears the badges on currentUser itself. setGamification calls size() on them,
		// which only works because onAsyncUserGetSuccess swaps in a freshly fetched user before
		// calling it.
		user.setBadges(null);

		// Save Profile
		AsyncUserUpdate asyncUserUpdate = new AsyncUserUpdate(this, user, this);
		// The result goes to onAsyncUserUpdateSuccess, which stores only the recipe-for-today id
		// and does not replace currentUser.
		asyncUserUpdate.execute();

		Log.d(TAG, "Save Profile " + user);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves after the superclass pause; when no fetch has succeeded yet currentUser is null
		// and saveProfile does nothing.
		saveProfile(currentUser);
	}

	@Override
	public void onAsyncUserGetCancelled() {
		Log.d(ProfileActivity.TAG, "onAsyncUserGetCancelled()");
	}

	@Override
	public void onAsyncUserGetFailure(Exception e) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	@Override
	public void onAsyncUserGetSuccess(User user) {

		Log.d(TAG, "User: " + user.toString());

		// Set Recipe for Today key
		sharedPreferences.edit().putLong("RECIPE_FOR_TODAY_KEY", user.getRecipe_for_today().getRecipe_id()).commit();
		
		// The spinners and fields are filled from the new user before it replaces currentUser;
		// setProfileAvatar and setGamification read currentUser, so they must run after the
		// assignment below.
		targetButton(user);
		activityButton(user);
		sexButton(user);
		setStatistics(user);
		setNotification(user);
		currentUser = user;
		
		setProfileAvatar();
		setGamification();

		// For example, provider "twitter" disables the password button and the Facebook invite and
		// leaves the Twitter invite enabled; a null provider disables both invites and leaves the
		// password button enabled.
		if (currentUser.getProvider() != null) {
			Button changePasswordBtn = (Button) findViewById(R.id.changePasswordBtn);
			
			// Users signed in through Facebook or Twitter cannot change a password here, so the
			// button is disabled and tinted grey.
			if(currentUser.getProvider().equals("facebook") || currentUser.getProvider().equals("twitter")){
				changePasswordBtn.setEnabled(false);
				changePasswordBtn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
			}
			
			Button inviteFriendsFbBtn = (Button) findViewById(R.id.inviteFriendsFbBtn);
			Button inviteFriendsTwBtn = (Button) findViewById(R.id.inviteFriendsTwBtn);
			
			// Each invite button stays enabled only when it matches the user's provider.
			if(!currentUser.getProvider().equals("facebook")){
				inviteFriendsFbBtn.setEnabled(false);
				inviteFriendsFbBtn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
			}
				
			if(!currentUser.getProvider().equals("twitter")){
				inviteFriendsTwBtn.setEnabled(false);
				inviteFriendsTwBtn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
			}
			
		} else {
			Button inviteFriendsFbBtn = (Button) findViewById(R.id.inviteFriendsFbBtn);
			Button inviteFriendsTwBtn = (Button) findViewById(R.id.inviteFriendsTwBtn);
			
			inviteFriendsFbBtn.setEnabled(false);
			inviteFriendsFbBtn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
			
			inviteFriendsTwBtn.setEnabled(false);
			inviteFriendsTwBtn.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
			
			// A user without a provider is marked "fenvinor" in memory, and that value goes out
			// with the next save.
			currentUser.setProvider("fenvinor");
		}

	}

	/**
	 * Fills points, title, badge and challenge views from currentUser, which must be set before it
	 * runs.
	 */
	private void setGamification() {
		
		TextView points= (TextView) findViewById(R.id.pointsTV);		
		points.setText(String.valueOf(currentUser.getPoint()));
		points.setTypeface(fontCondensedBebas);

		TextView userTitle = (TextView) findViewById(R.id.userTitleTV);
		// A null or empty title shows "---".
		if(currentUser.getUser_title()!= null && !currentUser.getUser_title().equals(""))
			userTitle.setText(String.valueOf(currentUser.getUser_title()));
		else
			userTitle.setText("---");
		
		userTitle.setTypeface(fontCondensedBebas);
		
		// Views are only ever made visible here, never hidden, so a badge once shown stays on
		// screen until the layout is rebuilt.
		if(currentUser.getBadges().size() > 0)
		{
			// set Badge title
			for (final Badge b : currentUser.getBadges()) {
				// Only the badge with id 1 has a title and picture on this screen; other badges
				// are ignored.
				if(b.getId()== 1){
					TextView badgeTitleTV = (TextView) findViewById(R.id.badgeTitleTV);
					badgeTitleTV.setVisibility(View.VISIBLE);
					ImageView badgePic = (ImageView)findViewById(R.id.badgePic);
					badgePic.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// With a null count the view keeps whatever text the layout gives it.
		if(currentUser.getChallenges_count() != null){
			TextView challengesValue = (TextView) findViewById(R.id.challengesValue);
			challengesValue.setText(String.valueOf(currentUser.getChallenges_count()));
		}
	}

	/**
	 * Also fills the weight and height fields; a null send_notification leaves the box unchecked.
	 */
	private void setNotification(User user) {
		CheckBox notification = (CheckBox) findViewById(R.id.notificationChb);
		if (user.getSend_notification() != null && user.getSend_notification()) {
			notification.setChecked(true);
		} else {
			notification.setChecked(false);
		}
		
		
		EditText weight = (EditText) findViewById(R.id.weightEditText);
		// A null weight or height is set to 0 on the user object itself, so the next save sends 0
		// rather than null.
		if(user.getWeight() == null) user.setWeight(0L);
		weight.setText(Long.toString(user.getWeight()));
		
		EditText height = (EditText) findViewById(R.id.heightEditText);
		if(user.getHeight() == null) user.setHeight(0L);
		height.setText(Long.toString(user.getHeight()));
	}

	/**
	 * Each count must be non-null, since toString() is called on it directly.
	 */
	private void setStatistics(User user) {
		TextView following = (TextView) findViewById(R.id.followingCount);
		following.setText(user.getFollowing_count().toString());

		TextView followers = (TextView) findViewById(R.id.followersCount);
		followers.setText(user.getFollowers_count().toString());

		TextView recipes = (TextView) findViewById(R.id.recipesCount);
		recipes.setText(user.getUser_recipes_count().toString());
		
		TextView likes = (TextView) findViewById(R.id.likeValue);
		likes.setText(user.getLikes_count().toString());
		
		TextView groups = (TextView) findViewById(R.id.groupValue);
		groups.setText(user.getGroup_topics().toString());
		
	}

	@Override
	public void onAsyncUserUpdateTargetCancelled() {
		Log.d(ProfileActivity.TAG, "onAsyncUserUpdateTargetCancelled");
	}

	@Override
	public void onAsyncUserUpdateTargetFailure(Exception e) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	/**
	 * Stores the recipe-for-today id the same way as the fetch and update paths;
	 * getRecipe_for_today() must not be null.
	 */
	@Override
	public void onAsyncUserUpdateTargetSuccess(User users) {
		Log.d(ProfileActivity.TAG, "User profile saved saccessfuly");
		// Set Recipe for Today key
		sharedPreferences.edit().putLong("RECIPE_FOR_TODAY_KEY", users.getRecipe_for_today().getRecipe_id()).commit();
	}

	/**
	 * Does nothing until the profile has loaded, because the list path needs the user's id.
	 */
	public void onFollowingBtnClicked(View v) {
		if(currentUser != null){
			mGaTracker.sendEvent("ui_action", "button_press", "Profile_FollowingBtn", null);
		
			// The last argument is the title shown by the user list.
			final UserListActivity.UserListIntent intent = new UserListActivity.UserListIntent(ProfileActivity.this, Util.getUserFollowing(currentUser.getId()), "Following");
			startActivity(intent);
		}
	}

	public void onFollowersBtnClicked(View v) {
		if(currentUser != null){
			mGaTracker.sendEvent("ui_action", "button_press", "Profile_FollowersBtn", null);
		
			final UserListActivity.UserListIntent intent = new UserListActivity.UserListIntent(ProfileActivity.this, Util.getUserFollowers(currentUser.getId()), "Followers");
			startActivity(intent);
		}
	}

	public void onRecipesBtnClicked(View v) {
		if(currentUser != null){
			mGaTracker.sendEvent("ui_action", "button_press", "Profile_RecipesBtn", null);
			// Opens FeedActivity on the path built by getMyFeedListPath from the user's id.
			final FeedActivity.FeedIntent feedIntent = new FeedActivity.FeedIntent(getApplicationContext(), Util.getMyFeedListPath("1", String.valueOf(currentUser.getId())), true);
			startActivity(feedIntent);
		}	
	}

	/**
	 * The dialog's choices go on to use currentUser's id when an upload starts.
	 */
	public void onProfileAvatarBtnClicked(View btn) {
		mGaTracker.sendEvent("ui_action", "button_press", "Profile_AvatarBtn", null);
		// The id must match the case in onCreateDialog. showDialog reuses the dialog after it is
		// first created.
		showDialog(ADD_PROFILE_AVATAR_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ADD_PROFILE_AVATAR_DIALOG:
			final CharSequence[] items = { "Import from Facebook", "Take photo", "Choose photo" };
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set a profile picture");
			builder.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {

					if (item == 0)
						getProfileAvatarFromFacebook();
					else if (item == 1)
						getProfileAvatarFromTakePhoto();
					else if (item == 2)
						getProfileAvatarFromChoosePhoto();

					return;
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	/**
	 * Lets the user pick any image; the result arrives in onActivityResult under
	 * ACTION_PHOTO_FROM_GALLERY.
	 */
	protected void getProfileAvatarFromChoosePhoto() {

		mGaTracker.sendEvent("ui_action", "button_press", "Profile_AvatarFromGalleryBtn", null);
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_PHOTO_FROM_GALLERY);

	}

	/**
	 * EXTRA_OUTPUT asks the camera to write the full image to PROFILE_AVATAR_PATH, which is why
	 * the TAKE_PHOTO case of onActivityResult never reads the result intent.
	 */
	protected void getProfileAvatarFromTakePhoto() {

		mGaTracker.sendEvent("ui_action", "button_press", "Profile_AvatarFromTakePhotoBtn", null);
		
		File f = new File(PROFILE_AVATAR_PATH);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_TAKE_PHOTO);

	}

	/**
	 * Looks up the Facebook avatar for the stored Facebook user id and hands the result to
	 * onFacebookAvatarSuccess or its failure and cancel callbacks.
	 */
	protected void getProfileAvatarFromFacebook() {

		mGaTracker.sendEvent("ui_action", "button_press", "Profile_AvatarFromFacebookBtn", null);
		
		// The string "null", not a null reference, is the default here and marks that no Facebook
		// login has been stored.
		String facebookUserId = sharedPreferences.getString("FACEBOOK_USERNAME_ID", "null");
		if (!facebookUserId.equals("null")) {

			AsyncFacebookAvatar asyncFacebookAvatar = new AsyncFacebookAvatar(this, facebookUserId, this);
			asyncFacebookAvatar.execute();

			profilePicProgresBar.setVisibility(View.VISIBLE);
		} else
			Toast.makeText(this, "First login by Facebook", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onFacebookAvatarCancelled() {
		Log.d(ProfileActivity.TAG, "onFacebookAvatarCancelled");
		profilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFacebookAvatarFailure(Exception e) {
		Toast.makeText(this, "Upload avatar failed :(", Toast.LENGTH_SHORT).show();
		profilePicProgresBar.setVisibility(View.INVISIBLE);
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	/**
	 * The avatar URL is only logged; the upload task is given just the current user's id, and the
	 * handover between the two progress bars marks the move from lookup to upload.
	 */
	@Override
	public void onFacebookAvatarSuccess(String facebookAvatarUrl) {

		profilePicProgresBar.setVisibility(View.INVISIBLE);
		sendProfilePicProgresBar.setVisibility(View.VISIBLE);

		AsyncSendProfileAvatar asyncSendProfileAvatar = new AsyncSendProfileAvatar(this, this, currentUser.getId());
		asyncSendProfileAvatar.execute();
		
		Log.d(ProfileActivity.TAG, "onFacebookAvatarSuccess(): " + facebookAvatarUrl);
	}

	/**
	 * Results other than RESULT_OK do nothing, and request codes other than the two constants fall
	 * through both cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_TAKE_PHOTO: {
			if (resultCode == RESULT_OK) {

				// The media scan broadcast makes the new photo visible to gallery apps; the upload
				// then starts.
				galleryAddPic(PROFILE_AVATAR_PATH);

				AsyncSendProfileAvatar asyncSendProfileAvatar = new AsyncSendProfileAvatar(this, this, currentUser.getId());
				asyncSendProfileAvatar.execute();

				sendProfilePicProgresBar.setVisibility(View.VISIBLE);
			}
			break;
		}
		case ACTION_PHOTO_FROM_GALLERY: {
			if (resultCode == RESULT_OK && data.getData() != null) {

				Uri uri = data.getData();
				// Resolves the picked content URI to a readable file path before copying it onto
				// PROFILE_AVATAR_PATH.
				String sourceFile = getRealPathFromURI(uri);

				// The upload starts only when the picked image could be read and copied.
				if (null != sourceFile && copyfile(sourceFile, PROFILE_AVATAR_PATH)) {
					AsyncSendProfileAvatar asyncSendProfileAvatar = new AsyncSendProfileAvatar(this, this, currentUser.getId());
					asyncSendProfileAvatar.execute();

					sendProfilePicProgresBar.setVisibility(View.VISIBLE);
				} else
					Toast.makeText(this, "Upload avatar failed :(", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	private void galleryAddPic(String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Tries the media store DATA column first; when the cursor is null, the column is missing, the
	 * cursor is empty or the value is null, it falls back to Utils.copyToCache, and
	 * onActivityResult treats a null return as failure.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves closing the cursor to the activity, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = (null == cursor) ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index >= 0 && cursor.moveToFirst() && null != cursor.getString(column_index)) {
			return cursor.getString(column_index);
		}
		return Utils.copyToCache(this, contentUri, "picked", ".img");
	}

	/**
	 * Returns true only after Utils.copy finishes; a missing source or any IO error is logged and
	 * gives false.
	 */
	private boolean copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
			// Both streams are closed whether or not the copy fails.
			Utils.copy(in, f2);
			Log.d(ProfileActivity.TAG, "File copied");
			return true;
		} catch (FileNotFoundException ex) {
			Log.e(ProfileActivity.TAG, ex.getMessage(), ex);
		} catch (IOException e) {
			Log.e(ProfileActivity.TAG, e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void onSendProfileAvatarCancelled() {
		Log.d(ProfileActivity.TAG, "onSendProfileAvatarCancelled");
		sendProfilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSendProfileAvatarFailure(Exception e) {
		Toast.makeText(this, "Upload avatar failed :(", Toast.LENGTH_SHORT).show();
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
		sendProfilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The server's copy replaces currentUser, so the next save in onPause starts from it, and the
	 * new thumbnail is fetched to refresh the picture.
	 */
	@Override
	public void onSendProfileAvatarSuccess(User user) {
		Log.d(ProfileActivity.TAG, "onSendProfileAvatarSuccess");
		currentUser = user;
		// Unlike setProfileAvatar, this download is not scaled, and its callbacks hide
		// sendProfilePicProgresBar instead of profilePicProgresBar.
		AsyncDownloadAvatarAfterSend avatarAsync = new AsyncDownloadAvatarAfterSend(this, currentUser.getImage().getThumb400().getUrl(), this);
		avatarAsync.execute();
	}

	@Override
	public void onDownloadAvatarCancelled() {
		Log.d(ProfileActivity.TAG, "onDownloadAvatarCancelled()");
		profilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDownloadAvatarFailure(Exception e) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
		profilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the fetched avatar and hides the bar that setProfileAvatar or the Facebook lookup made
	 * visible.
	 */
	@Override
	public void onDownloadAvatarSuccess(Bitmap avatar, ViewHolder viewHolder) {

		ImageView profilePicImageView = (ImageView) findViewById(R.id.profilePic);
		profilePicImageView.setImageBitmap(avatar);
		profilePicProgresBar.setVisibility(View.INVISIBLE);
		
		Log.d(ProfileActivity.TAG, "onDownloadAvatarSuccess");
	}

	@Override
	public void onDownloadAvatarAfterSendCancelled() {
		Log.d(ProfileActivity.TAG, "onDownloadAvatarAfterSendCancelled");
		sendProfilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDownloadAvatarAfterSendFailure(Exception e) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
		sendProfilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the freshly uploaded avatar and hides the upload bar, ending the flow begun in
	 * onActivityResult or onFacebookAvatarSuccess.
	 */
	@Override
	public void onDownloadAvatarAfterSendSuccess(Bitmap avatar, ViewHolder mViewHolder) {

		UserListAdapter.UserListViewHolder holder = (UserListAdapter.UserListViewHolder) mViewHolder;

		ImageView profilePicImageView = (ImageView) findViewById(R.id.profilePic);
		profilePicImageView.setImageBitmap(avatar);
		sendProfilePicProgresBar.setVisibility(View.INVISIBLE);
		
		Log.d(ProfileActivity.TAG, "onDownloadAvatarSuccess");
	}

	@Override
	public void onAsyncUserUpdateCancelled() {
	}

	@Override
	public void onAsyncUserUpdateFailure(Exception e) {
	}

	/**
	 * Only the recipe-for-today id is kept from the saved user; getRecipe_for_today() must not be
	 * null.
	 */
	@Override
	public void onAsyncUserUpdateSuccess(User users) {
		sharedPreferences.edit().putLong("RECIPE_FOR_TODAY_KEY", users.getRecipe_for_today().getRecipe_id()).commit();
	}

	/**
	 * Posts the user's email as {"user":{"email":...}} to the change-password path.
	 */
	public void onChangePasswordBtnClicked(View btn) {
		// The email is known once the profile has loaded.
		if (currentUser == null)
			return;

		String url = Util.getChangePasswordPath();

		JSONObject param1 = new JSONObject();
		JSONObject param2 = new JSONObject();
		try {
			// putOpt skips a null value, so a user without an email sends {"user":{}}.
			param1.putOpt("email", currentUser.getEmail());
			param2.put("user", param1);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		
		// The toast is shown before the request is sent and whatever its outcome.
		Toast.makeText(getApplicationContext(), "We send you email with instructions",Toast.LENGTH_LONG).show();

		// The callback only logs a non-null JSON reply; an error or empty reply produces no
		// message.
		aq.ajax(url, Collections.singletonMap(AQuery.POST_ENTITY, Util.jsonEntity(param2)), JSONObject.class, new AjaxCallback<JSONObject>() {
			
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.d(TAG, json.toString());
				}
			}
			
		});
	}

	///////////////////////////////////////////// SOCIAL
	///////////////////////////////////////////// MEDIA
	public void onInviteFriendsTwClicked(View btn) {
		// Sends the invite through AsyncSendTweet; success shows a thank-you toast in
		// onAsyncSendSuccess, and failure is only logged.
		TwitterManager twitter = new TwitterManager(this);
		AsyncSendTweet asyncTweet = new AsyncSendTweet(this, this, twitter);
		asyncTweet.execute();
	}

	/**
	 * Posts the invite status directly through TwitterManager on the calling thread.
	 */
	public void sendTwitter() {
		TwitterManager twitter = new TwitterManager(this);
		twitter.sendInviteStatus();
	}

	/**
	 * Posts a fixed message to the user's feed; results come back through onComplete or one of the
	 * four error callbacks below.
	 */
	public void onInviteFriendsFbClicked(View btn) {

		FacebookConnector facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this, getApplicationContext(), Constants.FACEBOOK_PERMISSION);
		Bundle params = new Bundle();
		params.putString("message", "www.mealsapp.example is great healthy meals app. It helps me :)");

		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebookConnector.getFacebook());
		// The state argument is null, and none of the listener methods read it.
		mAsyncRunner.request("me/feed", params, "POST", this, null);
	}

	@Override
	public void onAsyncSendSuccess(String value) {
		Toast.makeText(getApplicationContext(), "Great, your friends will see this tweet, thx!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAsyncSendCancelled() {
	}

	@Override
	public void onAsyncSendFailure(Exception e) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	/**
	 * The toast is posted through runOnUiThread because the runner may call its listener from its
	 * own worker thread.
	 */
	@Override
	public void onComplete(String response, Object state) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ProfileActivity.this, "Great, your friends will see this FB post, thx!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Request errors are only logged; the user gets no message.
	 */
	@Override
	public void onIOException(IOException e, Object state) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(ProfileActivity.TAG, e.getMessage(), e);
	}

	/**
	 * Explicit intent for this activity, used by the profile menu item.
	 */
	public static class ProfileIntent extends Intent {
		public ProfileIntent(final Context context) {
			super(context, ProfileActivity.class);
		}
	}

}
