package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

/**
 * <p>
 * This class interacts with RadioService to make sure that the play button is animating with the correct
 * pattern vis-a-vis the current streaming status of the RadioService
 * <p/>
 * Meant to be registered as a listener for when RadioService broadcasts messsages.
 * <p>
 * Note: this is a reference implementation of the radiobutton listener class meant to be extended
 * to load menu and imageviews for the tablet and mobile layout.
 * <p/>
 *
 */
public class RadioButtonListener implements
RadioService.RadioServiceListener,
Animation.AnimationListener {

	public static int RESOURCE_ID_RADIO_ANIMATION;

	protected boolean animating;
	protected Animation radioBufferingAnimation;
	protected Activity parent;
	protected RadioButtonListener menuListener;
	protected String analyticsKey;


	public View button;
	public ImageView play;
	public ImageView stop;
	public ImageView buffer;
	public Stream stream;


	/**
	 * The same fields can be replaced later through setButtonData when views are recreated.
	 */
	public RadioButtonListener(Activity activity,View in_button, ImageView in_play, ImageView in_stop, ImageView in_buffer, Stream in_stream) {

		this.button = in_button;
		this.play = in_play;
		this.stop = in_stop;
		this.buffer = in_buffer;
		this.stream = in_stream;
		this.parent = activity;

	}
	
	
	public void setButtonData(Activity activity,View in_button, ImageView in_play, ImageView in_stop, ImageView in_buffer, Stream in_stream) {

		this.button = in_button;
		this.play = in_play;
		this.stop = in_stop;
		this.buffer = in_buffer;
		this.stream = in_stream;
		this.parent = activity;
	}


	public String getStreamAnalyticsMajorString()
	{
		return null;

	}



	/**
	 * sets the RadioButtonListener to be in the buffering state.
	 * This will override the @onBufferingStarted method in @RadioServiceListener
	 */
	public void onBufferingStarted() {
		DLog.v("Radio", "onBufferingStarted in Parent RadioButtonlistener");

		//Make the buffer icon visible, hide the stop icon and, for newer resources, the play icon.
		setViewVisibility(buffer, View.VISIBLE);
		// With RESOURCE_VERSION 2 or higher the play icon hides while buffering. Older resources
		// keep it visible beneath the buffer icon.
		setViewVisibility(play,  BaseConfig.RESOURCE_VERSION >= 2? View.INVISIBLE: View.VISIBLE);
		setViewVisibility(stop, View.INVISIBLE);


	}
	


	/**
	 * The change is posted to the view itself, so callers may run on any thread. The updates land
	 * in posting order.
	 */
	protected void setViewVisibility(final View v, final int state) {
		if (v == null) return;
		v.post(new Runnable(){

			@Override
			public void run() {
				v.setVisibility(state);
			}});

	}


	/**
	 * sets the RadioButtonListener to be in the stopped state.
	 * This will override the @onStopped method in @RadioServiceListener
	 */
	@Override
	public void onStopped(RadioService.RadioStoppageReason reason) {
			//hide buffer and stop icon, show play icon

			setViewVisibility(buffer, View.INVISIBLE);
			setViewVisibility(play, View.VISIBLE);
			setViewVisibility(stop, View.INVISIBLE);

			DLog.v("Radio", "onStopped in Parent RadioButtonlistener: reason: "+reason);


	} 

	/**
	 * This method may be called to recalibrate/refresh the button state, force refresh and set appropriate visibility of buttons
	 * depending on streaming service state.
	 * This method can be called any time the status of RadioService changes to make sure the buttons are displaying the latest state.
	 */
	public void updateRadioButtonState() {
		
	if (RadioService.PLAYING) {
		DLog.v("Radio", "Found radio PLAYING and updating.");
		setViewVisibility(play , View.INVISIBLE);
		setViewVisibility(buffer,  View.INVISIBLE);
		setViewVisibility(stop ,  View.VISIBLE);

	} else {
		if (RadioService.BUFFERING) {
			DLog.v("Radio", "Found radio BUFFERING and updating.");
			setViewVisibility(play ,  BaseConfig.RESOURCE_VERSION >= 2? View.INVISIBLE: View.VISIBLE);

			setViewVisibility(buffer,  View.VISIBLE);
			setViewVisibility(stop, View.INVISIBLE);


		}

	else {
				DLog.v("Radio", "Found radio NOT PLAYING and updating.");
					setViewVisibility(play,  View.VISIBLE);
					setViewVisibility(buffer,  View.INVISIBLE);
					setViewVisibility(stop,  View.INVISIBLE);

					}
	}

	}


	/**
	 * sets the RadioButtonListener to be in the streaming state.
	 * This will override the @onStarted method in @RadioServiceListener
	 */
	@Override
	public void onStarted() {

			// Cancelling here stops the buffering loop in onAnimationEnd from restarting the
			// animation.
			if (animating && radioBufferingAnimation != null) {
				radioBufferingAnimation.cancel();
				if (buffer != null) {
					buffer.setAnimation(null);
				}
				animating = false;
			}
			// show stop icon, hide play and buffer icon
			setViewVisibility(buffer, View.INVISIBLE);
			setViewVisibility(play, View.INVISIBLE);
			setViewVisibility(stop, View.VISIBLE);

		    DLog.v("Radio", "onStarted in Parent RadioButtonlistener");

	}


	/**
	 * Loads Animation and runs it.  onAnimationEnd will lanuch it again to repeat this process until a new state takes over
	 * such as RadioService.PLAYING etc
	 */
	public void startRadioAnimation() {
		// No check of the animating flag is made here, so each call starts a fresh animation and
		// replaces the previous one.
		if (buffer == null
				|| parent == null) {
			return;
		}
		animating = true;
		radioBufferingAnimation = AnimationUtils.loadAnimation(parent, RESOURCE_ID_RADIO_ANIMATION);
		radioBufferingAnimation.setAnimationListener(this);
		buffer.startAnimation(radioBufferingAnimation);
		setViewVisibility(play, BaseConfig.RESOURCE_VERSION >= 2? View.INVISIBLE: View.VISIBLE);
		
	}


	/**
	 * Restarts the animation while still buffering, otherwise resets the icons to match the current state
	 */
	@Override
	public void onAnimationEnd(Animation a) {
		if (a.equals(radioBufferingAnimation)) {
			if (RadioService.BUFFERING) {
				// The loop restarts only while the buffer icon is on screen, so a hidden button
				// stops animating. The animating flag stays true in that case.
				if (buffer.isShown()) {
					startRadioAnimation();
				}
			}else // If the service isn't buffering, update UI to match the playing state
			{
				// Once buffering ends, the icons are reset from the current service flags rather
				// than from whichever callback arrived last.
				if (RadioService.PLAYING ) {
					DLog.v("Radio", "onAnimationEnd in radiobuttonlistener, PLAYING");
					setViewVisibility(buffer, View.INVISIBLE);
					setViewVisibility(play, View.INVISIBLE);
					setViewVisibility(stop, View.VISIBLE);
					animating = false;
					
				} else {
					DLog.v("Radio", "onAnimationEnd in radiobuttonlistener, NOT PLAYING");
					setViewVisibility(buffer, View.INVISIBLE);
					setViewVisibility(play, View.VISIBLE);
					setViewVisibility(stop, View.INVISIBLE);
					animating = false;
				}
			}
		}
	}


	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}


}
