/*
 * Checks the module's entry steps. After the configuration download, the venues module opens on
 * the backend's venues, and choosing one saves it and opens its counters. A bad API key instead
 * fails initialization with a configuration-parsing reason.
 */
package com.valtetro.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The module's entry, its configuration download and the opening of the venues module. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends OrderingTestSupport {

    @Test
    public void configurationDownloadOpensVenuesWithTheBackendsVenues() throws Exception {
        initModule();
        // The session's settings report "sdk_client_android" as the source parameter.
        assertEquals("sdk_client_android", AppetizeSession.getInstance(app).getAppetizeSettings().getSourceJSONParameter());

        ConfigurationDownloadActivity download = Robolectric.buildActivity(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra(AppetizeSession.MODULE_TYPE,
                        AppetizeSession.VENUES_MODULE)).setup().get();
        // The download screen starts the venues screen as its next activity.
        Intent next = shadowOf(download).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VenuesActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VenuesActivity> venues = Robolectric.buildActivity(VenuesActivity.class, next).setup();
        // the user turns the location request down: the venues come without distances
        ShadowActivity.PermissionsRequest request = shadowOf(venues.get()).getLastRequestedPermission();
        // Both requested permissions are denied, so the list loads without a location.
        venues.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The first started intent is the permission request. It is removed here so the next read
        // returns the screen a tap opens.
        shadowOf(venues.get()).getNextStartedActivity(); // the permission request itself
        final RecyclerView list = (RecyclerView) venues.get().findViewById(R.id.venue_list);
        // the campuses tab, shown first, lists the campus; the stadium is on the other tab
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent counters = shadowOf(venues.get()).getNextStartedActivity();
        assertEquals(CountersActivity.class.getName(), counters.getComponent().getClassName());
        // The tapped campus row is venue 2, and tapping it saves that venue.
        assertEquals(2, AppUtil.getSavedVenue(app).getId());
    }

    @Test
    public void aWrongApiKeyFailsTheConfigurationDownload() throws Exception {
        // -1 means the callback has not been called yet. Any real reason or the success marker
        // ends the wait.
        final int[] reason = {-1};
        AppetizeSession.initAppetize(app, "not-our-key", false, new AppetizeSession.InitializationCallback() {
            @Override
            public void onSuccess(android.content.Context context) {
                // Success writes 100, which is not the expected reason. The test then fails at the
                // assertion instead of waiting forever.
                reason[0] = 100;
            }

            @Override
            public void onFailure(android.content.Context context, int why) {
                reason[0] = why;
            }
        });
        waitFor(() -> reason[0] != -1);
        assertEquals(AppetizeSession.InitializationCallback.CONFIGURATION_PARSING, reason[0]);
    }
}
