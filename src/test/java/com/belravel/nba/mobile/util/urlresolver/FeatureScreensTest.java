/*
 * Exercises three feature links from launcher home cards against one account server shared by the
 * class. serve copies the feed resources into a temporary folder, rewriting their fixed local base
 * URL to the server's. It also adds two gallery images, registers a user, a third-party account
 * and one loyalty code, and has HomeCards build a home with one card per link. Each test reaches
 * its screen through tapCard, which waits for the account manager's config, taps the card and
 * builds the started activity. Dialogs, started intents and results are read from Robolectric
 * shadows. stop also clears the account manager's statically held config.
 */
package com.belravel.nba.mobile.util.urlresolver;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SSOLandingActivity;
import com.belravel.nba.mobile.accounts.YCLoginActivity;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobile.rewards.LoyaltyCodeEntryActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Feature links on home cards of the test's own (HomeCards), beside the feeds of src/test/resources/links/feed
 * served with the account API by the account server stand-in, tapped once the launcher's splash is gone:
 * INSTAGRAM shows the gallery's photos, TM_ACCOUNT_LINK the Ticketmaster link form, and
 * LOYALTY_LANDING_PAGE, after the sign-in its feature asks for, the code entry.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureScreensTest extends LinksTestBase {

    /**
     * The title query value is URL-encoded; the gallery test expects it decoded to "Fan photos" as
     * the screen title.
     */
    private static final String INSTAGRAM = "yc://feature/INSTAGRAM?id=BEL&title=Fan%20photos";
    private static final String TM_ACCOUNT_LINK = "yc://feature/TM_ACCOUNT_LINK";
    /**
     * The featureID query value travels with the link into the loyalty route.
     */
    private static final String LOYALTY = "yc://feature/LOYALTY_LANDING_PAGE?featureID=REWARDS";
    /**
     * Static because it is created in serve and stopped in stop, and the linking and redeeming
     * tests check its records.
     */
    private static AccountServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // A fresh temporary folder is used because the copied files are rewritten with this run's
        // server address.
        File dir = Files.createTempDirectory("links-feed").toFile();
        server = new AccountServer(dir, 0);
        Path from = Paths.get(FeatureScreensTest.class.getResource("/links/feed").toURI());
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the stream's iterator method to Iterable allows a for-each loop while
            // try-with-resources still closes the stream.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Directories are skipped; their paths come into being through mkdirs on each
                // file's parent below.
                if (!Files.isRegularFile(p)) continue;
                File to = new File(dir, from.relativize(p).toString());
                to.getParentFile().mkdirs();
                // Every occurrence of the fixed local address in a feed file becomes the server's
                // real base URL, so links inside the feeds reach this server.
                String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("http://127.0.0.1:8080", server.baseUrl());
                Files.write(to.toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
        }
        new File(dir, "img").mkdirs();
        // The two images are copied byte for byte, unlike the text files, into img/ under their
        // own file names.
        for (String image : new String[] {"/media/feeds/img/ph1.png", "/media/feeds/img/ph2.png"})
            Files.copy(FeatureScreensTest.class.getResourceAsStream(image), new File(dir, "img/" + new File(image).getName()).toPath());
        // Fixtures that the tests sign in, link and redeem against; the loyalty code is stored in
        // upper case, while the rewards test types it in lower case.
        server.addUser("fan@example.org", "secret1");
        server.addThirdPartyAccount("TICKETMASTER", "tmfan", "tm-pw", null);
        server.addLoyaltyCode("GAME42", "uuid-1", "spring", "fans");
        // One home card per link, each link passed exactly as the tests later tap it.
        HomeCards.serve(dir, server.baseUrl(), INSTAGRAM, TM_ACCOUNT_LINK, LOYALTY);
    }

    @AfterClass
    public static void stop() {
        server.stop();
        HomeCards.restore();
        // The config is cleared because tapCard waits for it to be non-null.
        BelravelAccountManager.setConfig(null);
    }

    /** Starts the launcher and taps the home card of this link; the screen the link opens, started. */
    private <T extends Activity> T tapCard(String link, Class<T> screen) throws Exception {
        // Waits until the account manager has a config, so the tap does not run before it is
        // loaded.
        await(() -> BelravelAccountManager.getConfig() != null);
        Intent opened = HomeCards.tap(link);
        // The target screen is checked before the activity is built, so a wrong route fails on the
        // class name.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private static void assertShown(View view) {
        // Being shown is not enough: the view must also have been laid out with a positive width
        // and height.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    private static void signIn(Activity login, String user, String password) {
        // Runs pending main-looper tasks first, so the login form is laid out before its fields
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = (EditText) login.findViewById(R.id.input_email);
        EditText secret = (EditText) login.findViewById(R.id.input_password);
        assertShown(email);
        assertShown(secret);
        email.setText(user);
        secret.setText(password);
        // The click only starts the sign-in; each caller then waits for the form to finish or for
        // a dialog.
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void instagramCardShowsTheGalleryPhotos() throws Exception {
        RedesignPhotoThumbsActivity gallery = tapCard(INSTAGRAM, RedesignPhotoThumbsActivity.class);
        final RecyclerView thumbs = (RecyclerView) gallery.findViewById(R.id.thumbs_recycler_view);
        // Two children plus a drawable on the second thumbnail mean both images were fetched and
        // bound; a count check alone could pass before the images arrive.
        await(() -> thumbs.getChildCount() == 2
                && ((ImageView) thumbs.getChildAt(1).findViewById(R.id.photo_thumb_image_view)).getDrawable() != null);
        assertEquals("Fan photos", gallery.getTitle().toString());
        for (int i = 0; i < 2; i++)
            assertShown(thumbs.getChildAt(i).findViewById(R.id.photo_thumb_image_view));
    }

    @Test
    public void tmAccountLinkCardLinksTicketmaster() throws Exception {
        RegistrationData fan = new RegistrationData();
        fan.setEmail("fan@example.org");
        fan.setPassword("secret1");
        // The fan signs in directly through the account manager; the link is recorded against this
        // email, as the isLinked checks below read it.
        BelravelAccountManager.authenticateUser(AuthenticationType.BELRAVEL, null, fan);
        await(() -> BelravelAccountManager.isSignedIn());
        // a refused link shows its problem, then closes the form with the account unlinked
        final YCLoginActivity refused = tapCard(TM_ACCOUNT_LINK, YCLoginActivity.class);
        // The correct third-party user with the wrong password, so the server refuses the link.
        signIn(refused, "tmfan", "wrong");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) problem.findViewById(android.R.id.message);
        assertEquals("Problem Linking Account", shadowOf(problem).getTitle().toString());
        assertEquals("There was a problen linking this account.  Please try again later.", message.getText().toString());
        assertShown(message);
        HomeCards.draw(problem.getWindow().getDecorView(), "tm-link-refused");
        // Dismissing the dialog is what closes the form; only after it finishes is the server
        // checked for the missing link.
        problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> refused.isFinishing());
        assertFalse(server.isLinked("fan@example.org", "TICKETMASTER"));

        // A second tap builds a new form, and the right password lets the form finish by itself.
        final YCLoginActivity form = tapCard(TM_ACCOUNT_LINK, YCLoginActivity.class);
        // The form's title is the third-party account type taken from the link.
        assertEquals("TICKETMASTER", form.getTitle().toString());
        signIn(form, "tmfan", "tm-pw");
        await(() -> form.isFinishing());
        assertTrue(server.isLinked("fan@example.org", "TICKETMASTER"));
    }

    @Test
    public void rewardsCardSignsInThenRedeemsGoodCodesAndRefusesBadOnes() throws Exception {
        // signed out, the card's feature asks for the sign-in first; then the code entry opens
        SSOLandingActivity landing = tapCard(LOYALTY, SSOLandingActivity.class);
        // While signed out, the landing screen starts the login at once; its intent is taken from
        // the shadow.
        Intent loginIntent = shadowOf(landing).getNextStartedActivity();
        final YCLoginActivity login = Robolectric.buildActivity(YCLoginActivity.class, loginIntent).setup().get();
        signIn(login, "fan@example.org", "secret1");
        await(() -> login.isFinishing());
        // Robolectric does not pass results between activities, so the login's result code and
        // intent are handed to the landing screen by hand; with them it starts the code entry.
        shadowOf(landing).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent entryIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoyaltyCodeEntryActivity.class.getName(), entryIntent.getComponent().getClassName());

        final LoyaltyCodeEntryActivity entry = Robolectric.buildActivity(LoyaltyCodeEntryActivity.class, entryIntent).setup().get();
        EditText value = (EditText) entry.findViewById(R.id.loyalty_code_entry_value);
        assertShown(value);
        // A code the server does not know, so submitting it must raise the Invalid Code dialog.
        value.setText("NOPE");
        entry.findViewById(R.id.loyalty_code_entry_submit_btn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Code", shadowOf(refused).getTitle().toString());
        TextView message = (TextView) refused.findViewById(android.R.id.message);
        assertEquals("This code is not valid.", message.getText().toString());
        assertShown(message);
        // The dialog is dismissed so the next tap starts from a clean screen.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // signed in, the card opens the code entry at once
        final LoyaltyCodeEntryActivity again = tapCard(LOYALTY, LoyaltyCodeEntryActivity.class);
        ((EditText) again.findViewById(R.id.loyalty_code_entry_value)).setText("game42");
        // The entry is typed as "game42", and the server records it as "GAME42" below.
        again.findViewById(R.id.loyalty_code_entry_submit_btn).performClick();
        // Both conditions are needed: the entry finishing alone does not prove the redemption
        // reached the server.
        await(() -> again.isFinishing() && !server.redeemed().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("GAME42", server.redeemed().get(0));
    }
}
