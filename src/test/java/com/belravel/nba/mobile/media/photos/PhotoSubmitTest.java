/*
 * Tests the fan photo form from its PHOTO_UPLOAD link against a local feed server and a stub
 * upload server that records what it receives. pickFromLibrary opens the form, waits for the title
 * that comes with the feed, taps through the photo source dialog and answers the recorded library
 * request with a given file. The tests then fill the form and submit it, or check how a file that
 * is not a picture is refused. Both servers are stopped after each test.
 */
package com.belravel.nba.mobile.media.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.photos.submit.PhotoSubmitActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PhotoUploadResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.belravel.stubs.photoupload.PhotoUploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A fan picks a photo from the library and sends it with their details to the upload server; an
 * empty field is asked for first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded and sent as a real JPEG
@RunWith(RobolectricTestRunner.class)
public class PhotoSubmitTest
{
    private ContentServer feeds;
    private PhotoUploadServer uploads;

    @Before
    public void setUp() throws Exception
    {
        feeds = MediaTestSupport.serveFeeds();
        // image_base_url
        uploads = new PhotoUploadServer(18768);
        // Granted up front so no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown()
    {
        uploads.stop();
        MediaTestSupport.stop(feeds);
    }

    private static void type(Activity a, int id, String text)
    {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The photo form from its link, with the given file picked from the library. */
    private static PhotoSubmitActivity pickFromLibrary(Uri file) throws Exception
    {
        final PhotoSubmitActivity submit = Robolectric.buildActivity(PhotoSubmitActivity.class,
                new PhotoUploadResolver().resolve(new YCUrl("yc://feature/PHOTO_UPLOAD"), RuntimeEnvironment.getApplication())).setup().get();
        final TextView title = (TextView) submit.findViewById(R.id.photo_submit_title);
        // The title text comes from the loaded feed, so seeing it means the form is ready.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Fan photos".equals(title.getText().toString()); } });
        // Without a photo, the submit button starts disabled.
        assertTrue(!submit.findViewById(R.id.photo_submit_button_submit).isEnabled());

        submit.findViewById(R.id.photo_submit_button_select_photo).performClick();
        // The positive button of the source dialog leads to the library picker, as the action
        // check below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker request be made before the recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Hands the file back as the picker's result, so the activity loads it as the chosen
        // photo.
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        return submit;
    }

    @Test
    public void pickedPhotoIsUploadedWithTheFansDetails() throws Exception
    {
        final PhotoSubmitActivity submit = pickFromLibrary(Uri.fromFile(new File(PhotoSubmitTest.class.getResource("/media/feeds/img/ph1.png").toURI())));
        assertTrue(submit.findViewById(R.id.photo_submit_button_submit).isEnabled());

        type(submit, R.id.input_first_name, "Ann");
        type(submit, R.id.input_last_name, "Fan");
        type(submit, R.id.input_email, "ann@example.org");
        submit.findViewById(R.id.photo_submit_button_submit).performClick();
        // Every field but the comments is filled, so the form refuses to send and asks for the
        // description first.
        assertEquals("Description Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        type(submit, R.id.input_comments, "Our seats");
        submit.findViewById(R.id.photo_submit_button_submit).performClick();
        // Sending is asynchronous; the test polls until the latest dialog is the sent message.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Photo sent".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()); } });
        // Exactly one upload, to the fans destination, carrying the typed first name and comments.
        List<PhotoUploadServer.Upload> sent = uploads.uploads();
        assertEquals(1, sent.size());
        assertEquals("fans", sent.get(0).destination);
        assertEquals("Ann", sent.get(0).firstName);
        assertEquals("Our seats", sent.get(0).description);
        // the form is cleared for the next photo
        assertEquals("", ((EditText) submit.findViewById(R.id.input_email)).getText().toString());
    }

    /** A library file that is no picture brings the retrieve error, not a crash. */
    @Test
    public void pickedFileThatIsNoPictureShowsTheError() throws Exception
    {
        // A plain text file in the system temp directory, picked as if it were a photo.
        File notes = File.createTempFile("notes", ".txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        final PhotoSubmitActivity submit = pickFromLibrary(Uri.fromFile(notes));
        // Idling lets the failed load report its error dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error Retrieving Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The submit button stays disabled because no photo was taken.
        assertTrue(!submit.findViewById(R.id.photo_submit_button_submit).isEnabled());
    }
}
