/*
 * Binds users to userlist_item rows, each showing a username, follower, following and recipe
 * counts, a target name, an avatar and a follow button for the viewing user. The viewer's id is
 * read from the UserListActivity's shared preferences when a row is first built. For any row that
 * is not the viewer's own, the follow state comes from followMap when it is already known;
 * otherwise an AQuery request is sent whose url keys both followMap and buttonCache. Button taps
 * start an AsyncIsFollowing task, and onIsFollowingSuccess updates the button, the follower count
 * and followMap. The context must be a UserListActivity, since it is cast to one for preferences,
 * tracking and the progress spinner.
 */
package com.fenvinor.mobile.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.activity.UserListActivity;
import com.fenvinor.mobile.activity.UserProfileActivity;
import com.fenvinor.mobile.asynctask.AsyncIsFollowing;
import com.fenvinor.mobile.database.model.TargetEnum;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends ArrayAdapter<User> implements AsyncIsFollowing.AsyncIsFollowingCallback {
	private static final String TAG = UserListAdapter.class.getName();
	/**
	 * Maps an is-following url to the row holder waiting on that request, so followBtnJsonCallback
	 * can find which row to update.
	 */
	private LruCache<String,UserListViewHolder> buttonCache; 
	AQuery aq;
	private ArrayList<User> items;
	private Activity context;
	/**
	 * Holds the most recent follow state passed to onIsFollowingSuccess.
	 */
	Boolean isFollowing;
	Bitmap defaultAvatar;
	/**
	 * Maps an is-following url to its known follow state, so a row that scrolls back into view
	 * skips the network request.
	 */
	private HashMap<String, Boolean> followMap;

	public static class UserListViewHolder implements ViewHolder{
		TextView username;
		TextView followers;
		TextView following;
		TextView recipes;
		TextView target;
		Button followButton;
		String userId;
		String followUrl;
		int position;
		public String avatarKey;
		public ImageView profilePic;
	}

	public UserListAdapter(Activity context, int textViewResourceId,
			ArrayList<User> items) {
		super(context, textViewResourceId, items);
		this.aq = new AQuery(this.context);
		this.context = context;
		setItems(items);
		followMap = new HashMap<String, Boolean>();
		defaultAvatar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.profile_pic);
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		// LruCache counts each entry as 1 unless sizeOf is overridden, so with a memory class of
		// 64 this allows 8,388,608 holders.
		buttonCache = new LruCache<String, UserListViewHolder>(cacheSize);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// A holder is built only for a new row and is kept in the row's tag; the viewer id is
		// fixed at that point and is "-1" when the preference is missing.
		if (rowView == null) {
			
			String userId = ((UserListActivity)context).sharedPreferences.getString("FENVINOR_USERNAME_ID","-1");
			
		    rowView = context.getLayoutInflater().inflate(R.layout.userlist_item, null);
		    final UserListViewHolder viewHolder = new UserListViewHolder();
			viewHolder.username = (TextView) rowView.findViewById(R.id.userlistItemUserName);
			
			Typeface tf = Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/Roboto-Bold.ttf");
			viewHolder.username.setTypeface(tf);
			
			viewHolder.followers = (TextView) rowView.findViewById(R.id.userlistItemUserFollowersValue);
			viewHolder.following = (TextView) rowView.findViewById(R.id.userlistItemUserFollowingValue);		
			viewHolder.recipes = (TextView) rowView.findViewById(R.id.userlistItemUserRecipeCountValue);		
			viewHolder.target = (TextView) rowView.findViewById(R.id.userlistItemUserTargetValue);
			
			viewHolder.profilePic = (ImageView) rowView.findViewById(R.id.profilePic);

			viewHolder.followButton = (Button) rowView.findViewById(R.id.userListItemUserFollowBtn);
			
			viewHolder.userId = userId;
		    
		    rowView.setTag(viewHolder);	   
		    
		}
		// Recycled and new rows both take their holder from the tag set when the row was built.
		final UserListViewHolder viewHolder = (UserListViewHolder) rowView.getTag();
		
		final User user = getItems().get(position);
		if(user != null){
			// The click listener is replaced on every bind, so a recycled row opens the profile of
			// the user it shows now.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((UserListActivity) context).mGaTracker.sendEvent(
				      		   "ui_action",  // Category
				      		   "button_press",  // Action
				      		   "Followers/Following_UserProfileBtn",   // Label
				      		   null);
					
					UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(context, user.getUsername());
					context.startActivity(intent);
					
				}
			});
			viewHolder.username.setText(user.getUsername());
			viewHolder.position = position;
			viewHolder.followers.setText(String.valueOf(user.getFollowers_count()));
			viewHolder.following.setText(String.valueOf(user.getFollowing_count()));
			viewHolder.recipes.setText(String.valueOf(getItems().get(position).getUser_recipes_count()));
			viewHolder.target.setText(TargetEnum.getName(user.getTarget_id()));
			// The button stays hidden until the follow state is known, and on the viewer's own row
			// no check runs, so it stays hidden there.
			viewHolder.followButton.setVisibility(View.INVISIBLE);

			viewHolder.followButton.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					((UserListActivity) context).mGaTracker.sendEvent(
				      		   "ui_action",  // Category
				      		   "button_press",  // Action
				      		   "Followers/Following_Follow/UnfollowBtn",   // Label
				      		   null);
				      		   
					Button btn = (Button)v;
					// The button label picks the operation: "Unfollow" sends UN_FOLLOW and any
					// other label sends FOLLOW. The holder is passed to the task so its result
					// lands on this row.
					if (btn.getText().toString().equals("Unfollow")) {
						final	AsyncIsFollowing followingAsync = new AsyncIsFollowing(context, viewHolder.userId,  user.getId().toString(), UserListAdapter.this, AsyncIsFollowing.UN_FOLLOW);
						followingAsync.execute(viewHolder);
					} else { 
						final	AsyncIsFollowing followingAsync = new AsyncIsFollowing(context, viewHolder.userId,  user.getId().toString(), UserListAdapter.this, AsyncIsFollowing.FOLLOW);
						followingAsync.execute(viewHolder);
					}
					((UserListActivity)context).setSupportProgressBarIndeterminateVisibility(true);
				}
			});
		
		}
		
		aq = new AQuery(context);
		// The url is built from the viewer id and this row's user id, and is saved as followUrl so
		// later callbacks can tell whether the row still shows this pair.
		String url = Util.getIsFollowingPath(viewHolder.userId, user.getId().toString());
		viewHolder.followUrl = url;


		if (!viewHolder.userId.equals(user.getId().toString())) {
			// A known state is applied at once through onIsFollowingSuccess with IS_FOLLOWING,
			// which also hides the progress spinner.
			if (followMap.get(viewHolder.followUrl) == null) {
				// The holder is stored before the request is sent, and a later bind to the same
				// url replaces it with the newest holder.
				buttonCache.put(url, viewHolder);
				aq.ajax(url, JSONObject.class, this, "followBtnJsonCallback");
			} else {
				onIsFollowingSuccess(followMap.get(viewHolder.followUrl), AsyncIsFollowing.IS_FOLLOWING, viewHolder);
			}
		}
		
		
		// The avatar's thumbnail url serves as the key for AQuery's memory cache.
		String imageKey = user.getImage().getThumb400().getUrl();
		Bitmap preset = aq.getCachedImage(imageKey, 55);

		if (preset == null) {
			// On a cache miss, AQuery loads the image with memory and file caching and no
			// downsampling, shows profile_pic as a placeholder, fades in images that come from the
			// network, and keeps the aspect ratio with Float.MAX_VALUE.
			aq.id(viewHolder.profilePic).image(imageKey, true, true, 0, R.drawable.profile_pic, null, AQuery.FADE_IN_NETWORK, Float.MAX_VALUE);
		}else{
			viewHolder.profilePic.setImageBitmap(preset);
		}
		
		return rowView;
	}
	/**
	 * AQuery invokes this by its name, given as a string above, so renaming it or making it
	 * non-public breaks the callback. The row counts as followed when "id" is present and is not
	 * the string "null". A missing key leaves "null", which means not followed. A null json leaves
	 * the button hidden, and a reply for a row since rebound to another user leaves that row alone.
	 */
	public void followBtnJsonCallback(String url, JSONObject json, AjaxStatus status) {
		if (json != null && url.equals(buttonCache.get(url).followUrl)) {
			Log.d(TAG, "responseJsonObject: "+json);

			UserListViewHolder mViewHolder = buttonCache.get(url);
			String id = "null";
			try {
				id = json.getString("id");
			} catch (JSONException e) {
				Log.e(TAG, "UserListAdapter.followBtnJsonCallback()", e);
			}
			if (!TextUtils.equals("null", id)) {
				onIsFollowingSuccess(true, AsyncIsFollowing.IS_FOLLOWING, mViewHolder);
			} else {
				onIsFollowingSuccess(false, AsyncIsFollowing.IS_FOLLOWING, mViewHolder);

			}	
		}
		
		((UserListActivity)context).setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onIsFollowingCancelled() {
		Log.d(TAG,"onIsFollowingCancelled()");
		((UserListActivity)context).setSupportProgressBarIndeterminateVisibility(false);

	}



	@Override
	public void onIsFollowingFailure(Exception e) {
		Log.e(TAG,e.getMessage(),e);
		((UserListActivity)context).setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onIsFollowingSuccess(Boolean isFollowing, int operation, ViewHolder mViewHolder) {
		UserListViewHolder viewHolder = (UserListViewHolder) mViewHolder;
		if (operation == AsyncIsFollowing.IS_FOLLOWING) {
			if (isFollowing) {

				viewHolder.followButton.setText("Unfollow");
				viewHolder.followButton.setSelected(true);
				viewHolder.followButton.setTextAppearance(context, R.style.ButtonTextSelectedFenvinorTheme);				
				viewHolder.followButton.setVisibility(View.VISIBLE);
				followMap.put(viewHolder.followUrl, true);
			} else {
				viewHolder.followButton.setText("Follow");
				viewHolder.followButton.setSelected(false);
				viewHolder.followButton.setTextAppearance(context, R.style.ButtonFenvinorTheme);
				viewHolder.followButton.setVisibility(View.VISIBLE);
				followMap.put(viewHolder.followUrl, false);
			}
			this.isFollowing = isFollowing;
		} else if (operation == AsyncIsFollowing.FOLLOW) {
			if (isFollowing) {

				viewHolder.followButton.setText("Unfollow");
				viewHolder.followButton.setSelected(true);
				viewHolder.followButton.setTextAppearance(context, R.style.ButtonTextSelectedFenvinorTheme);				
				viewHolder.followButton.setVisibility(View.VISIBLE);
				// The follower count is read back from the label and raised by one, so "12"
				// becomes "13"; this relies on getView having set the label through
				// String.valueOf.
				Integer followValue = Integer.valueOf(viewHolder.followers.getText().toString());
				followValue++;
				viewHolder.followers.setText(followValue.toString());
				this.isFollowing = true;
				followMap.put(viewHolder.followUrl, true);
			}
		} else if (operation == AsyncIsFollowing.UN_FOLLOW) {
			if (isFollowing) {
				viewHolder.followButton.setText("Follow");
				viewHolder.followButton.setSelected(false);
				viewHolder.followButton.setTextAppearance(context, R.style.ButtonFenvinorTheme);
				viewHolder.followButton.setVisibility(View.VISIBLE);
				// Same as the follow case but lowered by one, so "12" becomes "11".
				Integer followValue = Integer.valueOf(viewHolder.followers.getText().toString());
				followValue--;
				viewHolder.followers.setText(followValue.toString());
				this.isFollowing = false;
				followMap.put(viewHolder.followUrl, false);
			}
		}
		((UserListActivity)context).setSupportProgressBarIndeterminateVisibility(false);
	}





	public ArrayList<User> getItems() {
		return items;
	}

	/**
	 * getView reads rows from this list by position.
	 */
	public void setItems(ArrayList<User> items) {
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

}
