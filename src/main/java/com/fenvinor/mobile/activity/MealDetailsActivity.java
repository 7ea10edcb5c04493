/*
 * Shows one recipe passed in the launching intent. It fills the fixed fields at once and starts
 * several background tasks whose callbacks on this activity fill in the like count, the liking
 * state, the bite state, the comments, the photo and the avatars. One button does three jobs: its
 * text is the like count, its selected state shows whether the user likes the recipe, and the
 * isLiking field picks which request a click sends. Comments are posted and appended as rows.
 * Orders go through an AQuery request whose callback opens the order screen, and pressing back
 * returns a result so the caller can refresh the entry.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.asynctask.AsyncBite;
import com.fenvinor.mobile.asynctask.AsyncCommentCreate;
import com.fenvinor.mobile.asynctask.AsyncDownloadAvatar;
import com.fenvinor.mobile.asynctask.AsyncDownloadImage;
import com.fenvinor.mobile.asynctask.AsyncIsLiking;
import com.fenvinor.mobile.asynctask.AsyncLikeCount;
import com.fenvinor.mobile.asynctask.AsyncRecipeCommentList;
import com.fenvinor.mobile.database.model.Comment;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.database.model.RecipeIngredient;
import com.fenvinor.mobile.utils.Util;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MealDetailsActivity extends AbstractActivity
		implements AsyncRecipeCommentList.AsyncRecipeCommentListCallback,
		AsyncCommentCreate.AsyncCommentCreateCallback, AsyncIsLiking.AsyncIsLikingCallback,
		AsyncDownloadImage.AsyncDownloadImageCallback, AsyncLikeCount.AsyncLikeCountCallback,
		AsyncDownloadAvatar.AsyncDownloadAvatarCallback, AsyncBite.AsyncBiteCallback {
	/**
	 * Puts the recipe into a parcelable extra under MEAL_TAG, which onCreate reads back, so launch
	 * this screen through this intent.
	 */
	public static class MealDetailsIntent extends Intent {
		public MealDetailsIntent(Context context, Recipe currentRecipe) {
			super(context, MealDetailsActivity.class);
			putExtra(MEAL_TAG, currentRecipe);
		}
	}

	private static final String TAG = MealDetailsActivity.class.getName();
	private static final String MEAL_TAG = "com.fenvinor.mobile.model.meal";

	private Recipe recipeDetails;
	private TextView categoryNameTextView;
	private ImageView recipePhoto;
	private TextView descriptionTextView;
	private TextView ingredientTextView;
	private Button recipeLikesButton;
	private Button recipeLikeItButton;
	/**
	 * Whether the current user likes the recipe; null until the first IS_LIKING answer, then
	 * updated after each like or unlike that succeeds.
	 */
	private Boolean isLiking;
	private EditText commentEditText;
	/**
	 * Stored user id as a string, "-1" when none is saved; it is parsed to a long for the bite and
	 * comment requests.
	 */
	private String user_id;
	private ImageCache imageCache;
	/**
	 * AQuery client bound to this activity, used only for the order request.
	 */
	AQuery aq = new AQuery(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.meal_details);
		user_id = this.sharedPreferences.getString("FENVINOR_USERNAME_ID", "-1");
		imageCache = ImageCache.getInstance(this.getApplicationContext());

		if ("recipe_like_notification_action".equals(this.getIntent()
				.getAction())) {
			this.mGaTracker.sendEvent("ui_action", "notification_press",
                    "MealDetails_RecipeLike_Notification", null);
		}
		if ("recipe_comment_notification_action".equals(this
				.getIntent().getAction())) {
			this.mGaTracker.sendEvent("ui_action", "notification_press",
                    "MealDetails_RecipeComment_Notification", null);
		}

		Bundle extras = getIntent().getExtras();
		// The recipe extra is required, since every later step of onCreate reads it.
		recipeDetails = (Recipe) extras.getParcelable(MEAL_TAG);
		Log.i(TAG, "Recipe details: " + recipeDetails.toString());

		TextView nameText = (TextView) findViewById(R.id.nameTextView);
		nameText.setText(recipeDetails.getId() + ". " + recipeDetails.getName());
		nameText.setTypeface(this.fontCondensedPortd);
		TextView usernameTv = (TextView) findViewById(R.id.usernameTv);
		usernameTv.setText(recipeDetails.getUser().getUsername());
		Resources res = getResources();

		String[] target = res.getStringArray(R.array.target_array);

		categoryNameTextView = (TextView) findViewById(R.id.categoryNameTextView);
		// Target ids start at 1 while the array starts at 0, so target_id 3 shows target[2].
		categoryNameTextView.setText(target[(int) (recipeDetails.getTarget_id() - 1)]);

		TextView tagsNameTextView = (TextView) findViewById(R.id.tagsNameTextView);
		tagsNameTextView.setText(recipeDetails.getTags());
		Log.d(TAG, "recipeDetails.getTags() " + recipeDetails.getTags());

		TextView priceTV = (TextView) findViewById(R.id.priceTV);

		// The order button is enabled only when a price exists; without one it keeps the state set
		// in the layout.
		if (recipeDetails.getPrice() == null) {
			priceTV.setText("---");
		} else {
			priceTV.setText(recipeDetails.getPrice());
			Button orderBtn = (Button) findViewById(R.id.orderBtn);
			orderBtn.setEnabled(true);
		}
		TextView promotionTV = (TextView) findViewById(R.id.promotionTV);

		// The promotion flag has three states: null shows "---", true shows "Yes" and false shows
		// "No".
		if (recipeDetails.getPromotion() == null) {
			promotionTV.setText("---");
		} else {
			promotionTV.setText((recipeDetails.getPromotion()) ? "Yes" : "No");
		}

		recipePhoto = (ImageView) findViewById(R.id.mealPhoto);
		// The photo height is set to the screen width, so the image area is square before the
		// image arrives, e.g. 720 pixels wide gives 720 pixels tall.
		recipePhoto.getLayoutParams().height = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
		descriptionTextView.setTypeface(this.fontRoboLight);

		ingredientTextView = (TextView) findViewById(R.id.ingredientTextView);
		ingredientTextView.setTypeface(this.fontRoboLight);

		AsyncLikeCount likeAsync = new AsyncLikeCount(this, recipeDetails
				.getId().toString(), this);
		// The count comes back in onAsyncLikeCountSuccess, which writes it as the button text.
		likeAsync.execute();

		TextView ingredientLabelView = (TextView) findViewById(R.id.ingredientLabelView);
		ingredientLabelView.setTypeface(this.fontCondensedPortd);

		TextView descriptionLabelView = (TextView) findViewById(R.id.descriptionLabelView);
		descriptionLabelView.setTypeface(this.fontCondensedPortd);

		TextView commentsLabelView = (TextView) findViewById(R.id.commentsLabelView);
		commentsLabelView.setTypeface(this.fontCondensedPortd);

		recipeLikeItButton = (Button) findViewById(R.id.recipeLikeItButton);
		// Only onAsyncIsLikingSuccess makes the button clickable again, so a click cannot send a
		// request before the first liking answer has set isLiking.
		recipeLikeItButton.setClickable(false);
		// The same button shows the like count, so likes are counted on it even when the count
		// request fails.
		recipeLikesButton = recipeLikeItButton;

		ImageButton shareBtn = (ImageButton) findViewById(R.id.shareBtn2);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				mGaTracker.sendEvent("ui_action", "button_press",
                        "MealDetails_ShareBtn", null);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Mealshare recipe");
				// The shared text ends with the recipe's page URL, built from its slug.
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"Try this healthy recipe. It's awesome, you can see on Mealshare: "
								+ Util.getRecipesSlugUrl(String
										.valueOf(recipeDetails.getSlug())));
				startActivity(Intent.createChooser(intent, "Share"));
			}

		});

		if (recipeDetails.getIngredients_attributes() != null
				&& recipeDetails.getIngredients_attributes().size() > 0) {
			ingredientTextView.setText("");
			for (RecipeIngredient recipeIngredient : recipeDetails
					.getIngredients_attributes()) {
				// Each ingredient name is appended with a trailing newline.
				ingredientTextView.setText(ingredientTextView.getText()
						+ recipeIngredient.getName() + "\n");
			}
			// Drops the last newline, e.g. "Egg\nMilk\n" becomes "Egg\nMilk".
			ingredientTextView
					.setText(ingredientTextView
							.getText()
							.toString()
							.subSequence(
									0,
									ingredientTextView.getText().toString()
											.length() - 1));
		} else {
			ingredientTextView.setText("No ingridients");
		}

		descriptionTextView.setText(recipeDetails.getDescription());

		commentEditText = (EditText) findViewById(R.id.commentEditText);

		String url = Util.getRecipeComments(recipeDetails.getId());
		AsyncRecipeCommentList asyncRecipeCommentList = new AsyncRecipeCommentList(
				this, username, password, url, this);
		// The comments arrive in onAsyncRecipeCommentListSuccess, which appends one row per
		// comment to commentsLL.
		asyncRecipeCommentList.execute();

		// async is liking check
		AsyncIsLiking liking = new AsyncIsLiking(this, recipeDetails.getId()
				.toString(), user_id, this, AsyncIsLiking.IS_LIKING);
		// IS_LIKING only reads the current state; its answer sets isLiking and the button's
		// selected state.
		liking.execute();

		// async bite check
		AsyncBite biteAsync = new AsyncBite(this,
				recipeDetails.getId(),
				Long.parseLong(user_id), this);
		biteAsync.execute();

		AsyncDownloadImage asyncDownloadImage = new AsyncDownloadImage(this,
				username, password, imageCache, recipeDetails.getImage()
						.getThumb800().getUrl(), this);
		// The image arrives in onAsyncDownloadImageSuccess, which hides the spinner and fades the
		// photo in.
		asyncDownloadImage.execute();

		this.setProfileAvatar();

		// Read again with an empty default, so the device is registered for push only when an id
		// is stored.
		String userId = this.sharedPreferences.getString(
				"FENVINOR_USERNAME_ID", "");
		if (!userId.equals(""))
			PushManager.registerDevice(this, userId);

	}

	public void onOrderBtnClicked(final View btn) {
		// Builds server + "recipes/{id}/create_order.json?user_id={user_id}", e.g. recipe 7 and
		// user 3 give ".../recipes/7/create_order.json?user_id=3".
		String url = Util.serverUrl() + "recipes/" + recipeDetails.getId()
				+ "/create_order.json?user_id=" + this.user_id;

		// AQuery finds the callback by this method name on this object, so renaming
		// newOrderCallback breaks the link.
		aq.ajax(url, JSONObject.class, this, "newOrderCallback");
	}

	/**
	 * A body with order_id opens the order screen. A null body or a missing order_id shows the
	 * same apology toast.
	 */
	public void newOrderCallback(String url, JSONObject json, AjaxStatus status) {
		Log.d(TAG, "newOrderCallback");
		if (json != null) {

			try {
				Long orderId = json.getLong("order_id");
				OrderActivity.OrderIntent intent = new OrderActivity.OrderIntent(MealDetailsActivity.this,
						orderId);
				startActivity(intent);

			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(),
						"Sorry, We have problem with this order :/",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry, We have problem with this order :/",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs without a view holder; that is how onDownloadAvatarSuccess knows to put the bitmap in
	 * authorPicIv, scaled to 45 by 45.
	 */
	private void setProfileAvatar() {
		AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(this,
				Util.serverUrl() + recipeDetails.getUser().getAvatar(), this);
		avatarAsync.setBitmapScaledHeight(45);
		avatarAsync.setBitmapScaledWidth(45);
		avatarAsync.execute();
	}

	/**
	 * Carries a comment row's image view through the avatar task, back into
	 * onDownloadAvatarSuccess.
	 */
	private class MealDetailsViewHolder implements ViewHolder {
		private ImageView userPic;
	}

	public void onUserProfileClick(View v) {
		Log.d(TAG, "onUserProfileClick");
		this.mGaTracker.sendEvent("ui_action", "button_press",
                "MealDetails_UserProfileBtn", null);
		UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(
				MealDetailsActivity.this, recipeDetails.getUser().getUsername());
		startActivity(intent);
	}

	/**
	 * For a non-empty comment the progress spinner is shown, the request sent, the field cleared
	 * and the keyboard hidden, all before the server answers. Each of the three comment-create
	 * callbacks hides the spinner again.
	 */
	public void onCommentCreateClick(View v) {
		Log.d(TAG, "onUserProfileClick");
		this.mGaTracker.sendEvent("ui_action", "button_press",
                "MealDetails_CommentCreateBtn", null);
		if (commentEditText.getText().length() > 0) {

			this.setSupportProgressBarIndeterminateVisibility(true);
			String content = commentEditText.getText().toString();
			String url = Util.getCommentCreate(recipeDetails.getId(),
					Long.parseLong(user_id), content);
			AsyncCommentCreate asyncCommentCreate = new AsyncCommentCreate(
					this, username, password, url, this);
			asyncCommentCreate.execute();
			// The text was already copied into the URL, so clearing the field now does not change
			// the request.
			commentEditText.setText("");
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please insert comment", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAsyncRecipeCommentListCancelled() {
		Log.d(TAG, "onAsyncRecipeCommentListCancelled()");
	}

	@Override
	public void onAsyncRecipeCommentListFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onAsyncRecipeCommentListSuccess(List<Comment> comments) {
		LinearLayout commentsLL = (LinearLayout) this
				.findViewById(R.id.commentsLL);
		for (Comment comment : comments) {
			RelativeLayout commentRow = (RelativeLayout) View.inflate(this,
					R.layout.comment_row, null);
			TextView username = (TextView) commentRow
					.findViewById(R.id.commentListUserName);
			TextView commentValue = (TextView) commentRow
					.findViewById(R.id.commentListComment);
			ImageView userPic = (ImageView) commentRow
					.findViewById(R.id.profilePic);

			username.setText(comment.getUser().getUsername());
			commentValue.setText(comment.getContent());

			userPic.setTag(comment.getUser().getUsername());

			commentsLL.addView(commentRow);
			commentRow.setTag(comment.getUser().getUsername());

			MealDetailsViewHolder viewHolder = new MealDetailsViewHolder();
			viewHolder.userPic = userPic;
			AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(this,
					Util.serverUrl() + comment.getUser().getAvatar(), this);
			avatarAsync.setBitmapScaledHeight(45);
			avatarAsync.setBitmapScaledWidth(45);
			avatarAsync.execute(viewHolder);
		}

	}

	/**
	 * The clicked view's tag is the username stored when the comment row was built, and it picks
	 * whose profile opens.
	 */
	public void onProfileClicked(final View pic) {
		this.mGaTracker.sendEvent("ui_action", "button_press",
                "MealDetails_UserProfileInCommentBtn",
				null);
		UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(
				MealDetailsActivity.this, (String) pic.getTag());
		startActivity(intent);
	}

	@Override
	public void onAsyncCommentCreateCancelled() {
		Log.d(TAG, "onAsyncCommentCreateCancelled()");
		this.setSupportProgressBarIndeterminateVisibility(false);

	}

	@Override
	public void onAsyncCommentCreateFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		this.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onAsyncCommentCreateSuccess(Comment comment) {
		Log.d(TAG, "comment: " + comment);

		LinearLayout commentsLL = (LinearLayout) this
				.findViewById(R.id.commentsLL);
		RelativeLayout commentRow = (RelativeLayout) View.inflate(this,
				R.layout.comment_row, null);
		TextView username = (TextView) commentRow
				.findViewById(R.id.commentListUserName);
		TextView commentValue = (TextView) commentRow
				.findViewById(R.id.commentListComment);
		ImageView userPic = (ImageView) commentRow
				.findViewById(R.id.profilePic);

		username.setText(comment.getUser().getUsername());
		commentValue.setText(comment.getContent());

		commentsLL.addView(commentRow);
		commentRow.setTag(comment.getUser().getUsername());

		MealDetailsViewHolder viewHolder = new MealDetailsViewHolder();
		viewHolder.userPic = userPic;
		AsyncDownloadAvatar avatarAsync = new AsyncDownloadAvatar(this,
				Util.serverUrl() + comment.getUser().getAvatar(), this);
		avatarAsync.setBitmapScaledHeight(45);
		avatarAsync.setBitmapScaledWidth(45);
		avatarAsync.execute(viewHolder);

		this.setSupportProgressBarIndeterminateVisibility(false);

	}

	public void onRecipeLikeItButtonClick(View v) {
		Log.d(TAG, "onRecipeLikeItButtonClick");
		this.mGaTracker.sendEvent("ui_action", "button_press",
                "MealDetails_RecipeLikeItBtn", null);
		// If isLiking is true this sends UNLIKE_IT, otherwise LIKE_IT; the liking callbacks hide
		// the spinner.
		if (isLiking) {
			AsyncIsLiking liking = new AsyncIsLiking(this, recipeDetails
					.getId().toString(), user_id, this, AsyncIsLiking.UNLIKE_IT);
			liking.execute();
		} else {
			AsyncIsLiking liking = new AsyncIsLiking(this, recipeDetails
					.getId().toString(), user_id, this, AsyncIsLiking.LIKE_IT);
			liking.execute();

		}

		this.setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onAsyncIsLikingCancelled() {
		Log.d(TAG, "onAsyncIsLikingCancelled()");
		this.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onAsyncIsLikingFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		this.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onAsyncIsLikingSuccess(Boolean isLiking, int operation) {
		recipeLikeItButton.setClickable(true);
		if (operation == AsyncIsLiking.IS_LIKING) {
			if (isLiking) {
				recipeLikeItButton.setSelected(true);
			} else {
				recipeLikeItButton.setSelected(false);
			}
			this.isLiking = isLiking;
		} else if (operation == AsyncIsLiking.LIKE_IT) {
			if (isLiking) {
				recipeLikeItButton.setSelected(true);
				this.isLiking = true;
				addLikes();
			}
		} else if (operation == AsyncIsLiking.UNLIKE_IT) {
			if (isLiking) {
				recipeLikeItButton.setSelected(false);
				this.isLiking = false;
				removeLikes();
			}
		}
		this.setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Adds one to the number shown, e.g. "12" becomes "13"; the count is changed here on screen,
	 * not fetched again.
	 */
	private void addLikes() {
		int likes = this.getLikesValueInteger();
		likes = likes + 1;
		this.recipeLikesButton.setText("" + likes);
	}

	private void removeLikes() {
		int likes = this.getLikesValueInteger();
		likes = likes - 1;
		this.recipeLikesButton.setText("" + likes);
	}

	/**
	 * Reads the first space-separated word of the button text as an int, e.g. "12" or "12 likes"
	 * gives 12. The text must start with a number.
	 */
	int getLikesValueInteger() {
		return Integer.parseInt(this.recipeLikesButton.getText().toString()
				.split(" ")[0]);
	}

	@Override
	public void onAsyncDownloadImageCancelled() {
		Log.d(TAG, "onAsyncDownloadImageCancelled()");
	}

	@Override
	public void onAsyncDownloadImageFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onAsyncDownloadImageSuccess(Drawable drawable,
			ViewHolder viewHolder) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.mealPhotoProgress);
		progressBar.setVisibility(View.GONE);
		recipePhoto.setImageDrawable(drawable);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadein);
		recipePhoto.startAnimation(myFadeInAnimation);

	}

	@Override
	public void onAsyncLikeCountCancelled() {
		Log.d(TAG, "onAsyncLikeCountCancelled");

	}

	@Override
	public void onAsyncLikeCountFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);

	}

	@Override
	public void onAsyncLikeCountSuccess(Long likeCount) {
		// Writes the count as the button text; from then on addLikes and removeLikes work from
		// this number.
		recipeLikesButton = (Button) findViewById(R.id.recipeLikeItButton);
		recipeLikesButton.setTypeface(this.fontRoboLight);
		recipeLikesButton.setText("" + likeCount);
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
		if (mViewHolder != null) {
			MealDetailsViewHolder viewHolder = (MealDetailsViewHolder) mViewHolder;
			ImageView profilePicImageView = viewHolder.userPic;

			profilePicImageView.setImageBitmap(avatar);
		} else {
			ImageView profilePicImageView = (ImageView) this
					.findViewById(R.id.authorPicIv);
			profilePicImageView.setImageBitmap(avatar);
		}
		Log.d(TAG, "onDownloadAvatarSuccess");

	}

	@Override
	public void onBackPressed() {
		// Tells the caller the details may have changed. It also passes back the list position
		// taken from the launching intent, or 0 if the intent has none.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("MEAL_DETAILS_CHANGED", "true");
		returnIntent.putExtra("CHANGED_MEAL_POSITION", this.getIntent()
				.getIntExtra("CHANGED_MEAL_POSITION", 0));
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();

	}

	@Override
	public void onBiteCancelled() {
		Log.d(TAG, "onBiteCancelled");

	}

	@Override
	public void onBiteFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);

	}

	@Override
	public void onBiteSuccess(Boolean bite) {
		Button recipeBiteButton = (Button) findViewById(R.id.recipeBiteButton);
		recipeBiteButton.setTypeface(this.fontRoboLight);
		recipeBiteButton.setText(String.valueOf((bite ? "Bited YES"
				: "Bited NO")));

	}

}
