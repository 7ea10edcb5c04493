/*
 * Starts or stops an endless spin on any view, the motion behind the app's progress indicator.
 */
package com.fenvinor.mobile.manager;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * The progress carrot of AbstractActivity.setProgressCarrotAnim, on any view.
 */
public class AnimationManager {

	/**
	 * true turns the view 0 to 360 degrees around its centre every 1000 ms, forever; false stops
	 * it and hides it.
	 */
	public static void setProgressCarrotAnim(Boolean anim, View view) {
		if (anim) {
			RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// The accelerate-decelerate interpolator makes each turn speed up and slow down, so
			// the spin eases at every full circle.
			rAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			rAnim.setRepeatCount(Animation.INFINITE);
			rAnim.setDuration(1000);
			view.startAnimation(rAnim);
		} else {
			view.clearAnimation();
			// Stopping also sets GONE. A later true call restarts the spin on a hidden view unless
			// the caller makes it visible again.
			view.setVisibility(View.GONE);
		}
	}
}
