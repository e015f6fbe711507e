/*
 * End-to-end tests of the ticketing launcher activity against local stub servers: a content server
 * supplies a launcher home whose single card carries the feature link, and a ticketing server
 * holds accounts, tickets, a transfer, a resale posting and offers. Each test opens the launcher,
 * either by tapping the home card or by resolving the link, signs in through the SDK's login
 * fragment, then moves between screens by polling for visible text. It asserts on server state and
 * on analytics events caught by an AnalyticsBus. The ticketing server and the bus are created anew
 * for each test; the home server lasts for the whole class.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceAddPaymentInfoScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketBarcodeScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketDetailScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferAcceptedScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferInitiatedScreenShown;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.util.urlresolver.LinksTestBase;
import com.belravel.stubs.contentserver.ContentServer;
import com.belravel.stubs.ticketing.TicketingServer;
import com.dranotix.pres.sdk.v1.R;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.event_tickets.FtueRotatingBarcodeView;
import com.dranotix.presencesdk.event_tickets.TmxTicketDetailsView;
import com.dranotix.presencesdk.eventlist.TmxEventListView;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TmxLoginView;
import com.dranotix.testing.AnalyticsBus;
import com.dranotix.testing.Wait;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketMasterPresenceTest extends LinksTestBase {
    /**
     * hostKey HK1 matches the config the ticketing server registers in serve();
     * withoutAHostKeyTheSdkIsNotStarted uses an empty hostKey instead.
     */
    private static final String LINK = "yc://feature/TM_PRESENCE?hostKey=HK1&teamDisplayName=Knicks"
            + "&expSubDomain=knicks&expAppID=app-1&expAppName=Knicks&expAppSource=nba&newAccountManager=true";
    /**
     * A String.format template with eight %s slots: event id, event name, order id, section, row,
     * seat, barcode, and a last one just before the closing brace for extra fields such as a
     * posting id, passed as an empty string otherwise. Its price of 45.5 is the face value later
     * shown as "$45.5".
     */
    private static final String TICKET = "{\"event_id\":\"%s\",\"event_name\":\"%s\",\"event_date\":\"2030-05-01T23:00:00Z\","
            + "\"order_id\":\"%s\",\"section_label\":\"%s\",\"row_label\":\"%s\",\"seat_label\":\"%s\",\"is_host_ticket\":true,"
            + "\"barcode\":\"%s\",\"delivery\":{\"delivery_date\":\"2020-01-01T00:00:00Z\"},\"venue\":\"Garden Arena\",\"price\":45.5%s}";
    /**
     * Static because it is created once per class in serveHome.
     */
    private static ContentServer home;
    private TicketingServer server;
    private AnalyticsBus bus;

    /** The launcher's home, of our own: one card that carries the link. */
    @BeforeClass
    public static void serveHome() throws Exception {
        // The temporary directory holds the home files that HomeCards.serve writes; the server is
        // given port 0, and its address is read back from baseUrl() rather than fixed in advance.
        File dir = Files.createTempDirectory("tm-home").toFile();
        home = new ContentServer(dir, 0);
        HomeCards.serve(dir, home.baseUrl(), LINK);
    }

    @AfterClass
    public static void stopHome() {
        HomeCards.restore();
        home.stop();
    }

    @Before
    public void serve() throws Exception {
        server = new TicketingServer(0);
        // The fan owns EV1 seat 5 and EV2 seat 9, and the sender owns EV1 seat 7, which transfer
        // T1 offers to the fan; this is why the fan's list also shows seat 7.
        server.addAccount("fan@example.org", "secret", "M-77", "Ann", "Fan");
        server.addAccount("sender@example.org", "secret", "M-1", "Sam", "Sender");
        server.addConfig("HK1", "{\"hostConsumerKey\":\"HK1\",\"uwdKey\":\"uwd-1\"}");
        server.addTicket("fan@example.org", String.format(TICKET, "EV1", "Home Opener", "cop-order-123", "101", "C", "5", "1234567890", ""));
        // The spliced field ties this ticket to posting P1.
        server.addTicket("fan@example.org", String.format(TICKET, "EV2", "Rivals Night", "cop-order-200", "202", "F", "9", "555",
                ",\"posting_id\":\"P1\""));
        server.addTicket("sender@example.org", String.format(TICKET, "EV1", "Home Opener", "cop-order-9", "101", "C", "7", "777", ""));
        server.addTransfer("T1", "EV1", "cop-order-9", "sender@example.org", "fan@example.org");
        // Posting P1 lists at 120 with buyer fees of 14.4 and tax of 4.2, so the resale screen
        // later shows a buyer total of 120.00 + 14.40 + 4.20 = 138.60 USD.
        server.addPosting("P1", "fan@example.org", 120, 14.4, 4.2, "USD");
        // The debit card's last four digits, 4242, appear later as "Payout to VISA***4242".
        server.setPostingPolicies("fan@example.org", "{\"posting_policies\":[{\"deposit_debit_card_account\":"
                + "{\"last_four\":\"4242\",\"description\":\"Visa Debit\"}}]}");
        // The offers appear in the ticket list as "Offers: Courtside upgrade" and "Offers: Meet
        // the team".
        server.addExperienceOffer("EV1", "Courtside upgrade");
        server.addExperienceOffer("EV2", "Meet the team");
        // Each test's server has a new address, so the SDK is pointed at it again before every
        // test.
        ConfigManager.setServiceUrl(server.baseUrl());
        // The bus records only these six event classes, and relayed() searches among them.
        bus = new AnalyticsBus(AnalyticsEventTMPresenceTicketScreenShown.class, AnalyticsEventTMPresenceTransferInitiatedScreenShown.class,
                AnalyticsEventTMPresenceTicketDetailScreenShown.class, AnalyticsEventTMPresenceTicketBarcodeScreenShown.class,
                AnalyticsEventTMPresenceTransferAcceptedScreenShown.class, AnalyticsEventTMPresenceAddPaymentInfoScreenShown.class);
    }

    @After
    public void tearDown() {
        // Both are stopped so the next test's new server and bus start without leftovers from this
        // one.
        bus.stop();
        server.stop();
    }

    private TicketMasterPresLauncherActivity open(String link) {
        // Resolves the link the way the app does, with yellow as the resolver's colour; setup()
        // takes the activity through create, start and resume.
        Intent intent = new TicketMasterPresUrlResolver(Color.YELLOW).resolve(new YCUrl(link), app);
        return Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).setup().get();
    }

    /**
     * Relies on the order of the login fragment's root children: 0 email, 1 password, 2 sign-in
     * button, 3 error text.
     */
    private static View child(Fragment signIn, int index) {
        return ((ViewGroup) signIn.getView()).getChildAt(index);
    }

    private Fragment shown(TicketMasterPresLauncherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ticketmaster_fragment_container);
    }

    /** Taps the launcher's home card that carries the link and signs in; the fan's tickets follow. */
    private TicketMasterPresLauncherActivity signInFromTheHomeLink(String email) throws Exception {
        // The home card must launch this launcher activity; otherwise the cast of the built
        // activity would mask a wrong route.
        Intent tapped = HomeCards.tap(LINK);
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), tapped.getComponent().getClassName());
        final TicketMasterPresLauncherActivity activity = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class,
                tapped).setup().get();
        // The login fragment appears asynchronously, so the test polls for it instead of asserting
        // at once.
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
        TmxLoginView login = (TmxLoginView) shown(activity);
        ((EditText) child(login, 0)).setText(email);
        ((EditText) child(login, 1)).setText("secret");
        child(login, 2).performClick();
        // Reaching the event list fragment shows that sign-in succeeded.
        Wait.until(() -> shown(activity) instanceof TmxEventListView);
        return activity;
    }

    /** The texts of the visible views that have room on the screen. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are not visible or have no laid-out size are skipped together with all their
        // children, so hidden text never counts as shown.
        if (view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            // The instanceof check is part of the loop condition, so the loop runs zero times for
            // a view that is not a group.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Waits until the text is visibly present, then returns the first TextView in depth-first
     * order whose text matches exactly; find itself does not look at visibility.
     */
    private static View showing(View view, String text) throws Exception {
        Wait.until(() -> texts(view).contains(text));
        return find(view, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean relayed(Class<?> event) {
        // Any recorded event of the class counts, not just the most recent one.
        for (Object e : bus.events.toArray()) {
            if (event.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myTicketsLeadToDetailsTransferResaleAndStubUntilSignOut() throws Exception {
        final TicketMasterPresLauncherActivity activity = signInFromTheHomeLink("fan@example.org");
        // The sign-out button is visible only while signed in; the end of the test checks that it
        // becomes GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signOutButtonPresence).getVisibility());
        View screen = activity.getWindow().getDecorView();
        Wait.until(() -> texts(screen).containsAll(Arrays.asList("Home Opener", "Section 101, Row C, Seat 5",
                "Section 101, Row C, Seat 7", "Offers: Courtside upgrade", "Rivals Night", "Section 202, Row F, Seat 9",
                "Offers: Meet the team")));
        HomeCards.draw(screen, "ticketing-my-tickets");
        assertTrue(relayed(AnalyticsEventTMPresenceTicketScreenShown.class));

        // the ticket sent to the fan: its details, its pending transfer accepted, its barcode walkthrough
        showing(screen, "Section 101, Row C, Seat 7").performClick();
        // Ticket details open as a dialog fragment tagged "ticket_details", and its views live in
        // the dialog's own window, not in the activity's decor view.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ticket_details") != null);
        TmxTicketDetailsView details = (TmxTicketDetailsView) activity.getSupportFragmentManager().findFragmentByTag("ticket_details");
        View detailsScreen = details.getDialog().getWindow().getDecorView();
        showing(detailsScreen, "Accept transfer");
        // "7/101/C" is seat, section and row, "777" is the barcode and "$45.5" is the template
        // price; the list of texts serves as the failure message.
        assertTrue(texts(detailsScreen).toString(), texts(detailsScreen).containsAll(Arrays.asList("7/101/C", "777", "$45.5")));
        HomeCards.draw(detailsScreen, "ticketing-ticket-details");
        showing(detailsScreen, "Accept transfer").performClick();
        showing(detailsScreen, app.getString(com.dranotix.presencesdk.R.string.presence_sdk_transfer_accepted));
        // Accepting reaches the server; aTransferIsNotOfferedToItsSender shows that T1 stays
        // PENDING when only the sender looks at it.
        assertEquals("ACCEPTED", server.transferStatus("T1"));
        detailsScreen.findViewById(com.dranotix.presencesdk.R.id.presence_sdk_fl_ticket_state).performClick();
        // Tapping the ticket state opens the rotating-barcode walkthrough as a new activity.
        assertEquals(FtueRotatingBarcodeView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Wait.until(() -> relayed(AnalyticsEventTMPresenceTransferAcceptedScreenShown.class)
                && relayed(AnalyticsEventTMPresenceTicketBarcodeScreenShown.class)
                && relayed(AnalyticsEventTMPresenceTicketDetailScreenShown.class));
        // Dismissed so that the next click reaches the ticket list underneath.
        details.dismiss();

        // the fan's posted ticket: its posting's price and payout, then its stub shared as an image
        showing(screen, "Section 202, Row F, Seat 9").performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ticket_details") != null);
        final TmxTicketDetailsView posted = (TmxTicketDetailsView) activity.getSupportFragmentManager().findFragmentByTag("ticket_details");
        detailsScreen = posted.getDialog().getWindow().getDecorView();
        showing(detailsScreen, "Resale").performClick();
        // The resale dialog is a child of the details fragment, so it is found through that
        // fragment's child fragment manager.
        Wait.until(() -> posted.getChildFragmentManager().findFragmentByTag("resale") != null);
        DialogFragment resaleDialog = (DialogFragment) posted.getChildFragmentManager().findFragmentByTag("resale");
        View resale = resaleDialog.getDialog().getWindow().getDecorView();
        showing(resale, "Payout to VISA***4242");
        HomeCards.draw(resale, "ticketing-resale");
        // The amounts have two decimals and sit in one TextView, one per line: 120.00 + 14.40 +
        // 4.20 gives 138.60.
        assertTrue(texts(resale).toString(), texts(resale).contains("Listed price: 120.00 USD\nBuyer fees: 14.40 USD\nTax: 4.20 USD\nBuyer pays: 138.60 USD"));
        Wait.until(() -> relayed(AnalyticsEventTMPresenceAddPaymentInfoScreenShown.class));
        resaleDialog.dismiss();
        showing(detailsScreen, "Share stub").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stub is written to tmx-stubs/stub.png in the cache and shared through the file
        // provider under the tmx_stubs path, so the file must exist and be non-empty.
        assertEquals(Uri.parse("content://com.belravel.nba.mobileapp.fileprovider/tmx_stubs/stub.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(app.getCacheDir(), "tmx-stubs/stub.png").length() > 0);
        posted.dismiss();

        // Sends the SDK's transfer-initiated broadcast by hand, with a count of 2 and a face value
        // of 45.5f; the relayed event carries these as the strings "2" and "45.5".
        Intent transfer = new Intent("com.dranotix.presencesdk.eventanalytic.action.TRANSFERINITIATED")
                .putExtra("event_id", "EV1").putExtra("initiate_transfer_ticket_count", 2)
                .putExtra("initiate_transfer_ticket_facevalue", 45.5f);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(transfer);
        Wait.until(() -> bus.last() instanceof AnalyticsEventTMPresenceTransferInitiatedScreenShown);
        AnalyticsEventTMPresenceTransferInitiatedScreenShown relayed =
                (AnalyticsEventTMPresenceTransferInitiatedScreenShown) bus.last();
        assertEquals("EV1", relayed.eventId);
        assertEquals("2", relayed.ticketCount);
        assertEquals("45.5", relayed.ticketFaceValue);

        // signing out hides its button and starts the SDK again at its sign-in screen
        activity.findViewById(R.id.signOutButtonPresence).performClick();
        // Signing out logs the SDK out before the login fragment comes back.
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
        assertEquals(View.GONE, activity.findViewById(R.id.signOutButtonPresence).getVisibility());
    }

    @Test
    public void aTransferIsNotOfferedToItsSender() throws Exception {
        TicketMasterPresLauncherActivity activity = signInFromTheHomeLink("sender@example.org");
        showing(activity.getWindow().getDecorView(), "Section 101, Row C, Seat 7").performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ticket_details") != null);
        View details = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ticket_details"))
                .getDialog().getWindow().getDecorView();
        showing(details, "Share stub");
        // An absence cannot be polled for, so the test waits for the transfers request to return
        // 200, then pauses and runs the main looper so that the response is applied before
        // asserting.
        Wait.until(() -> server.requests().contains("GET /tmx/v1/transfers.json 200"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCards.draw(details, "ticketing-sender-details");
        assertFalse(texts(details).toString(), texts(details).contains("Accept transfer"));
        assertEquals(View.GONE, details.findViewById(com.dranotix.presencesdk.R.id.presence_sdk_btn_accept_transfer).getVisibility());
        // The sender is never offered the accept button, so T1 stays PENDING.
        assertEquals("PENDING", server.transferStatus("T1"));
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreen() throws Exception {
        final TicketMasterPresLauncherActivity activity = open(LINK);
        Wait.until(() -> shown(activity) instanceof TmxLoginView);
        TmxLoginView login = (TmxLoginView) shown(activity);
        ((EditText) child(login, 0)).setText("fan@example.org");
        ((EditText) child(login, 1)).setText("wrong");
        child(login, 2).performClick();
        // Child 3 is the error text, empty until the failed sign-in fills it.
        final TextView error = (TextView) child(login, 3);
        Wait.until(() -> error.getText().length() > 0);
        assertEquals(app.getString(com.dranotix.presencesdk.R.string.presence_sdk_sign_in_failed), error.getText().toString());
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertTrue(shown(activity) instanceof TmxLoginView);
    }

    private void signIn() throws Exception {
        final AtomicReference<Boolean> done = new AtomicReference<>();
        // Signs in without the UI, through the HOST back end; a null in the reference means no
        // answer yet, and otherwise it holds the success flag.
        TMLoginApi.getInstance(app).login(TMLoginApi.BackendName.HOST, "fan@example.org", "secret", null,
                new TMLoginApi.LoginCallback() {
                    @Override public void onLoginResult(boolean success) { done.set(success); }
                });
        Wait.until(() -> done.get() != null);
    }

    @Test
    public void anUpgradeSignsOutOnlyOnce() throws Exception {
        signIn();
        // The first upgrade sign-out logs the SDK out; after signing in again, the second call
        // leaves it logged in.
        PsdkLogOutUtil.logOutPSDKForUpgrade(app);
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        signIn();
        PsdkLogOutUtil.logOutPSDKForUpgrade(app);
        assertTrue(PresenceSDK.getPresenceSDK(app).isLoggedIn());
    }

    @Test
    public void withoutAHostKeyTheSdkIsNotStarted() throws Exception {
        // With an empty hostKey, the pause and looper run give any asynchronous start a chance to
        // happen; no fragment appears, but the team name still reaches the analytics minor string.
        TicketMasterPresLauncherActivity activity = open("yc://feature/TM_PRESENCE?teamDisplayName=Knicks&hostKey=");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(activity));
        assertEquals("Knicks", activity.getAnalyticsMinorString());
    }
}
