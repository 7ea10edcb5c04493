/*
 * Supplies a fixed three-page ViewPager, where position 0 shows the join layout, 1 the splash
 * layout and 2 the signin layout. Each time a page is built, the Bebas Neue font is loaded from
 * assets and applied to that page's text views. Pages 0 and 2 also get a layout animation on a
 * scroll view, so its children fade in and slide down from above, one after another. The pager
 * owns the page views: instantiateItem adds each view and returns the view itself as its key,
 * destroyItem removes it, and isViewFromObject matches keys by identity.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvinor.m.android.R;

public class StartAdapter extends PagerAdapter {

	/**
	 * Used only to reach the font assets; the layout inflater comes from the pager's own context
	 * instead.
	 */
	Context context;
	
	public StartAdapter(Context context) {
		this.context = context;
	}

	@Override
    public int getCount() {
        // The page count must stay in step with the cases in both switches in instantiateItem.
        return 3;
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int resId = 0;
        switch (position) {
        case 0:
            resId = R.layout.join;
            break;
        case 1:
            resId = R.layout.splash;
            break;
        case 2:
        	resId = R.layout.signin;
        	break;
        default:
            // This case is reached only if getCount grows past 3, and such pages get the splash
            // layout without any font setup.
            resId = R.layout.splash;
            break;
        }

        // With a null root, the layout_ attributes on the inflated root are not resolved against a
        // parent.
        View view = inflater.inflate(resId, null);
        // The font is created again for every page that is built, and is not cached across calls.
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Bebas_Neue.ttf");

        // Both the join and signin layouts must contain quote, quote1, quote2 and joinStripeLL, or
        // findViewById returns null and the next call on it throws.
        switch (position) {
        case 0:
        case 2:
        	TextView quoteOne = (TextView) view.findViewById(R.id.quote);
        	quoteOne.setTypeface(font);
        	TextView quoteOne1 = (TextView) view.findViewById(R.id.quote1);
        	quoteOne1.setTypeface(font);
        	TextView quoteOne2 = (TextView) view.findViewById(R.id.quote2);
        	quoteOne2.setTypeface(font);
        	ScrollView sv = (ScrollView) view.findViewById(R.id.joinStripeLL);
        	// Passing true makes every animation in the set share the set's interpolator.
        	AnimationSet set = new AnimationSet(true);

        	Animation animation = new AlphaAnimation(0.0f, 1.0f);
        	animation.setDuration(1000);
        	set.addAnimation(animation);

        	// The y offset runs from minus one of the child's own height to zero, so each child
        	// slides down into place over 2700 ms while it fades in over 1000 ms.
        	animation = new TranslateAnimation(
        	    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
        	    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
        	    Animation.RELATIVE_TO_SELF, 0.0f);
        	animation.setDuration(2700);
        	set.addAnimation(animation);

        	// The 0.25 delay is a fraction of the set's duration, which is its longest child at
        	// 2700 ms, so each child starts about 675 ms after the one before it.
        	LayoutAnimationController controller = new LayoutAnimationController(
        	    set, 0.25f);
        	sv.setLayoutAnimation(controller);
        	break;
        case 1:
        	TextView toRight1 = (TextView) view.findViewById(R.id.toRight1);
        	toRight1.setTypeface(font);
        	TextView toRight2 = (TextView) view.findViewById(R.id.toRight2);
        	toRight2.setTypeface(font);
        	TextView toLeft1 = (TextView) view.findViewById(R.id.toLeft1);
        	toLeft1.setTypeface(font);
        	TextView toLeft2 = (TextView) view.findViewById(R.id.toLeft2);
        	toLeft2.setTypeface(font);
        	TextView toLeft3 = (TextView) view.findViewById(R.id.toLeft3);
        	toLeft3.setTypeface(font);
        	break;
        }

        ((ViewPager) collection).addView(view, 0);

        // The returned view is also the key object that the pager later hands to isViewFromObject
        // and destroyItem.
        return view;

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves nothing for this adapter and restores nothing.
        return null;
    }

}
