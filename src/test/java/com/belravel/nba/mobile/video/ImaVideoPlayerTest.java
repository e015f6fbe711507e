/*
 * Plays a video-on-demand item in ImaVideoPlayerActivity, using the framework's test application.
 * The test points the base URL override at a local address and sets a pre-roll interval of one. It
 * then builds the intent the video route would and checks that the VideoView got the item's path
 * and reached the start state. Next it seeks, pauses and stops the first activity and builds a
 * second one from the same intent, which must open at the saved position with the ad container
 * present. BaseConfig's override and the pre-roll setup are static and stay set after the test.
 */
package com.belravel.nba.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.belravel.common.android.GeoCheckTest;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobileapp.R;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A video on demand plays after its pre-roll (the ad service serves none here) and starts again
 * where the viewer left it.
 */
// the framework's test application, while the app's own one waits on the onboarding classes
@Config(application = GeoCheckTest.App.class)
@RunWith(RobolectricTestRunner.class)
public class ImaVideoPlayerTest
{
    @Test
    public void videoPlaysAfterPrerollAndKeepsItsPosition()
    {
        // The Facebook SDK's init provider is set up by hand because Robolectric starts declared
        // content providers only on request.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // The override flag and the URL are set together; both are static and outlive this test.
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl("http://127.0.0.1:9");
        PrerollConfig preroll = new PrerollConfig();
        // An interval of 1 puts the pre-roll step in front of this first video.
        preroll.default_interval = 1;
        ImaVideoPlayerActivity.initPreroll(preroll);

        // the intent the video-on-demand route builds
        MediaItem video = new MediaItem("http://127.0.0.1:9/vod/game.mp4");
        video.id = "vod1";
        video.title = "Game recap";
        video.ad_channel = "vod";
        video.ad_tag_url = "http://127.0.0.1:9/ads/preroll";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImaVideoPlayerActivity.class)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ITEM, video)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES, RuntimeEnvironment.getApplication().getString(R.string.analytics_res_major_video_vod));

        ActivityController<ImaVideoPlayerActivity> first = Robolectric.buildActivity(ImaVideoPlayerActivity.class, intent).setup();
        // Idles the main looper so work the activity posted during setup has run before the player
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView view = (VideoView) first.get().findViewById(R.id.video_player_video);
        ShadowVideoView player = shadowOf(view);
        assertEquals("http://127.0.0.1:9/vod/game.mp4", player.getVideoPath());
        // START shows playback began once the pre-roll step gave way; the item's own path is what
        // the player got.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // 42000 ms, that is 42 seconds into the video.
        view.seekTo(42000);
        // Pause then stop, in lifecycle order, is the point at which the first activity leaves the
        // position behind.
        first.pause().stop();

        // The same intent, so the same item id "vod1", is what lets the second activity find the
        // saved position.
        ActivityController<ImaVideoPlayerActivity> again = Robolectric.buildActivity(ImaVideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView resumed = (VideoView) again.get().findViewById(R.id.video_player_video);
        // The new player starts at 42000 ms and not at zero.
        assertEquals(42000, resumed.getCurrentPosition());
        assertTrue(again.get().findViewById(R.id.ad_container) != null);
    }
}
