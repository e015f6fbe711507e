/*
 * Robolectric tests for ExperienceWebViewActivity and the JavaScript bridge it registers on its
 * WebView under "expapp". The bridge exposes the latest location fix, posts local notifications
 * and starts SMS compose intents. start() builds the activity through setup(), which runs create,
 * start and resume. So any permission has to be granted on the shadow application before start()
 * for the activity to see it. The other tests check that the location listener is registered only
 * while the activity lives, and that the permission is requested when it is missing.
 */
package com.zenritor.android.activities;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExperienceModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The controller is returned so that a test can drive later lifecycle steps; open() only needs
     * the activity itself.
     */
    private ActivityController<ExperienceWebViewActivity> start() {
        Intent intent = new Intent(app, ExperienceWebViewActivity.class).putExtra(ExperienceWebViewActivity.EXTRA_URL, "http://127.0.0.1/upgrade");
        return Robolectric.buildActivity(ExperienceWebViewActivity.class, intent).setup();
    }

    private ExperienceWebViewActivity open() {
        return start().get();
    }

    @Test
    public void thePageReachesLocationNotificationsAndMessages() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ExperienceWebViewActivity experience = open();
        // This fetches the same object the page would call as "expapp", and casts it to Bridge so
        // the test can call its methods directly.
        ExperienceWebViewActivity.Bridge page = (ExperienceWebViewActivity.Bridge) shadowOf(experience.webView).getJavascriptInterface("expapp");
        // With no fix yet delivered, the bridge returns null rather than a default position.
        assertNull(page.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7505);
        fix.setLongitude(-73.9934);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated fix reaches the listener registered during setup. It comes back as
        // "latitude,longitude" joined by a comma, with no space.
        assertEquals("40.7505,-73.9934", page.getLocation());

        page.sendLocalNotification("Your upgrade is ready", "Upgrade");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The second argument became the notification title, so the first must be the body.
        assertEquals("Upgrade", shown.extras.getString(Notification.EXTRA_TITLE));

        page.sendMessage("+1 555", "See you there");
        Intent sms = shadowOf(experience).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number goes into the URI percent-encoded: "+" becomes %2B and the space %20.
        assertEquals(Uri.parse("smsto:%2B1%20555"), sms.getData());
        assertEquals("See you there", sms.getStringExtra("sms_body"));
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ExperienceWebViewActivity> experience = start();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Because permission was granted before setup, a listener is already registered.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        experience.pause().stop().destroy();
        // Destroying the activity before any fix arrives must still remove that listener.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionTheLocationIsAskedFor() {
        ExperienceWebViewActivity experience = open();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(experience).getLastRequestedPermission().requestedPermissions);
        // Without the permission, the location module has nothing to report and returns null.
        assertNull(experience.locationModule.getLocation());
    }
}
