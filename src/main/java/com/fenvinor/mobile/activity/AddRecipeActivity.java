/*
 * Drives a two-page form for creating a recipe from a photo path, uploads it, and can share it on
 * Facebook. Toggle buttons and the add-ingredient button write straight into one NewRecipe held by
 * the activity. The Finish button checks the network, then readRecipeFromForm copies and validates
 * the remaining fields. Any pending ingredient text is then moved into the list, and an
 * AsyncAddRecipe task reports back through the AddRecipeCallback methods. On success an optional
 * photo post goes to the Graph API through AsyncFacebookRunner, whose results come back to the
 * RequestListener methods, and the feed screen is reopened.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.AddRecipeAdapter;
import com.fenvinor.mobile.asynctask.AsyncAddRecipe;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.database.model.TargetEnum;
import com.fenvinor.mobile.facebook.FacebookConnector;
import com.fenvinor.mobile.utils.Constants;
import com.fenvinor.mobile.utils.Util;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own upload callback and its own Facebook request listener, so both async flows
 * report to this instance.
 */
public class AddRecipeActivity extends AbstractActivity implements AsyncAddRecipe.AddRecipeCallback,
	AsyncFacebookRunner.RequestListener {

	/**
	 * Log tag, used for the Facebook response.
	 */
	private static final String TAG = AddRecipeActivity.class.getName();

	/**
	 * Extra key for the photo path; readRecipeFromForm reads it back from the launching intent.
	 */
	public static final String PHOTO_PATH_TAG = "com.fenvinor.mobile.model.photoPath";

	/**
	 * Built up across the whole time the screen is shown: toggles and ingredient rows change it at
	 * once, the rest is filled on Finish.
	 */
	private NewRecipe newRecipe = new NewRecipe();

	/**
	 * Builds the only kind of intent this screen reads its photo path from, so callers should
	 * start it this way.
	 */
	public static class AddRecipeActivityIntent extends Intent {

		/**
		 * Constructs a intent to start the {@link AddRecipeActivity}.
		 * 
		 */
		public AddRecipeActivityIntent(Context context, final String photoPath) {
			super(context, AddRecipeActivity.class);
			putExtra(PHOTO_PATH_TAG, photoPath);
		}

	}

	/**
	 * Plain holder for the form values handed to AsyncAddRecipe; like and facebook stay null until
	 * a toggle or readRecipeFromForm sets them.
	 */
	public static class NewRecipe {

		private String name;

		private String description;

		/**
		 * Starts empty and is changed in place through getIngredients by the add, delete and
		 * Finish handlers.
		 */
		private List<String> ingredients;

		/**
		 * Holds a TargetEnum id as text, not the spinner label.
		 */
		private String target;

		private String tags;

		private Boolean like;

		private Boolean facebook;

		private String photo;

		private String userId;

		public NewRecipe() {
			ingredients = new ArrayList<String>();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<String> getIngredients() {
			return ingredients;
		}

		public void setIngredients(List<String> ingredients) {
			this.ingredients = ingredients;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public Boolean getLike() {
			return like;
		}

		public void setLike(Boolean like) {
			this.like = like;
		}

		public Boolean getFacebook() {
			return facebook;
		}

		public void setFacebook(Boolean facebook) {
			this.facebook = facebook;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	ViewPager addRecipeVP;

	AddRecipeAdapter addRecipeAdapter;

	/*
	 * (non-Javadoc)
	 * @see com.fenvinor.mobile.activity.AbstractActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_recipe);

		// Page 0 is set before the listener exists, so no selection event fires for it; that is
		// why onCreate ends by calling initStepOne itself.
		addRecipeVP = (ViewPager) findViewById(R.id.addRecipeVP);
		addRecipeAdapter = new AddRecipeAdapter(this);
		addRecipeVP.setAdapter(addRecipeAdapter);
		addRecipeVP.setCurrentItem(0);

		// Each page swap rebuilds the action bar button: page 0 gets the Next arrow, page 1 the
		// Finish button.
		ViewPager.OnPageChangeListener indicatorListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						initStepOne();
						mGaTracker.sendEvent("ui_action", "swipe_page", "AddRecipe_toAddRecipe1Screen", null);
						break;
					case 1:
						initStepTwo();
						mGaTracker.sendEvent("ui_action", "swipe_page", "AddRecipe_toAddRecipe2Screen", null);
						break;
				}

				super.onPageSelected(position);
			}
		};

		addRecipeVP.setOnPageChangeListener(indicatorListener);

		// With this indicator library, setViewPager makes the indicator the pager's own listener.
		// The activity's listener is therefore handed to the indicator afterwards, and the
		// indicator passes page changes on.
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(addRecipeVP);
		indicator.setOnPageChangeListener(indicatorListener);

		initStepOne();
	}

	private void initStepOne() {
		// A new button replaces the custom view on every call, so swiping back and forth does not
		// stack buttons.
		Button addRecipeButton = new Button(this);
		addRecipeButton.setBackgroundResource(R.drawable.btn_next);
		addRecipeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGaTracker.sendEvent("ui_action", "button_press", "AddRecipe-toAddRecipe2ScreenBtn", null);

				addRecipeVP.setCurrentItem(1, true);
			}
		});

		// Fixed 64 by 64 pixel size, aligned to the right of the action bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(64, 64, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		getSupportActionBar().setCustomView(addRecipeButton, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void initStepTwo() {

		Button addRecipeButton = new Button(this);
		addRecipeButton.setText(" FINISH ");
		addRecipeButton.setBackgroundResource(R.drawable.selector_fenvinor_btn);
		addRecipeButton.setTextColor(Color.WHITE);
		addRecipeButton.setPadding(8, 0, 8, 0);
		addRecipeButton.setShadowLayer(1, 0, -1, getResources().getColor(R.color.textShadow));

		addRecipeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGaTracker.sendEvent("ui_action", "button_press", "AddRecipe-FinishBtn", null);

				// If isNetworkAvailable returns false, this handler does nothing more.
				if (isNetworkAvailable()) {

					// Validation runs before the pending ingredient is moved, so text still in the
					// ingredient field already counts as an ingredient when checked.
					if (readRecipeFromForm()) {
						addIngredientFromTextEdit();
						// Shown here and hidden again only by onAddRecipeFailure; on success the
						// feed screen is opened instead.
						LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.recipeProgressBarLayout);
						progressBarLayout.setVisibility(View.VISIBLE);
						AsyncAddRecipe asyncAddRecipe = new AsyncAddRecipe(AddRecipeActivity.this, newRecipe,
							AddRecipeActivity.this);
						asyncAddRecipe.execute();
					} else {
						Toast.makeText(AddRecipeActivity.this, "Please check all fields", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Wraps the text width and fills the bar height, unlike the fixed-size Next button.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
			ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lp.setMargins(2, 8, 10, 8);

		getSupportActionBar().setCustomView(addRecipeButton, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}

	/**
	 * If user click on button "Finish", method read text in edit ingredient field (and button add wasn't pressed) and
	 * add as last ingredient. The field is then cleared, so a Finish after a failed upload does not add it again.
	 */
	private void addIngredientFromTextEdit() {
		EditText ingredient = (EditText) findViewById(R.id.recipeIngredientsEt);
		// Empty text adds nothing; clearing after the add keeps a second Finish from adding it
		// twice.
		if (ingredient.getText().toString().length() > 0) {
			newRecipe.getIngredients().add(ingredient.getText().toString());
			ingredient.setText("");
		}
	}

	private boolean readRecipeFromForm() {
		// Every field is checked instead of stopping at the first failure, so each empty field
		// shows its own error at once.
		boolean valid = true;

		EditText recipeName = (EditText) findViewById(R.id.recipeNameEt);
		if (recipeName.getText().toString().length() == 0) {
			recipeName.setError("name is required");
			valid = false;
			// Name, description and ingredient errors jump back to page 0, where those fields
			// live.
			addRecipeVP.setCurrentItem(0, true);
		} else {
			newRecipe.setName(recipeName.getText().toString());
		}

		EditText recipeDescription = (EditText) findViewById(R.id.recipeDescriptionEt);
		if (recipeDescription.getText().toString().length() == 0) {
			recipeDescription.setError("description is required");
			valid = false;
			addRecipeVP.setCurrentItem(0, true);
		} else {
			newRecipe.setDescription(recipeDescription.getText().toString());
		}

		Spinner categorySpn = (Spinner) findViewById(R.id.recipeCategorySpn);
		// The spinner position indexes TargetEnum.values(), so the spinner's items must follow the
		// enum's declaration order. Example: position 1 picks the second constant and stores its
		// id as text.
		newRecipe.setTarget(String.valueOf(TargetEnum.values()[categorySpn.getSelectedItemPosition()].getId()));

		EditText recipeTag = (EditText) findViewById(R.id.recipeTagEt);
		if (recipeTag.getText().toString().length() == 0) {
			recipeTag.setError("tag is required");
			valid = false;
		} else {
			newRecipe.setTags(recipeTag.getText().toString());
		}

		SharedPreferences sharedPreferences = getSharedPreferences("FENVINOR_SETTINGS", MODE_PRIVATE);
		// Null when no user id has been saved under this key.
		newRecipe.setUserId(sharedPreferences.getString("FENVINOR_USERNAME_ID", null));

		Bundle bundle = getIntent().getExtras();
		// Expects the extras put there by AddRecipeActivityIntent.
		newRecipe.setPhoto(bundle.getString(PHOTO_PATH_TAG));

		Button facebook = (Button) findViewById(R.id.addFacebookBtn);
		// The toggle handlers keep each button's selected state in step with the matching
		// NewRecipe field, so reading the buttons here gives the same values.
		newRecipe.setFacebook(facebook.isSelected());

		Button like = (Button) findViewById(R.id.addLikeBtn);
		newRecipe.setLike(like.isSelected());

		EditText recipeIngredients = (EditText) findViewById(R.id.recipeIngredientsEt);
		// Passes if the list already holds an ingredient or the field has text that
		// addIngredientFromTextEdit will add.
		if (newRecipe.getIngredients().size() == 0 && recipeIngredients.getText().toString().length() == 0) {
			recipeIngredients.setError("ingredient is required");
			valid = false;

			addRecipeVP.setCurrentItem(0, true);
		}

		return valid;
	}

	/**
	 * Action for button has been pressed to add ingredient
	 * 
	 * @param btn
	 *            button args
	 */
	public void onAddIngredientBtnClicked(View btn) {

		mGaTracker.sendEvent("ui_action", "button_press", "AddRecipe-AddIngredientBtn", null);

		EditText ingredient = (EditText) findViewById(R.id.recipeIngredientsEt);

		if (ingredient.getText().toString().length() > 0) {
			// Each row carries the ingredient text as its tag, and so does its delete button, so
			// the button can find its own row again later.
			LinearLayout ingredientRow = (LinearLayout) View.inflate(this, R.layout.ingredients_row, null);

			/* add ingredient name to row */
			TextView ingredientName = (TextView) ingredientRow.findViewById(R.id.igredientsNameTvRow);
			ingredientName.setText(ingredient.getText().toString());

			/* set tag to row to find it again when deleting */
			ingredientRow.setTag(ingredient.getText().toString());

			/* set tag to button to remember which row we get to delete */
			Button ingredientDelBtn = (Button) ingredientRow.findViewById(R.id.ingredientsDelBtnRow);
			ingredientDelBtn.setTag(ingredient.getText().toString());

			/* set action on del button */
			ingredientDelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout ingredientLL = (LinearLayout) findViewById(R.id.ingredientsLL);

					// Looks up the row whose tag equals this button's tag, that is, the same
					// ingredient text.
					LinearLayout ingredientRow = (LinearLayout) ingredientLL.findViewWithTag(v.getTag());

					TextView ingredientTextView = (TextView) ingredientRow.findViewById(R.id.igredientsNameTvRow);

					// Keeps the model list and the visible rows in step by removing the text from
					// both.
					newRecipe.getIngredients().remove(ingredientTextView.getText());
					ingredientLL.removeView(ingredientRow);
				}
			});

			LinearLayout ingredientLL = (LinearLayout) findViewById(R.id.ingredientsLL);
			// Index 0 puts the newest ingredient at the top of the list on screen.
			ingredientLL.addView(ingredientRow, 0);

			/* add ingredient to list of ingredient */
			newRecipe.getIngredients().add(ingredient.getText().toString());

			/* clear text in text edit */
			ingredient.setText("");
		} else {
			ingredient.setError("write an ingredient name and amount");
		}
	}

	/**
	 * Action on push button like
	 * 
	 * @param btn
	 *            arguments of button
	 */
	public void onAddLikeBtnClicked(View btn) {

		mGaTracker.sendEvent("ui_action", "button_press", "AddRecipe-LikeItBtn", null);

		// Flips the selected state and mirrors it into NewRecipe, so the drawable state and the
		// model always agree.
		if (btn.isSelected()) {
			btn.setSelected(false);
			newRecipe.setLike(false);
		} else {
			btn.setSelected(true);
			newRecipe.setLike(true);
		}

	}

	/**
	 * Toggle. Check/uncheck button to share added recipe with friends
	 * 
	 * @param btn
	 *            button args
	 */
	public void onAddFacebookBtnClicked(View btn) {

		mGaTracker.sendEvent("ui_action", "button_press", "AddRecipe-ShareFacebookBtn", null);

		// Same toggle as the like button; the stored flag decides in onAddRecipeSuccess whether a
		// Facebook post is made.
		if (btn.isSelected()) {
			btn.setSelected(false);
			newRecipe.setFacebook(false);
		} else {
			btn.setSelected(true);
			newRecipe.setFacebook(true);
		}
	}

	/**
	 * Case when adding recipe fail (ex. internet connection problem). Hide progress bar and inform user
	 */
	@Override
	public void onAddRecipeFailure(Exception e) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.recipeProgressBarLayout);
		// Hides the progress view so Finish can be pressed again; ingredients moved from the field
		// stay in the list.
		ll.setVisibility(View.INVISIBLE);

		Toast.makeText(this, "houston! we have a problem :( try again ", Toast.LENGTH_LONG).show();
	}

	/**
	 * Nothing to undo here: the progress view stays as it is.
	 */
	@Override
	public void onAddRecipeCancelled() {
		// empty, cancel

	}

	/**
	 * Case when adding recipe is success. Restart feeds (move to first position) with clear flag.
	 */
	@Override
	public void onAddRecipeSuccess(Recipe recipe) {
		// readRecipeFromForm always sets this flag before the upload starts, so unboxing it here
		// has a value.
		if (newRecipe.getFacebook()) {

			FacebookConnector facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this,
				getApplicationContext(), Constants.FACEBOOK_PERMISSION);

			Bundle params = new Bundle();
			// Generic message first; a matching target below replaces it under the same key.
			// Example: a FIT recipe ends with the get-in-shape text, while a target id matching
			// none of the three keeps this one.
			params.putString("message", "I added on Fenvinor fantastic healthy recipe. Check this out :) "
				+ Util.getRecipesSlugUrl(String.valueOf(recipe.getSlug())));

			if (TargetEnum.GAIN_WEIGHT.getId() == recipe.getTarget_id()) {
				params.putString("message",
					"I added on Fenvinor fantastic healthy recipe for weight gain. Do you want to put on weight with me? :) "
						+ Util.getRecipesSlugUrl(String.valueOf(recipe.getSlug())));
			} else if (TargetEnum.FIT.getId() == recipe.getTarget_id()) {
				params.putString("message",
					"I added on Fenvinor fantastic healthy recipe to help get fit. Do you want to get in shape with me? :) "
						+ Util.getRecipesSlugUrl(String.valueOf(recipe.getSlug())));
			} else if (TargetEnum.LOSE_WEIGHT.getId() == recipe.getTarget_id()) {
				params.putString("message",
					"I added on Fenvinor fantastic healthy recipe for weight loss. Do you want to slim down with me? :) "
						+ Util.getRecipesSlugUrl(String.valueOf(recipe.getSlug())));
			}

			/* attach the recipe photo */
			params.putByteArray("source", recipe.getImage().getThumb400().getSource());

			// The request runs off the UI thread and reports to this activity's RequestListener
			// methods.
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebookConnector.getFacebook());

			// POST to me/photos uploads the bytes under source with the message as its caption.
			mAsyncRunner.request("me/photos", params, "POST", this, null);

		}

		// Leaves for the feed right away, without waiting for the Facebook post to finish.
		Intent i = new FeedActivity.FeedIntent(getApplicationContext());
		// If a FeedActivity is already in the task, the activities above it, this one included,
		// are closed.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		Toast.makeText(AddRecipeActivity.this, "Great, you added a recipe.", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onComplete(String response, Object state) {
		// Only logs the Graph API reply; the user gets no message on success.
		Log.i(TAG, response);

	}

	@Override
	public void onIOException(IOException e, Object state) {
		// Each Facebook failure type shows the same short message, and nothing is retried.
		Toast.makeText(this, "Facebook error", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Toast.makeText(this, "Facebook error", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Toast.makeText(this, "Facebook error", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Toast.makeText(this, "Facebook error", Toast.LENGTH_LONG).show();
	}
}
