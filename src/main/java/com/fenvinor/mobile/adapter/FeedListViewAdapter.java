/*
 * Binds a list of Feed entries to list rows for the FeedActivity that owns it. The constructor
 * copies the entries. When that activity reports it was opened from a user profile, the
 * constructor drops every entry except recipe creations, while the list as passed in stays
 * available as the search list. getView picks a layout by what an entry carries (recipe, group or
 * comment). For recipe creations it also starts photo and avatar downloads, each given a
 * FeedViewHolder that the tasks hand back to this adapter's callbacks, which then fill that
 * holder's views.
 */
package com.fenvinor.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.activity.FeedActivity;
import com.fenvinor.mobile.activity.MealDetailsActivity;
import com.fenvinor.mobile.activity.UserProfileActivity;
import com.fenvinor.mobile.asynctask.AsyncDownloadAvatar;
import com.fenvinor.mobile.asynctask.AsyncDownloadImage;
import com.fenvinor.mobile.database.model.Comment;
import com.fenvinor.mobile.database.model.Feed;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.database.model.TargetEnum;
import com.fenvinor.mobile.utils.Util;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own callback for both download tasks, so each result arrives here together with the
 * holder that was passed to execute.
 */
public class FeedListViewAdapter extends BaseAdapter implements AsyncDownloadImage.AsyncDownloadImageCallback, AsyncDownloadAvatar.AsyncDownloadAvatarCallback {
	
	/** Constants **/
	private static final String TAG = FeedListViewAdapter.class.getName();
	/**
	 * Used as both width and height for the cache key and for the network load, so a lookup and a
	 * load refer to the same scaled variant.
	 */
	private static final int NET_SCALE_SIZE = 800;
	
	/** Activity reference **/
	private Activity activity;
	
	/** Feed List items **/
	private List<Feed> data;
	/**
	 * Holds the constructor's list itself, not a copy, so it keeps the entries the profile filter
	 * removed and shows later changes the caller makes to that list.
	 */
	private List<Feed> searchData;
	
	/** Inflater **/
	private LayoutInflater inflater = null;
	
	/** Image cache **/
	private ImageCache imageCache;
	
	/** Authentication data **/
	String username;
	/**
	 * Passed to every meal photo download; the avatar download is built without them.
	 */
	String password;
	
	/**
	 * The activity must be a FeedActivity, because it is cast to one here and again in getView.
	 */
	public FeedListViewAdapter(Activity activity, ImageCache imageCache, List<Recipe> list, List<Feed> data, String username, String password) {
		this.activity = activity;

		// Filtering works on this copy so the caller's list, kept in searchData, is left whole.
		this.data = new ArrayList<Feed>(data);
		
		this.searchData = data;
		
		inflater = (LayoutInflater) this.activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.imageCache = imageCache;
		
		this.username = username;
		this.password = password;
		
		Boolean sendFromUserProfile = ((FeedActivity) this.activity)
				.getSendFromUserProfile();
		
		// Iterates the caller's list while removing from the copy, so the loop is not disturbed;
		// remove drops the first entry equal to the item.
		for (Feed item : data) {
			// Reduces to: from profile and (no recipe or action other than "create"). Example in
			// profile mode: an "update" entry with a recipe is removed, a "create" entry stays,
			// and a group entry is removed; outside profile mode nothing is removed.
			if ((sendFromUserProfile && item.getRecipe() == null) || (sendFromUserProfile && item.getRecipe() != null && !item.getAction().equals("create"))) {
				this.data.remove(item);
			}
		}
	}
	
	/**
	 * Returns the live filtered list, so a caller's edits show up in the next getCount and
	 * getView.
	 */
	public List<Feed> getItemList() {
		return data;
	}
	
	public List<Feed> getSearchItemList() {
		return searchData;
	}
	
	
	/**
	 * Replaces the rows without applying the profile filter again, then asks the list to redraw.
	 */
	public void setItemList(List<Feed> mdata) {
		data = mdata;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Feed item = data.get(position);
		
		View vi = convertView;
		// A view is inflated here only when none is recycled; the matching branch below inflates
		// again anyway, so this view is returned only when no branch matches, such as a non-create
		// recipe entry in profile mode.
		if(convertView == null){
			if (item.getRecipe() != null) {
				vi = inflater.inflate(R.layout.meal_short_pinterest, null);
			} else if (item.getGroup() != null) {
				vi = inflater.inflate(R.layout.feed_action, null);
			} else if (item.getComment() != null) {
				vi = inflater.inflate(R.layout.feed_action, null);
			}
		}       
		Boolean sendFromUserProfile = ((FeedActivity) activity)
				.getSendFromUserProfile();
		
		if (item != null) {
			if (item.getRecipe() != null) {
				// A recipe entry needs a non-null action, since equals is called on it.
				if(item.getAction().equals("create")) {
					vi = inflater.inflate(R.layout.meal_short_pinterest, null);
					
					// A new holder per bind carries the views that the photo and avatar callbacks
					// fill in later.
					final FeedViewHolder viewHolder = new FeedViewHolder();
					
					LinearLayout ttLL = (LinearLayout)vi.findViewById(R.id.toptextLL);
					TextView tt = (TextView) vi.findViewById(R.id.toptext);
					TextView bt = (TextView) vi.findViewById(R.id.bottomtext);
					final ImageView iv = (ImageView) vi.findViewById(R.id.recipeImage);
					final ImageView avatar = (ImageView) vi.findViewById(R.id.profilePic);
					TextView likeCountTv = (TextView) vi.findViewById(R.id.recipeFeedLikeItButton);

					TextView targetTv = (TextView) vi.findViewById(R.id.targetValue);
					
					ProgressBar mealPB = (ProgressBar) vi.findViewById(R.id.mealPhotoProgress);
					
					if (tt != null) {
						tt.setText("" + item.getRecipe().getName());
					}
					if (bt != null) {
						bt.setText(item.getRecipe().getUser().getUsername());
					}
					
					
					if(likeCountTv != null){
						likeCountTv.setText(String.valueOf(item.getRecipe().getLike_count()));
					}
					if(targetTv != null){
						targetTv.setText(TargetEnum.getName(item.getRecipe().getTarget_id()));
					}
					viewHolder.mealPhoto = iv;
					viewHolder.mealProgressBar = mealPB;
					
					/*
					 * Meal photo and photo Progress bar :
					 */
					AsyncDownloadImage mealPhotoAsync = new AsyncDownloadImage(activity, username, password, imageCache, item.getRecipe().getImage().getThumb400().getUrl(), this);
					// Downloads the 400 thumbnail through the shared image cache with the stored
					// credentials; onAsyncDownloadImageSuccess later hides mealPB and shows the
					// photo.
					mealPhotoAsync.execute(new ViewHolder[]{viewHolder});
					
					// The font is loaded from assets again on every bind of a recipe row.
					Typeface font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Bebas_Neue.ttf");
					tt.setTypeface(font);
					
					// The title, its row and the photo open the same details screen with the same
					// extras, so a change to one listener belongs in all three.
					tt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The position bound here goes out as CHANGED_MEAL_POSITION, with
							// request code ACTION_OPEN_MEAL_DETAILS for the result.
							MealDetailsActivity.MealDetailsIntent intent = new MealDetailsActivity.MealDetailsIntent(parent.getContext(), item.getRecipe());
							intent.putExtra("CHANGED_MEAL_POSITION", position);
							activity.startActivityForResult(intent, FeedActivity.ACTION_OPEN_MEAL_DETAILS);
						}
					});
					
					ttLL.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MealDetailsActivity.MealDetailsIntent intent = new MealDetailsActivity.MealDetailsIntent(parent.getContext(), item.getRecipe());
							intent.putExtra("CHANGED_MEAL_POSITION", position);
							activity.startActivityForResult(intent, FeedActivity.ACTION_OPEN_MEAL_DETAILS);
						}
					});
					
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MealDetailsActivity.MealDetailsIntent intent = new MealDetailsActivity.MealDetailsIntent(parent.getContext(), item.getRecipe());
							intent.putExtra("CHANGED_MEAL_POSITION", position);
							activity.startActivityForResult(intent, FeedActivity.ACTION_OPEN_MEAL_DETAILS);
						}
					});
					
					// Sends an analytics event through the activity's mGaTracker before opening
					// the author's profile; the author row below opens the same profile without
					// the event.
					avatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			    			((FeedActivity) activity)
			    		   		.mGaTracker
			    				.sendEvent("ui_action", "button_press", "Feed_UserProfileBtn", null);
			    			
							UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(parent.getContext(), item.getRecipe().getUser().getUsername());
							
			    			parent.getContext().startActivity(intent);
						}
					});
					
					// go to UPA by clicking on the username
					RelativeLayout authorRL = (RelativeLayout)vi.findViewById(R.id.authorRL);
					authorRL.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {			    			
							UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(parent.getContext(), item.getRecipe().getUser().getUsername());
							
			    			parent.getContext().startActivity(intent);
						}
					});
					
					viewHolder.avatar = avatar;
					
					// The avatar URL is the user's avatar path appended to Util.serverUrl(), and
					// the bitmap is scaled to 45 by 45 before onDownloadAvatarSuccess sets it.
					final AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(parent.getContext(), Util.serverUrl() + item.getRecipe().getUser().getAvatar(), this);
					avatarAsync.setBitmapScaledHeight(45);
					avatarAsync.setBitmapScaledWidth(45);
					avatarAsync.execute(new ViewHolder[]{viewHolder});
					
					// set comment row
					if (item.getRecipe().getComment_attributes().size() > 0) {
						
						// set comment
						LinearLayout commentLL = (LinearLayout) vi.findViewById(R.id.commentsFeedLL);
						// Comment rows are appended to this container, so it is emptied first.
						commentLL.removeAllViews();
						
						LinearLayout commentWithIconLL = (LinearLayout) vi.findViewById(R.id.commentsFeedWithIconLL);
						commentWithIconLL.setVisibility(View.VISIBLE);
						
						// show at most the three newest comments
						int commentCount = 1;
						// Reverses a copy so the recipe's own list keeps its order. Example with
						// five comments c1 to c5: rows show c5, c4, c3, and on the fourth pass
						// commentCount is 4, so the loop breaks.
						ArrayList<Comment> commentReverse = new ArrayList<Comment>(item.getRecipe().getComment_attributes());
						Collections.reverse(commentReverse);
						for (Comment comment : commentReverse) {
							if (commentCount > 3) {break;}
							View commentItem = inflater.inflate(R.layout.feed_item_comment_row, null);
						    TextView commentUsername = (TextView) commentItem.findViewById(R.id.commentUsernameTextView);
						    TextView commentContent = (TextView) commentItem.findViewById(R.id.commentContentTextView);
						    
						    commentUsername.setText(comment.getUsername());
						    commentContent.setText(comment.getContent());
						    commentLL.addView(commentItem);
						    commentCount++;
						} 
					}else {
						LinearLayout commentWithIconLL = (LinearLayout) vi.findViewById(R.id.commentsFeedWithIconLL);
						// A recipe without comments hides the whole comment block, icon included.
						commentWithIconLL.setVisibility(View.GONE);
					}
					
				} else if (!sendFromUserProfile) {
					vi = inflater.inflate(R.layout.feed_action, null);
					
					LinearLayout layout = (LinearLayout) vi.findViewById(R.id.toptextLL);
					TextView usernameTV = (TextView) vi.findViewById(R.id.usernameTV);
					TextView actionTV = (TextView) vi.findViewById(R.id.actionTV);
					TextView titleTV = (TextView) vi.findViewById(R.id.titleTV);
					
					usernameTV.setText(item.getUsername());
					actionTV.setText(item.getAction() + " recipe: ");
					titleTV.setText(item.getRecipe().getName());
				}
			} else if (item.getGroup() != null && !sendFromUserProfile) {
				vi = inflater.inflate(R.layout.feed_action, null);
				
				LinearLayout layout = (LinearLayout) vi.findViewById(R.id.toptextLL);
				TextView usernameTV = (TextView) vi.findViewById(R.id.usernameTV);
				TextView actionTV = (TextView) vi.findViewById(R.id.actionTV);
				TextView titleTV = (TextView) vi.findViewById(R.id.titleTV);
				
				usernameTV.setText(item.getGroup().getUsername());
				actionTV.setText(item.getAction() + " Post:");
				titleTV.setText(item.getGroup().getSubject());
			} else if (item.getComment() != null && !sendFromUserProfile) {
				vi = inflater.inflate(R.layout.feed_action, null);
				
				LinearLayout layout = (LinearLayout) vi.findViewById(R.id.toptextLL);
				TextView usernameTV = (TextView) vi.findViewById(R.id.usernameTV);
				TextView actionTV = (TextView) vi.findViewById(R.id.actionTV);
				TextView titleTV = (TextView) vi.findViewById(R.id.titleTV);
				
				// Comment entries show the commenter, the action with the recipe title, and the
				// comment text.
				usernameTV.setText(item.getComment().getUser().getUsername());
				actionTV.setText(item.getAction() + " comment in recipe: " + item.getComment().getRecipe_title() + ":");
				titleTV.setText(item.getComment().getContent());
			}
		}
		
		return vi;
	}
	
	/**
	 * Get drawable from string, from the cache if present, otherwise from the network
	 */
	private Drawable getDrawableFromString(String str) {
		Drawable ret = null;

	    Uri uri = Uri.parse(str);

	    // Builds the cache key for this URI at NET_SCALE_SIZE by NET_SCALE_SIZE, the same size
	    // requested from getImage below.
	    String scaledKey = imageCache.getKey(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);

	    ret = imageCache.getDrawable(scaledKey);

	    if (ret == null) {
	    	Log.d(TAG, "image from network, str: " + str);
	    	
	    	try {
	    		// Any exception is logged and the method returns null.
	    		ret = imageCache.getImage(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
	    	} catch (final Exception e) { Log.e(TAG, e.getMessage(), e); }
	    } else {
	    	Log.d(TAG, "image from cache, str: " + str);
	    }

	    return ret;
    }
	
	//Download meal photo:
	@Override
	public void onAsyncDownloadImageCancelled() {
		Log.d(TAG,"onAsyncDownloadImageCancelled()");
	}
	
	@Override
	public void onAsyncDownloadImageFailure(final Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}
	
	@Override
	public void onAsyncDownloadImageSuccess(Drawable drawable, ViewHolder mViewHolder) {
		Log.d(TAG, "onAsyncDownloadImageSuccess()");
		
		FeedViewHolder viewHolder = (FeedViewHolder)mViewHolder;
		
		// The holder must carry both the progress bar and the photo, because both are read here.
		viewHolder.mealProgressBar.setVisibility(View.GONE);
		
		ImageView mealPhoto = viewHolder.mealPhoto;
		// The photo also stays as the background, so it remains behind the pressed-state drawable
		// set below.
		mealPhoto.setBackgroundDrawable(drawable);
		
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
		mealPhoto.startAnimation(myFadeInAnimation);

		// StateListDrawable uses the first state that matches, so the pressed state is added first
		// and the empty set, which matches any state, last; while pressed, selector_feed_image is
		// drawn in front of the photo.
		StateListDrawable states = new StateListDrawable(); 
		states.addState(new int[] {android.R.attr.state_pressed},
        	activity.getApplicationContext().getResources().getDrawable(R.drawable.selector_feed_image));
		states.addState(new int[] {}, drawable);
		mealPhoto.setImageDrawable(states);
	}
	
	/**
	 * Filled in getView and read only by the download callbacks; avatar is set just before the
	 * avatar task starts.
	 */
	private class FeedViewHolder implements ViewHolder  {
		
		private ProgressBar mealProgressBar;
		private ImageView mealPhoto;
		private ImageView avatar;
	}

	
	@Override
	public void onDownloadAvatarCancelled() {
		Log.d(TAG, "onDownloadAvatarCancelled()");
	}

	@Override
	public void onDownloadAvatarFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onDownloadAvatarSuccess(Bitmap avatar, ViewHolder mViewHolder) {
		FeedViewHolder viewHolder = (FeedViewHolder)mViewHolder;
		// The holder's avatar view receives the scaled bitmap.
		viewHolder.avatar.setImageBitmap(avatar);
	}
}
