/*
 * Shows one user's profile and lets the logged-in user follow or unfollow that user. onCreate
 * takes the username from the intent extra, keeping the inherited logged-in username when the
 * extra is absent, and starts AsyncUserGet. Its success callback fills the target, statistics and
 * avatar, and sets currentUser. For another user's profile it also asks the server for the follow
 * state and wires the follow button. isFollowing stays null until that first reply, so the button
 * ignores clicks until then. currentUser stays null until the user loads, which keeps the three
 * statistics buttons inert until then.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.asynctask.AsyncDownloadAvatar;
import com.fenvinor.mobile.asynctask.AsyncIsFollowing;
import com.fenvinor.mobile.asynctask.AsyncUserGet;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;

public class UserProfileActivity extends AbstractActivity
                                 implements AsyncIsFollowing.AsyncIsFollowingCallback, AsyncUserGet.AsyncUserGetCallback,
                                            AsyncDownloadAvatar.AsyncDownloadAvatarCallback {
	/**
	 * Intent extra key under which UserProfileIntent stores the username and from which onCreate
	 * reads it.
	 */
	public static final String USERNAME_TAG = "com.fenvinor.mobile.model.username";
	private static final String TAG = UserProfileActivity.class.getName();

	private Button followButton;
	/**
	 * Tri-state: null while the follow state is unknown, then the last value confirmed by an
	 * AsyncIsFollowing reply; the click handler picks follow or unfollow from it.
	 */
	private Boolean isFollowing;

	/**
	 * Null until onAsyncUserGetSuccess; the avatar download and the following, followers and
	 * recipes buttons all read it.
	 */
	private User currentUser;

	/**
	 * Shown when the avatar download starts and hidden by each of the three avatar callbacks.
	 */
	private ProgressBar profilePicProgresBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first; it enables the title-bar spinner that the follow callbacks toggle.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.userprofile);

        String usernameToShow = getIntent().getExtras().getString(UserProfileActivity.USERNAME_TAG);

        // Opened from a follow notification: only an analytics event is recorded, and the profile
        // loads the same way.
        if("user_follow_notification_action".equals(getIntent().getAction())) {
        	mGaTracker.sendEvent("ui_action", "notification_press", "UserProfile_UserFollow_Notification", null);
        }

        Log.d(TAG, "usernameToShow: "+usernameToShow);

        // se non e' indicato un utente resta quello loggato
        if(usernameToShow != null) {
        	// selezionato un followers/following
        	this.username = usernameToShow;
        }
        profilePicProgresBar = (ProgressBar) findViewById(R.id.profilePicProgresBar);
        // Built after the optional override, so it points at the shown user rather than the
        // logged-in one.
        String url = Util.getUserByNamePath(username);
        // The callback, onAsyncUserGetSuccess, sets up the follow button, target, statistics and
        // avatar, so none of these exist before the user is loaded.
        AsyncUserGet asyncUserGet = new AsyncUserGet(UserProfileActivity.this, username, password, url, this);
        asyncUserGet.execute();

        Log.d(TAG, "Username: " + username);
        TextView profileUsername = (TextView) findViewById(R.id.profileUsername);
        // Shows the requested name at once, before the server answers.
        profileUsername.setText(username);
        profileUsername.setTypeface(fontRoboBold);

        TextView matchMealsTitle = (TextView) findViewById(R.id.matchMealsTitle);
        matchMealsTitle.setTypeface(fontCondensedPortd);

        // registro il dispositivo per le notifiche push
        String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
        // The empty default means no stored id, in which case push registration is skipped.
        if(!userId.equals("")) {
        	PushManager.registerDevice(this, userId);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Each navigation item opens its screen with FLAG_ACTIVITY_CLEAR_TOP, which reuses an
		// existing instance in the task and finishes the activities above it; unknown ids go to
		// the superclass and its result is returned.
		switch (item.getItemId()) {
	        case R.id.feedNav:
	        	FeedActivity.FeedIntent feedIntent = new FeedActivity.FeedIntent(getApplicationContext());
	        	feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(feedIntent);
	            break;
	        case R.id.formeNav:
        		FormeActivity.FormeIntent formeIntent = new FormeActivity.FormeIntent(getApplicationContext());
        		formeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(formeIntent);
	        	break;
	        case R.id.profileNav:
	        	ProfileActivity.ProfileIntent profileIntent = new ProfileActivity.ProfileIntent(getApplicationContext());
	        	profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(profileIntent);
	    		break;
	        default:
	        	result = super.onOptionsItemSelected(item);
		}
	    return result;
    }


	@Override
	public void onIsFollowingCancelled() {
		Log.d(TAG, "onIsFollowingCancelled()");
		// Hides the spinner that the follow click turned on, since onIsFollowingSuccess will not
		// run.
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onIsFollowingFailure(Exception e) {
	    Log.e(TAG, e.getMessage(), e);
		setSupportProgressBarIndeterminateVisibility(false);
	}
	/**
	 * Risposta del server: aggiorna il bottone in base al fatto che l'utente loggato segua l'utente mostrato
	 */
	@Override
	public void onIsFollowingSuccess(Boolean isFollowingValue, int operationType, ViewHolder recipeHolder) {
		// espletato tipo operazione 0
		// azione di ricezione del valore dal server
		if(operationType == AsyncIsFollowing.IS_FOLLOWING) {
        	// Initial state reply: true gives the selected "Unfollow" look, anything else the
        	// plain "Follow" look, and storing the value unlocks the click handler.
        	if(isFollowingValue == true) {
            	followButton.setText("Unfollow");
            	followButton.setSelected(true);
            	followButton.setTextAppearance(this, R.style.ButtonTextSelectedFenvinorTheme);
    		} else {
    			// non segue -> mostro il testo [Follow]
            	followButton.setText("Follow");
            	followButton.setTextAppearance(this, R.style.ButtonFenvinorTheme);
            	followButton.setSelected(false);
        	}
        	this.isFollowing = isFollowingValue;
        // espletato tipo operazione 1
        // azione di click su (follow)
		} else if(operationType == AsyncIsFollowing.FOLLOW) {
        	// For FOLLOW and UN_FOLLOW replies the button and isFollowing change only when the
        	// value is true; otherwise both keep their previous state.
        	if(isFollowingValue == true) {
            	followButton.setText("Unfollow");
            	followButton.setSelected(true);
            	followButton.setTextAppearance(this, R.style.ButtonTextSelectedFenvinorTheme);
            	this.isFollowing = true;
        	}
		// espletato tipo operazione 2
        // azione di click su (unfollow)
		} else if(operationType == AsyncIsFollowing.UN_FOLLOW) {
        	if(isFollowingValue == true) {
        		followButton.setText("Follow");
            	followButton.setTextAppearance(this, R.style.ButtonFenvinorTheme);
            	followButton.setSelected(false);
            	this.isFollowing = false;
        	}
		}
		// Runs for every operation type, so the spinner started by a click is always cleared on
		// success.
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Mostra il testo corrispondente al target dell'utente
	 * @param user
	 */
	private void targetButton(User user) {
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	            R.array.target_array, android.R.layout.simple_spinner_item);
	    TextView targetValueTextView = (TextView) findViewById(R.id.targetTextView);
	    // target_id is used minus one as the array index: target_id 1 shows the first entry of
	    // target_array and target_id 3 the third.
	    CharSequence text = adapter.getItem((int) (user.getTarget_id() - 1));
	    targetValueTextView.setText(text);
	}

	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onAsyncUserGetCancelled() {
		Log.d(TAG, "onAsyncUserGetCancelled()");
	}

	@Override
	public void onAsyncUserGetFailure(Exception e) {
	    Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onAsyncUserGetSuccess(User user) {
		Log.d(TAG, "User: "+user.toString());

		// id dell'utente loggato
		String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "-1");

        // When no id is stored, the default "-1" is compared with the loaded user's id. The button
        // is therefore shown unless that id is also -1.
        followButton = (Button) findViewById(R.id.followBtn);

        // Mostro il bottone solo se non e' l'utente loggato (me)
        if( !userId.equals(user.getId().toString()) ) {
		    // Placeholder until onIsFollowingSuccess sets "Follow" or "Unfollow"; clicks during
		    // this time return early because isFollowing is still null.
		    followButton.setText("Loading...");

		    followButton.setTypeface(fontRoboBoldCondensed);
		    followButton.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		Log.d(TAG, "followButton.setOnClickListener, isFollowing: "+isFollowing);
					mGaTracker.sendEvent("ui_action", "button_press", "UserProfile_FollowBtn", null);
		    		// Still "Loading...": the follow state is not known yet
		    		if(isFollowing == null) {
		    			return;
		    		}

		    		// The request is chosen from the last confirmed state, and the button only
		    		// flips when the reply arrives, so repeated taps before then send the same
		    		// request again.
		    		if(isFollowing) {
		    			// unfollow
		                AsyncIsFollowing followingAsync = new AsyncIsFollowing(UserProfileActivity.this, userId, user.getId().toString(), UserProfileActivity.this, AsyncIsFollowing.UN_FOLLOW);
		                followingAsync.execute();
		    		} else {
		    			// follow
		                AsyncIsFollowing followingAsync = new AsyncIsFollowing(UserProfileActivity.this, userId, user.getId().toString(), UserProfileActivity.this, AsyncIsFollowing.FOLLOW);
		                followingAsync.execute();
		    		}
		            // Cleared again by whichever of the three follow callbacks runs.
		            setSupportProgressBarIndeterminateVisibility(true);
		    	}
				});

                // chiedo al server se l'utente loggato segue gia' questo utente
                AsyncIsFollowing followingAsync = new AsyncIsFollowing(this, userId, user.getId().toString(), this, AsyncIsFollowing.IS_FOLLOWING);
                // First query; its IS_FOLLOWING reply sets the initial button text and
                // isFollowing.
                followingAsync.execute();
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout on the user's own
			// profile.
			followButton.setVisibility(View.INVISIBLE);
			setSupportProgressBarIndeterminateVisibility(false);
		}
        this.targetButton(user);
        this.setStatistics(user);

        // Must be set before setProfileAvatar, which reads the image URL from this field.
        currentUser = user;

        this.setProfileAvatar();
	}

	/**
	 * Carico lo scaricamento dell'avatar tramite AyncTask
	 */
	private void setProfileAvatar() {
		profilePicProgresBar.setVisibility(View.VISIBLE);
	    // Requests the 400 thumbnail and has the task scale it to 75 by 75 before
	    // onDownloadAvatarSuccess shows it.
	    AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(this, currentUser.getImage().getThumb400().getUrl(), this);
        avatarAsync.setBitmapScaledHeight(75);
        avatarAsync.setBitmapScaledWidth(75);
	    avatarAsync.execute();
	}

	/**
	 * Inizializzo i valori statistici (numero di following, follower e ricette)
	 * @param user
	 */
	private void setStatistics(User user) {
		TextView following = (TextView) findViewById(R.id.followingCount);
        // The three counts are shown with toString, so each getter must return an object rather
        // than a primitive.
        following.setText(user.getFollowing_count().toString());
        TextView followers = (TextView) findViewById(R.id.followersCount);
        followers.setText(user.getFollowers_count().toString());
        TextView recipes = (TextView) findViewById(R.id.recipesCount);
        recipes.setText(user.getUser_recipes_count().toString());
	}

	/**
	 * Carico l'activity di following
	 * Bottone di follwing premuto
	 * @param v
	 */
	public void onFollowingBtnClicked(View v) {
		// The analytics event is sent even when the user is not loaded yet, and in that case the
		// tap then does nothing.
		mGaTracker.sendEvent("ui_action", "button_press", "ProfileUser_FollowingBtn", null);
		if(currentUser == null) {
			return;
		}
		// Lists the loaded user's following by id, with "Following" passed as the list's title
		// text.
		UserListActivity.UserListIntent intent = new UserListActivity.UserListIntent(UserProfileActivity.this, Util.getUserFollowing(currentUser.getId()), "Following");
		startActivity(intent);
	}

	/**
	 * Carico l'activity di followers
	 * Bottone di followers premuto
	 * @param v
	 */
	public void onFollowersBtnClicked(View v) {
		mGaTracker.sendEvent("ui_action", "button_press", "UserProfile_FollowersBtn", null);
		if(currentUser == null) {
			return;
		}
		UserListActivity.UserListIntent intent = new UserListActivity.UserListIntent(UserProfileActivity.this, Util.getUserFollowers(currentUser.getId()), "Followers");
		startActivity(intent);
	}

	/**
	 * Recipe button premuto
	 * @param v
	 */
	public void onRecipesBtnClicked(View v) {
		mGaTracker.sendEvent("ui_action", "button_press", "UserProfile_RecipesBtn", null);
		if(currentUser == null) {
			return;
		}
    	// Opens the feed screen on a path built from the loaded user's id.
    	FeedActivity.FeedIntent feedIntent = new FeedActivity.FeedIntent(getApplicationContext(), Util.getMyFeedListPath("1" , String.valueOf(currentUser.getId()) ), true);
		startActivity(feedIntent);
	}

	//Avatar Async Callback Methods
	@Override
	public void onDownloadAvatarCancelled() {
		Log.d(TAG, "onDownloadAvatarCancelled()");
		profilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDownloadAvatarFailure(Exception e) {
	    Log.e(TAG, e.getMessage(), e);
	    profilePicProgresBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDownloadAvatarSuccess(Bitmap avatar,ViewHolder holder) {
	    // The holder argument is ignored; the bitmap always goes to the single profile picture
	    // view.
	    ImageView profilePicImageView = (ImageView) findViewById(R.id.profilePic);
    	profilePicImageView.setImageBitmap(avatar);
    	profilePicProgresBar.setVisibility(View.INVISIBLE);
	    Log.d(TAG, "onDownloadAvatarSuccess");
	}

	//Extend from Intent and facilitate method to call from other activity
	public static class UserProfileIntent extends Intent {
		/**
		 * Builds an explicit intent for this activity carrying the username under USERNAME_TAG;
		 * passing null makes onCreate keep the logged-in user.
		 */
		public UserProfileIntent(Context packageContext, String username) {
			super(packageContext, UserProfileActivity.class);
			Log.d(TAG, "username: " + username);
			putExtra(UserProfileActivity.USERNAME_TAG, username);
		}
	}


}
