/*
 * Drives the social hub from the launcher against two local content servers that share one copied
 * directory. The feeds server backs the launcher card, and the hub server answers the page written
 * before each test. That page has two streams, and its default is the second one, which holds two
 * tweets. A list of two rows and the spinner's text therefore show that the default was kept, not
 * the first stream with its one tweet. The test then checks the intents started by tapping a tweet
 * and the compose button, both carrying the page's hashtag string.
 */
package com.belravel.nba.mobile.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.social.hub.SocialHubActivity;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The launcher's SOCIAL_HUB card opens the social hub on its default stream (not its first): its tweets from the hub
 * server (their texts shown); a tapped one opens alone; the compose button opens the composer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SocialHubTest
{
    /**
     * These fields are static because they are created once per class in serve and stopped in
     * stop; each test only rewrites the hub page inside dir.
     */
    private static ContentServer feeds;
    private static ContentServer hub;
    private static File dir;

    @BeforeClass
    public static void serve() throws Exception
    {
        dir = HomeCards.copyOf("/media/feeds");
        // Port 0 lets the server pick a free port, so its base URL is read back and handed to the
        // home cards rather than fixed.
        feeds = new ContentServer(dir, 0);
        HomeCards.serve(dir, feeds.baseUrl(), "yc://feature/SOCIAL_HUB");
        // social_hub_url
        hub = new ContentServer(dir, 18769);
    }

    /** The hub's page of the app (its id known once the app has started). */
    @Before
    public void writeHubPage() throws Exception
    {
        MediaTestSupport.startFacebookProvider();
        File page = new File(dir, "Social/Hub/" + Config.APP_ID + "/0");
        // Parent directories are created here because the copied feeds need not already contain
        // this path.
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("{\"default_stream\": \"team\", \"hashtag_append_string\": \"#GoBelravel\", \"streams\": ["
                + "{\"id\": \"fans\", \"name\": \"Fans\", \"items\": [{\"id\": \"9\", \"type\": \"twitter\", \"user\": \"fan\", \"content\": \"Loud!\"}]},"
                + "{\"id\": \"team\", \"name\": \"Team\", \"items\": [{\"id\": \"1\", \"type\": \"twitter\", \"user\": \"belravel\", \"content\": \"Game day!\"},"
                + "{\"id\": \"2\", \"type\": \"twitter\", \"user\": \"coach\", \"content\": \"Practice at noon.\"}]}]}").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stop()
    {
        hub.stop();
        feeds.stop();
        HomeCards.restore();
    }

    @Test
    public void defaultStreamAndATappedTweet() throws Exception
    {
        SocialHubActivity activity = MediaTestSupport.openFromLauncher(SocialHubActivity.class, "yc://feature/SOCIAL_HUB");
        final ListView list = (ListView) activity.findViewById(R.id.social_list);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
        // the default stream is the second: the spinner's own first selection must not replace it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MediaTestSupport.assertShown(activity.findViewById(R.id.filter_spinner), "Team");
        MediaTestSupport.assertShown(list, "@belravel");
        MediaTestSupport.assertShown(list, "Game day!");
        // The NATIVE graphics mode on the class lets Robolectric render real pixels for this
        // drawing.
        HomeCards.draw(activity, "social-hub");

        // The started intent must target the single-tweet screen and carry the page's
        // hashtag_append_string as its hashtags extra.
        list.performItemClick(null, 1, 1);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
        assertEquals("#GoBelravel", tweet.getStringExtra(TweetActivity.EXTRA_HASHTAGS));

        // the title bar's compose button opens the composer on the hub's hashtag
        ArrayList<View> compose = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(compose, "Compose tweet", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, compose.size());
        ((View) MediaTestSupport.assertShown(compose.get(0)).getParent()).performClick();
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals("#GoBelravel", composer.getStringExtra(Intent.EXTRA_TEXT));
    }
}
