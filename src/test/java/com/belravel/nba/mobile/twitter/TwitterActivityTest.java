package com.belravel.nba.mobile.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TwitterKitResolver;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The TWITTER link lists the feed's tweets (their texts shown); a tapped tweet opens alone, and a reply sent from it
 * earns the TWEET reward action.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest
{
    private AccountServer server;

    @Before
    public void setUp() throws Exception
    {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // the feeds and the loyalty API that takes the reward actions, under one base URL
        server = new AccountServer(new File(getClass().getResource("/media/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown()
    {
        BaseConfig.OVERRIDE_BASE_URL = false;
        server.stop();
    }

    @Test
    public void feedTweetAndReply() throws Exception
    {
        Intent open = new TwitterKitResolver().resolve(new YCUrl("yc://feature/TWITTER"), RuntimeEnvironment.getApplication());
        final TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, open).setup().get();
        final ListView list = MediaTestSupport.find(twitter.getWindow().getDecorView(), ListView.class);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
        MediaTestSupport.assertShown(list, "@belravel");
        MediaTestSupport.assertShown(list, "Game day!");
        MediaTestSupport.assertShown(list, "Practice at noon.");
        list.performItemClick(null, 1, 1);
        Intent tweetIntent = shadowOf(twitter).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), tweetIntent.getComponent().getClassName());

        TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, tweetIntent).setup().get();
        View detail = tweet.findViewById(R.id.tweet_detail_view);
        MediaTestSupport.assertShown(detail, "@coach");
        MediaTestSupport.assertShown(detail, "Practice at noon.");
        MediaTestSupport.assertShown(detail, "REPLY");
        MediaTestSupport.assertShown(detail, "RETWEET");

        detail.findViewById(R.id.button_reply).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(tweet).getNextStartedActivityForResult();
        assertEquals("@coach #GoBelravel", reply.intent.getStringExtra(Intent.EXTRA_TEXT));
        detail.findViewById(R.id.button_retweet).performClick();
        assertEquals("RT @coach Practice at noon. #GoBelravel",
                shadowOf(tweet).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));

        // a composer that is cancelled earns nothing; a sent tweet earns the action
        shadowOf(tweet).receiveResult(reply.intent, Activity.RESULT_CANCELED, null);
        shadowOf(tweet).receiveResult(reply.intent, Activity.RESULT_OK, null);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return !server.actions().isEmpty(); } });
        assertEquals(Collections.singletonList("TWEET"), server.actions());
    }
}
