package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.appetize.AppetizeLauncherActivity;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.depth.DepthChartActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobileapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Links followed through the app's router, from the running application to the screen they open.
 */
@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Intent follow(String link) {
        BaseApplication.urlResolver.intentForUrl(link, app, URLResolver.LaunchType.PUSH_TOP);
        return shadowOf(app).getNextStartedActivity();
    }

    private String homeClass() {
        return YCUrlResolver.get().getHomeActivityClass().getName();
    }

    @Test
    public void featureLinkOpensItsScreen() {
        String link = "yc://feature/DEPTH_CHART?teamID=1610612739";
        Intent started = follow(link);
        assertEquals(DepthChartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1610612739", started.getStringExtra(DepthChartActivity.EXTRA_TEAM_ID));
        assertEquals(link, started.getStringExtra(YCUrlResolver.EXTRA_YCURL));
    }

    @Test
    public void featureWithoutScreenIsHandedOnToHome() {
        Intent started = follow("yc://feature/SCHEDULE?league=WNBA");
        assertEquals(homeClass(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.home_link_label), started.getStringExtra(YCUrlResolver.EXTRA_LINK_LABEL));
        assertEquals("WNBA", started.getStringExtra("YinzMenuActiivty override league param"));
    }

    @Test
    public void actionsDialOpenTheirUrlOrDoNothing() {
        Intent dial = follow("yc://action/PHONE_CALL?number=2125551234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2125551234", dial.getDataString());

        Intent view = follow("yc://action/EXTERNAL_URL?url=https%3A%2F%2Fexample.org%2Fshop");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/shop", view.getDataString());

        assertNull(BaseApplication.urlResolver.intentForUrl("yc://action/NO_OP", app, URLResolver.LaunchType.PUSH_TOP));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mediaLinksOpenThePlayerOrGallery() {
        Intent video = follow("yc://feature/VOD?title=Recap&url=https%3A%2F%2Fexample.org%2Frecap.m3u8");
        assertEquals(ImaVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        MediaItem item = (MediaItem) video.getSerializableExtra("Video player activity extra media item");
        assertEquals("https://example.org/recap.m3u8", item.url);
        assertEquals("Recap", item.title);

        Intent gallery = follow("yc://feature/GALLERY?id=g7&title=Opening%20Night");
        assertEquals(RedesignPhotoThumbsActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("g7", gallery.getStringExtra("Photo thumbs activity extra gallery id"));
        assertEquals(app.getString(R.string.LOADING_PATH_PHOTOS), gallery.getStringExtra("Photo thumbs activity extra path"));
    }

    @Test
    public void integrationLinksReachTheirLaunchers() {
        // the ordering link's own resolver (the sign-in gate) defers it to the Appetize launcher
        new IntegrationInitializer().init(app);
        Intent orders = follow("yc://feature/APPETIZE_ORDERS?token=t-1");
        assertEquals(AppetizeLauncherActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(AppetizeLauncherActivity.Feature.ORDER_HISTORY.name(), orders.getStringExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE));
        assertEquals("t-1", orders.getStringExtra(AppetizeLauncherActivity.EXTRA_API_KEY));

        Intent presence = follow("yc://feature/TM_PRESENCE?clientID=c&teamDisplayName=Knicks");
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), presence.getComponent().getClassName());
    }

    @Test
    public void unknownOrMalformedLinksOpenHome() {
        assertEquals(homeClass(), follow("yc://feature/NO_SUCH_FEATURE?id=1").getComponent().getClassName());
        assertEquals(homeClass(), follow("yc://feature/").getComponent().getClassName());
        assertNull(BaseApplication.urlResolver.intentForUrl("  ", app, URLResolver.LaunchType.PUSH_TOP));
    }
}
