/*
 * Exercises the keepsake screen opened from its KEEPSAKE link, with two local content servers: one
 * for images and one for the Keepsakes feed written into a temporary folder. Each test builds the
 * activity from the resolver's intent, waits with MediaTestSupport.await until the create button
 * is enabled once the feed has loaded, then taps through the flow. openWithPickedPhoto answers the
 * recorded library request with a copied test image, and awaitOverlayShown waits for the overlay
 * bitmap before the check, save and share steps are tested. Both servers are stopped after each
 * test.
 */
package com.belravel.nba.mobile.keepsake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.util.urlresolver.resolvers.KeepsakeResolver;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The KEEPSAKE link: several keepsakes are offered as thumbnails to pick; a photo from the library
 * goes under the keepsake's overlay, the result is shown, saved to the pictures and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepsakeActivityTest
{
    /**
     * A fresh folder per test; it holds the feed and the copied photo and is deleted afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer images;
    private ContentServer feed;

    @Before
    public void setUp() throws Exception
    {
        images = MediaTestSupport.serveFeeds();
        // The default feed offers one keepsake, so create goes straight to choosing the photo
        // source.
        feed = MediaTestSupport.serveFeed(folder.getRoot(), "Keepsakes", "<Keepsakes><YinzNode /><Keepsake Id=\"k1\" Type=\"O\"><PreviewUrl>"
                + images.baseUrl() + "/img/k1.png</PreviewUrl></Keepsake></Keepsakes>");
        // Granted up front so the save step runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown()
    {
        feed.stop();
        MediaTestSupport.stop(images);
    }

    @Test
    public void twoKeepsakesShowTheirThumbnailsToPick() throws Exception
    {
        // The one-keepsake feed from setUp is stopped and replaced by one with two keepsakes,
        // which brings the picker of thumbnails instead.
        feed.stop();
        feed = MediaTestSupport.serveFeed(folder.getRoot(), "Keepsakes", "<Keepsakes><YinzNode /><Keepsake Id=\"k1\" Type=\"O\"><PreviewUrl>"
                + images.baseUrl() + "/img/k1.png</PreviewUrl></Keepsake><Keepsake Id=\"k2\" Type=\"O\"><PreviewUrl>"
                + images.baseUrl() + "/img/w1.png</PreviewUrl></Keepsake></Keepsakes>");
        final KeepsakeActivity activity = Robolectric.buildActivity(KeepsakeActivity.class,
                new KeepsakeResolver().resolve(new YCUrl("yc://feature/KEEPSAKE"), RuntimeEnvironment.getApplication())).setup().get();
        final View create = activity.findViewById(R.id.keepsake_create_button);
        // The create button is enabled only once the feed has loaded; await polls until then.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return create.isEnabled(); } });
        create.performClick();
        // Thumbnails load on their own; the wait ends when the right-hand thumb, the second of the
        // two, has a drawable.
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                ImageView right = (ImageView) activity.findViewById(R.id.keepsake_selection_row_thumb_right);
                return right != null && right.getDrawable() != null;
            }
        });
        MediaTestSupport.assertShown(activity.findViewById(R.id.keepsake_selection_row_thumb_left));
        MediaTestSupport.assertShown(activity.findViewById(R.id.keepsake_selection_row_thumb_right));
    }

    /** The keepsake screen from its link, with a photo picked from the library. */
    private KeepsakeActivity openWithPickedPhoto() throws Exception
    {
        final KeepsakeActivity activity = Robolectric.buildActivity(KeepsakeActivity.class,
                new KeepsakeResolver().resolve(new YCUrl("yc://feature/KEEPSAKE"), RuntimeEnvironment.getApplication())).setup().get();
        final View create = activity.findViewById(R.id.keepsake_create_button);
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return create.isEnabled(); } });

        // one keepsake: straight to the photo source, then the library picker
        create.performClick();
        // The positive button of the source dialog is the library choice, as the
        // ACTION_GET_CONTENT check below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker request is made asynchronously, so it is polled with peek before it is taken.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return shadowOf(activity).peekNextStartedActivityForResult() != null; } });
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(folder.getRoot(), "photo.png");
        // Copied into the temporary folder so the app reads a file of its own; Files.copy fails if
        // photo.png already exists, which a fresh folder per test rules out.
        java.nio.file.Files.copy(new File(getClass().getResource("/media/feeds/img/ph1.png").toURI()).toPath(), photo.toPath());
        // Delivers the picked file as the picker's result, which runs the activity's result
        // handling.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return activity;
    }

    /** Waits until the keepsake's overlay is on the edit view (the cache holds the image before the view gets it). */
    private static void awaitOverlayShown(final KeepsakeActivity activity) throws Exception
    {
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                View frame = activity.findViewById(R.id.keepsake_edit_frame);
                // overlay_bitmap is read by reflection from the edit frame; a non-null value means
                // the view has been given the overlay.
                return frame != null && ReflectionHelpers.getField(frame, "overlay_bitmap") != null;
            }
        });
    }

    @Test
    public void photoUnderOverlaySavedAndShared() throws Exception
    {
        final KeepsakeActivity activity = openWithPickedPhoto();

        // the overlay arrives, then the check button makes the keepsake
        awaitOverlayShown(activity);
        assertEquals(View.VISIBLE, activity.getSubmitButton().getVisibility());
        activity.getSubmitButton().performClick();
        // Making the keepsake is asynchronous; the save button becoming visible marks the result
        // being on screen.
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                View save = activity.findViewById(R.id.keepsake_save_button);
                return save != null && save.getVisibility() == View.VISIBLE;
            }
        });

        activity.findViewById(R.id.keepsake_save_button).performClick();
        assertEquals("Keepsake Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Exactly one non-empty file in the public pictures directory shows that the save wrote
        // one image.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        activity.findViewById(R.id.keepsake_share_button).performClick();
        // The share is started for a result as a chooser; the share intent itself is the one
        // inside the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
    }

    /** A tap on the check button while the overlay is still on its way does not stop a later tap making the keepsake. */
    @Test
    public void checkTappedBeforeTheOverlayStillMakesTheKeepsake() throws Exception
    {
        final KeepsakeActivity activity = openWithPickedPhoto();
        // This first tap comes before the overlay has arrived.
        activity.getSubmitButton().performClick();

        awaitOverlayShown(activity);
        // The second tap, after the overlay, must still make the keepsake, shown by the save
        // button appearing.
        activity.getSubmitButton().performClick();
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                View save = activity.findViewById(R.id.keepsake_save_button);
                return save != null && save.getVisibility() == View.VISIBLE;
            }
        });
    }
}
