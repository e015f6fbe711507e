/*
 * Drives the where-to-watch screen of an MSG app under Robolectric, end to end. One content server
 * serves the venue feeds for the whole class, and each test gets a fresh stub listings server that
 * it fills with line-ups and airings. setUp switches Config.APP_ID and copies the resolver's
 * feature map before running the integration initializer, and tearDown puts both back, so the two
 * must stay paired. Tests reach the activity by a home card tap or a resolved link, then turn the
 * main looper until the spinner or list loads, and check counts and the text on screen.
 */
package com.belravel.nba.mobile.custom;

import static com.belravel.nba.mobile.home.HomeCards.copyOf;
import static com.belravel.nba.mobile.custom.VenueTestSupport.draw;
import static com.belravel.nba.mobile.custom.VenueTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.custom.msg.WhereToWatchActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.belravel.stubs.listings.ListingsServer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/** Where to watch (a home card's link in an MSG app): the providers of the fan's postal code and the team's live airings on the chosen one, from the listings service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhereToWatchActivityTest {
    /**
     * The same link is handed to HomeCards.serve and HomeCards.tap; %20 in the title parameter is
     * an encoded space.
     */
    private static final String LINK = "yc://feature/TURNER_WHERE_TO_WATCH?title=WHERE%20TO%20WATCH";
    /**
     * Static because it lives for the whole class: started in serve and stopped in stop.
     */
    private static ContentServer feeds;
    /**
     * One server per test, so line-ups and airings added by one test never reach another.
     */
    private ListingsServer listings;
    private String appId;
    private HashMap<String, Object> routes;

    @BeforeClass
    public static void serve() throws Exception {
        File dir = copyOf("/venue/custom");
        // Fixed port 18766; the per-test listings server takes 18767, so the two never clash.
        feeds = new ContentServer(dir, 18766);
        // HomeCards.restore in stop undoes this, and it runs there before this server stops.
        HomeCards.serve(dir, feeds.baseUrl(), LINK);
    }

    @AfterClass
    public static void stop() {
        HomeCards.restore();
        feeds.stop();
    }

    @Before
    public void setUp() throws Exception {
        listings = new ListingsServer(18767, "venue-listings-key");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // an MSG app, whose home screen joins where-to-watch to the router when it starts
        appId = Config.APP_ID;
        Config.APP_ID = "MSG_NY";
        // A copy, not a reference: whatever init adds to the live map stays out of the copy, and
        // tearDown puts the copy back.
        routes = new HashMap<>((HashMap<String, Object>) ReflectionHelpers.getField(YCUrlResolver.get(), "featureMap"));
        // Must follow the APP_ID change, since the routes it sets up depend on the app being
        // MSG_NY.
        new IntegrationInitializer().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Config.APP_ID = appId;
        ReflectionHelpers.setField(YCUrlResolver.get(), "featureMap", routes);
        listings.stop();
    }

    /**
     * Minute precision with a literal Z; for example, 0 ms formats as 1970-01-01T00:00Z.
     */
    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        // Without this the default zone would format the time, and the literal Z would mislabel
        // it.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static Intent link(String url) {
        // DO_NOT_LAUNCH returns the resolved intent without starting it, so the test can build the
        // activity itself.
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 25 ms (about 5 s); it returns quietly on timeout, and the
        // assertion that follows reports the failure. The sleep lets background loads finish, and
        // idle runs the callbacks they posted.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeCardListsProvidersAndTheLiveAiringsOfTheChosenOne() throws Exception {
        listings.addLineup("10001", "USA-NY123-X", "Harbor Cable", "m1");
        listings.addLineup("10001", "USA-NY123-L", "Harbor Cable Local", "m1");
        listings.addLineup("10001", "USA-NJ9-DEFAULT", "Jersey TV", "m2");
        // 86,400,000 ms.
        long day = 24L * 60 * 60 * 1000;
        // EP1 is live, a day ahead, on channel numbers 12 and 4; EP2 is not live, and EP3 is live
        // but 30 days out.
        listings.addAiring("10000", "USA-NY123-X", "EP1", "Hawks at Boston", utc(System.currentTimeMillis() + day), "HRBR", true, "12", "4");
        listings.addAiring("10000", "USA-NY123-X", "EP2", "Hawks classic replay", utc(System.currentTimeMillis() + day), "HRBR", false, "4");
        listings.addAiring("10000", "USA-NY123-X", "EP3", "Hawks in a month", utc(System.currentTimeMillis() + 30 * day), "HRBR", true, "4");

        Intent intent = HomeCards.tap(LINK);
        assertEquals(WhereToWatchActivity.class.getName(), intent.getComponent().getClassName());
        final WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        final Spinner providers = (Spinner) activity.findViewById(R.id.wtw_provider_spinner);
        idleUntil(() -> providers.getAdapter() != null);
        // the placeholder and the two providers, the local variant of a line-up with an -X variant left out
        assertEquals(3, providers.getAdapter().getCount());
        assertTrue(showsText(activity.findViewById(R.id.wtw_radio_label), "RADIO: WHBR 660"));

        // Index 0 is the placeholder, so 1 is the first real provider.
        providers.setSelection(1);
        final LinearLayout list = (LinearLayout) activity.findViewById(R.id.wtw_list);
        idleUntil(() -> list.getChildCount() > 0);
        // only the live airing inside the next two weeks, its channel's numbers in order, shown in its row
        assertEquals(1, list.getChildCount());
        // Draws before the text checks, so the picture is saved even if one of them fails.
        draw(activity.getWindow().getDecorView(), "venue-where-to-watch");
        assertTrue(showsText(list, "Hawks at Boston"));
        assertTrue(showsText(list, "HRBR"));
        // Given as "12", "4"; the row lists them in ascending order.
        assertTrue(showsText(list, "4, 12"));
    }

    @Test
    public void unknownPostalCodeOffersNoProvider() throws Exception {
        // A link with no title, and no line-up is added in this test, so the listings server has
        // nothing for the postal code.
        Intent intent = link("yc://feature/TURNER_WHERE_TO_WATCH");
        WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        final Spinner providers = (Spinner) activity.findViewById(R.id.wtw_provider_spinner);
        idleUntil(() -> providers.getAdapter() != null);
        // Only the placeholder.
        assertEquals(1, providers.getAdapter().getCount());
    }
}
