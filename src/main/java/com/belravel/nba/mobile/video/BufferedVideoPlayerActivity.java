/*
 * Streams a video by copying it into a temporary file on a background thread and playing that file
 * in a VideoView as it fills. onResume rebuilds the layout and starts a fresh download. Once the
 * temp file exists, the download posts beginLoading, which starts playback and a once-a-second
 * timer task. That task grows a progress bar and raises the loading error if onPrepared has not
 * ended it within about a minute. Player callbacks and the play-again button move a State value,
 * and setState maps each state to which of the video, progress and play-again views is visible.
 */
package com.belravel.nba.mobile.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity allows a user to stream a video
 *
 */
public class BufferedVideoPlayerActivity extends YinzActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener
{
	/**
	 * Intent extra keys. The URL may use the android.resource scheme for a local resource instead
	 * of a network address.
	 */
	public static final String EXTRA_URL = "Video player activity extra url";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
	/**
	 * Sets the bar's scale: timer steps stop below 90% of it, and onPrepared fills it.
	 */
	public static final int PROGRESS_MAX = 60000;
	public static final int BAR_INCREMENT = 1500;
	public static final int PROGRESS_UPDATE_PERIOD = 1000; //milliseconds
	public static final int LOADING_TIMEOUT = 60000; //milliseconds
	
	/*
	 * Threads
	 */
	class ProgressTimerTask extends TimerTask
	{
		public void run()
		{
			BufferedVideoPlayerActivity.this.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						DLog.v("...Calling Timer Task");
						
						//have we exceeded timeout?
						if (((iterations + 1) * PROGRESS_UPDATE_PERIOD) < LOADING_TIMEOUT)
						{
							// Keeps the bar under 90% until onPrepared fills it. Steps of 1500
							// stop at 52500, because 52500 + 1500 is not below 54000.
							if (progressBar.getProgress() + BAR_INCREMENT < PROGRESS_MAX * 0.9)
							{
								progressBar.incrementProgressBy(BAR_INCREMENT);	
							}
							iterations++;
						}
						else  //trigger the VideoError condition
						{
							videoView.stopPlayback();
							// onError's endProgress cancels this task, so the error runs only
							// once.
							onError(null, 0, 0);
						}
					}
				});
		}
	}
	
	/**
	 * Download the media to be streamed.
	 */
	private class DownloadThread extends Thread
	{
		final static long updatePeriodMillis = 500;
		
		// Each download keeps its own connection and file stream, so a download still running
		// when onResume starts the next one does not read from or write into the new one's.
		private Connection connection;
		private OutputStream output_stream;
		
		@Override
		public void run()
		{
			if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(Uri.parse(url).getScheme()))
			{
				// a local file of the app (the VOD link's localFilename) is read from its resources
				connection = new Connection();
				try
				{
					connection.stream = getContentResolver().openInputStream(Uri.parse(url));
					// The codes 200 and 404 are set by hand so that a resource stream goes through
					// the same status check as a network connection.
					connection.code = 200;
				}
				catch (IOException e)
				{
					connection.code = 404;
				}
			}
			else
				connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, false, false);

			// a download stopped (onPause) while it connected leaves the screen to the next one
			if (isInterrupted()) return;

			if (connection.code != 200)
			{
				DLog.v("Error connecting to (" + url + ") [" + connection.code + "]");
				// Uses the activity saved in onCreate, because this code runs on the download
				// thread.
				Popup.popup(activity, Connection.errorPopupTitle(connection.code), Connection.errorPopupMessage(connection.code));
				return;
			}
			
			try
			{
				// Each download creates a new temp file and points the shared temp_file field at
				// it; beginLoading and play-again read that field.
				temp_file = File.createTempFile("buffered video temp file", ".dat");
				output_stream = new FileOutputStream(temp_file);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
			
			// Posted before the copy loop, so playback starts on the temp file while the loop
			// below is still appending to it.
			runOnUiThread(
				new Runnable()
				{ 
					public void run()
					{
						beginLoading();
					} 
				});
			
			int n;
			do
			{
				try
				{
					byte[] buffer = new byte[2048];
					// Reads up to 2048 bytes per pass until read returns -1 at end of stream.
					n = connection.stream.read(buffer);
					// a download stopped (onPause) reads and writes no more
					if (isInterrupted()) return;
					//n == number of bytes read, or -1 for EOS;
					if (n >= 0)
					{
						output_stream.write(buffer, 0, n);
					}
					
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// a download cut off partway shows the loading error instead of playing the part it got
					if (!isInterrupted()) onError(null, 0, 0);
					return;
				}
			}
			while (n >= 0);
		}
	}
	
	private enum State
	{ INIT, LOADING, PLAYING, PAUSED, COMPLETED, ERROR };
	
	private VideoView videoView;
	private ProgressBar progressBar;
	private TextView progressLabel;
	private View progressFrame;
	private View playAgainFrame;
	private ImageView playAgain;
	
	/**
	 * Written on the UI thread and, through onError, on the download thread. setState posts every
	 * view change to the UI thread.
	 */
	private State state;
	private String url;
	private String analyticsMajorRes;
	private String analyticsMinorRes;
	private Timer timer;
	private ProgressTimerTask timer_task;
	/**
	 * Counts timer ticks since the last beginProgress, which resets it to 0.
	 */
	private int iterations;
	
	//download stream and copy here
	private Activity activity;
	private DownloadThread downloadThread;
	/**
	 * Set by the download thread before it posts beginLoading; a later download replaces it.
	 */
	private File temp_file;
	
	private boolean isVodReferrer;
	
	/*
	 * Get bundle info from the init intent
	 * @see com.belravel.common.android.activity.YinzActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Extras are read before super.onCreate, and a missing extra leaves its field null.
		Intent init_intent = getIntent();
		url = init_intent.getStringExtra(EXTRA_URL);
		analyticsMajorRes = init_intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
		analyticsMinorRes = init_intent.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);

		// One Timer serves the whole activity life and is cancelled only in onDestroy; each load
		// schedules a fresh task on it.
		timer = new Timer();
		
		super.onCreate(savedInstanceState);	
		state = State.INIT;
		activity = this;
	}
	
	private void startDownloadThread()
	{
		// A running download is interrupted before the next one starts, so at most one is
		// referenced at a time.
		if (downloadThread != null)
		{
			stopDownloadThread();
		}
		downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	private void stopDownloadThread()
	{
		if (downloadThread != null)
		{
			// interrupt only sets the flag that DownloadThread checks after connecting and after
			// each read; the thread is not waited for.
			downloadThread.interrupt();
			downloadThread = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		videoView.stopPlayback();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// set content
		setContentView(R.layout.video_player_activity_test);

		state = State.INIT;

		progressBar = (ProgressBar)super.findViewById(R.id.video_media_player_activity_test_buffer_progress);
		progressFrame = (View)super.findViewById(R.id.video_media_player_activity_test_frame_progress);
		progressBar.setMax(PROGRESS_MAX);
	    progressLabel = (TextView)super.findViewById(R.id.video_media_player_activity_test_progress_label);

		playAgainFrame = (View)super.findViewById(R.id.video_media_player_activity_test_frame_image);
		playAgain = (ImageView)super.findViewById(R.id.video_media_player_activity_test_image);
		playAgain.setOnClickListener(this);
		
		//finds the view
		videoView = (VideoView)findViewById(R.id.video_player_test_video);

		//setup controller
		MediaController controller = new MediaController(this);
	    
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		
		startDownloadThread();

		super.onResume();
	}
	
	private void beginLoading()
	{
		state = State.LOADING;
		setState();
	    // The temp file's plain path is used as the URI. The download thread set it before posting
	    // this.
	    videoView.setVideoURI(Uri.parse(temp_file.getAbsolutePath()));
	    videoView.start();
	    // Restarts the timeout count; setState above has already reset the bar to 0.
	    beginProgress();
	}
	
	@Override
	protected void onPause()
	{
		videoView.pause();
		state = State.PAUSED;
		setState();
		endProgress();
		// onResume starts the download again
		stopDownloadThread();
		super.onPause();
	}
	
	/**
	 * Called by the player, and also with a null player and zeros by the loading timeout and by a
	 * failed download read.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		state = State.ERROR;
		setState();
		endProgress();
		
		final Activity activity = this;
		Popup.actionPopup(	
			this, 
			"Error Loading Video", 
			"There was a problem loading this video file.  Please check your network connection and try again.", 
			new Runnable()
			{
				public void run()
				{
					NavigationManager.removeActivity(activity);
					finish();
				}
			},
			"OK");
		// Returning false makes the player also call onCompletion, so onCompletion has to skip the
		// ERROR state.
		return false;
	}
	
	public void onPrepared(MediaPlayer mp)
	{
		// Fills the bar to its maximum and stops the timer, so the timeout can no longer fire once
		// the player is ready.
		postSetProgress(PROGRESS_MAX);
		endProgress();
		state = State.PLAYING;
		
		/*
		 * Apply the playing state after a short delay so that pending state changes posted to the UI thread are handled first.
		 */
		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				state = State.PLAYING;
				setState();				
			}
		}, 300);
	}
	
	public void onCompletion(MediaPlayer mp)
	{
		// Keeps the error screen in place when a completion call follows onError.
		if (state == State.ERROR) return;
		
		state = State.COMPLETED;
		setState();
	}
	
	public void onClick(View v)
	{
	    // Replays the temp file that was already downloaded; no new download starts.
	    if (v.equals(playAgain)) 
	    { 
	    	DLog.v("Calling play again");
        	postSetProgressLabel();
	    	beginLoading();
	    }
	}
	
	private void setState()
	{
		DLog.v("Setting current state: " + state);
		
		// Each branch posts to the UI thread because this can be reached from the download thread.
		switch (state)
		{
		case INIT:
		case LOADING:
			runOnUiThread
				(
					new Runnable()
					{ 
						public void run()
						{
							videoView.setVisibility(View.VISIBLE);						
							playAgainFrame.setVisibility(View.GONE);
							progressFrame.setVisibility(View.VISIBLE);
							// Each entry into loading resets the bar to 0.
							progressBar.setProgress(0);
						} 
					}
				);
			break;
		case PLAYING:
		case PAUSED:
			runOnUiThread
				(
					new Runnable()
					{ 
						public void run()
						{
							videoView.setVisibility(View.VISIBLE);						
							playAgainFrame.setVisibility(View.GONE);
							progressFrame.setVisibility(View.GONE);
						} 
					}
				);
			break;
		case COMPLETED:
			runOnUiThread
				(
					new Runnable()
					{ 
						public void run()
						{
							videoView.setVisibility(View.INVISIBLE);						
							playAgainFrame.setVisibility(View.VISIBLE);
							progressFrame.setVisibility(View.GONE);
						} 
					}
				);
			break;
		case ERROR:
			runOnUiThread
				(
					new Runnable()
					{ 
						public void run()
						{
							// Only the popup from onError remains; the video and both frames are
							// hidden.
							videoView.setVisibility(View.INVISIBLE);						
							playAgainFrame.setVisibility(View.GONE);
							progressFrame.setVisibility(View.GONE);
						} 
					}
				);
			break;
		}
	}
	
	private void beginProgress()
	{
		// A cancelled TimerTask cannot be scheduled again, so a new task is made each time; purge
		// drops cancelled tasks from the timer's queue.
		if (timer_task != null)
		{
			timer_task.cancel();
			timer_task = null;
		}
			
		timer.purge();
		timer_task = new ProgressTimerTask();
		iterations = 0;
		// The first tick runs at once, then one runs every 1000 ms.
		timer.schedule(timer_task, 0, PROGRESS_UPDATE_PERIOD);
	}
	
	private void endProgress()
	{
		if (timer_task != null)
		{
			timer_task.cancel();
			timer_task = null;
		}

		timer.purge();
	}
	
	protected void showProgress()
	{
		// The views are null until the first onResume, so calls made before then do nothing.
		if (progressBar == null || progressFrame == null) return;
		
		progressFrame.setVisibility(View.VISIBLE);
	}
	
	protected void hideProgress()
	{
		if (progressBar == null || progressFrame == null) return;
		
		progressFrame.setVisibility(View.GONE);
	}
	
	protected void postShowProgress()
	{
		runOnUiThread
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					showProgress(); 
				} 
			}
		);
	}
	
	protected void postHidePlayAgain()
	{
		runOnUiThread
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					hidePlayAgain(); 
				} 
			}
		);
	}
	
	protected void hidePlayAgain()
	{
		if (playAgainFrame == null) return;
		playAgainFrame.setVisibility(View.GONE);	
	}
	
	protected void postHideProgress()
	{
		runOnUiThread
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					hideProgress(); 
				} 
			}
		);
	}
	
	protected void postHideProgress(long delay_msecs)
	{
		// Posted to run after delay_msecs rather than at once.
		mainHandler.postDelayed
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					hideProgress(); 
				} 
			},
			delay_msecs
		);
	}
	
	protected void postSetProgress(final int progress)
	{
		runOnUiThread
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					// Guards against a post that runs before onResume has found the bar.
					if (progressBar == null) return;
					progressBar.setProgress(progress); 
				} 
			}
		);
	}
	
	protected void postSetProgressLabel()
	{
		runOnUiThread
		(
			new Runnable()
			{ 
				public void run() 
				{ 
					progressLabel.setText("Please wait...");
				} 
			}
		);
	}
	
	@Override
	public String getAnalyticsMajorString()
	{
		// Null when the intent had no such extra.
		return analyticsMajorRes;
	}
	
	@Override
	public String getAnalyticsMinorString()
	{
		return analyticsMinorRes;
	}
}
