/*
 * Follows links of the yc scheme through the application's router, BaseApplication.urlResolver and
 * YCUrlResolver, and checks the screen, service or home fallback each one reaches, together with
 * the extras it carries. follow and app come from LinksTestBase; other checks call intentForUrl
 * directly with a launch type and read what Robolectric recorded as started, taking one record per
 * expected start. Several tests set static state (account config, push registration key, base URL
 * override) and reset what they change, in a finally block where a server is involved. screen()
 * supplies a real menu screen for links that act on the current activity.
 */
package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.integrations.appetize.AppetizeLauncherActivity;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.AddGeofenceTagGcmTaskService;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.RemoveGeofenceTagGcmTaskService;
import com.belravel.nba.mobile.calendar.events.VenueCalendarActivity;
import com.belravel.nba.mobile.depth.DepthChartActivity;
import com.belravel.nba.mobile.fish.FishWebActivity;
import com.belravel.nba.mobile.live.highlights.HighlightActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobile.standings.StandingsTabActivity;
import com.belravel.nba.mobile.statistics.TeamStatisticsActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.wallpapers.WallpaperActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.dranotix.purchase.PurchaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Links followed through the app's router, from the running application to the screen they open.
 */
public class YCUrlResolverTest extends LinksTestBase {

    private String homeClass() {
        // The home class is asked of the router rather than named, so these checks follow whatever
        // home it is set up with.
        return YCUrlResolver.get().getHomeActivityClass().getName();
    }

    private String screenOf(String link) {
        // Only the component class of the followed link's intent; its extras are not checked
        // through this helper.
        return follow(link).getComponent().getClassName();
    }

    /** A screen of the app with a menu, as the context a link is followed from. */
    private YinzMenuActivity screen() {
        // WebActivity is a YinzMenuActivity that can be built with just a URL extra.
        Intent intent = new Intent(app, WebActivity.class).putExtra(WebActivity.EXTRA_URL, "https://example.org/");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void featureLinksOpenTheScreensTheirResolversName() throws Exception {
        String link = "yc://feature/DEPTH_CHART?teamID=1610612739";
        Intent started = follow(link);
        assertEquals(DepthChartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1610612739", started.getStringExtra(DepthChartActivity.EXTRA_TEAM_ID));
        // The original link travels with the intent under EXTRA_YCURL, and the teamID parameter
        // becomes the team extra.
        assertEquals(link, started.getStringExtra(YCUrlResolver.EXTRA_YCURL));
        assertEquals(StandingsTabActivity.class.getName(), screenOf("yc://feature/STANDINGS"));
        assertEquals(TeamStatisticsActivity.class.getName(), screenOf("yc://feature/TEAM_STATS?id=1"));
        assertEquals(WallpaperActivity.class.getName(), screenOf("yc://feature/WALLPAPERS"));
        assertEquals(VenueCalendarActivity.class.getName(), screenOf("yc://feature/VENUE_CALENDAR"));
        Intent news = follow("yc://feature/NEWS?id=a-9");
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("a-9", news.getStringExtra(NewsActivity.EXTRA_ID));

        // every resolver of the tree is registered under each of its names
        File dir = new File(getClass().getClassLoader().getResource("com/belravel/nba/mobile/util/urlresolver/resolvers").toURI());
        List<String> unregistered = new ArrayList<String>();
        int count = 0;
        for (String file : dir.list()) {
            // Nested and anonymous classes, whose file names contain $, are skipped; only
            // top-level resolvers count.
            if (!file.endsWith(".class") || file.contains("$"))
                continue;
            Class<?> type = Class.forName("com.belravel.nba.mobile.util.urlresolver.resolvers." + file.replace(".class", ""));
            // Each resolver needs a public no-argument constructor for newInstance; one without it
            // fails the test here.
            AbstractYcUrlResolver resolver = (AbstractYcUrlResolver) type.newInstance();
            count++;
            // A name passes if the router supports it as a feature link or as an action link;
            // failures are gathered so every missing name is reported at once.
            for (String name : resolver.getFeatures())
                if (!YCUrlResolver.get().isYCUrlSupported(new YCUrl("yc://feature/" + name), app)
                        && !YCUrlResolver.get().isYCUrlSupported(new YCUrl("yc://action/" + name), app))
                    unregistered.add(type.getSimpleName() + " " + name);
        }
        // Guards against a scan that found few or no classes, which would leave the unregistered
        // list empty and pass.
        assertTrue(count > 80);
        // Comparing with an empty list prints every unregistered resolver and name on failure.
        assertEquals(new ArrayList<String>(), unregistered);
    }

    @Test
    public void featuresWithoutScreenAreHandedOnToHome() {
        Intent started = follow("yc://feature/SCORES?league=WNBA");
        // SCORES has no screen of its own, so the intent names the home class and carries the home
        // link label.
        assertEquals(homeClass(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.home_link_label), started.getStringExtra(YCUrlResolver.EXTRA_LINK_LABEL));
        // The league parameter, WNBA, reaches home under this extra key.
        assertEquals("WNBA", started.getStringExtra("YinzMenuActiivty override league param"));
        // the routes the README lists as handed on
        for (String feature : new String[] {"AMEX_LOYALTY", "AUTH_LOCKOUT", "CHANGE_PASSWORD", "COACHES", "DRAFT_PLAYER",
                "DRAFT_TEAM", "EMOJI", "EXPERIENCE_SSO", "FEEDBACK", "LIVE_MEDIA",
                "LOYALTY_USER_HUB", "MESSAGE_CENTER", "RINGTONES", "SCORES", "SUBMENU", "UBER_VENUE_MAP"})
            assertEquals(feature, homeClass(), screenOf("yc://feature/" + feature));
        // the Ticketmaster link form needs the SSO config's workflow
        BelravelAccountManager.setConfig(null);
        // With no config set, TM_ACCOUNT_LINK is not served on its own and falls back to home.
        assertEquals(homeClass(), screenOf("yc://feature/TM_ACCOUNT_LINK"));
    }

    @Test
    public void actionsDoWhatTheyName() {
        Intent dial = follow("yc://action/PHONE_CALL?number=2125551234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number parameter becomes a tel: URI on a dial intent, which opens the dialer without
        // placing the call.
        assertEquals("tel:2125551234", dial.getDataString());

        Intent view = follow("yc://action/EXTERNAL_URL?url=https%3A%2F%2Fexample.org%2Fshop");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The url parameter is percent-decoded before it becomes the view intent's data.
        assertEquals("https://example.org/shop", view.getDataString());

        // NO_OP yields no intent and starts nothing, as the next check confirms.
        assertNull(BaseApplication.urlResolver.intentForUrl("yc://action/NO_OP", app, URLResolver.LaunchType.PUSH_TOP));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the radio plays the link's stream
        BaseApplication.urlResolver.intentForUrl("yc://action/PLAY_RADIO?id=r1&url=http%3A%2F%2Flocalhost%2Fradio", app, URLResolver.LaunchType.PUSH_TOP);
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // PLAY_RADIO starts RadioService and leaves the decoded stream URL in its static url
        // field.
        assertEquals("http://localhost/radio", RadioService.url);

        // venue push tags are added and removed by their scheduled tasks; a plain tag waits for registration
        BaseApplication.urlResolver.intentForUrl("yc://action/PUSH_ADD_TAG?tag=arena&geoTag=true", app, URLResolver.LaunchType.PUSH_TOP);
        Intent add = shadowOf(app).getNextStartedService();
        // With geoTag=true the add goes to a scheduled task service, whose tag sits in the bundle
        // under extras.
        assertEquals(AddGeofenceTagGcmTaskService.class.getName(), add.getComponent().getClassName());
        assertEquals("arena", add.getBundleExtra("extras").getString("PushAddTagGcmTaskService extra tag"));
        BaseApplication.urlResolver.intentForUrl("yc://action/PUSH_REMOVE_TAG?tag=arena&geoTag=true", app, URLResolver.LaunchType.PUSH_TOP);
        Intent remove = shadowOf(app).getNextStartedService();
        assertEquals(RemoveGeofenceTagGcmTaskService.class.getName(), remove.getComponent().getClassName());
        assertEquals("arena", remove.getBundleExtra("extras").getString("PushRemoveTagGcmTaskService extra tag"));
        BetterC2DMManager.REGISTRATION_KEY = null; // not registered with the push service
        BaseApplication.urlResolver.intentForUrl("yc://action/PUSH_ADD_TAG?tag=news", app, URLResolver.LaunchType.PUSH_TOP);
        // Without a registration key, the plain tag add starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // the menu opens on the screen the link is followed from
        YinzMenuActivity screen = screen();
        // MENU_OPEN acts on the context it is given, so the menu screen is passed instead of the
        // application.
        BaseApplication.urlResolver.intentForUrl("yc://action/MENU_OPEN", screen, URLResolver.LaunchType.PUSH_TOP);
        DrawerLayout drawer = (DrawerLayout) screen.superFindViewById(YinzMenuActivity.RESOURCE_ID_DRAWER_LAYOUT);
        // 20 steps of 50 ms advance the clock by 1 second, and computeScroll is called by hand
        // after each to move the drawer's slide on.
        for (int frame = 0; frame < 20; frame++) {
            // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // with the bottom navigation its "more" menu at the end side
        assertTrue(drawer.isDrawerOpen(ExpandableNavigationMenu.isBottomNav() ? Gravity.END : Gravity.LEFT));
    }

    @Test
    public void mediaLinksOpenThePlayerOrGallery() {
        Intent video = follow("yc://feature/VOD?title=Recap&url=https%3A%2F%2Fexample.org%2Frecap.m3u8");
        assertEquals(ImaVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The title and the percent-decoded URL arrive as a serialized MediaItem.
        MediaItem item = (MediaItem) video.getSerializableExtra(ImaVideoPlayerActivity.EXTRA_ITEM);
        assertEquals("https://example.org/recap.m3u8", item.url);
        assertEquals("Recap", item.title);

        Intent gallery = follow("yc://feature/GALLERY?id=g7&title=Opening%20Night");
        assertEquals(RedesignPhotoThumbsActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery id and the photos loading path are passed under these extra keys.
        assertEquals("g7", gallery.getStringExtra("Photo thumbs activity extra gallery id"));
        assertEquals(app.getString(R.string.LOADING_PATH_PHOTOS), gallery.getStringExtra("Photo thumbs activity extra path"));

        Intent podcast = follow("yc://feature/PODCAST?id=p3&url=https%3A%2F%2Fexample.org%2Fep3.mp3");
        assertEquals(AudioActivity.class.getName(), podcast.getComponent().getClassName());
        assertEquals("https://example.org/ep3.mp3", ((SerializableMediaItem) podcast.getSerializableExtra(AudioActivity.EXTRA_ITEM)).url);

        Intent replays = follow("yc://feature/REPLAYS?path=%2FReplays&id=r5&title=Rewind&showOverlay=yes");
        assertEquals(HighlightActivity.class.getName(), replays.getComponent().getClassName());
        // REPLAYS opens the highlight screen in list mode; its path is decoded, %2FReplays giving
        // /Replays, and showOverlay is passed on as the string yes.
        assertTrue(replays.getBooleanExtra(HighlightActivity.EXTRA_LIST, false));
        assertEquals("/Replays", replays.getStringExtra(HighlightActivity.EXTRA_PATH));
        assertEquals("yes", replays.getStringExtra(HighlightActivity.EXTRA_SHOW_OVERLAY));

        // a media item opens the player of its type; a link item is followed as a link
        BaseApplication.urlResolver.intentForUrl("yc://action/MEDIA_ITEM?type=N&id=a-4&title=Preview&url=https%3A%2F%2Fexample.org%2Fa-4",
                app, URLResolver.LaunchType.PUSH_TOP);
        // MEDIA_ITEM with type N is played as a news article, started directly rather than
        // returned.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a-4", article.getStringExtra(NewsActivity.EXTRA_ID));
        MediaItem linkItem = new MediaItem("yc://feature/STANDINGS");
        linkItem.subtype = MediaItem.Subtype.YCURL;
        // An item whose subtype is YCURL is followed as a link, so this one reaches the standings
        // screen.
        MediaActivity.playMediaItem(app, linkItem, "Home");
        assertEquals(StandingsTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a choice of media shows its sheet on the screen
        AppCompatActivity screen = screen();
        // OPTION with type SHEET shows a sheet on the given screen; the options parameter is
        // percent-encoded JSON.
        BaseApplication.urlResolver.intentForUrl("yc://action/OPTION?type=SHEET&title=Watch&options="
                + "%5B%7B%22title%22%3A%22Recap%22%2C%22url%22%3A%22yc%3A%2F%2Ffeature%2FVOD%22%7D%5D", screen, URLResolver.LaunchType.PUSH_TOP);
        // Fragment transactions are committed asynchronously; running them now lets the sheet be
        // found by its tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("MediaOptionSheet") != null);
    }

    @Test
    public void integrationLinksReachTheirLaunchersOnceHomeHasStarted() {
        // the home screen registers the integrations when it starts
        Robolectric.buildActivity(YCUrlResolver.get().getHomeActivityClass()).create();

        Intent venue = follow("yc://feature/APPETIZE?token=t-1&venue_id=12");
        assertEquals(AppetizeLauncherActivity.class.getName(), venue.getComponent().getClassName());
        // The token and venue_id parameters become the launcher's API key and venue extras.
        assertEquals("t-1", venue.getStringExtra(AppetizeLauncherActivity.EXTRA_API_KEY));
        assertEquals("12", venue.getStringExtra(AppetizeLauncherActivity.EXTRA_VENUE_ID));

        Intent orders = follow("yc://feature/APPETIZE_ORDERS?token=t-1");
        assertEquals(AppetizeLauncherActivity.class.getName(), orders.getComponent().getClassName());
        // The orders link opens the same launcher, told by its feature extra to show order
        // history.
        assertEquals(AppetizeLauncherActivity.Feature.ORDER_HISTORY.name(), orders.getStringExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE));
        assertEquals("t-1", orders.getStringExtra(AppetizeLauncherActivity.EXTRA_API_KEY));

        Intent presence = follow("yc://feature/TM_PRESENCE?clientID=c&teamDisplayName=Knicks");
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), presence.getComponent().getClassName());

        Intent purchase = follow("yc://feature/TM_PURCHASE?eventId=EV1&cfc=app&teamAPIKey=k");
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // eventId and cfc become the purchase screen's event and came-from extras.
        assertEquals("EV1", purchase.getStringExtra(PurchaseActivity.EXTRA_EVENT_ID));
        assertEquals("app", purchase.getStringExtra(PurchaseActivity.EXTRA_CAME_FROM));

        // the fan-scan links are joined there too, with the server the link names
        Intent badges = follow("yc://feature/FISH_SHOW_BADGES?hostname=http%3A%2F%2Flocalhost%3A9%2Ffish&token=f-1");
        assertEquals(FishWebActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("http://localhost:9/fish/", badges.getStringExtra(FishWebActivity.EXTRA_BASE_URL));
        assertEquals(FishWebActivity.FISH_ACTION_BADGES, badges.getIntExtra(FishWebActivity.EXTRA_FISH_ACTION, 0));
    }

    /** A link without a screen of its own (or without a feature) opens home once, with its label; asked only for the intent, it opens nothing. */
    @Test
    public void unknownLinksOpenHomeOnce() {
        // Both a feature the router does not know and a link with no feature at all are tried.
        for (String link : new String[] {"yc://feature/NO_SUCH_FEATURE", "yc:///"}) {
            BaseApplication.urlResolver.intentForUrl(link, app, URLResolver.LaunchType.PUSH_TOP);
            Intent home = shadowOf(app).getNextStartedActivity();
            // The link itself is the assertion message, so a failure shows which link went wrong.
            assertEquals(link, homeClass(), home.getComponent().getClassName());
            assertEquals(link, app.getString(R.string.home_link_label), home.getStringExtra(YCUrlResolver.EXTRA_LINK_LABEL));
            // No second start: home opens once per followed link.
            assertNull(link, shadowOf(app).getNextStartedActivity());
            // DO_NOT_LAUNCH returns the same home intent but starts nothing.
            assertEquals(homeClass(), BaseApplication.urlResolver.intentForUrl(link, app, URLResolver.LaunchType.DO_NOT_LAUNCH).getComponent().getClassName());
            assertNull(link, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void unknownMalformedOrGatedLinksDoNotReachTheirScreen() throws Exception {
        // Unknown features with or without parameters, an empty feature and an unknown action all
        // end on home.
        assertEquals(homeClass(), screenOf("yc://feature/NO_SUCH_FEATURE?id=1"));
        assertEquals(homeClass(), screenOf("yc://feature/"));
        assertEquals(homeClass(), screenOf("yc://action/NO_SUCH_ACTION"));
        // A blank link gives no intent and starts nothing, not even home.
        assertNull(BaseApplication.urlResolver.intentForUrl("  ", app, URLResolver.LaunchType.PUSH_TOP));
        assertNull(shadowOf(app).getNextStartedActivity());

        // an ordering link of a feature behind the sign-in is held at the landing page, not deferred to its launcher
        ContentServer server = new ContentServer(new File(getClass().getResource("/links").toURI()), 0);
        try {
            BaseConfig.OVERRIDE_BASE_URL = true;
            // The base URL override points the account config load at the local server's links
            // resources.
            BaseConfig.setOverridenBaseUrl(server.baseUrl());
            BelravelAccountManager.loadConfig();
            Intent gate = follow("yc://feature/APPETIZE?token=t-1&featureID=STH_HUB");
            // The landing class is named as a string, and the full original link rides along under
            // EXTRA_YCURL.
            assertEquals("com.belravel.nba.mobile.accounts.SSOLandingActivity", gate.getComponent().getClassName());
            assertEquals("yc://feature/APPETIZE?token=t-1&featureID=STH_HUB", gate.getStringExtra(YCUrlResolver.EXTRA_YCURL));
        } finally {
            // The static account config and base URL override are reset so later tests meet no
            // sign-in gate.
            BelravelAccountManager.setConfig(null);
            BaseConfig.OVERRIDE_BASE_URL = false;
            server.stop();
        }
    }
}
