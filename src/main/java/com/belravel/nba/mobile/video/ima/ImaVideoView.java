/*
 * Wraps VideoView so that prepared, completion and error events reach the registered
 * PlayerCallbacks instead of single listeners, while seek completions go to one forwarded
 * listener. init installs the three MediaPlayer listeners itself, and the public setters for them
 * throw, so callers must use addPlayerCallback instead. A small playback state lets start tell a
 * fresh start from a resume.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class ImaVideoView extends VideoView implements VideoPlayerInterface, MediaPlayer.OnSeekCompleteListener
{
	/**
	 * Callbacks are notified in the order they were added; a callback added twice is notified
	 * twice.
	 */
	private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<PlayerCallback>(1);
	private PlaybackState mPlaybackState;
	public MediaController mMediaController;
    public MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    public void setOnSeekCompleteListener (MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Called by the MediaPlayer once onPrepared registers this view; passes the event to the
        // listener that was set last.
        onSeekCompleteListener.onSeekComplete(mp);
    }

    public ImaVideoView(Context context) {
		super(context);
		init();
	}

	public ImaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Set the initial playback state
		mPlaybackState = PlaybackState.STOPPED;
		
		mMediaController = new MediaController(getContext());
		mMediaController.setAnchorView(this);
		setMediaController(mMediaController);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek listener is attached to each MediaPlayer as it is prepared, since
                // VideoView offers no setter for it.
                mp.setOnSeekCompleteListener(ImaVideoView.this);
                for (final PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPrepared();
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                 // simulate stopPlayback()
                mp.reset();
                // Gives the reset player this view's surface holder again.
                mp.setDisplay(getHolder());
                // STOPPED makes the next start report onPlay again.
                mPlaybackState = PlaybackState.STOPPED;
                for (final PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPlaybackState = PlaybackState.STOPPED;
                for (final PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });
	}

	//region -------------- Overridden VideoView methods --------------
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		// Throws so that the listeners installed in init cannot be replaced, which would cut off
		// the callbacks.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener firstPreparedListener) {
		throw new UnsupportedOperationException();
	}
	
	//endregion

	//region -------------- Implementation of VideoPlayerInterface --------------

	@Override
	public void addPlayerCallback(PlayerCallback videoPlayerCallback) {
		mVideoPlayerCallbacks.add(videoPlayerCallback);
	}
	
	@Override
	public void play() {
		start();
	}
	
	@Override
	public void start() {
		super.start();
		// onPlay fires only on a start from STOPPED; a start while PAUSED or PLAYING notifies no
		// one.
		final PlaybackState previousState = mPlaybackState;
		mPlaybackState = PlaybackState.PLAYING;
		switch (previousState) {
			case STOPPED:
				for (final PlayerCallback callback : mVideoPlayerCallbacks) {
					callback.onPlay();
				}
				break;
			case PAUSED:
				break;
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// Update the playback state
		mPlaybackState = PlaybackState.STOPPED;
	}

	//endregion

	private enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

}
