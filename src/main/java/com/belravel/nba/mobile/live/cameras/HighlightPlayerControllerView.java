/*
 * Provides a playback overlay for a highlight video that adds itself full size into an anchor view
 * group when shown and removes itself when hidden. Its buttons, keys and seek bar drive a
 * MediaPlayerControl: pause, seek, skip ahead, restart, camera angle changes, and moving to the
 * previous or next highlight. A static Mode decides which controls disableUnsupportedButtons shows
 * on each show call; notifySurfacePrepared, notifyEndOfStream and clicks set that mode. A Handler
 * queues FADE_OUT for auto-hide and SHOW_PROGRESS for seek bar updates about once a second.
 * setAnchorView must run first, since it builds the widgets that show, setCameraAngleData and the
 * click handling use.
 */
package com.belravel.nba.mobile.live.cameras;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.live.cameras.data.CameraAngle;
import com.belravel.nba.mobile.live.cameras.data.CameraData;
import com.belravel.nba.mobileapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for every button and angle row, as the image cache listener for
 * angle thumbnails, and as the listener for both picker slide animations.
 */
public class HighlightPlayerControllerView extends FrameLayout implements View.OnClickListener,
        ImageCache.ImageCacheListener, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	private MediaPlayerControl player;
	private Context context;
	private ViewGroup anchor;
	private View rootView;
	private RelativeLayout cameraLayout;
	private View cameraButton;
	private LinearLayout cameraAngleList;
	/**
	 * Static, so each initControllerView call replaces them and every instance then drives the
	 * picker of the most recently built view.
	 */
	private static ObjectAnimator moveCameraLayoutDown;
	private static ObjectAnimator moveCameraLayoutUp;
	protected ViewFormatter format;
	
	/**
	 * Flipped only when a picker animation ends; while it is true, hide() returns without removing
	 * the overlay.
	 */
	private boolean anglePickerVisible = false;
	
	private static enum Mode {
		LOADING, START, PLAYING, END
	}

	/**
	 * Static, so it is shared by all instances. setCameraAngleData and angle clicks set START,
	 * notifySurfacePrepared and seeks set PLAYING, notifyEndOfStream sets END, and previous or
	 * next clicks set LOADING.
	 */
	private static Mode currentMode = Mode.LOADING;
	
	private View overlay;
	private View prevButton;
	private View nextButton;

	/**
	 * Both maps stay null until setCameraAngleData fills them. onClick uses buttonMap to recognise
	 * angle rows, and onImageRetreived uses thumbMap to find the row image for a fetched
	 * thumbnail.
	 */
	private Map<View, CameraAngle> buttonMap;
	private Map<CameraAngle, ImageView> thumbMap;

	private View pauseButton;
	private ImageView pauseButtonIcon;
	private View replayControls;
	private View ffwButton;
	private View restartButton;
	private SeekBar progressBar;
	private Handler handler;
	private boolean showing;
	private boolean dragging;
	private boolean useFastForward;

	/**
	 * NO_TIMEOUT keeps the overlay up with no auto-hide; DEFAULT_TIMEOUT is in milliseconds;
	 * FADE_OUT and SHOW_PROGRESS are the message codes MessageHandler switches on.
	 */
	private static final int NO_TIMEOUT = 0;
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();
	
		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isValid();

		void changeCameraAngle(CameraAngle angle);
		
		void changeReplay(String clipId);
		
		String getPreviousHighlightTitle();

		String getPreviousHighlightId();

		String getNextHighlightTitle();

		String getNextHighlightId();
	}
	
	/**
	 * useFastForward controls two buttons together: when it is true both the fast-forward and
	 * restart buttons are visible, and when it is false both are gone.
	 */
	public HighlightPlayerControllerView(Context context, boolean useFastForward)
	{
		super(context);
		this.context = context;
		this.useFastForward = useFastForward;
		handler = new MessageHandler(this);
		format = new ViewFormatter();
	}

	public HighlightPlayerControllerView(Context context) {
		this(context, true);
	}

	/**
	 * Used for XML inflation; useFastForward keeps its default of false, so the fast-forward and
	 * restart buttons end up hidden.
	 */
	public HighlightPlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new MessageHandler(this);
        format = new ViewFormatter();
    }
	
	@Override
	public void onFinishInflate() {
		if (rootView != null)
			initControllerView(rootView);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		// If the widgets are not built yet or the player is invalid, updatePausePlay returns
		// without doing anything.
		this.player = player;
		updatePausePlay();
	}

	/**
	 * Set the view that acts as the anchor for the control view. This can for
	 * example be a VideoView, or your Activity's main view.
	 * 
	 * @param anchor
	 *            The view to which to anchor the controller when it is visible.
	 */
	public void setAnchorView(ViewGroup anchor) {
		// Only stores the anchor; the overlay joins it on the next show(). Each call discards the
		// previous widgets and rebuilds them, which also recreates the static animators.
		this.anchor = anchor;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	/**
	 * Create the view that holds the widgets that control playback. Derived
	 * classes can override this to create their own.
	 * 
	 * @return The controller view.
	 */
	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because addView in setAnchorView supplies the layout params. The
		// root's click listener lets a tap on empty space hide the overlay.
		rootView = inflater.inflate(R.layout.highlight_player_controller, null);
		rootView.setOnClickListener(this);
		initControllerView(rootView);
		return rootView;
	}

	/**
	 * Whether or not a controller is shown. return True if the controller is
	 * showing, false otherwise.
	 */
	public boolean isShowing() {
		return showing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Show the controller on screen. Unless the timeout is 0 or the stream has
	 * ended, it goes away automatically after the given timeout in milliseconds.
	 */
	public void show(int timeout) {
		// The showing flag keeps the overlay from being added to the anchor twice, since a view
		// that already has a parent cannot be added again.
		if (!showing && anchor != null) {
			setProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();
			
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			anchor.addView(this, frameParams);
			showing = true;
		}
		// Mode-based visibility is reapplied on every call, even when the overlay is already on
		// screen.
		disableUnsupportedButtons();

		updatePausePlay();
		
		// cause the progress bar to be updated even if it is currently not being changed by
		// the user (e.g. at end of a song). Oterhwise, the bar would not update until the
		// user starts sliding the slider, and it may already be too late at that point.
		handler.sendEmptyMessage(SHOW_PROGRESS);
		
		// in any case, reset the timeout. the initial timeout provided should be sufficent
		// to read the information, therefore we provide a shortened one for further actions
		// like clicking play/pause.
		Message msg = handler.obtainMessage(FADE_OUT);
		// No new FADE_OUT is queued for NO_TIMEOUT or in END, but one queued earlier is not
		// removed. For example, after show(3000) followed by notifyEndOfStream, the earlier
		// message still fires and MessageHandler ignores it because the mode is END.
		if (timeout != NO_TIMEOUT && currentMode != Mode.END) {
			handler.removeMessages(FADE_OUT);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public void hide() {
		if (anchor == null || anglePickerVisible)
			return;

		// showing is cleared even when the removal throws and the exception is only logged.
		try {
			anchor.removeView(this);
			handler.removeMessages(SHOW_PROGRESS);
		} catch (IllegalArgumentException ex) {
			DLog.e("MediaController already removed", ex);
		}
		showing = false;
	}

	private void initControllerView(View v) {
				
		// The negative top margin equal to the picker height places the picker above its resting
		// spot. Translating it down by that height reveals it, and translating it back to 0 hides
		// it again.
		cameraLayout = (RelativeLayout) v.findViewById(R.id.highlight_player_camera_layout);
		final int height = (int)getResources().getDimension(R.dimen.highlight_player_angle_picker_height);		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
		params.setMargins(0, height*-1, 0, 0);
		cameraLayout.setLayoutParams(params);
		cameraLayout.invalidate();
		
		cameraButton = v.findViewById(R.id.highlight_player_camera_button);
		cameraButton.setOnClickListener(this);

		cameraAngleList = (LinearLayout) v.findViewById(R.id.highlight_player_angle_picker_list);

		// Both animators report every frame, so the anchor relays out, and their end, so the
		// visibility flag flips and hide() runs.
		moveCameraLayoutDown = ObjectAnimator.ofFloat(cameraLayout, "translationY", 0, height);
		moveCameraLayoutDown.addListener(this);
		moveCameraLayoutDown.addUpdateListener(this);
		
		moveCameraLayoutUp = ObjectAnimator.ofFloat(cameraLayout, "translationY", height, 0);
		moveCameraLayoutUp.addListener(this);
		moveCameraLayoutUp.addUpdateListener(this);
		
		pauseButton = v.findViewById(R.id.highlight_player_pause_button);
		pauseButtonIcon = (ImageView)v.findViewById(R.id.highlight_player_pause_button_icon);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(this);
		}
		replayControls = v.findViewById(R.id.highlight_player_replay_controls);

		ffwButton = v.findViewById(R.id.highlight_player_ffw_button);
		if (ffwButton != null) {
			ffwButton.setOnClickListener(this);
			ffwButton.setVisibility(useFastForward ? VISIBLE : GONE);
		}

		restartButton = v.findViewById(R.id.highlight_player_restart_button);
		if (restartButton != null) {
			restartButton.setOnClickListener(this);
			restartButton.setVisibility(!useFastForward ? GONE : VISIBLE);
		}
		
		prevButton = v.findViewById(R.id.highlight_player_prev_item);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
			// Previous and next start hidden; only END mode can show them, through
			// formatPrevButton and formatNextButton.
			prevButton.setVisibility(GONE);
		}
		
		overlay = v.findViewById(R.id.highlight_player_overlay);
		
		nextButton = v.findViewById(R.id.highlight_player_next_item);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
			nextButton.setVisibility(GONE);
		}

		progressBar = (SeekBar) v.findViewById(R.id.highlight_player_progress_bar);
		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(seekListener);
			// A maximum of 1000 makes progress per-mille of the duration; the buffer percentage is
			// scaled by 10 to match.
			progressBar.setMax(1000);
		}
		
	}
	
	/**
	 * Requires setAnchorView first because cameraAngleList is bound in initControllerView. Each
	 * row first shows angle.thumb, then ThumbnailCache fetches the URL with the angle as tag and
	 * delivers it to onImageRetreived. With no angles, getChildAt(0) is null and no row is
	 * selected.
	 */
	public void setCameraAngleData(CameraData data) {
		currentMode = Mode.START;
		cameraAngleList.removeAllViews();
		buttonMap = new HashMap<View, CameraAngle>();
		thumbMap = new HashMap<CameraAngle, ImageView>();
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (final CameraAngle angle : data) {
			View view = inflater.inflate(R.layout.camera_angle_item, null);
			
			format.formatTextView(view, R.id.camera_angle_item_text, angle.title);
			format.formatImageView(view, R.id.camera_angle_item_thumb, angle.thumb);
			
			thumbMap.put(angle, (ImageView)view.findViewById(R.id.camera_angle_item_thumb));
			
			ThumbnailCache.retreiveImage(handler, angle.thumbUrl, this, angle);

			view.setOnClickListener(this);
			
			buttonMap.put(view, angle);
			cameraAngleList.addView(view);
		}

		// select the first angle
		selectButtonView(cameraAngleList.getChildAt(0));
	}

	public void notifySurfacePrepared() {
		// show() runs while the mode is still the previous one, so it lays out that mode's
		// controls and arms the fade-out; PLAYING controls appear on the next show call.
		show();
		currentMode = Mode.PLAYING;
	}

	public void notifyEndOfStream() {
		DLog.v("End of stream reached");
		// END is set before show so the end-screen controls are laid out and no fade-out is
		// queued.
		currentMode = Mode.END;
		show(NO_TIMEOUT);
	}

	private void disableUnsupportedButtons() {
		disableUnsupportedButtons(false, false);
	}

	private void disableUnsupportedButtons(boolean unused1, boolean unused2) {
		if (player == null) {
			return;
		}
		// Every branch sets the overlay, camera, previous, next, pause and replay views. In END,
		// previous and next depend on the ids the player returns.
		switch (currentMode) {
			case LOADING:
				overlay.setVisibility(GONE);
				cameraButton.setVisibility(GONE);
				prevButton.setVisibility(GONE);
				nextButton.setVisibility(GONE);
				pauseButton.setVisibility(GONE);
				replayControls.setVisibility(GONE);
				break;
			case START:
				overlay.setVisibility(GONE);
				cameraButton.setVisibility(VISIBLE);
				prevButton.setVisibility(GONE);
				nextButton.setVisibility(GONE);
				pauseButton.setVisibility(GONE);
				replayControls.setVisibility(GONE);
				break;
			case PLAYING:
				overlay.setVisibility(GONE);
				cameraButton.setVisibility(VISIBLE);
				prevButton.setVisibility(GONE);
				nextButton.setVisibility(GONE);
				pauseButton.setVisibility(VISIBLE);
				replayControls.setVisibility(VISIBLE);
				break;
			case END:
				overlay.setVisibility(VISIBLE);
				cameraButton.setVisibility(VISIBLE);
				formatPrevButton(player.getPreviousHighlightTitle(), player.getPreviousHighlightId());
                formatNextButton(player.getNextHighlightTitle(),player.getNextHighlightId());

				pauseButton.setVisibility(GONE);
				replayControls.setVisibility(VISIBLE);
				break;
		}
	}

	private void formatPrevButton(String title, String id) {
        // if id is available, show the previous highlight buttom
		if (id != null && !"".equals(id)) {
			format.formatTextView(prevButton, R.id.highlight_player_controller_nav_item_title, title);
			prevButton.setOnClickListener(this);
			prevButton.setVisibility(VISIBLE);
		}
		else
			prevButton.setVisibility(GONE);
	}
	
	private void formatNextButton(String title, String id) {
     // if id is available, show the next highlight button
		if (id != null && !"".equals(id)) {
			format.formatTextView(nextButton, R.id.highlight_player_controller_nav_item_title, title);
			nextButton.setOnClickListener(this);
			nextButton.setVisibility(VISIBLE);
		}
		else
			nextButton.setVisibility(GONE);
	}

	/**
	 * Returns 0 without touching the bar when there is no valid player or while the user drags.
	 * For example, position 30000 and duration 120000 give 1000 * 30000 / 120000 = 250; 1000L
	 * keeps the product from overflowing an int past 2147483 ms. A duration of 0 or less leaves
	 * the primary progress as it was.
	 */
	private int setProgress() {
		if (player == null || dragging || !player.isValid()) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (progressBar != null) {
			if (duration > 0) {
				// because of the int overflow, the calculation is a bit more
				// involved for maximizing the resolution
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
			int percent = player.getBufferPercentage();
			// A buffer of 45 percent becomes 450 out of 1000.
			progressBar.setSecondaryProgress(percent * 10);
		}
		return position;
	}

	/**
	 * Holds the view weakly so queued messages do not keep it alive. Messages arriving without a
	 * valid player are dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<HighlightPlayerControllerView> viewRef;

		MessageHandler(HighlightPlayerControllerView view) {
			viewRef = new WeakReference<HighlightPlayerControllerView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			HighlightPlayerControllerView view = viewRef.get();
			if (view == null || view.player == null || !view.player.isValid()) {
				return;
			}

			int pos;
			switch (msg.what) {
				case FADE_OUT:
					// In END the fade-out is ignored so the end screen stays visible.
					if (currentMode != Mode.END)
						view.hide();
					break;
				case SHOW_PROGRESS:
					pos = view.setProgress();
					// Reschedules only while the overlay shows, no drag is in progress and the
					// player is playing. The delay lands on the next whole second of position: at
					// pos 12345 it is 1000 - 345 = 655 ms, and at 0 it is 1000 ms.
					if (!view.dragging && view.showing && view.player.isPlaying()) {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch resets the auto-hide timer, and returning true consumes the event.
		show(DEFAULT_TIMEOUT);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(DEFAULT_TIMEOUT);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Without a valid player every key is consumed and does nothing.
		if (player == null || !player.isValid()) {
			return true;
		}

		int keyCode = event.getKeyCode();
		// Only the first down event counts, so holding a key toggles just once, while repeats and
		// key-ups are still consumed.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(DEFAULT_TIMEOUT);
				if (pauseButton != null)
					pauseButton.requestFocus();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !player.isPlaying()) {
				player.start();
				updatePausePlay();
				show(DEFAULT_TIMEOUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && player.isPlaying()) {
				player.pause();
				updatePausePlay();
				show(DEFAULT_TIMEOUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP 
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Volume keys pass through without reshowing the overlay.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// hide() does nothing while the angle picker is open, yet the key is still consumed.
			if (uniqueDown) {
				hide();
			}
			return true;
		}

		show(DEFAULT_TIMEOUT);
		return super.dispatchKeyEvent(event);
	}

	public void updatePausePlay() {
		if (rootView == null || pauseButton == null || player == null || !player.isValid()) {
			return;
		}
		// The icon shows the action the button will take: pause while playing, play while paused.
		if (player.isPlaying()) {
			pauseButtonIcon.setImageResource(R.drawable.video_player_play_button_icon_pause);
		} else {
			pauseButtonIcon.setImageResource(R.drawable.video_player_play_button_icon_play);
		}
	}

	private void doPauseResume() {
		if (player != null && player.isValid()) {
			if (player.isPlaying()) {
				// Pausing keeps the overlay for the default 3000 ms, while resuming uses 1000 ms
				// so it gets out of the way sooner.
				player.pause();
				show();
			} else {
				player.start();
				show(1000);
			}
			updatePausePlay();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwButton != null) {
			ffwButton.setEnabled(enabled);
		}
		if (restartButton != null) {
			restartButton.setEnabled(enabled);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		// Reapplies the mode-based visibility after enabling or disabling the controls.
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (player == null || !player.isValid()) {
			return;
		}
		// The camera button only starts an animation; anglePickerVisible flips when that animation
		// ends.
		if (cameraButton.equals(v)) {
			if (anglePickerVisible) {
				moveCameraLayoutUp.start();
			} else {
				moveCameraLayoutDown.start();
			}
		} else if (pauseButton.equals(v)) {
			doPauseResume();
		} else if (buttonMap.containsKey(v)) {
			// Picking an angle closes an open picker, marks the row, switches the player, and
			// returns to START.
			if (anglePickerVisible) {
				moveCameraLayoutUp.start();
			}
			CameraAngle angle = buttonMap.get(v);
			selectButtonView(v);
			player.changeCameraAngle(angle);
			currentMode = Mode.START;
		} else if (restartButton.equals(v)) {
			player.seekTo(0);
			currentMode = Mode.PLAYING;
			show(1000);
		} else if (ffwButton.equals(v)) {
			int pos = player.getCurrentPosition();
			// Skips 5 seconds ahead, so position 42000 seeks to 47000.
			pos += 5000; // milliseconds
			player.seekTo(pos);
			currentMode = Mode.PLAYING;
			setProgress();
			show(DEFAULT_TIMEOUT);
		} else if (prevButton.equals(v)) {
			// LOADING makes later show calls hide all controls until new camera data arrives, and
			// the overlay is hidden right after requesting the other highlight.
			currentMode = Mode.LOADING;
			player.changeReplay(player.getPreviousHighlightId());
			hide();
		} else if (nextButton.equals(v)) {
			currentMode = Mode.LOADING;
			player.changeReplay(player.getNextHighlightId());
			hide();
		} else if (rootView.equals(v) && showing) {
			if (!anglePickerVisible) {
				hide();
			} else {
				moveCameraLayoutUp.start();
			}
		}

	}

	/**
	 * Only the matching row's text is marked selected, so a null or unknown view clears every row.
	 */
	private void selectButtonView(View buttonView) {
		for (View button : buttonMap.keySet()) {
			View text = button.findViewById(R.id.camera_angle_item_text);
			if (button.equals(buttonView)) {
				text.setSelected(true);
			} else {
				text.setSelected(false);
			}
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the overlay up while dragging; onStopTrackingTouch
			// replaces it with 1000 ms.
			show(3600000);
			dragging = true;
			// remove the regular progress update message, 
			// to ensure progress updates happen only if manually requested
			handler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (player == null || !player.isValid()) {
				return;
			}
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			// Seeks on every user change during the drag. For example, progress 250 with a
			// duration of 120000 ms gives 120000 * 250 / 1000 = 30000 ms, and the long cast avoids
			// int overflow.
			long newposition = (long) player.getDuration() * progress / 1000L;
			player.seekTo((int) newposition);
			currentMode = Mode.PLAYING;
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// dragging must be cleared first because setProgress returns early while it is set.
			dragging = false;
			setProgress();
			updatePausePlay();
			show(1000);

			// restart the regular progress updates
			handler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	@Override
	public void onImageRetreived(String url, Bitmap thumb, Object tag) {
		CameraAngle a = (CameraAngle)tag;
		// The bitmap is stored on the angle even when no rows exist yet, so a later
		// setCameraAngleData shows it from angle.thumb.
		a.thumb = thumb;
		
		if (thumbMap == null)
			return;
		
		ImageView thumbView = thumbMap.get(a);
		format.formatImageView(thumbView, thumb);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The flag flips after either direction finishes. After opening, hide() returns early
		// because the flag is now true; after closing, the whole overlay hides.
		anglePickerVisible = !anglePickerVisible;
		hide();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Relays out the anchor on each frame so the translated picker is redrawn inside it.
		anchor.requestLayout();
	}
}
