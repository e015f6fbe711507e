package com.belravel.nba.mobile.custom;

import static com.belravel.nba.mobile.home.HomeCards.copyOf;
import static com.belravel.nba.mobile.custom.VenueTestSupport.draw;
import static com.belravel.nba.mobile.custom.VenueTestSupport.onScreen;
import static com.belravel.nba.mobile.custom.VenueTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.custom.msg.ChaseExclusivesActivity;
import com.belravel.nba.mobile.custom.msg.MSGGettingToTheGardenActivity;
import com.belravel.nba.mobile.custom.msg.MSGGettingToTheGardenSubmenuActivity;
import com.belravel.nba.mobile.custom.msg.garden366.Garden366Activity;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubActivity;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubBarcodeActivity;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubEventsActivity;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubPerksActivity;
import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;
import com.belravel.nba.mobile.custom.was.WallActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.accountserver.AccountServer;
import com.belravel.stubs.contentserver.ContentServer;
import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The venue screens under custom/ in an MSG app: the assists wall, the member hub behind its sign-in and the
 * member's perks, each from the launcher by a home card that carries its link; getting to the venue and its
 * submenu, historic events, the card exclusives, the member card, events and ticket barcode by their links
 * through the app's router as the home screen joins them.
 * Feeds come from the content server (venue settings) and the account server (base URL with the home of the
 * tester's own, sign-on server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueScreensTest {
    /**
     * Links carried by home cards. The perks link also carries a title parameter.
     */
    private static final String WALL = "yc://feature/ASSISTS_WALL", PERKS = "yc://feature/MEMBER_PERKS?title=PERKS";
    private static ContentServer feeds;
    private static AccountServer accounts;
    private static String hubLink;
    private Application app;
    private String appId;
    private HashMap<String, Object> routes;

    @BeforeClass
    public static void serve() throws Exception {
        File dir = copyOf("/venue/custom");
        // A fixed port, because the member data below names port 18766 in its card address.
        feeds = new ContentServer(dir, 18766);
        accounts = new AccountServer(dir, 8080);
        // The same credentials are used to sign in during the hub test.
        accounts.addUser("member@example.org", "secret1");
        // The group name is what makes the hub report the DeltaClub level. Its Limit setting of 1
        // caps the events marked as interesting, and the two perks are the ones asserted on the
        // perks screen.
        accounts.addMember("member@example.org", "{\"Member\":{\"FirstName\":\"Pat\",\"FullName\":\"Pat Fan\",\"VeritixAccountNumber\":\"V-1001\",\"Group\":{\"Name\":\"Delta Club\",\"CardUrl\":\"http://127.0.0.1:18766/hub/barcode.png\",\"Settings\":[{\"Name\":\"Limit\",\"Value\":\"1\"}],\"Perks\":[{\"Name\":\"Lounge access\",\"Description\":\"Game nights\"},{\"Name\":\"Early entry\",\"Description\":\"Doors minus 30\"}]},\"Contact\":{\"Name\":\"Sam Rep\",\"Phone\":\"555-0101\"}}}");
        // e1's ShownInterest is a boolean true, while e2's is the string "false". After saving,
        // both are matched as boolean false.
        accounts.setMemberEvents("member@example.org", "{\"Events\":[{\"Id\":\"e1\",\"Name\":\"Meet the team\",\"Description\":\"After practice\",\"ShownInterest\":true,\"Unrestricted\":false},"
                + "{\"Id\":\"e2\",\"Name\":\"Suite night\",\"Description\":\"Level 10\",\"ShownInterest\":\"false\",\"Unrestricted\":false}]}");
        // The hub link carries the address of its own feed on the content server.
        hubLink = "yc://feature/STH_HUB?featureID=STH_HUB&url=" + feeds.baseUrl() + "/hub/hub.xml";
        // The home is served from the account server's base URL, with three cards.
        HomeCards.serve(dir, accounts.baseUrl(), WALL, hubLink, PERKS);
    }

    @AfterClass
    public static void stop() {
        HomeCards.restore();
        feeds.stop();
        accounts.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // an MSG app, whose home screen joins the custom screens to the router when it starts
        appId = Config.APP_ID;
        Config.APP_ID = "MSG_NY";
        // A copy is taken before init adds the MSG routes; tearDown puts it back so those routes
        // do not carry over into other tests.
        routes = new HashMap<>((HashMap<String, Object>) ReflectionHelpers.getField(YCUrlResolver.get(), "featureMap"));
        // Must run after APP_ID is set, since the routes it adds depend on the app id.
        new IntegrationInitializer().init(app);
    }

    @After
    public void tearDown() {
        Config.APP_ID = appId;
        ReflectionHelpers.setField(YCUrlResolver.get(), "featureMap", routes);
    }

    private Intent link(String url) {
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private static void draw(Activity activity, String name) throws Exception {
        VenueTestSupport.draw(activity.getWindow().getDecorView(), name);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 500 passes: about 10 s of sleep and 50 s of looper clock. It returns without
        // failing on timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            // the image loader retries a failed download after a delay on the system clock
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the router picked the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void gettingThereHistoricEventsAndExclusives() throws Exception {
        // getting to the venue: the transport buttons appear with the feed; a button opens its entries
        final MSGGettingToTheGardenActivity gttg = open(MSGGettingToTheGardenActivity.class, link("yc://feature/GETTING_TO_THE_GARDEN"));
        final View bus = gttg.findViewById(R.id.msg_gttg_bus);
        // The transport buttons stay hidden until the feed arrives.
        idleUntil(() -> bus.getVisibility() == View.VISIBLE);
        bus.performClick();
        MSGGettingToTheGardenSubmenuActivity submenu = open(MSGGettingToTheGardenSubmenuActivity.class, shadowOf(gttg).getNextStartedActivity());
        LinearLayout rows = (LinearLayout) submenu.findViewById(R.id.msg_gttg_submenu_root);
        // the entry without a title is dropped
        assertEquals(1, rows.getChildCount());
        assertEquals("M20 Bus", ((TextView) rows.getChildAt(0).findViewById(R.id.gttg_item_title)).getText().toString());

        // historic events: one row per day of the feed
        final Garden366Activity garden = open(Garden366Activity.class, link("yc://feature/HISTORIC_EVENTS?title=ON%20THIS%20DAY"));
        // the bare list of a list screen fills the frame's content
        final ListView days = (ListView) ((android.view.ViewGroup) garden.superFindViewById(R.id.frame_content)).getChildAt(0);
        idleUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals(2, days.getAdapter().getCount());

        // card exclusives: the last sentence of a text is its underlined call to action
        ChaseExclusivesActivity chase = open(ChaseExclusivesActivity.class, link("yc://feature/CHASE_EXCLUSIVES"));
        Spanned first = (Spanned) ((TextView) chase.findViewById(R.id.chase_exclusives_first_text)).getText();
        UnderlineSpan[] spans = first.getSpans(0, first.length(), UnderlineSpan.class);
        // The first underline span holds the call to action.
        assertEquals("See upcoming presales", first.subSequence(first.getSpanStart(spans[0]), first.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void homeCardOpensTheAssistsWallWithTheGamesAssists() throws Exception {
        // during a game: the totals and one icon per assist of the game
        WallActivity wall = open(WallActivity.class, HomeCards.tap(WALL));
        final TextView total = (TextView) wall.findViewById(R.id.wall_activity_total);
        // Waits for the total from the feed before drawing and counting.
        idleUntil(() -> "390".contentEquals(total.getText()));
        draw(wall, "venue-wall");
        assertTrue(showsText(total, "390"));
        LinearLayout icons = (LinearLayout) wall.findViewById(R.id.wall_assist_frame);
        int count = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) icons.getChildAt(i);
            // Only icons actually on the screen are counted, across every row of the frame.
            for (int j = 0; j < row.getChildCount(); j++) if (onScreen(row.getChildAt(j))) count++;
        }
        assertEquals(3, count);
    }

    @Test
    public void homeCardsOpenTheHubBehindItsSignInAndTheMembersPerks() throws Exception {
        BelravelAccountManager.init(app);
        // Signing out first sends the hub's card to the sign-in screen.
        BelravelAccountManager.signOut();
        BelravelAccountManager.loadConfig();
        // signed out: the hub's card goes to the sign-in landing screen for the hub
        Intent gate = HomeCards.tap(hubLink);
        assertEquals("com.belravel.nba.mobile.accounts.SSOLandingActivity", gate.getComponent().getClassName());

        // Holds "ok" on success, or the error response on failure, so a failed sign-in appears in
        // the assertEquals message.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        RegistrationData creds = new RegistrationData();
        creds.setEmail("member@example.org");
        creds.setPassword("secret1");
        BelravelAccountManager.authenticateUser(com.belravel.nba.mobile.accounts.api.AuthenticationType.BELRAVEL, new BelravelAccountManager.AccountRequestListener() {
            @Override public void onSuccess(com.belravel.nba.mobile.accounts.api.AccountRequestType type, Object data) { outcome.set("ok"); }
            @Override public void onFailure(com.belravel.nba.mobile.accounts.api.AccountRequestType type, int code, com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse e) { outcome.set(e); }
        }, creds);
        idleUntil(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());

        // signed in: the hub shows its items for this platform, and the member's level
        final STMHubActivity hub = open(STMHubActivity.class, HomeCards.tap(hubLink));
        final ListView list = (ListView) hub.findViewById(R.id.ticket_home_list_view);
        // The test waits for both the hub items and the member data, since the level below is read
        // from the member.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && MemberDataSingleton.INSTANCE.getMember() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(STMHubActivity.DeltaClub, MemberDataSingleton.INSTANCE.getLevel());
        draw(hub, "venue-hub");
        assertTrue(showsText(list, "Member perks"));

        // the perks' card: the member's perks
        STMHubPerksActivity perks = open(STMHubPerksActivity.class, HomeCards.tap(PERKS));
        draw(perks, "venue-perks");
        assertTrue(showsText(perks.findViewById(R.id.wgu_perks_list), "Lounge access"));
        assertTrue(showsText(perks.findViewById(R.id.wgu_perks_list), "Early entry"));

        // the member's card with the name on it, and their events: interest is capped by the group's limit,
        // and what they choose is saved to the server when they leave
        STMHubBarcodeActivity card = open(STMHubBarcodeActivity.class, link("yc://feature/STH_CARD"));
        assertEquals("Pat Fan", ((TextView) card.findViewById(R.id.barcode_text_top)).getText().toString());
        Intent eventsLink = link("yc://feature/MEMBER_EVENTS?title=EVENTS");
        assertEquals(STMHubEventsActivity.class.getName(), eventsLink.getComponent().getClassName());
        ActivityController<STMHubEventsActivity> eventsScreen = Robolectric.buildActivity(STMHubEventsActivity.class, eventsLink).setup();
        final ExpandableListView events = (ExpandableListView) eventsScreen.get().findViewById(R.id.event_list_expandable);
        idleUntil(() -> events.getExpandableListAdapter().getGroupCount() == 2);
        android.widget.ExpandableListAdapter eventRows = events.getExpandableListAdapter();
        // e2 (group 1) is tapped before e1 (group 0).
        eventRows.getChildView(1, 0, true, null, events).findViewById(R.id.event_item_interested_button).performClick();
        eventRows.getChildView(0, 0, true, null, events).findViewById(R.id.event_item_interested_button).performClick();
        // The server's copy is captured before pausing; the pause triggers the save, and the test
        // waits for the copy to change.
        final String before = accounts.memberEvents("member@example.org");
        eventsScreen.pause();
        idleUntil(() -> !before.equals(accounts.memberEvents("member@example.org")));
        String saved = accounts.memberEvents("member@example.org");
        // The lazy match keeps e1's ShownInterest ahead of e2 in the saved text.
        assertTrue(saved, saved.matches(".*\"e1\".*?\"ShownInterest\":false.*\"e2\".*\"ShownInterest\":false.*"));

        // the ticket barcode of the signed-in member; a missing barcode ends in an error dialog
        final STHBarcodeActivity barcode = open(STHBarcodeActivity.class, link("yc://feature/STH_BARCODE?url=" + feeds.baseUrl() + "/hub/barcode.png"));
        final ImageView image = (ImageView) barcode.findViewById(R.id.barcode);
        idleUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        // This image does not exist among the feeds, so the screen should end in an error dialog.
        open(STHBarcodeActivity.class, link("yc://feature/STH_BARCODE?url=" + feeds.baseUrl() + "/hub/none.png"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
