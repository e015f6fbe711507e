package com.belravel.nba.mobile.video.chromecast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belravel.common.android.model.MediaItem;

/**
 * The player that the cast button hands a video to: plays the media item on this device while
 * no cast device takes it.
 */
public class LocalPlayerActivity extends Activity
{
    /**
     * Senders must put the item under this exact string.
     */
    public static final String EXTRA_MEDIA_ITEM = "chromecast plyaer activity media item extra";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no item or no url, the screen shows an empty player.
        MediaItem item = (MediaItem) getIntent().getSerializableExtra(EXTRA_MEDIA_ITEM);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        if (item != null && item.url != null)
        {
            videoView.setVideoPath(item.url);
            videoView.start();
        }
    }

    @Override
    protected void onPause()
    {
        // videoView is set in onCreate, so it is never null here.
        videoView.pause();
        super.onPause();
    }
}
