/*
 * Runs the wallpaper screen under Robolectric against two stub content servers: one serves images,
 * the other serves a feed of two entries. Both entries use w1.png as their preview, but only the
 * first downloads w1.png; the second downloads gone.png, which the test expects to fail. Each test
 * builds the activity from the intent the resolver gives for the WALLPAPERS link, then polls until
 * rows are bound. saveRow confirms the save dialog and returns whichever dialog replaces it, so
 * that dialog's title shows how the save ended.
 */
package com.belravel.nba.mobile.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.util.urlresolver.resolvers.WallpapersResolver;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The WALLPAPERS link lists the wallpapers; one saved lands in the media folder, one whose image
 * is missing is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest
{
    /**
     * JUnit makes a fresh root for each test and removes it afterwards; the feed server is given
     * that root.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer images;
    private ContentServer feed;

    @Before
    public void setUp() throws Exception
    {
        // The image server has to be running first, because the feed entries below embed its
        // baseUrl.
        images = MediaTestSupport.serveFeeds();
        String img = images.baseUrl() + "/img/";
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Entry 2's preview exists while its download URL does not, so a row can show a preview
        // yet fail to save.
        feed = MediaTestSupport.serveFeed(folder.getRoot(), "Wallpapers", "<Wallpapers><YinzNode />"
                + "<Wallpaper><Id>1</Id><Title>Arena</Title><PreviewUrl>" + img + "w1.png</PreviewUrl><DownloadUrl>" + img + "w1.png</DownloadUrl></Wallpaper>"
                + "<Wallpaper><Id>2</Id><Title>Gone</Title><PreviewUrl>" + img + "w1.png</PreviewUrl><DownloadUrl>" + img + "gone.png</DownloadUrl></Wallpaper>"
                + "</Wallpapers>");
    }

    @After
    public void tearDown()
    {
        // Both servers are stopped after every test so that none stays running into the next one.
        feed.stop();
        MediaTestSupport.stop(images);
    }

    /**
     * Taps a row, checks that the save prompt appears, confirms it, and waits until a different
     * dialog becomes the latest one; that dialog is returned.
     */
    private static AlertDialog saveRow(RecyclerView list, int row) throws Exception
    {
        // Clearing the record ensures getLatestAlertDialog returns the prompt opened by this
        // click, not a result dialog from an earlier row.
        ShadowAlertDialog.reset();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save Wallpaper", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog appears only once the download ends, and it is recognised by not being
        // the same object as the prompt.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != ask; } });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A row shows its preview, even when its full-size image is missing. */
    @Test
    public void rowsShowTheirPreviews() throws Exception
    {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class,
                new WallpapersResolver().resolve(new YCUrl("yc://feature/WALLPAPERS"), RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.wallpaper_recycler_view);
        // Position 1 having a view holder means the list has laid out both rows.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.findViewHolderForAdapterPosition(1) != null; } });
        final ImageView gone = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper);
        // Row 1's preview still loads, although its full-size image is missing.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return gone.getDrawable() != null; } });
    }

    @Test
    public void listSaveAndMissingImage() throws Exception
    {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class,
                new WallpapersResolver().resolve(new YCUrl("yc://feature/WALLPAPERS"), RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.wallpaper_recycler_view);
        // A count of 2 shows that the feed parsed both entries.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.getAdapter().getItemCount() == 2; } });
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return list.findViewHolderForAdapterPosition(1) != null; } });

        AlertDialog saved = saveRow(list, 0);
        assertEquals("Wallpaper Saved", shadowOf(saved).getTitle().toString());
        // Saved files go under external storage, which setUp marked as mounted, in a folder named
        // by a string resource.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.media_directory_name));
        assertEquals(1, dir.listFiles().length);
        // A non-empty file shows that the image bytes were written, not just a name.
        assertTrue(dir.listFiles()[0].length() > 0);

        assertEquals("Problem Downloading Wallpaper", shadowOf(saveRow(list, 1)).getTitle().toString());
        // The count stays at one, so the failed download left no file behind.
        assertEquals(1, dir.listFiles().length);
    }
}
