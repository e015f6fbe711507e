package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * A radio button whose edge glows while its own stream plays or buffers.
 */
public class EdgeGlowRadioButtonListener extends RadioButtonListener {

	private final ImageView glow;

	public EdgeGlowRadioButtonListener(Activity activity, View button, ImageView glow, Stream stream) {
		// There are no play, stop or buffer images: the glow view alone shows the state.
		super(activity, button, null, null, null, stream);
		this.glow = glow;
	}

	/** Glows when the stream with this id is the one playing or buffering. */
	public void updateRadioButtonState(String playingStreamId) {
		// A null stream or null stream id never matches, so the glow stays hidden.
		boolean mine = stream != null && stream.id != null && stream.id.equals(playingStreamId);
		setViewVisibility(glow, mine && (RadioService.PLAYING || RadioService.BUFFERING) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void updateRadioButtonState() {
		updateRadioButtonState(RadioService.streamId);
	}

	@Override
	public void onBufferingStarted() {
		updateRadioButtonState(RadioService.streamId);
	}

	@Override
	public void onStarted() {
		updateRadioButtonState(RadioService.streamId);
	}

	@Override
	public void onStopped(RadioService.RadioStoppageReason reason) {
		// Any stoppage hides the glow, whatever the reason.
		setViewVisibility(glow, View.INVISIBLE);
	}
}
