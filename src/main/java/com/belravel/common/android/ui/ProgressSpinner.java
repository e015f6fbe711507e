/*
 * Turns its image once a second around its centre at constant speed, repeating until stopped; the
 * animating flag keeps a second start from restarting the turn.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The loading spinner: its image turns around while the animation runs.
 */
public class ProgressSpinner extends ImageView {

	private boolean animating;

	public ProgressSpinner(Context context) {
		super(context);
	}

	public ProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No-argument overload beside View.startAnimation(Animation); a call while already turning is
	 * ignored.
	 */
	public void startAnimation() {
		if (animating) return;
		animating = true;
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setInterpolator(new LinearInterpolator());
		// Calls the View overload that takes an Animation, not this method.
		startAnimation(turn);
	}

	public void stopAnimation() {
		// Clearing the animation ends the infinite repeat.
		animating = false;
		clearAnimation();
	}

	public boolean isAnimating() {
		return animating;
	}
}
