/*
 * Opens the events module. With both location permissions denied, it checks that the single event
 * leads straight to LevelActivity and saves its venue, venue 1. The permission request is the
 * first started intent and is removed before waiting for the real next screen.
 */
package com.valtetro.android;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The events module; the only event tonight leads straight to its venue's seat choice. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends OrderingTestSupport {

    @Test
    public void theOnlyEventOpensItsVenuesLevelChoice() throws Exception {
        initModule();
        AppetizeSession.getInstance(app).openAppetizeEventsModule(app);
        Intent events = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());

        final ActivityController<EventsActivity> c = Robolectric.buildActivity(EventsActivity.class, events).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
        c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(c.get()).getNextStartedActivity(); // the permission request itself
        // peek leaves the intent queued, so the getNextStartedActivity that follows still reads
        // it.
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent level = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(1, AppUtil.getSavedVenue(app).getId());
    }
}
