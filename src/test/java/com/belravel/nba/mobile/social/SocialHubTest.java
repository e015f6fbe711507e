package com.belravel.nba.mobile.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.social.hub.SocialHubActivity;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SocialHubResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The social hub lists its default stream's tweets from the hub server (their texts shown); a tapped one opens alone. */
@RunWith(RobolectricTestRunner.class)
public class SocialHubTest
{
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer feeds;
    private ContentServer hub;

    @Before
    public void setUp() throws Exception
    {
        feeds = MediaTestSupport.serveFeeds();
        File page = new File(folder.getRoot(), "Social/Hub/" + Config.APP_ID + "/0");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("{\"default_stream\": \"team\", \"hashtag_append_string\": \"#GoBelravel\", \"streams\": ["
                + "{\"id\": \"team\", \"name\": \"Team\", \"items\": [{\"id\": \"1\", \"type\": \"twitter\", \"user\": \"belravel\", \"content\": \"Game day!\"},"
                + "{\"id\": \"2\", \"type\": \"twitter\", \"user\": \"coach\", \"content\": \"Practice at noon.\"}]},"
                + "{\"id\": \"fans\", \"name\": \"Fans\", \"items\": [{\"id\": \"9\", \"type\": \"twitter\", \"user\": \"fan\", \"content\": \"Loud!\"}]}]}").getBytes(StandardCharsets.UTF_8));
        // social_hub_url
        hub = new ContentServer(folder.getRoot(), 18769);
    }

    @After
    public void tearDown()
    {
        hub.stop();
        MediaTestSupport.stop(feeds);
    }

    @Test
    public void defaultStreamAndATappedTweet() throws Exception
    {
        SocialHubActivity activity = Robolectric.buildActivity(SocialHubActivity.class,
                new SocialHubResolver().resolve(new YCUrl("yc://feature/SOCIAL_HUB"), RuntimeEnvironment.getApplication())).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.social_list);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
        MediaTestSupport.assertShown(list, "@belravel");
        MediaTestSupport.assertShown(list, "Game day!");

        list.performItemClick(null, 1, 1);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
        assertEquals("#GoBelravel", tweet.getStringExtra(TweetActivity.EXTRA_HASHTAGS));
    }
}
