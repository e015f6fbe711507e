/*
 * Opens the cheerleader roster through its URL resolver, with feeds served through
 * MediaTestSupport, and waits for the grid to fill. It then taps the second entry and builds the
 * slideshow from the intent the roster started. setUp starts the server, and tearDown releases it
 * through MediaTestSupport.stop.
 */
package com.belravel.nba.mobile.cheerleaders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.cheerleaders.roster.CheerleaderRosterActivity;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CheerleaderRosterResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The roster grid from its feed; a tapped cheerleader opens the slideshow at her photo. */
@RunWith(RobolectricTestRunner.class)
public class CheerleaderRosterTest
{
    private ContentServer server;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    @Test
    public void rosterOpensTheSlideshowAtTheTappedCheerleader() throws Exception
    {
        // The activity is built from the intent the resolver returns for the roster link, so the
        // link-to-screen mapping is covered too.
        CheerleaderRosterActivity roster = Robolectric.buildActivity(CheerleaderRosterActivity.class,
                new CheerleaderRosterResolver().resolve(new YCUrl("yc://feature/CHEERLEADER_ROSTER"), RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView grid = (RecyclerView) roster.findViewById(R.id.cheerleader_activity_recycler_view);
        // The feed fills the grid after setup, so the children are read only once the check for
        // two has passed.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return grid.getChildCount() == 2; } });
        assertEquals("Bea", ((TextView) grid.getChildAt(1).findViewById(R.id.cheerleader_name)).getText().toString());

        grid.getChildAt(1).performClick();
        // getNextStartedActivity returns the intent the tap started without launching it; the
        // slideshow is then built from it by hand.
        Intent slideshow = shadowOf(roster).getNextStartedActivity();
        PhotoSlideshowActivity photos = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
        ViewPager pager = (ViewPager) photos.findViewById(R.id.photo_slideshow_flipper);
        assertEquals(2, pager.getAdapter().getCount());
        // Two photos, with item 1 current: the slideshow opens at the tapped cheerleader's
        // position, not at 0.
        assertEquals(1, pager.getCurrentItem());
        // a roster slideshow is titled with the cheerleader's name
        assertEquals("Bea", photos.getTitle().toString());
    }
}
