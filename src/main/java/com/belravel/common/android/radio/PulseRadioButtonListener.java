/*
 * Replaces the buffering animation with an alpha pulse on the whole button. The pulse is cleared
 * before the base class handles a start or stop, and the animation work is posted to the button's
 * queue.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * A radio button that pulses (fades in and out) while the stream buffers, instead of running the
 * buffering animation on the buffer icon.
 */
public class PulseRadioButtonListener extends RadioButtonListener {

	public PulseRadioButtonListener(Activity activity, View button, ImageView play, ImageView stop, ImageView buffer, Stream stream) {
		super(activity, button, play, stop, buffer, stream);
	}

	@Override
	public void startRadioAnimation() {
		if (button == null) return;
		animating = true;
		// Fades from full to 30% opacity over 600 ms and back, repeating until the animation is
		// cleared.
		final Animation pulse = new AlphaAnimation(1f, 0.3f);
		pulse.setDuration(600);
		pulse.setRepeatMode(Animation.REVERSE);
		pulse.setRepeatCount(Animation.INFINITE);
		// View.post runs this on the UI thread, whichever thread starts the pulse.
		button.post(new Runnable() {
			@Override
			public void run() {
				button.startAnimation(pulse);
			}
		});
	}

	@Override
	public void onStarted() {
		// The pulse stops before the base class updates the icons, so the button is not left
		// fading.
		stopPulse();
		super.onStarted();
	}

	@Override
	public void onStopped(RadioService.RadioStoppageReason reason) {
		stopPulse();
		super.onStopped(reason);
	}

	private void stopPulse() {
		animating = false;
		if (button != null) {
			button.post(new Runnable() {
				@Override
				public void run() {
					button.clearAnimation();
				}
			});
		}
	}
}
