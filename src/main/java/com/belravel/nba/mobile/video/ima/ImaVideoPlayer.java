package com.belravel.nba.mobile.video.ima;

/**
 * What a pre-roll player tells its host: that the ad is over (content starts) and that the
 * content is over.
 */
public interface ImaVideoPlayer
{
    interface OnContentCompleteListener
    {
        void onContentComplete();
    }

    /**
     * Fired when the pre-roll ends; it is the cue for the content to start.
     */
    interface OnAdCompleteListener
    {
        void onAdComplete();
    }
}
