/*
 * Plays one media item full screen, deciding on each launch whether an IMA preroll ad runs first
 * or the content starts at once. onCreate reads the intent extras, reports a loyalty action and
 * calls setup, which inflates the layout and calls initVideoPlayer. If no preroll config is loaded
 * yet, initVideoPlayer fetches one in the background and calls setup again after initPreroll
 * stores it. After the ad ends, or when it is skipped, onAdComplete reports the start and launches
 * a thread that reports 25, 50 and 75 percent progress; onContentComplete reports the end and
 * finishes. The preroll config and the play counter are static or kept in shared preferences, as
 * is the resume position, so they outlive one activity instance.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.chromecast.LocalPlayerActivity;

import java.util.Date;
import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImaVideoPlayerActivity extends YinzActivity implements VideoPlayerInterface.PlayerCallback, ImaVideoPlayer.OnContentCompleteListener, ImaVideoPlayer.OnAdCompleteListener, MSGAdobeManager.LoadingAdobeTracker, MediaPlayer.OnSeekCompleteListener {

    /**
     * Last playback position, written from the saved instance state, onPause and onDestroy;
     * static, so it outlives the activity instance, and -1 until first set.
     */
    public static int positionRightNow = -1;

    static public final String EXTRA_ITEM = "Video player activity extra media item";
    static public final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
    static public final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
    static public final String EXTRA_IS_LIVE = "Video player activity extra boolean is live";

    /**
     * Preference key and file for the play counter, used when the preroll config asks for the
     * counter to be persisted.
     */
    public final static String PREROLL_VIDEO_PLAYS_VALUE = "Video player preroll played count";
    public final static String PREROLL_CONFIG_PREF_FILE = "Video player preroll config pref file ";

    /**
     * Plays counted in memory for the life of the process; getPlaysSinceAd uses it when the config
     * does not persist the counter.
     */
    public static int PLAYS_SINCE_AD = 0;
    /**
     * Set by initPreroll; while it is false, initVideoPlayer loads the preroll config before it
     * builds any player.
     */
    public static boolean IMA_INITIALIZED = false;
    /**
     * Shared by all instances; getPlaysSinceAd and incrementPlaysSinceAd dereference it, so they
     * may only run after initPreroll.
     */
    private static PrerollConfig PREROLL_CONFIG = null;

    private MediaItem mediaItem;
    private boolean isLiveStream;
    private String video_title;
    private String analyticsMajorRes;
    private String analyticsMinorRes;

    private ImaVideoView videoView;
    private ViewGroup adContainer;
    private ImaController imaController;
    private boolean isVodReferrer;

    private ProgressSpinner spinner;
    private View spinnerFrame;

    /**
     * Wall-clock millis of the last analytics milestone, reset at ad completion, after each
     * progress report and at content end; both the UI thread and the reporting thread write it.
     */
    private long startTime;

    /**
     * Held so that onDestroy can unsubscribe if the activity goes away before the preroll config
     * request finishes.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Restores the position that onSaveInstanceState wrote before a recreation such as a
        // rotation.
        if(savedInstanceState != null ) {
            positionRightNow = savedInstanceState.getInt("CURRENT_POSITION");
            Log.d("Vid_Debug", "Got Value as : " + positionRightNow);
        }

        /* Get the MediaItem for the video to be played */
        Intent intent = getIntent();
        // Extras are read before setup because setup immediately uses mediaItem and the analytics
        // strings.
        mediaItem = (MediaItem) intent.getSerializableExtra(EXTRA_ITEM);
        analyticsMajorRes = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        analyticsMinorRes = intent.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
        isLiveStream = intent.getBooleanExtra(EXTRA_IS_LIVE, false);
        // Falls back to an empty title, which then feeds the loyalty report, the Adobe page detail
        // and the resume key.
        video_title = (mediaItem != null )? mediaItem.title : "";

        super.onCreate(savedInstanceState);
        setup();


        // Report a loyalty action depending on the analytics major resource

        String vodAnalytics = getResources().getString(com.belravel.nba.mobileapp.R.string.analytics_res_major_video_vod);
        String liveMediaAnalytics = getResources().getString(com.belravel.nba.mobileapp.R.string.analytics_res_major_live_media_video);
        String liveAngleAnalytics = getResources().getString(com.belravel.nba.mobileapp.R.string.analytics_res_major_video_live_play);
        String replayAnalytics = getResources().getString(com.belravel.nba.mobileapp.R.string.analytics_res_major_video_replay_play);
        // At most one of four loyalty types is reported, chosen by matching the major analytics
        // string; a missing extra or any other value reports nothing.
        if(analyticsMajorRes != null){
        	
        	if(analyticsMajorRes.equals(vodAnalytics))
        		LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, video_title, analyticsMinorRes));
        	else if(analyticsMajorRes.equals(liveMediaAnalytics))
        		LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_MEDIA, video_title, analyticsMinorRes));
        	else if(analyticsMajorRes.equals(liveAngleAnalytics))
        		LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_ANGLE, video_title, analyticsMinorRes));
        	else if(analyticsMajorRes.equals(replayAnalytics))
        		LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.WATCH_REPLAY, video_title, analyticsMinorRes));
        }
    }

    /**
     * Runs a second time from the preroll subscription, so it inflates the layout again and looks
     * up every view afresh before initVideoPlayer runs again.
     */
    private void setup() {
        setContentView(com.belravel.nba.mobileapp.R.layout.video_player_activity_ima_preroll);

        spinner = (ProgressSpinner) super.findViewById(com.belravel.nba.mobileapp.R.id.video_activity_spinner);
        spinnerFrame = super.findViewById(com.belravel.nba.mobileapp.R.id.video_activity_spinner_frame);

        videoView = (ImaVideoView) this.findViewById(com.belravel.nba.mobileapp.R.id.video_player_video);
        // The view forwards seek events here so that the progress thread can move its next
        // milestone.
        videoView.setOnSeekCompleteListener(this);

        adContainer = (ViewGroup) findViewById(com.belravel.nbamoji.R.id.ad_container);

        initVideoPlayer();
    }

    private void initVideoPlayer() {
        if (videoView == null) {
            return;
        }

        // Second pass, or first pass when an earlier activity already loaded the config: build the
        // controller and choose between the ad path and the direct path.
        if(IMA_INITIALIZED) {
            Bundle adData = new Bundle();
            videoView.addPlayerCallback(this);
            imaController = new ImaController(this, videoView, adContainer);
            imaController.setAnalyticsData(analyticsMajorRes, analyticsMinorRes);
            imaController.setOnContentCompleteListener(this);
            imaController.setOnAdCompleteListener(this);
            imaController.setContentVideo(mediaItem.url);
            adData.putString("ad unit id", PREROLL_CONFIG.ad_unit_id);
            adData.putString("ad size", PREROLL_CONFIG.size);
            adData.putString("channel", mediaItem.ad_channel);
            adData.putString("ad tag url", mediaItem.ad_tag_url);
            int interval;
            // A per-channel interval overrides the default; for example, channel_interval {news=2}
            // gives an interval of 2 for a news item.
            if (PREROLL_CONFIG.channel_interval != null && PREROLL_CONFIG.channel_interval.containsKey(mediaItem.ad_channel)) {
                interval = PREROLL_CONFIG.channel_interval.get(mediaItem.ad_channel);
            } else {
                interval = PREROLL_CONFIG.default_interval;
            }
            DLog.v("Preroll", "Channel = " + mediaItem.ad_channel + " with interval " + interval);
            // interval == 0 short-circuits, so the modulo never divides by zero. Example with
            // interval 3 and no persistence: plays 0 runs the ad, plays 1 and 2 go direct, and
            // plays 3 runs the ad. With persistence and grace 2: plays 0 and 1 go direct, plays 2
            // runs the ad, plays 3 runs the ad because 3 % 3 is 0, and plays 4 goes direct.
            boolean playContentDirectly =
                    interval == 0 ||
                            (PREROLL_CONFIG.persistCounter &&
                                    getPlaysSinceAd() < PREROLL_CONFIG.initialGracePeriod) ||
                            (!(PREROLL_CONFIG.persistCounter &&
                                    getPlaysSinceAd() == PREROLL_CONFIG.initialGracePeriod) &&
                                    getPlaysSinceAd() % interval != 0);
            if (playContentDirectly) {
                //use a regular video player
                videoView.setVideoPath(mediaItem.url);
                videoView.play();
                onAdComplete();

                return;
            } else {
                // The ad path shows the spinner below, and onPrepared or onError hides it again.
                imaController.setAdData(adData);
                imaController.play();
            }
        } else {

            //TODO: Add timeout for initialize
            //TODO: Add initialization failed
            subscription = AdService.getPrerollConfigObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Action1<PrerollConfig>() {
                        @Override
                        public void call(PrerollConfig config) {
                            DLog.v("IMAVideo", "onNext action called for preroll");
                            initPreroll(config);
                            setup();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            DLog.v("IMAVideo", "onError action called for preroll");
                            // A failed fetch falls back to a default PrerollConfig, so playback
                            // still starts.
                            initPreroll(new PrerollConfig());
                            setup();
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            DLog.v("IMAVideo", "onComplete action called for preroll");
                            // Covers a stream that completes without emitting; after onNext the
                            // config is already set, so setup does not run a third time.
                            if (PREROLL_CONFIG == null) {
                                initPreroll(new PrerollConfig());
                                setup();
                            }
                        }
                    });

        }
        // Reached on the ad path and while the config is still loading.
        showSpinner();
    }

    @Override
    protected void onResume() {
        Log.d("Vid_Debug", "Came in OnResume");
        if(imaController != null) {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Resumes from the position that onPause saved under buildKey(), or from 0 when
            // nothing was saved for this video.
            int lastPos = getPrefs.getInt(buildKey(), 0);
            imaController.resume(lastPos);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("Vid_Debug", "Came in OnPause");
        if(imaController != null) {
            imaController.pause();
            positionRightNow = imaController.getCurrentPosition();
            // Only positive positions are stored, so pausing before playback starts does not
            // overwrite an earlier resume point.
            if(imaController.getCurrentPosition() > 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(buildKey(), imaController.getCurrentPosition()).apply();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("Vid_Debug", "Came in OnStop");
        // An abort is reported when the screen stops while the ad has neither finished nor been
        // left through a click.
        if (this.imaController != null && !imaController.adFinishedPlaying && !imaController.adClickedAndNotResumed) {
            imaController.registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_ABORT);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("Vid_Debug", "Came in OnDestroy");
        if (imaController != null) {
            positionRightNow = imaController.getCurrentPosition();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // A final exit clears the saved position so the next open starts at 0; a recreation keeps
        // it for onResume.
        if (isFinishing()){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(buildKey(), 0).apply();
        }

        // The interrupt breaks the thread out of its sleep and ends its loop.
        stopReportThread();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (imaController != null) {
            Log.d("Vid_Debug", "Came in onSaveInstanceState and put " + imaController.getCurrentPosition());
            bundle.putInt("CURRENT_POSITION", imaController.getCurrentPosition());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBackPressed()
    {
        // Restores portrait before leaving the player.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onBackPressed();
    }

    //region -------------- VideoPlayerInterface.PlayerCallback implementation --------------

    @Override
    public void onPlay() {
        DLog.v("ImaLifecycle", "PlayerCallback.onPlay called for activity");
    }

    @Override
    public void onPrepared() {
        DLog.v("ImaLifecycle", "PlayerCallback.onPrepared called for activity");
        // Posted to the UI thread because view changes must run there, whatever thread the
        // callback arrives on.
        postHideSpinner();
    }

    @Override
    public void onCompleted() {
        DLog.v("ImaLifecycle", "PlayerCallback.onCompleted called for activity");
    }


    @Override
    public void onError() {
        DLog.v("ImaLifecycle", "PlayerCallback.onError called for activity");
        postHideSpinner();
    }

    //endregion

    //region -------------- ImaVideoPlayer.OnContentCompleteListener implementation --------------

    @Override
    public void onContentComplete() {
        DLog.v("ImaLifecycle", "onContentComplete() called for activity, finish()ing");
        DLog.v("VIDEO_TRACKING", "REPORT END");

        long duration = (new Date().getTime() - this.startTime)/1000;

        // The 100 percent event is sent only here, because the progress thread stops reporting
        // below 100.
        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_100);

        this.startTime = new Date().getTime();

        NavigationManager.removeActivity(this);

        // Restores portrait before finishing, as onBackPressed does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }

    //endregion

    //region -------------- Spinner helpers --------------

    protected void showSpinner() {
        // Does nothing when either spinner view is missing from the layout.
        if (spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.VISIBLE);
            spinner.startAnimation();
        }
    }

    protected void hideSpinner() {
        if (spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.GONE);
            spinner.stopAnimation();
        }
    }

    protected void postShowSpinner() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                showSpinner();
            }
        });
    }

    protected void postHideSpinner() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                hideSpinner();
            }
        });
    }

    //endregion

    //region -- AnalyticsActivity Implementation --

    @Override
    public String getAnalyticsMajorString()
    {
        return analyticsMajorRes;
    }

    @Override
    public String getAnalyticsMinorString()
    {
        return analyticsMinorRes;
    }

    @Override
    protected String getAdobePageDetail() {
        return video_title;
    }

    /**
     * Sends nothing when no analytics session is current.
     */
    protected void registerAnalyticsAction(AnalyticsAction.ActionType actionType){

        if (AnalyticsManager.hasCurrentSession()) {
            AnalyticsAction analyticsAction = AnalyticsManager.currentSession.getEvent(actionType, getAnalyticsMajorString(), getAnalyticsMinorString(), null, null);
            AnalyticsManager.registerAction(analyticsAction);
        }
    }

    //endregion


    public class ProgressReportingThread extends Thread {

        /**
         * Next milestone to report, always a multiple of 25 starting at 25.
         */
        private int next_report_percent;
        private int progress_report_increment;
        /**
         * Cleared while onSeekComplete recomputes the milestone, so the polling loop does not
         * report against a half-updated value.
         */
        private boolean report;
        private double current_percent;
        /**
         * Milestones this thread has already reported. For example, after 25 and 50 are reported,
         * a seek back to 10% resets the milestone to 25, and passing 25 again sends nothing.
         */
        private HashMap<Integer, Boolean> reportMap;
        static final long updatePeriodMillis = 500;

        ProgressReportingThread() {
            next_report_percent = 25;
            progress_report_increment = 25;
            report = true;
        }

        /**
         * Moves the milestone to the first multiple of 25 at or above the new position; a seek to
         * 60% gives 25, then 50, then stops at 75, so 50 is never reported.
         */
        public void onSeekComplete() {

            report = false;
            next_report_percent = 25;

            current_percent = (((double)videoView.getCurrentPosition())/videoView.getDuration())*100;

            // The loop stops once the position reaches 100; a seek to 99% leaves the milestone at
            // 100, after which run reports nothing more.
            while (current_percent > next_report_percent && current_percent < 100) {
                next_report_percent += progress_report_increment;
            }

            report = true;
        }

        @Override
        public void run() {
            DLog.v("VIDEO_TRACKING", "ProgressReportingThread started");
            this.reportMap = new HashMap<Integer, Boolean>();

            // Polls every 500 ms until interrupted by stopReportThread.
            while (videoView != null) {
                try {
                    sleep(updatePeriodMillis);
                } catch (InterruptedException e) {
                    break;
                }

                if (videoView == null) {
                    break;
                }

                boolean isPlaying = false;

                try {

                    // A position of 30000 in a duration of 100000 gives 30.0.
                    current_percent = (((double)videoView.getCurrentPosition())/videoView.getDuration())*100;
                    isPlaying = videoView.isPlaying();
                } catch (Exception e) {
                    DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread");
                    e.printStackTrace();
                }

                DLog.v("VIDEO_TRACKING", "Reporting thread update: Is playing: " + isPlaying + " current progress: " + current_percent + " next update: " + next_report_percent);
                // Reports only while playing and strictly between the milestone and 100; at 30%
                // with milestone 25 it sends VOD_25 and moves on to 50.
                if (isPlaying && report && current_percent > next_report_percent && current_percent < 100) {
                    if (!reportMap.containsKey(next_report_percent)) {
                        DLog.v("VIDEO_TRACKING", "REPORT " + next_report_percent);

                        long duration = (new Date().getTime()-startTime)/1000;

                        registerAnalyticsAction(getActionTypeFromPercent(next_report_percent));
                        reportMap.put(next_report_percent, true);
                    }
                    // Advances even when the milestone was already reported, so a replayed stretch
                    // does not stall the thread.
                    next_report_percent += progress_report_increment;
                    startTime = new Date().getTime();
                }
            }
        }
    }

    /**
     * One playback start gives one call here, so each start counts one play toward the preroll
     * interval; any running thread is replaced first.
     */
    private void startReportThread() {
        if (reportThread != null) {
            stopReportThread();
        }
        this.incrementPlaysSinceAd();

        reportThread = new ProgressReportingThread();
        reportThread.start();
    }

    private void stopReportThread() {
        if (reportThread != null) {
            reportThread.interrupt();
            reportThread = null;
        }
    }

    /**
     * At most one reporting thread exists, because startReportThread stops the previous one.
     */
    private ProgressReportingThread reportThread;


    @Override
    public void onAdComplete() {
        DLog.v("VIDEO_TRACKING", "REPORT START");
        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BEGIN);

        // When casting is enabled, a top-right label passes the item and the analytics strings to
        // LocalPlayerActivity and finishes this screen.
        if( Config.CHROMECAST_ENABLED)
        {
            TextView castText = new TextView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            castText.setLayoutParams(layoutParams);
            castText.setBackgroundColor(getResources().getColor(android.R.color.black));
            castText.setTextColor(getResources().getColor(android.R.color.white));
            castText.setTextSize(20);
            castText.setText("TAP TO CAST");
            castText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImaVideoPlayerActivity.this, LocalPlayerActivity.class);
                    intent.putExtra("chromecast plyaer activity media item extra", mediaItem);
                    intent.putExtra(EXTRA_ANALYTICS_MAJOR_RES, analyticsMajorRes);
                    intent.putExtra(EXTRA_ANALYTICS_MINOR_RES, analyticsMinorRes);
                    startActivity(intent);
                    ImaVideoPlayerActivity.this.finish();
                }
            });
            adContainer.addView(castText);
        }
        startReportThread();
        startTime = new Date().getTime();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        // Seeks before onAdComplete have no thread to update.
        if (reportThread != null) {
            reportThread.onSeekComplete();
        }
    }

    /**
     * Only 25, 50 and 75 reach this method from the thread; any other value maps to VOD_BEGIN.
     */
    private AnalyticsAction.ActionType getActionTypeFromPercent(int percent) {
        switch(percent) {
            case 75:
                return AnalyticsAction.ActionType.VOD_75;
            case 50:
                return AnalyticsAction.ActionType.VOD_50;
            case 25:
                return AnalyticsAction.ActionType.VOD_25;
            default:
                return AnalyticsAction.ActionType.VOD_BEGIN;
        }
    }

    /**
     * Reads the persisted counter when the config asks for persistence, and otherwise the
     * in-memory static.
     */
    public int getPlaysSinceAd() {
        if (PREROLL_CONFIG.persistCounter) {
            return this.getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE).getInt(PREROLL_VIDEO_PLAYS_VALUE, 0);
        } else {
            return PLAYS_SINCE_AD;
        }
    }

    /**
     * The static always increments, even when the persisted counter is in use; a persisted 4
     * becomes 5, written with commit so it is stored before the method returns.
     */
    public void incrementPlaysSinceAd() {
        PLAYS_SINCE_AD++;
        if (PREROLL_CONFIG.persistCounter) {
            int plays = this.getPlaysSinceAd();
            plays++;
            this.getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE).edit().putInt(PREROLL_VIDEO_PLAYS_VALUE, plays).commit();
        }
    }

	@Override
	public Object getAnalyticsExtraDataObject() {
		return mediaItem;
	}

	/**
	 * Static, so activities started later skip the config fetch and use this config directly.
	 */
	public static void initPreroll(PrerollConfig config) {
		DLog.v("Preroll", "Setting AD_UNIT_ID to " + config.ad_unit_id + " and SIZE to " + config.size);
		PREROLL_CONFIG = config;
        IMA_INITIALIZED = true;
	}

    /**
     * Title followed by id; items with the same title and id share one resume position.
     */
    private String buildKey(){
        return this.video_title + this.mediaItem.id;
    }

    @Override
    public HashMap<String, Object> getLoadedAdobeExtraVars() {
        // This screen adds no extra Adobe variables.
        return null;
    }
}
