/*
 * Checks the title-bar radio of the home screen: a tap should ask for RadioService with the stream
 * URL of the Radio feed, and the service, once run, should hand that URL to MediaPlayer.
 * Robolectric only records started services, so each test builds the service from the recorded
 * intent with startCommand and reads its static player field to reach the ShadowMediaPlayer. One
 * test changes the Radio feed and restores it in a finally block, so the other tests see the stock
 * stream.
 */
package com.belravel.nba.mobile.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.belravel.common.android.radio.RadioService;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Radio: the title bar's radio button (shown with the streams of the radio feed) starts
 * RadioService, which streams the configured URL with MediaPlayer; a stream without a URL starts
 * nothing.
 */
public class RadioTest extends StartFeedsTestBase {

    /** Starts the app's home and taps its title-bar radio button. */
    private void tapRadio(String label) throws Exception {
        NBAHomeActivity home = launchHome(7000);

        // The label's text is checked first, so a wrong stream fails before the tap; the tap
        // itself goes to the label's parent view, not the label.
        View button = home.getWindow().getDecorView().findViewById(R.id.titlebar_radio_label);
        assertTrue(texts(home).contains(label));
        ((View) button.getParent()).performClick();
    }

    @Test
    public void radioButtonStreamsTheConfiguredUrl() throws Exception {
        tapRadio("Belravel Radio");

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), service.getComponent().getClassName());
        String url = feeds.server.baseUrl() + "/radio/live.mp3";
        assertEquals(url, RadioService.url);

        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; here it is 60000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, using the intent the
        // tap recorded.
        Robolectric.buildService(RadioService.class, service).create().startCommand(0, 1);
        // The player is a static field of the service, read by reflection to get at its shadow.
        MediaPlayer player = ReflectionHelpers.getStaticField(RadioService.class, "player");
        ShadowMediaPlayer shadow = Shadow.extract(player);
        assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
    }

    /** The user leaves the app while the radio plays, the stream breaks off, the user comes back. */
    @Test
    public void streamThatBreaksOffWhileAwayShowsTheRadioStopped() throws Exception {
        feeds.awaitMode();
        ActivityController<NBAHomeActivity> home = Robolectric.buildActivity(NBAHomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), NBAHomeActivity.class)).setup();
        StartFeeds.settle(7000);
        View label = home.get().getWindow().getDecorView().findViewById(R.id.titlebar_radio_label);
        ((View) label.getParent()).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioService.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class, service).create().startCommand(0, 1);
        try {
            StartFeeds.settle(500);
            // PLAYING is the service's static flag, read after 500 ms of settling once the player
            // has started.
            assertTrue(RadioService.PLAYING);

            home.pause();
            ShadowMediaPlayer player = Shadow.extract(ReflectionHelpers.<MediaPlayer>getStaticField(RadioService.class, "player"));
            // Calls the player's error listener as if the stream's server had died, while the home
            // is paused.
            player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            home.resume();
            StartFeeds.settle(500);
            // After resuming, the home must show the play button and hide stop, matching the
            // service having stopped itself.
            assertEquals(View.VISIBLE, home.get().getWindow().getDecorView().findViewById(R.id.titlebar_radio_play).getVisibility());
            assertEquals(View.INVISIBLE, home.get().getWindow().getDecorView().findViewById(R.id.titlebar_radio_stop).getVisibility());
            assertTrue(shadowOf(radio.get()).isStoppedBySelf());
        } finally {
            // Destroys the service even when an assertion fails, so its onDestroy runs before the
            // next test.
            radio.destroy();
        }
    }

    @Test
    public void streamWithoutUrlStartsNoService() throws Exception {
        try {
            // A stream with a label but no URL element; its button still shows, but the tap must
            // start no service.
            feeds.put("Radio", "<Radio InHomeMarket=\"I\"><YinzNode /><Stream Id=\"live\" Type=\"A\" Enabled=\"true\" ShowInHomeButton=\"true\">"
                    + "<Label>Off air</Label></Stream></Radio>");
            tapRadio("Off air");
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            feeds.restore("Radio");
        }
    }
}
