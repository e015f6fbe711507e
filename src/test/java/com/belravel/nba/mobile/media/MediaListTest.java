/*
 * Robolectric tests of the media screens. One walks from the launcher's News tab through the media
 * list and the gallery thumbs to the slideshow. At each step it builds the next activity from the
 * intent the previous one recorded as started. The other parses a media section and checks its
 * kind flags. A feeds server runs for each test; a second server for the gallery starts only
 * inside the walk.
 */
package com.belravel.nba.mobile.media;

import static com.belravel.nba.mobile.media.MediaTestSupport.assertShown;
import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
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

import java.time.Duration;
import java.util.ArrayList;

/**
 * The launcher's News tab opens the media list (the feed's news and the older gallery's row); the
 * gallery row opens the paged thumbs, four a row, and a thumb opens the slideshow at its photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest
{
    /**
     * Supplies the directory the gallery server serves from; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    /**
     * Set only inside the walk test, otherwise null.
     */
    private ContentServer gallery;

    @Before
    public void setUp() throws Exception
    {
        server = MediaTestSupport.serveFeeds();
    }

    @After
    public void tearDown()
    {
        // The null check covers the test that never starts a gallery server.
        if (gallery != null) gallery.stop();
        MediaTestSupport.stop(server);
    }

    @Test
    public void newsTabListsTheNewsAndTheGalleryRowItsThumbs() throws Exception
    {
        // The same MAIN/LAUNCHER intent a home screen sends, so the activity starts as on a user's
        // launch.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), NBAHomeActivity.class);
        NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class, launch).setup().get();
        ArrayList<View> tabs = new ArrayList<>();
        // The tab is found by its content description; with this flag, findViewsWithText matches
        // descriptions, not shown text.
        home.getWindow().getDecorView().findViewsWithText(tabs, "tabMenu_News", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The match may be an inner view; the loop climbs to the first ancestor with a click
        // listener, which is what performClick must reach.
        View tab = tabs.get(0);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        // Runs the paused main looper 500 ms ahead so the click's handling finishes and the
        // started intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), list.getComponent().getClassName());

        // The recorded intent is built into a MediaActivity by hand; the thumbs and slideshow are
        // started the same way below.
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, list).setup().get();
        final ListView rows = (ListView) media.findViewById(R.id.media_listview);
        // Four rows are expected; the last, at position 3, is the gallery row clicked below.
        await(() -> rows.getChildCount() == 4);
        assertEquals("NEWS", media.getTitle().toString());
        assertShown(rows, "Belravel win the opener");
        assertShown(rows, "Preseason wrap");

        // Row 3 is the gallery row; 3 is passed as both position and id.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        // four photos, their thumbs on the feeds server
        StringBuilder photos = new StringBuilder("<Gallery><YinzNode /><Title>Opening night</Title>");
        // Each photo's image and thumb both point at /img/<id>.png on the feeds server.
        for (String image : new String[] {"ph1", "ph2", "c1", "c2"})
            photos.append("<Photo><Id>").append(image).append("</Id><ImageUrl>").append(server.baseUrl()).append("/img/").append(image)
                    .append(".png</ImageUrl><ThumbUrl>").append(server.baseUrl()).append("/img/").append(image).append(".png</ThumbUrl></Photo>");
        // The Photos/Gallery folders must exist before the g1 feed is written under them.
        folder.newFolder("Photos", "Gallery");
        gallery = MediaTestSupport.serveFeed(folder.getRoot(), "Photos/Gallery/g1", photos.append("</Gallery>").toString());
        final PhotoThumbsActivity thumbs = Robolectric.buildActivity(PhotoThumbsActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        final ViewGroup thumbRows = (ViewGroup) thumbs.findViewById(R.id.photo_thumbs_frame);
        // Waits for exactly one row and for the image of its fourth thumb, so all four photos
        // share one row.
        await(() -> thumbRows.getChildCount() == 1
                && ((ImageView) thumbRows.findViewById(R.id.photo_thumbs_row_thumb_3)).getDrawable() != null);
        for (int id : new int[] {R.id.photo_thumbs_row_thumb_0, R.id.photo_thumbs_row_thumb_1, R.id.photo_thumbs_row_thumb_2, R.id.photo_thumbs_row_thumb_3})
            assertShown(thumbRows.findViewById(id));

        thumbRows.findViewById(R.id.photo_thumbs_row_thumb_2).performClick();
        PhotoSlideshowActivity show = Robolectric.buildActivity(PhotoSlideshowActivity.class, shadowOf(thumbs).getNextStartedActivity()).setup().get();
        // Thumb 2 is the third photo, and the slideshow counts from 1: 3 of 4.
        assertEquals("3 of 4", show.getTitle().toString());
    }

    /** A feed section's items of several kinds each count for their own kinds, whatever item the section lists after them. */
    @Test
    public void sectionCountsEachMultiKindItemForItsOwnKinds()
    {
        // Two items whose types each combine kinds; together they must set the news, video, audio
        // and photo flags while blogs stays unset, so the second item mustn't clear the first
        // one's flags.
        MediaGroup tonight = new MediaData(NodeFactory.nodeFromString("<Media><YinzNode /><Section Heading=\"Tonight\">"
                + "<Item Type=\"NV\"><Title>Recap and highlights</Title></Item>"
                + "<Item Type=\"AG\"><Title>Radio call and photos</Title></Item></Section></Media>")).get(0);
        assertTrue(tonight.hasNews && tonight.hasVideo && tonight.hasAudio && tonight.hasPhotos);
        assertFalse(tonight.hasBlogs);
    }
}
