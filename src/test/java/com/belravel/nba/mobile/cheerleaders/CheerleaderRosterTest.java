package com.belravel.nba.mobile.cheerleaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.cheerleaders.roster.CheerleaderRosterActivity;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The cheerleader roster (CHEERLEADERS link) lists the roster feed; a tap opens the roster as a
 * slideshow titled with the cheerleader's name.
 */
@RunWith(RobolectricTestRunner.class)
public class CheerleaderRosterTest
{
    @Test
    public void rosterOpensTheSlideshowAtTheTappedCheerleader() throws Exception
    {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        ContentServer server = new ContentServer(new File(getClass().getResource("/media2/feeds").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        try {
            Intent link = YCUrlResolver.get().intentForUrl("yc://feature/CHEERLEADERS", RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
            CheerleaderRosterActivity roster = Robolectric.buildActivity(CheerleaderRosterActivity.class, link).setup().get();
            RecyclerView grid = (RecyclerView) roster.findViewById(R.id.cheerleader_activity_recycler_view);
            for (int i = 0; i < 1000 && grid.getChildCount() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(2, grid.getChildCount());
            assertEquals("Bea", ((TextView) grid.getChildAt(1).findViewById(R.id.cheerleader_name)).getText().toString());

            grid.getChildAt(1).performClick();
            Intent slideshow = shadowOf(roster).getNextStartedActivity();
            PhotoSlideshowActivity show = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
            assertEquals("Bea", show.getTitle().toString());
            ((ViewPager) show.findViewById(R.id.photo_slideshow_flipper)).setCurrentItem(0);
            assertEquals("Ana", show.getTitle().toString());
        } finally {
            server.stop();
        }
    }
}
