package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A loading spinner drawn as a frame animation (its image is an animation-list). A spinner asked
 * for before its window has focus is marked ready and started when the focus comes.
 */
public class FramedProgressSpinner extends ImageView {

	private boolean readyForAnimation;

	public FramedProgressSpinner(Context context) {
		super(context);
	}

	public FramedProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadyForAnimation(boolean ready) {
		readyForAnimation = ready;
	}

	/**
	 * This reports only the ready flag, not whether frames are running.
	 */
	public boolean shouldBeAnimating() {
		return readyForAnimation;
	}

	public void startFrameAnimation() {
		readyForAnimation = true;
		Drawable d = getDrawable();
		// Only an animation-list image animates; any other drawable stays still with the flag
		// still set.
		if (d instanceof AnimationDrawable) ((AnimationDrawable) d).start();
	}

	public void stopFrameAnimation() {
		readyForAnimation = false;
		Drawable d = getDrawable();
		if (d instanceof AnimationDrawable) ((AnimationDrawable) d).stop();
	}
}
