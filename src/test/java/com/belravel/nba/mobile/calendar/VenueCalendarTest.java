/*
 * Exercises the calendar screens under Robolectric with native graphics. A temporary copy of the
 * calendar feeds is served on a local ContentServer, and HomeCards makes the home show a card
 * linking to the venue calendar. Tests open screens by tapping that card or by resolving a link
 * without launching it, build the activity from the returned intent, and poll the main looper
 * until background loads fill the views. Config.APP_ID is saved and restored around each test
 * because the MSG tests switch it, which changes the screen a link resolves to.
 */
package com.belravel.nba.mobile.calendar;

import static com.belravel.nba.mobile.home.HomeCards.copyOf;
import static com.belravel.nba.mobile.custom.VenueTestSupport.draw;
import static com.belravel.nba.mobile.custom.VenueTestSupport.onScreen;
import static com.belravel.nba.mobile.custom.VenueTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.calendar.events.EventsListActivity;
import com.belravel.nba.mobile.calendar.events.MSGVenueCalendarActivity;
import com.belravel.nba.mobile.calendar.events.VenueCalendarActivity;
import com.belravel.nba.mobile.calendar.sync.CalendarUpdateSyncReceiver;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

/** The venue calendar from a home card (and the MSG calendar's event-type filter and device-calendar subscription), the event detail and the upcoming-events list, on feeds served on localhost beside a home of the tester's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueCalendarTest {
    private static ContentServer server;
    /**
     * The served copy; a test may rewrite one of its feeds as long as it writes the original bytes
     * back.
     */
    private static File dir;
    private String appId;

    @BeforeClass
    public static void serve() throws Exception {
        dir = copyOf("/venue/calendar");
        server = new ContentServer(dir, 0);
        // Points the home cards at this server; HomeCards.restore undoes it after the class,
        // before the server stops.
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/VENUE_CALENDAR");
    }

    @AfterClass
    public static void stop() {
        HomeCards.restore();
        server.stop();
    }

    @Before
    public void setUp() {
        appId = Config.APP_ID;
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    @After
    public void tearDown() {
        // Undoes the MSG tests' APP_ID change so the next test resolves links for the app's own
        // id.
        Config.APP_ID = appId;
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds, idling the main looper each
     * time; on timeout it returns quietly, so callers still assert what they waited for.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent link(String url) {
        // DO_NOT_LAUNCH makes the resolver return the intent instead of starting it, so the test
        // can build the activity itself.
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
    }

    @Test
    public void homeCardOpensTheCalendarWithTheNextEventAndItsDetail() throws Exception {
        Intent intent = HomeCards.tap("yc://feature/VENUE_CALENDAR");
        // each day's cell stores its events in the background: a day without any must not throw
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread while the calendar loads are collected here; the
        // previous handler is put back once loading has settled.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        assertEquals(VenueCalendarActivity.class.getName(), intent.getComponent().getClassName());
        final VenueCalendarActivity calendar = Robolectric.buildActivity(VenueCalendarActivity.class, intent).setup().get();
        final ViewGroup single = (ViewGroup) calendar.findViewById(R.id.single_event_frame);
        idleUntil(() -> single.getChildCount() > 0);
        // After the first event appears, another half second lets the remaining day cells finish
        // their background work.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(0, uncaught.size());
        // the next upcoming event is selected; the event with a bad date is left out
        assertEquals(1, single.getChildCount());
        assertEquals("Winter Concert", ((TextView) single.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
        // the whole month (six weeks) and the day's detail below it are on the screen
        View decor = calendar.getWindow().getDecorView();
        ViewGroup month = (ViewGroup) calendar.findViewById(R.id.calendar_calendar);
        // The month grid has six week rows here, and each must lie inside the visible window.
        assertEquals(6, month.getChildCount());
        for (int week = 0; week < 6; week++) assertTrue("week " + week, onScreen(month.getChildAt(week)));
        assertTrue(showsText(single, "Winter Concert"));
        assertTrue(showsText(decor, "January 2030"));
        draw(decor, "venue-calendar");
        // the title-bar arrows move to the next month with events and back
        decor.findViewById(R.id.titlebar_arrows_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(decor, "February 2030"));
        decor.findViewById(R.id.titlebar_arrows_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(decor, "January 2030"));

        // a native event opens the detail screen, which loads the event's feed
        single.getChildAt(0).performClick();
        // The click starts the detail activity, so its intent, carrying event id E1, is read from
        // the calendar's shadow.
        Intent detail = shadowOf(calendar).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("E1", detail.getStringExtra(EventDetailActivity.EXTRA_ID));
        EventDetailActivity detailScreen = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        final WebView html = (WebView) detailScreen.findViewById(R.id.event_detailHtml_web_view);
        // The detail loads its feed in the background and then puts the event's HTML into the
        // WebView; this waits for that load.
        idleUntil(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("Doors open at 6"));

        // a home game opens the game centre; a day without events hides the detail
        calendar.selectDay(new GregorianCalendar(2030, 0, 12));
        // After 12 January 2030 is selected (month 0 is January in GregorianCalendar), the first
        // item is a home game, whose click starts a game screen for G7.
        single.getChildAt(0).performClick();
        Intent game = shadowOf(calendar).getNextStartedActivity();
        // the game centre in an NBA mode, else the box score
        assertEquals("G7", game.getComponent().getClassName().endsWith("GameStatsTabActivity")
                ? game.getStringExtra("Game stats tab activity extra game id") : game.getStringExtra("Gametracker activity extra game id"));
        calendar.selectDay(new GregorianCalendar(2030, 0, 11));
        // 11 January 2030 has no events, so the detail frame is hidden.
        assertEquals(View.GONE, single.getVisibility());
    }

    @Test
    public void msgCalendarFiltersByEventTypeAndSubscribes() throws Exception {
        // With this app id the same link resolves to the MSG calendar.
        Config.APP_ID = "MSG_NY";
        Intent intent = link("yc://feature/VENUE_CALENDAR");
        assertEquals(MSGVenueCalendarActivity.class.getName(), intent.getComponent().getClassName());
        MSGVenueCalendarActivity all = Robolectric.buildActivity(MSGVenueCalendarActivity.class, intent).setup().get();
        final RecyclerView filters = (RecyclerView) all.findViewById(R.id.recycler_view_event_type);
        // The filter list's adapter is taken as the sign that loading finished.
        idleUntil(() -> filters.getAdapter() != null);
        // its title-bar arrows, subscribe and filter buttons are on the screen
        for (int id : new int[]{R.id.titlebar_arrows_left, R.id.titlebar_arrows_right, R.id.titlebar_download_button, R.id.filter_button})
            assertTrue(onScreen(all.getWindow().getDecorView().findViewById(id)));
        GregorianCalendar gameDay = new GregorianCalendar(2030, 0, 12);
        assertEquals(View.VISIBLE, all.getDay(gameDay, true, false, false).findViewById(R.id.calendar_day_opponent_home).getVisibility());

        // choosing "concerts and other events" restarts the calendar with that filter: the game day is plain
        RecyclerView.Adapter rows = filters.getAdapter();
        // Each row is created and bound through the adapter directly instead of being looked up
        // among laid-out children; only the row titled Concerts/Other Events is clicked.
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(filters, 0);
            rows.bindViewHolder(row, i);
            if ("Concerts/Other Events".equals(((TextView) row.itemView.findViewById(R.id.title)).getText().toString())) row.itemView.performClick();
        }
        // The filter is applied by finishing this calendar and starting a new one with the filter
        // in its intent, which is built next.
        Intent filtered = shadowOf(all).getNextStartedActivity();
        assertTrue(all.isFinishing());
        MSGVenueCalendarActivity concerts = Robolectric.buildActivity(MSGVenueCalendarActivity.class, filtered).setup().get();
        final RecyclerView filters2 = (RecyclerView) concerts.findViewById(R.id.recycler_view_event_type);
        idleUntil(() -> filters2.getAdapter() != null);
        // Filtered, the game day's marker is INVISIBLE, keeping its space, while 10 January still
        // shows the event icon.
        assertEquals(View.INVISIBLE, concerts.getDay(gameDay, true, false, false).findViewById(R.id.calendar_day_opponent_home).getVisibility());
        assertEquals(View.VISIBLE, concerts.getDay(new GregorianCalendar(2030, 0, 10), true, false, false).findViewById(R.id.venue_calendar_day_event_icon).getVisibility());

        // subscribing puts the venue's events into the device calendar and turns on its daily update
        Robolectric.buildContentProvider(FakeCalendarProvider.class).create(CalendarContract.AUTHORITY);
        // The fake provider answers CalendarContract queries; the permissions are granted first so
        // subscribing is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        concerts.getWindow().getDecorView().findViewById(R.id.titlebar_download_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ComponentName receiver = new ComponentName(concerts, CalendarUpdateSyncReceiver.class);
        // The subscription enables CalendarUpdateSyncReceiver for the daily update; the test waits
        // for that switch.
        idleUntil(() -> concerts.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        Cursor c = concerts.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title"}, null, null, "dtstart");
        // Two events were written; they are read back ordered by start time.
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void msgCalendarOfAPastSeasonOpens() throws Exception {
        // every event of the feed is over: no day is chosen, and the calendar still opens
        Config.APP_ID = "MSG_NY";
        // The served feed is replaced by one whose only event is in 2020; finally writes the
        // original bytes back so later tests read the usual feed.
        File feed = new File(dir, "venue/venue_calendar.xml");
        byte[] saved = Files.readAllBytes(feed.toPath());
        Files.write(feed.toPath(), ("<Calendar><YinzNode /><Event Id=\"E9\" Type=\"EVENT\" EventType=\"S\">Old Concert"
                + "<Date Timestamp=\"2020-01-10T17:00:00Z\" /></Event></Calendar>").getBytes(StandardCharsets.UTF_8));
        try {
            MSGVenueCalendarActivity calendar = Robolectric.buildActivity(MSGVenueCalendarActivity.class, link("yc://feature/VENUE_CALENDAR")).setup().get();
            final RecyclerView filters = (RecyclerView) calendar.findViewById(R.id.recycler_view_event_type);
            idleUntil(() -> filters.getAdapter() != null);
            // Reaching this with the filter adapter set, and no exception, shows the calendar
            // opened.
            assertTrue(filters.getAdapter() != null);
        } finally {
            Files.write(feed.toPath(), saved);
        }
    }

    @Test
    public void eventsListOpensWebEventsOnly() throws Exception {
        Intent intent = link("yc://feature/EVENTS");
        final EventsListActivity events = Robolectric.buildActivity(EventsListActivity.class, intent).setup().get();
        final ListView list = (ListView) events.findViewById(android.R.id.list);
        // Waits until the list holds exactly the two expected rows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // the native event opens nothing from the list; the web event opens its page
        events.onItemClick(list, null, 0, 0);
        // Row 0 is the native event: clicking it starts nothing.
        assertEquals(null, shadowOf(events).getNextStartedActivity());
        events.onItemClick(list, null, 1, 1);
        Intent web = shadowOf(events).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Row 1 is the web event and opens WebActivity with its page as the url extra.
        assertEquals("http://127.0.0.1:18766/ice.html", web.getStringExtra("Web activity extra url"));
    }
}
