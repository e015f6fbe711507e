/*
 * Tests AudioActivity opened the way a PODCAST link opens it through PodcastResolver.
 * Robolectric's ShadowMediaPlayer answers for the two media URLs, and an AccountServer on
 * localhost, set as the base URL, receives the listen action. setUp registers the media info
 * before any activity is built, so the player finds it when the activity sets its data source. The
 * first test covers playing, pausing, the time labels and the email share; the second waits for
 * the dialog that a scheduled stream error raises.
 */
package com.belravel.nba.mobile.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PodcastResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * A PODCAST link plays the episode (earning the listen action), pauses on the play button, shares
 * by email; a stream that fails is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest
{
    /**
     * The shadow player answers for this URL from the MediaInfo registered in setUp under this
     * exact string.
     */
    private static final String EPISODE = "http://127.0.0.1:9/pod/ep1.mp3";
    private static final String BROKEN = "http://127.0.0.1:9/pod/broken.mp3";
    private AccountServer server;

    @Before
    public void setUp() throws Exception
    {
        // Robolectric starts a declared content provider only when asked; the Facebook SDK
        // initialises itself in this one.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // the loyalty API that takes the listen action
        server = new AccountServer(new File(getClass().getResource("/media/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        // the device's player: an episode of three minutes, and a stream that fails a second in
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EPISODE), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 0);
        // The error fires 1000 ms into playback with the given what and extra codes.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN), broken);
    }

    @After
    public void tearDown()
    {
        // Turning the override off lets later tests fall back to the app's configured base URL.
        BaseConfig.OVERRIDE_BASE_URL = false;
        server.stop();
    }

    private static Intent podcast(String url)
    {
        // Uri.encode escapes the media URL's colons and slashes, so the whole URL travels as one
        // query value.
        return new PodcastResolver().resolve(new YCUrl("yc://feature/PODCAST?id=ep1&url=" + Uri.encode(url)), RuntimeEnvironment.getApplication());
    }

    @Test
    public void episodePlaysPausesAndShares() throws Exception
    {
        Node share = new Node("Social");
        share.addChild(new Node("Text", "Listen to the show"));
        share.addChild(new Node("SocialUrl", "http://127.0.0.1:9/pod/ep1"));
        // The share text and link come from a Social node's Text and SocialUrl children.
        Intent intent = podcast(EPISODE).putExtra(AudioActivity.EXTRA_SOCIAL_DATA, new SocialShareData(share));
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the account server has received any action. await moves the clock 20 ms at a
        // time, for at most 1000 rounds, so the activity's scheduled work can run.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return !server.actions().isEmpty(); } });
        assertEquals(Collections.singletonList("LISTEN_POD:ep1"), server.actions());

        // The content description names what the next tap does. The first click pauses, so the
        // button then offers play; the second resumes, so it offers pause.
        audio.findViewById(R.id.audio_button_play).performClick();
        assertEquals(audio.getString(R.string.acc_audio_activity_play), audio.findViewById(R.id.audio_button_play).getContentDescription());
        audio.findViewById(R.id.audio_button_play).performClick();
        assertEquals(audio.getString(R.string.acc_audio_actiivty_pause), audio.findViewById(R.id.audio_button_play).getContentDescription());

        MediaTestSupport.assertShown(audio.findViewById(R.id.audio_time_elapsed));
        MediaTestSupport.assertShown(audio.findViewById(R.id.audio_time_remaining));

        // The share opens a chooser, and the email intent rides inside it as EXTRA_INTENT. Its
        // text joins the node's Text and SocialUrl with a space.
        audio.shareInEmail();
        Intent chooser = shadowOf(audio).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to the show http://127.0.0.1:9/pod/ep1", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failingStreamIsReported() throws Exception
    {
        // Only building the activity is needed; the error shows up as a dialog, not on the
        // activity itself.
        Robolectric.buildActivity(AudioActivity.class, podcast(BROKEN)).setup();
        // With the error at 1000 ms and await moving the clock 20 ms per round, the dialog is
        // expected after about 50 rounds.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; } });
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Loading Audio", shadowOf(error).getTitle().toString());
    }
}
