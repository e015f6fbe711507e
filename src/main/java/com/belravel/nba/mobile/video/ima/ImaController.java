package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;

/**
 * Plays a video on demand after its pre-roll: requests the ad of the ad tag through the IMA ad
 * SDK, and once the ad is over (or none is served) plays the content on the same view, telling
 * the host when the ad and the content complete.
 */
public class ImaController implements AdErrorEvent.AdErrorListener, VideoPlayerInterface.PlayerCallback
{
    private final ImaVideoView videoView;
    private final AdsLoader adsLoader;
    private String contentUrl;
    private Bundle adData;
    private String analyticsMajor;
    private String analyticsMinor;
    private ImaVideoPlayer.OnContentCompleteListener contentCompleteListener;
    private ImaVideoPlayer.OnAdCompleteListener adCompleteListener;
    /**
     * Set once and never cleared, so one controller plays its content only once.
     */
    private boolean contentStarted;

    /** The ad ran to its end (or there was none to run). */
    public boolean adFinishedPlaying;
    /** The user left the ad through its click-through and has not come back. */
    public boolean adClickedAndNotResumed;

    /**
     * Registers for ad errors and player callbacks; both are needed to move from ad to content.
     */
    public ImaController(Context context, ImaVideoView videoView, ViewGroup adContainer)
    {
        this.videoView = videoView;
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        videoView.addPlayerCallback(this);
    }

    public void setAnalyticsData(String major, String minor)
    {
        analyticsMajor = major;
        analyticsMinor = minor;
    }

    public void setOnContentCompleteListener(ImaVideoPlayer.OnContentCompleteListener listener)
    {
        contentCompleteListener = listener;
    }

    public void setOnAdCompleteListener(ImaVideoPlayer.OnAdCompleteListener listener)
    {
        adCompleteListener = listener;
    }

    public void setContentVideo(String url)
    {
        // Read only when the content starts, so it may be set any time before then.
        contentUrl = url;
    }

    /** The pre-roll's "ad unit id", "ad size", "channel" and "ad tag url". */
    public void setAdData(Bundle adData)
    {
        this.adData = adData;
    }

    /** Requests the pre-roll; without an ad tag the content plays at once. */
    public void play()
    {
        // A null bundle or an empty tag skips the ad request and the AD_PREROLL_START action.
        String adTagUrl = adData == null ? null : adData.getString("ad tag url");
        if (TextUtils.isEmpty(adTagUrl)) {
            playContent();
            return;
        }
        // Logged before the request, so it is counted even when the ad then fails.
        registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_START);
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        adsLoader.requestAds(request);
    }

    @Override
    public void onAdError(AdErrorEvent event)
    {
        DLog.v("IMAVideo", "Pre-roll not played: " + event.getError().getMessage());
        // Any ad error falls through to the content.
        playContent();
    }

    private void playContent()
    {
        // Both flags are reset on every call, even when the content is already running.
        adFinishedPlaying = true;
        adClickedAndNotResumed = false;
        // Guards against a second start, so a repeated error cannot reload the content or fire
        // onAdComplete twice.
        if (contentStarted)
            return;
        contentStarted = true;
        videoView.setVideoPath(contentUrl);
        videoView.play();
        // Fired after the content starts, also when no ad was served.
        if (adCompleteListener != null)
            adCompleteListener.onAdComplete();
    }

    /** Continues the content from the given position (ms), if it has started. */
    public void resume(int position)
    {
        // Before the content has started, this only clears the click flag.
        adClickedAndNotResumed = false;
        if (!contentStarted)
            return;
        // A position of 0 or less resumes from the current spot without seeking.
        if (position > 0)
            videoView.seekTo(position);
        videoView.play();
    }

    public void pause()
    {
        if (contentStarted)
            videoView.pause();
    }

    public int getCurrentPosition()
    {
        // 0 until the content has started.
        return contentStarted ? videoView.getCurrentPosition() : 0;
    }

    public void registerAnalyticsAction(AnalyticsAction.ActionType actionType)
    {
        // Dropped when there is no session. major and minor stay null unless setAnalyticsData was
        // called.
        if (AnalyticsManager.hasCurrentSession())
            AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(actionType, analyticsMajor, analyticsMinor, null, null));
    }

    @Override
    public void onPlay() {}

    @Override
    public void onPrepared() {}

    @Override
    public void onCompleted()
    {
        // Completions before the content started are ignored.
        if (contentStarted && contentCompleteListener != null)
            contentCompleteListener.onContentComplete();
    }

    @Override
    public void onError() {}
}
