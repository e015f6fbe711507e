/*
 * Plays one audio item passed in the launching intent through an Android MediaPlayer, shows its
 * title, date and description, and lets the user scrub through it and share it. onCreate reads the
 * item and share data, builds the player and starts asynchronous preparation. onPrepared then
 * starts playback and a background thread that every 500 ms pushes the playback position onto the
 * SeekBar on the UI thread. SeekBar progress runs from 0 to 10000; onProgressChanged turns it into
 * elapsed and remaining time text and fires analytics at quarter marks, and releasing the thumb
 * seeks the player. The flags prepared, canSeek and userSeeking, and the player itself, are shared
 * between the UI callbacks and the update thread.
 */
package com.belravel.nba.mobile.media.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * One instance serves as the player, SeekBar, click and share listener; onClick tells views apart
 * by comparing against the stored button references.
 */
public class AudioActivity extends YinzMenuActivity implements
SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnErrorListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, Shareable
{    
    //whether or not a seek is in progress
    private boolean userSeeking;
    /**
     * Matches the tweet composer's result in onActivityResult.
     */
    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;
    //The resource to use for the background image
    public static int RES_DRAWABLE_AUDIO_BACKGROUND = 0;
    private static MediaPlayer instance;
    //MediaPlayer instance for this object
    private MediaPlayer player;
    //Whether or not the player know it can seek
    private boolean canSeek;
    //whether or not the player has finished preparing itself
    private boolean prepared;
    //play/pause and share buttons
    private View buttonPlay, buttonFacebook, buttonTwitter, shareButton;
    //Text views for the item details and the time display (elapsed and remaining)
    private TextView title, timeElapsed, timeRemaining, description, date;
    //the background ImageView
    private ImageView backgroundView;
    //The ProgressUpdateThread instance
    private ProgressUpdateThread updateThread;
    //scrubber for play progress
    private SeekBar scrubber;
    //The MediaItem received
    private SerializableMediaItem item;
    //The intent extra key for the media item
    public final static String EXTRA_ITEM = "Audio activity extra item";   
    /**
     * When this extra is absent, social stays null and the share actions in onClick do nothing.
     */
    public static final String EXTRA_SOCIAL_DATA= "Audio activity extra social share data";
    private SocialShareData social;
    /**
     * Optional extra; a missing or empty value falls back to the audio analytics string resource.
     */
    public static final String EXTRA_ANALYTICS_RES_MAJOR = "Audio Activity Resource Major";
    /**
     * Stays null when the timestamp is empty or fails to parse, and then neither the title nor the
     * date view is set from it.
     */
    private Date dateObject;
    public String analyticsMajor;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The flags are reset before the player exists because its callbacks and the click handler
        // read them.
        userSeeking = false;
        canSeek     = false;
        prepared    = false;
        Intent i = getIntent();
        // The item extra must be present, since its timestamp is read on the next line.
        item = (SerializableMediaItem)i.getSerializableExtra(EXTRA_ITEM);
        social = (SocialShareData) i.getSerializableExtra(EXTRA_SOCIAL_DATA);
        if(!TextUtils.isEmpty(item.timestamp))
        {
            try {
				dateObject = DateFormatter.parseIso8601(item.timestamp);
			} catch (ParseException e) {
				// A parse failure is only logged, leaving dateObject null.
				e.printStackTrace();
			}
        }
        if(i.hasExtra(EXTRA_ANALYTICS_RES_MAJOR) && !TextUtils.isEmpty(i.getStringExtra(EXTRA_ANALYTICS_RES_MAJOR)))
        {
        	analyticsMajor = i.getStringExtra(EXTRA_ANALYTICS_RES_MAJOR);
        }
        else
        {
        	analyticsMajor = getResources().getString(R.string.analytics_res_major_audio);
        }
        DLog.v("Social Node: " + (social != null ? ("FB: " + social.facebook + " T: " + social.twitter + " Text: " + social.text) : "is null"));
        
        // Listeners are attached before initPlayer so the outcome of prepareAsync reaches this
        // activity's onPrepared or onError.
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
             
        // Reference time for the buffering and onPrepared log lines, which print milliseconds
        // elapsed since preparation began.
        start = System.currentTimeMillis();
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {                   
                    DLog.v("OnBufferingUpdate(): " + mp.hashCode() + " : " + (System.currentTimeMillis() - start)  + " : " + percent + " : " + Thread.currentThread());                 
                }
            });
        initPlayer();
        super.onCreate(savedInstanceState);
        // The spinner stays until onPrepared or onError hides it.
        showSpinner();
        config();
        // Reports a listen action with the item's title and id each time the activity is created.
        LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LISTEN_POD, item.title, item.id));
    }

    private long start;
    private int targetProgress;
    /**
     * Loads the background image from the audio config and refreshes the titlebar
     */
    private void config()
    {
        // Background URL comes from the "Background" child of the audio config; when null or
        // empty, the generic bitmap set in populateViews remains.
        String imgUrl = ConfigLoader.retrieveConfig("audio_config").getTextForChild("Background");        
        if((imgUrl != null) && (!imgUrl.isEmpty()))
        {
            Picasso.with(this).load(imgUrl).into(backgroundView);
        }
        runOnUiThread(new Runnable()
            {
                public void run()
                {   
                    DLog.v("SETTING LOADDED DATA");
                    populateTitlebar();
                }
            }
        );
        
    }
    
    @Override
    protected void onDestroy() 
    {
        DLog.v("Calling onDestroy() in AudioActivity");
        // Releasing and nulling the player also ends the progress thread, whose loop runs only
        // while player is non-null.
        releaseMediaPlayer();
        super.onDestroy();
    }
    
    private void releaseMediaPlayer()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
    }
    
    @Override
    protected void onResume() 
    {
        // Updates restart only if playback is running; onPause stops the thread but not the
        // player, so audio keeps playing in the background.
        if(prepared && player.isPlaying())
        {
            startUpdateThread();
        }
        super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
        stopUpdateThread();
        super.onPause();
    }
    
    /**
     * The title is generated from the date of {@link #item}, without the time.
     */
    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        // Date-only pattern, uppercased, so the title shows the month abbreviation, day and year
        // without the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy",Locale.getDefault());
        if(dateObject != null)
        {
            String date = dateFormat.format(dateObject);
            if(date != null && !date.isEmpty()) 
                setTitle(date.toUpperCase(Locale.getDefault()));
        }
        // The share button is rebuilt each time the titlebar is populated, and onClick compares
        // against this latest reference.
        shareButton = titlebar.setRightIconButton(R.drawable.icon_share_android, this, BaseConfig.RESOURCE_VERSION);
        shareButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_share));
    }
    
    /**
     * setup generic stuff first, then look for data
     */
    @Override
    protected void populateViews()
    {
        this.setContentView(R.layout.audio_activity);
        // Placeholder labels until the first progress callback replaces them.
        timeElapsed             = format.formatTextView(this, R.id.audio_time_elapsed, "00:00");
        timeRemaining           = format.formatTextView(this, R.id.audio_time_remaining, "-00:00");
        scrubber                = (SeekBar)findViewById(R.id.audio_scrubber);
        
        if(scrubber != null)
        {
            scrubber.setOnSeekBarChangeListener(this);
            // A 10000-step scale: progress divided by PROGRESS_MAX is the played fraction of the
            // duration.
            scrubber.setMax((int)PROGRESS_MAX);
        }
        
        buttonPlay              = findViewById(R.id.audio_button_play);
        
        if(buttonPlay != null)
        {
            buttonPlay.setOnClickListener(this);
        }
        
        title = (TextView)findViewById(R.id.audio_title);
        
        if(title != null)
        {
            title.setText(item.title);
        }        
        
        date = (TextView)findViewById(R.id.audio_date);
        if(date != null && dateObject != null)
        {
            // Full month name with a 12-hour time and no AM/PM marker.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy h:mm",Locale.getDefault());
            date.setText(dateFormat.format(dateObject).toUpperCase(Locale.getDefault()));
        }
        
        description = (TextView)findViewById(R.id.audio_description);
        if(description != null)
        {
            description.setText(item.description);
        }
        
        backgroundView = (ImageView)findViewById(R.id.audio_background);
        // Generic audio bitmap as a placeholder; config may later replace it with the configured
        // image.
        backgroundView.setImageBitmap(MediaIconFactory.getGenericBitmap(this, MediaItem.Type.AUDIO));
    }
  
    /**
     * Played fraction from the previous onProgressChanged, used to detect when a quarter mark is
     * crossed.
     */
    private double last_percent = 0;
    
    
    private void initPlayer()
    {
        try
        {
            DLog.v("Trying url: " + item.url);
            // In canned mode the player is reset and given a Uri with a context; otherwise the URL
            // string is passed directly.
            if(Config.CANNED)
            {
            	player.reset();
            	player.setDataSource(this, Uri.parse(item.url));
            }
            else
            {
            	player.setDataSource(item.url);
            }
            // Returns at once; the outcome arrives in onPrepared or onError. If any exception is
            // caught, prepared stays false, so the next play tap retries.
            player.prepareAsync();
        }
        catch (IllegalArgumentException e) 
        {
            DLog.e("Error setting data source",e);
        } 
        catch (IllegalStateException e) 
        {
           DLog.e("Error setting data source",e);
        } 
        catch (IOException e) 
        {
              DLog.e("Error setting data source",e);
        }
    }
    //the highest value a scrubber or text value may reach
    private static final double PROGRESS_MAX = 10000d;
    
    @Override
    public void onClick(View v) 
    {
        // The play button toggles: pause when playing, resume when prepared, otherwise retry
        // preparation.
        if(v.equals(buttonPlay))
        {
            if(player.isPlaying())
            {
                buttonPlay.setBackgroundResource(R.drawable.audio_play_state);
                buttonPlay.setContentDescription(getString(R.string.acc_audio_activity_play));
                player.pause();
                stopUpdateThread();
            }
            else
            {
                //if this is not prepared, we need to prepare it
                if(prepared)
                {
                    // Resume from pause: show the pause state and restart progress updates.
                    buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
                    buttonPlay.setContentDescription(getString(R.string.acc_audio_actiivty_pause));
                    this.player.start();
                    startUpdateThread();
                }
                else
                {
                    // Retrying after a failed prepare resets the player first, so setDataSource
                    // can be called again on the same player.
                    player.reset();
                    initPlayer();
                    // The spinner is shown again until the new preparation reports back.
                    postShowSpinner();
                }
            }
        }
        else if(v.equals(shareButton))
    	{
        	// Opens the share popup, which calls back into this activity's Shareable methods.
        	if (social != null)
        		Popup.sharePopup(this, this);
    	}
    	else if(v.equals(buttonTwitter))
    	{    		
        	if (social != null)
        		shareOnTwitter();
    	}
    	else if(v.equals(buttonFacebook))
    	{
        	if (social != null)
        		shareOnFacebook();
    	}
    		
        // Always delegated afterwards so the base menu activity can handle its own views.
        super.onClick(v);
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // The spinner is hidden for every error, including the ignored ones.
        postHideSpinner();
        DLog.v("Error: what: " + what + " extra: " + extra);
        
        if(what == -38)
        {
            //Error -38 is ignored without a popup
            DLog.v("Found error -38.  Not showing popup.");
            // Returning true marks the error handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }
        
        if(what == 1 && extra == -1010)
        {
            DLog.v("Found error 1, -1010.  Not showing popup.");
            return true;
        }
        
        Popup.popup(this, "Error Loading Audio", "There was a problem loading this audio file.  Please check your connection and try again.");
        // Returning false makes MediaPlayer call onCompletion, which also registers the completion
        // analytics.
        return false;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) 
    {
        DLog.v("Calling onPrepared():  : " + mp.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + Thread.currentThread());
        // canSeek lets scrubber drags take effect and lets the update thread move the thumb.
        prepared = true;
        canSeek = true;
        postHideSpinner();
        buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
        player.start();
        startUpdateThread();
        
        // An impression is registered once for each successful preparation.
        AnalyticsManager.registerAction("POD_IMP", "", getAnalyticsMajorString(), getAnalyticsMinorString());
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) 
    {
        // Set again after a seek finishes.
        canSeek = true;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) 
    {
        DLog.v("Calling onComplete()");
        // Completion analytics; also reached after an unhandled error.
        AnalyticsManager.registerAction("POD_100", "", getAnalyticsMajorString(), getAnalyticsMinorString());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) 
    {
        if(fromUser)
        {
            if(canSeek)
            {
                // Only remembered here; the actual seek happens in onStopTrackingTouch.
                targetProgress = progress;               
            }
            else
            {
                //the user is trying to seek before we are ready, so move it back
                double currentProg;
                currentProg = player.getCurrentPosition() / (double)player.getDuration();
                currentProg *= PROGRESS_MAX;
                // Snaps the thumb back to the current position. This call fires onProgressChanged
                // again with fromUser false.
                scrubber.setProgress((int)currentProg);
            }
        }
        
        // Example: progress 2500 with a 200000 ms duration gives p = 0.25, targetTime = 50 s and
        // remaining = 150000 ms, shown as "00:50" and "-02:30". Seconds are truncated.
        double p = progress / PROGRESS_MAX;
        final int targetTime = (int)(((double)player.getDuration() * p)) / 1000;
        final int remaining = ((player.getDuration()/1000) - targetTime) * 1000;
        
        runOnUiThread(new Runnable(){
            public void run()
            {
                timeElapsed.setText(timeText(targetTime * 1000));
                timeRemaining.setText("-" + timeText(remaining));
            }
        });
        
        //analytics
        if(p >= 0.25 && last_percent < 0.25)
            AnalyticsManager.registerAction("POD_25", "", getAnalyticsMajorString(), getAnalyticsMinorString());
        
        else if(p >= 0.5 && last_percent < 0.5)
            AnalyticsManager.registerAction("POD_50", "", getAnalyticsMajorString(), getAnalyticsMinorString());
        
        else if(p >= 0.75 && last_percent < 0.75)
            AnalyticsManager.registerAction("POD_75", "", getAnalyticsMajorString(), getAnalyticsMinorString());
       
        // Updated on every change, including drags. Because of the else-if, one call fires at most
        // one mark: jumping from 0.1 to 0.8 fires only POD_25, and afterwards 50 and 75 do not
        // fire unless progress drops back below them.
        last_percent = p;
      
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While true, the update thread leaves the thumb alone so it does not jump away under the
        // user's finger.
        userSeeking = true;        
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
        // Example: targetProgress 5000 on a 180000 ms item seeks to 90000 ms.
        double playPercent = targetProgress / PROGRESS_MAX;
        double goal = player.getDuration() * playPercent;
        
        // The seek is asynchronous; onSeekComplete reports when it finishes.
        player.seekTo((int)goal); 
    }   
    /**
     * Convert millis into a MM:SS string 
     */
    private static String timeText(int millis)
    {
        StringBuilder builder = new StringBuilder();
        Formatter f;
        f = new Formatter(builder);
        
        // Example: 125500 ms gives min 2, remainder 5500 and sec 5, so "02:05". Minutes are not
        // capped, so 3700000 ms gives "61:40".
        int min  = millis / (60 * 1000);
        millis   = millis - (min * (60 * 1000));
        int sec  = millis / 1000;
        
        f.format("%02d:%02d", min, sec);
        return(builder.toString());
    }
    
    /**
     * Polls the player every updatePeriodMillis and posts the scaled position to the UI thread. It
     * exits when interrupted or when the player is gone.
     */
    private class ProgressUpdateThread extends Thread
    {       
        final static long updatePeriodMillis = 500;
        
        public void run()
        {
            while(player != null)
            {
                try
                {
                    sleep(updatePeriodMillis);
                }
                catch (InterruptedException e1) 
                {
                    return;
                }
                // Checked again after sleeping, because onDestroy may have nulled the player
                // during the sleep.
                if(player == null) 
                    return;
                // Example: a position of 30000 ms out of 120000 ms gives 2500.
                final int progress = (int)(((double)player.getCurrentPosition() / player.getDuration()) * PROGRESS_MAX);
                
                runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Checked on the UI thread, so a drag or seek that starts after the
                            // value was computed still blocks the update.
                            if(!userSeeking && canSeek && scrubber!= null)
                            {
                                scrubber.setProgress(progress);
                            }
                        }
                });  
            }
        }
    }
    
    private void startUpdateThread()
    {       
        // Keeps at most one update thread alive by interrupting any previous one first.
        if(updateThread != null)
            stopUpdateThread();
        
        updateThread = new ProgressUpdateThread();
        updateThread.start();
        
    }
    
    private void stopUpdateThread()
    {
        if(updateThread != null)
        {
            // Interrupting ends the sleep with InterruptedException and the thread returns. If it
            // is not sleeping, the pending interrupt makes its next sleep throw at once.
            updateThread.interrupt();
            updateThread = null;
        }
    }
    
    /************************************
	*	SHARE FUNCTIONS
	*************************************/
    @Override
	public void shareOnTwitter()
	{
		String minor = getResources().getString(R.string.analytics_event_minor_tweet_submit);
		// This event is registered when the composer opens, and registered again on a successful
		// result.
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minor);

		TweetComposer.Builder builder = new TweetComposer.Builder(this)
		.text(social.twitter);
		try
		{
			// A malformed share URL is ignored, and the tweet is composed without a link.
			builder.url(new URL(social.url));
		}
		catch(MalformedURLException mue)
		{

		}

		Intent intent = builder.createIntent();
		// The result comes back to onActivityResult under this request code.
		startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == TWEET_COMPOSER_REQUEST_CODE) 
		{
			if (resultCode == RESULT_OK) 
			{					
				AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), getResources().getString(R.string.analytics_event_minor_tweet_submit));
				// A successful tweet reports both a tweet action and a general content-share
				// action.
				LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
				LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
			} 
		}
	}

    @Override
    public void shareOnFacebook()
    {

    	// Canned mode only shows a confirmation popup and opens no dialog.
    	if(Config.CANNED)
    	{
    		Popup.popup(this, "Posted to Facebook", "Thanks for sharing on Facebook!");
    	}
    	else
    	{

    		String minor = getResources().getString(R.string.analytics_event_minor_facebook_submit);
    		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minor);

    		String defaultImage = getResources().getString(R.string.facebook_url_default_image);
    		DLog.v("Social Node: FB: " + social.facebook + " T: " + social.twitter + " Text: " + social.text);

    		ShareLinkContent content;
    		// When the dialog cannot show link content, nothing further happens after the
    		// analytics event.
    		if(ShareDialog.canShow(ShareLinkContent.class))
    		{       
    			content = new ShareLinkContent.Builder()
    			.setContentTitle(item.title)           
    			.setContentDescription(social.facebook)
    			.setImageUrl(Uri.parse(defaultImage))
    			.setContentUrl(Uri.parse(social.url))
    			.build();

    			shareDialog.show(content);
    		}
    	}
    }

	@Override
	public void shareInEmail()
	{
		String minor = getResources().getString(R.string.analytics_event_minor_email_share);
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minor);

		Intent emailIntent = new Intent(Intent.ACTION_SEND);  
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.audio_email_share_subject));
		// The body is the share text and the URL joined by a single space.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, social.text + " " + social.url);
		startActivity(Intent.createChooser(emailIntent, "Send email via"));
	}

	@Override
	public void shareInTextMessage()
	{	  
		String minor = getResources().getString(R.string.analytics_event_minor_sms_share);
		AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), minor);

		// The SMS composer is opened with ACTION_VIEW, the mms-sms type and the message in the
		// sms_body extra.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", "");
		sendIntent.putExtra("sms_body", social.text + " " + social.url);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}
	
    /************************************
	*	ANALYTICS
	************************************/		
	
	@Override
	public String getAnalyticsMajorString()
	{
		// Either the intent's analytics extra or the default resource string, as chosen in
		// onCreate.
		return analyticsMajor;
	}
	
	@Override
	public String getAnalyticsMinorString()
	{
		// The item id identifies this audio in every analytics call.
		return item.id;
	}
	
	@Override
	public Object getAnalyticsExtraDataObject()
	{
		return item;
	}
}
