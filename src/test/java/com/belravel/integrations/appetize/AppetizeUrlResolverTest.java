/*
 * Checks that resolving an Appetize link returns an intent for AppetizeLauncherActivity carrying
 * the link's token and venue, and that the resolve call also sets up the shared AppetizeSession in
 * the background, which the test waits for. A second resolver, for venues, then marks the VENUES
 * feature in its intent and sets the launcher's static inVenueOnly flag.
 */
package com.belravel.integrations.appetize;

import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.OrderingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The link that the router hands over starts the module (its configuration download) and
 * leads to the launcher with the link's token and venue.
 */
@RunWith(RobolectricTestRunner.class)
public class AppetizeUrlResolverTest extends OrderingTestSupport {

    @Test
    public void theLinkInitialisesTheModuleAndTargetsTheLauncher() throws Exception {
        Intent launch = new AppetizeUrlResolver(false, 0)
                .resolve(new YCUrl("yc://APPETIZE?token=" + API_KEY + "&venue_id=1"), app);
        assertEquals(AppetizeLauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(API_KEY, launch.getStringExtra(AppetizeLauncherActivity.EXTRA_API_KEY));
        assertEquals("1", launch.getStringExtra(AppetizeLauncherActivity.EXTRA_VENUE_ID));
        // The session settings are filled asynchronously, so the test polls instead of asserting
        // at once; a direct check would race the download.
        waitFor(() -> "sdk_client_android".equals(
                AppetizeSession.getInstance(app).getAppetizeSettings().getSourceJSONParameter()));

        Intent venues = new AppetizeVenuesUrlResolver(true, 0).resolve(new YCUrl("yc://APPETIZE?token=" + API_KEY), app);
        assertEquals(AppetizeLauncherActivity.Feature.VENUES.name(),
                venues.getStringExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE));
        assertEquals(true, AppetizeLauncherActivity.inVenueOnly);
    }
}
