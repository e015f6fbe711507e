/*
 * Drives the Twitter feature end to end under Robolectric. One account server, created for the
 * whole class, serves a copy of the feed files and the launcher home that HomeCards builds. The
 * test opens TwitterActivity from the launcher link and waits for the list to fill. It then taps a
 * row and follows the started TweetActivity through its reply and retweet composers. The server's
 * recorded reward actions are read only after the composer's result is delivered, and stop
 * restores the launcher's home that serve replaced.
 */
package com.belravel.nba.mobile.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The launcher's TWITTER card lists the feed's tweets (their texts shown); a tapped tweet opens alone, and a reply sent from it
 * earns the TWEET reward action.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest
{
    private static AccountServer server;

    @BeforeClass
    public static void serve() throws Exception
    {
        // the feeds, the launcher's home and the loyalty API that takes the reward actions, under one base URL
        File dir = HomeCards.copyOf("/media/feeds");
        // The base URL is read back from the server rather than assumed, so the home built below
        // points wherever the server listens.
        server = new AccountServer(dir, 0);
        // The home gets a single card, for the TWITTER feature link that the test then opens.
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/TWITTER");
    }

    @AfterClass
    public static void stop()
    {
        // Teardown mirrors setup: the server stops first, then restore puts back the launcher's
        // home that HomeCards.serve replaced.
        server.stop();
        HomeCards.restore();
    }

    @Test
    public void feedTweetAndReply() throws Exception
    {
        MediaTestSupport.startFacebookProvider();
        final TwitterActivity twitter = MediaTestSupport.openFromLauncher(TwitterActivity.class, "yc://feature/TWITTER");
        final ListView list = MediaTestSupport.find(twitter.getWindow().getDecorView(), ListView.class);
        // Polls rather than asserting at once because the feed fills the list asynchronously; a
        // child count of two means both tweets are bound.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
        MediaTestSupport.assertShown(list, "@belravel");
        MediaTestSupport.assertShown(list, "Game day!");
        MediaTestSupport.assertShown(list, "Practice at noon.");
        HomeCards.draw(twitter, "twitter");
        // Position 1 and id 1 pick the second row, which the detail checks below show to be the
        // @coach tweet.
        list.performItemClick(null, 1, 1);
        // The tap is not followed automatically; the shadow records the started intent so the test
        // can build TweetActivity from it.
        Intent tweetIntent = shadowOf(twitter).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), tweetIntent.getComponent().getClassName());

        TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, tweetIntent).setup().get();
        View detail = tweet.findViewById(R.id.tweet_detail_view);
        MediaTestSupport.assertShown(detail, "@coach");
        MediaTestSupport.assertShown(detail, "Practice at noon.");
        MediaTestSupport.assertShown(detail, "REPLY");
        MediaTestSupport.assertShown(detail, "RETWEET");

        detail.findViewById(R.id.button_reply).performClick();
        // The reply composer is started for a result, and its intent is kept so the results below
        // can be delivered against that request.
        ShadowActivity.IntentForResult reply = shadowOf(tweet).getNextStartedActivityForResult();
        // The reply text is the author's handle followed by the hashtag, for example "@coach" + "
        // #GoBelravel".
        assertEquals("@coach #GoBelravel", reply.intent.getStringExtra(Intent.EXTRA_TEXT));
        detail.findViewById(R.id.button_retweet).performClick();
        // The retweet text is "RT ", the handle, the tweet's text and the hashtag: "RT @coach
        // Practice at noon. #GoBelravel".
        assertEquals("RT @coach Practice at noon. #GoBelravel",
                shadowOf(tweet).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));

        // a composer that is cancelled earns nothing; a sent tweet earns the action
        shadowOf(tweet).receiveResult(reply.intent, Activity.RESULT_CANCELED, null);
        // receiveResult matches the reply intent recorded above, so the OK result reaches the
        // reply request and not the retweet one.
        shadowOf(tweet).receiveResult(reply.intent, Activity.RESULT_OK, null);
        // The action reaches the server over the network, so the test polls until it is recorded
        // before reading the list.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return server.actions().contains("TWEET"); } });
        List<String> actions = server.actions();
        // List.remove(Object) drops one OPEN_APP entry, so the launcher's single open is tolerated
        // while any other extra action breaks the equality below.
        actions.remove("OPEN_APP"); // the launcher's
        assertEquals(Collections.singletonList("TWEET"), actions);
    }
}
