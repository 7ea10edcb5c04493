/*
 * Pages recipes in a ViewPager for the FormeActivity that created it. Each new page starts a
 * download of the recipe list and hands that task the page's holder. When the list arrives it
 * replaces currentRecipeList, and a page whose position fits in it gets its title plus a photo
 * download. The photo callback shows the image, stops the activity's throbber and reveals the
 * tappable keepCalmLL, which opens that recipe's details.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.activity.FormeActivity;
import com.fenvinor.mobile.activity.MealDetailsActivity;
import com.fenvinor.mobile.asynctask.AsyncDownloadFormeRecipe;
import com.fenvinor.mobile.asynctask.AsyncDownloadImage;
import com.fenvinor.mobile.database.model.Recipe;

import java.util.ArrayList;

public class FormeAdapter extends PagerAdapter implements AsyncDownloadFormeRecipe.DownloadFormeRecipeCallback, AsyncDownloadImage.AsyncDownloadImageCallback {
	
	/**
	 * The page inflated most recently by instantiateItem; setTitleText and the photo callback both
	 * read it.
	 */
	View view;
	
	private static final String TAG = FormeAdapter.class.getName();

	private ArrayList<Recipe> currentRecipeList = null;
	FormeActivity context;
	
	private ImageView recipePhoto;

	public static class FormeVPViewHolder implements ViewHolder  {

		TextView title;
		ImageView recipePhoto;
		LinearLayout keepCalmLL;
	}
	
	public FormeAdapter(FormeActivity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Before any download the pager shows one page; after a download of three recipes it shows
		// three, and an empty list gives none.
		return currentRecipeList == null ? 1 : currentRecipeList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View collection, final int position) {
		
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.forme, null);

		FormeVPViewHolder viewHolder = new FormeVPViewHolder();
		viewHolder.title = (TextView) view.findViewById(R.id.recipeTitleForme);
		viewHolder.keepCalmLL = (LinearLayout)view.findViewById(R.id.keepCalmLL);
		
		viewHolder.recipePhoto = (ImageView) view
				.findViewById(R.id.recipePhotoForme);
		
		view.setTag(viewHolder);

		// The page's position stored here is read back by the click handler and by both success
		// callbacks to pick its recipe.
		viewHolder.keepCalmLL.setTag(position);
		viewHolder.keepCalmLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecipePhotoFormeClick((Integer) v.getTag());
				
			}
		});
		// Must run after view is assigned above, since setTitleText reads that field.
		setTitleText();
		
		AsyncDownloadFormeRecipe formeRecipeAsync = new AsyncDownloadFormeRecipe(context, context.getUsername(),
				context.getPassword(), context.getSharedPreferences().getLong("RECIPE_FOR_TODAY_KEY", -1),
				context.getFormePeriod(), context.getStoredUserId(), this);
		// The task gets credentials, the id stored under "RECIPE_FOR_TODAY_KEY" (or -1 when
		// absent), the period and the user id, plus the holder stored as the page's tag.
		formeRecipeAsync.execute(new ViewHolder[]{(ViewHolder)view.getTag()});

		((ViewPager) collection).addView(view, 0);
		return view;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	public void onRecipePhotoFormeClick(Integer position){

		// prevents NullPointerException
		// in case of loading is slow and user clicks on the recipe photo
		if(currentRecipeList == null || currentRecipeList.size() == 0){
			return;
		}

		// The position from the tag indexes the latest downloaded list.
		MealDetailsActivity.MealDetailsIntent intent = new MealDetailsActivity.MealDetailsIntent(context, currentRecipeList.get(position));
		context.startActivity(intent);
	}

	private void setTitleText() {
		
		TextView keepCalmTv = (TextView)view.findViewById(R.id.keepCalmTv);
		keepCalmTv.setTypeface(context.fontCondensedPortd);
		
		TextView andTv = (TextView)view.findViewById(R.id.andTv);
		andTv.setTypeface(context.fontCondensedPortd);
		
		TextView eatTv = (TextView)view.findViewById(R.id.eatTv);
		eatTv.setTypeface(context.fontCondensedPortd);
		
		TextView clickMeTv = (TextView)view.findViewById(R.id.clickMeTv);
		clickMeTv.setTypeface(context.fontCondensedPortd);
	}
	
	// Forme Recipe

	@Override
	public void onDownloadFormeRecipeCancelled() {
		Log.d(TAG, "onDownloadFormeRecipeCancelled()");		
	}

	@Override
	public void onDownloadFormeRecipeFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		// Stops the throbber on failure too, since no photo callback will follow.
		context.stopThrobberAnimation();
	}

	@Override
	public void onDownloadFormeRecipeSuccess(ArrayList<Recipe> mealList, ViewHolder viewHolder) {
		// Each finished download replaces the whole list, which may be shorter than this page's position.
		this.currentRecipeList = mealList;

		// Example with two recipes: page 0 and page 1 are filled, while a page at position 2 gives
		// 2 < 2, so it is skipped.
		if ((Integer) ((FormeVPViewHolder) viewHolder).keepCalmLL.getTag() < mealList.size()) {
			displayCurrentDataOnView(viewHolder);
		}
		// Lets the pager pick up the new count, for example going from 1 page to the list's size.
		notifyDataSetChanged();
	}
	
	private void displayCurrentDataOnView(ViewHolder viewHolder) {
		FormeVPViewHolder vh = ((FormeVPViewHolder)viewHolder);
		// The page's own position, stored on its keepCalmLL, below the size of the downloaded list.
		Recipe currentRecipe = currentRecipeList.get((Integer) vh.keepCalmLL.getTag());
		
		//TextView - title:
		TextView title = vh.title;
		title.setText(currentRecipe.getName());
		title.setTypeface(context.fontCondensedPortd);
		
		//Image:
		
		AsyncDownloadImage	asyncDownloadImage = new AsyncDownloadImage(context, context.getUsername(),
				context.getPassword(), context.getImageCache(),
				currentRecipe.getImage().getUrl(), this);
		// Loads the full image URL, not a thumbnail, through the activity's image cache.
		asyncDownloadImage.execute(new ViewHolder[]{viewHolder});
	}

	@Override
	public void onAsyncDownloadImageCancelled() {
		Log.d(TAG,"onAsyncDownloadImageCancelled()");
	}
	
	@Override
	public void onAsyncDownloadImageFailure(final Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}
	
	@Override
	public void onAsyncDownloadImageSuccess(Drawable drawable, ViewHolder viewHolder) {
		// The recipePhoto field is overwritten with the photo of whichever page finished last.
		recipePhoto = ((FormeVPViewHolder)viewHolder).recipePhoto;
		recipePhoto.setImageDrawable(drawable);
		
		context.stopThrobberAnimation();

		LinearLayout keep_calm_ll = ((FormeVPViewHolder)viewHolder).keepCalmLL;
		keep_calm_ll.setVisibility(View.VISIBLE);
		
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein_long);
		keep_calm_ll.startAnimation(myFadeInAnimation);
		
		Log.d(TAG,"onAsyncDownloadImageSuccess()");
		// Redraws the last inflated page and the activity's indicator view.
		view.invalidate();
		context.getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.indicator).invalidate();
	}
}
