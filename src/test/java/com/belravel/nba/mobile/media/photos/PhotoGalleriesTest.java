package com.belravel.nba.mobile.media.photos;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Photo galleries opened by the app's links: the gallery grid (GALLERY) opens the slideshow at the tapped
 * photo (the older paged thumbs: MediaListTest); an unknown gallery shows the feed error.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleriesTest
{
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds("/media2/feeds");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        MediaTestSupport.stop(server);
    }

    private static PhotoSlideshowActivity openSlideshow(Intent slideshow, String title)
    {
        PhotoSlideshowActivity show = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
        assertEquals(title, show.getTitle().toString());
        return show;
    }

    @Test
    public void galleryLinkOpensTheSlideshowAtTheTappedPhoto() throws Exception
    {
        Intent link = YCUrlResolver.get().intentForUrl("yc://feature/GALLERY?id=g1&title=Opening%20night", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        final RedesignPhotoThumbsActivity gallery = Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, link).setup().get();
        final RecyclerView thumbs = (RecyclerView) gallery.findViewById(R.id.thumbs_recycler_view);
        await(() -> thumbs.getChildCount() == 2);

        thumbs.getChildAt(1).performClick();
        PhotoSlideshowActivity show = openSlideshow(shadowOf(gallery).getNextStartedActivity(), "2 of 2");
        ViewPager pager = (ViewPager) show.findViewById(R.id.photo_slideshow_flipper);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1 of 2", show.getTitle().toString());
    }

    @Test
    public void unknownGalleryShowsTheFeedError() throws Exception
    {
        Intent link = YCUrlResolver.get().intentForUrl("yc://feature/GALLERY?id=nope", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, link).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals("Error 404", shadowOf(error).getTitle().toString());
    }
}
