/*
 * Checks the photo gallery screen that the launcher's GALLERY link opens, and the slideshow it
 * leads to, against feeds served by one local ContentServer for the whole class. The class-level
 * setup serves the feed directory, points the g1 gallery's image paths at that server and adds the
 * two images. The first test waits for both thumbs to load, taps the second, and checks that the
 * slideshow opens at index 1 and that its title follows the pager. The second test resolves a link
 * to a gallery id the feed lacks and expects an "Error 404" dialog.
 */
package com.belravel.nba.mobile.media.photos;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Photo galleries opened by the app's links: the launcher's GALLERY card shows the gallery grid's thumbs, and a
 * thumb opens the slideshow at its photo (the older paged thumbs: MediaListTest); an unknown gallery shows the
 * feed error.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleriesTest
{
    /**
     * The id g1 names the feed file Photos/Gallery/g1 that serve rewrites. The title is
     * percent-encoded, so %20 stands for a space.
     */
    private static final String GALLERY = "yc://feature/GALLERY?id=g1&title=Opening%20night";
    private static ContentServer server;
    private Application app;

    @BeforeClass
    public static void serve() throws Exception
    {
        File dir = HomeCards.copyOf("/media2/feeds");
        // The port passed is 0, and the tests read the address back from baseUrl() rather than
        // assuming one.
        server = new ContentServer(dir, 0);
        HomeCards.serve(dir, server.baseUrl(), GALLERY);
        // the thumbs on the same server
        Path gallery = new File(dir, "Photos/Gallery/g1").toPath();
        // String.replace changes every "/img/" in the feed text, so "/img/ph1.png" becomes baseUrl
        // + "/img/ph1.png". This has to run after the server exists, because it needs baseUrl().
        // The text is read and written as UTF-8.
        Files.write(gallery, new String(Files.readAllBytes(gallery), StandardCharsets.UTF_8).replace("/img/", server.baseUrl() + "/img/").getBytes(StandardCharsets.UTF_8));
        // Files.copy throws if a target already exists, so this copy works only while each image
        // is absent from dir/img.
        for (String image : new String[] {"ph1.png", "ph2.png"})
            Files.copy(Paths.get(PhotoGalleriesTest.class.getResource("/media/feeds/img/" + image).toURI()), new File(dir, "img/" + image).toPath());
    }

    @AfterClass
    public static void stop()
    {
        // The server is stopped before HomeCards.restore runs, once after both tests.
        server.stop();
        HomeCards.restore();
    }

    @Before
    public void setUp()
    {
        MediaTestSupport.startFacebookProvider();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume, so the title is set before the
     * check. The title is the 1-based position over the total, as in "2 of 2".
     */
    private static PhotoSlideshowActivity openSlideshow(Intent slideshow, String title)
    {
        PhotoSlideshowActivity show = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
        assertEquals(title, show.getTitle().toString());
        return show;
    }

    private static ImageView thumb(RecyclerView thumbs, int index)
    {
        // The index counts attached child views, not adapter positions. With only two thumbs, both
        // are attached and the two agree.
        return (ImageView) thumbs.getChildAt(index).findViewById(R.id.photo_thumb_image_view);
    }

    @Test
    public void galleryLinkOpensTheSlideshowAtTheTappedPhoto() throws Exception
    {
        final RedesignPhotoThumbsActivity gallery = MediaTestSupport.openFromLauncher(RedesignPhotoThumbsActivity.class, GALLERY);
        final RecyclerView thumbs = (RecyclerView) gallery.findViewById(R.id.thumbs_recycler_view);
        // Waits until both rows exist and the second thumb holds a BitmapDrawable, meaning its
        // image has been fetched and decoded.
        await(() -> thumbs.getChildCount() == 2 && thumb(thumbs, 1).getDrawable() instanceof BitmapDrawable);
        MediaTestSupport.assertShown(thumb(thumbs, 0));
        MediaTestSupport.assertShown(thumb(thumbs, 1));
        HomeCards.draw(gallery, "gallery");

        // Child 1 is the second photo, so the slideshow should start at pager item 1 with the
        // title "2 of 2".
        thumbs.getChildAt(1).performClick();
        // getNextStartedActivity returns the Intent that the tap started, and openSlideshow builds
        // that Intent into the activity.
        PhotoSlideshowActivity show = openSlideshow(shadowOf(gallery).getNextStartedActivity(), "2 of 2");
        ViewPager pager = (ViewPager) show.findViewById(R.id.photo_slideshow_flipper);
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager to item 0 changes the title to "1 of 2", which shows the title tracks
        // the current page.
        pager.setCurrentItem(0);
        assertEquals("1 of 2", show.getTitle().toString());
    }

    @Test
    public void unknownGalleryShowsTheFeedError() throws Exception
    {
        // DO_NOT_LAUNCH only builds the Intent for the link, and the id nope has no gallery file
        // on the server.
        Intent link = YCUrlResolver.get().intentForUrl("yc://feature/GALLERY?id=nope", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, link).setup();
        // getLatestAlertDialog stays null until a dialog is shown, so the test polls until the
        // failed load produces one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals("Error 404", shadowOf(error).getTitle().toString());
    }
}
