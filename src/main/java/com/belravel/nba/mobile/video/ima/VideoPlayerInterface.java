package com.belravel.nba.mobile.video.ima;

/**
 * A video surface that content and ads both play on, and that reports its playback.
 */
public interface VideoPlayerInterface
{
    /**
     * Reported for whatever plays on the surface, whether ad or content.
     */
    interface PlayerCallback
    {
        void onPlay();

        void onPrepared();

        void onCompleted();

        void onError();
    }

    void play();

    void pause();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    void stopPlayback();

    void setVideoPath(String path);

    void addPlayerCallback(PlayerCallback callback);
}
