package com.belravel.nba.mobile.media.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.GalleryResolver;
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

/** A GALLERY link shows the gallery's thumbnails; a tapped one opens the slideshow at that photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest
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
    public void thumbnailOpensTheSlideshowAtItsPhoto() throws Exception
    {
        RedesignPhotoThumbsActivity gallery = Robolectric.buildActivity(RedesignPhotoThumbsActivity.class,
                new GalleryResolver().resolve(new YCUrl("yc://feature/GALLERY?id=g1&type=MEDIA&title=Opening"), RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView thumbs = (RecyclerView) gallery.findViewById(R.id.thumbs_recycler_view);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return thumbs.getChildCount() == 2; } });

        thumbs.getChildAt(1).performClick();
        Intent slideshow = shadowOf(gallery).getNextStartedActivity();
        PhotoSlideshowActivity photos = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
        ViewPager pager = (ViewPager) photos.findViewById(R.id.photo_slideshow_flipper);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 of 2", photos.getTitle().toString());
    }
}
