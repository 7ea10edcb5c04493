/*
 * Supplies the two pages of the add-recipe flow to a ViewPager. Each call to instantiateItem
 * inflates step one or step two by position and applies the Bebas Neue asset font to the page's
 * header and labels. On step two it also fills the category spinner. Each page view is added to
 * the pager directly and also serves as its own key, so destroyItem removes it and
 * isViewFromObject compares by identity.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.database.model.TargetEnum;

import java.util.ArrayList;
import java.util.List;

public class AddRecipeAdapter extends PagerAdapter {
	Context context;

	public AddRecipeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Fixed at two pages, so the pager asks only for positions 0 and 1.
		return 2;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resId = 0;
		switch (position) {
		case 0:
			resId = R.layout.add_recipe_step_one;
			break;

		case 1:
			resId = R.layout.add_recipe_step_two;
			break;
		}

		// The font is loaded from assets again on every page instantiation rather than cached.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Bebas_Neue.ttf");

		View view = inflater.inflate(resId, null);
		if (position == 1) {
			Spinner categorySpn = (Spinner) view.findViewById(R.id.recipeCategorySpn);
			// Spinner order is lose weight, fit, gain weight, so position 0 selects LOSE_WEIGHT
			// and position 2 GAIN_WEIGHT.
			List<String> list = new ArrayList<String>();
			list.add(TargetEnum.LOSE_WEIGHT.getName());
			list.add(TargetEnum.FIT.getName());
			list.add(TargetEnum.GAIN_WEIGHT.getName());

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorySpn.setAdapter(dataAdapter);


			TextView recipeCategoryNumberTV = (TextView) view.findViewById(R.id.recipeCategoryNumberTV);
			recipeCategoryNumberTV.setTypeface(font);

			TextView recipeCategoryQuestionTV = (TextView) view.findViewById(R.id.recipeCategoryQuestionTV);
			recipeCategoryQuestionTV.setTypeface(font);

			TextView recipeTagNumberTV = (TextView) view.findViewById(R.id.recipeTagNumberTV);
			recipeTagNumberTV.setTypeface(font);

			TextView recipeTagQuestionTV = (TextView) view.findViewById(R.id.recipeTagQuestionTV);
			recipeTagQuestionTV.setTypeface(font);

			TextView recipeShareNumberTV = (TextView) view.findViewById(R.id.recipeShareNumberTV);
			recipeShareNumberTV.setTypeface(font);

			TextView recipeShareQuestionTV = (TextView) view.findViewById(R.id.recipeShareQuestionTV);
			recipeShareQuestionTV.setTypeface(font);
		}
		if (position == 0) {
			TextView recipeNameNumberTV = (TextView) view.findViewById(R.id.recipeNameNumberTV);
			recipeNameNumberTV.setTypeface(font);

			TextView recipeNameQuestionTV = (TextView) view.findViewById(R.id.recipeNameQuestionTV);
			recipeNameQuestionTV.setTypeface(font);

			TextView recipeDescriptionNumberTV = (TextView) view.findViewById(R.id.recipeDescriptionNumberTV);
			recipeDescriptionNumberTV.setTypeface(font);

			TextView recipeDescriptionQuestionTV = (TextView) view.findViewById(R.id.recipeDescriptionQuestionTV);
			recipeDescriptionQuestionTV.setTypeface(font);

			TextView recipeIngredientsNumberTV = (TextView) view.findViewById(R.id.recipeIngredientsNumberTV);
			recipeIngredientsNumberTV.setTypeface(font);

			TextView recipeIngredientsQuestionTV = (TextView) view.findViewById(R.id.recipeIngredientsQuestionTV);
			recipeIngredientsQuestionTV.setTypeface(font);
		}

		// Both layouts must contain topHeader, since this runs for every page.
		TextView topHeader = (TextView) view.findViewById(R.id.topHeader);
		topHeader.setTypeface(font);

		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so the pager restores no adapter state.
		return null;
	}
}
