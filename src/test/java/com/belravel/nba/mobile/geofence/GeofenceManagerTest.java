/*
 * Runs the whole geofence path against fakes: a local ContentServer serves the config feed folder,
 * LocationServicesShadows replaces Play services and records each geofencing request, and
 * GeofenceIntentService is driven directly with built transition intents. setUp puts the feature
 * flag and push registration into static state before GeofenceManager.init is called. The test
 * first polls until the config is loaded and a request is recorded, then checks the transitions in
 * order, because the action's single firing and the entered state carry from one step to the next.
 */
package com.belravel.nba.mobile.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.geofence.model.GeofenceConfig;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.stubs.contentserver.ContentServer;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Geofences: the config download and registration, and the enter and exit events the location system sends. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {LocationServicesShadows.Availability.class, LocationServicesShadows.Builder.class},
        instrumentedPackages = {"com.google.android.gms.common"})
public class GeofenceManagerTest {
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Serves the test resources' /venue/geofence folder on local port 8080; tearDown stops it
        // so the port is free for the next test.
        server = new ContentServer(new File(getClass().getResource("/venue/geofence").toURI()), 8080);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Switches on geofenced app events and gives push a registration token and an enabled
        // geofenced push tag, all static settings placed before init runs.
        Config.GEOFENCED_APP_EVENTS_ENABLED = true;
        BetterC2DMManager.init(app);
        BetterC2DMManager.REGISTRATION_KEY = "token-1";
        BetterC2DMManager.getTag(BetterC2DMManager.GEOFENCED_PUSH_TAG).enabled = true;
        // The recorded requests are static, so they are cleared to count only this test's
        // registrations.
        LocationServicesShadows.added.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Builds an intent like the one the location system sends: the transition type plus a list of
    // triggering geofences, each as serialized SafeParcelable bytes, under the extra keys the Play
    // services geofencing event is read from. The circle and expiry are there because
    // Geofence.Builder will not build a geofence without them.
    private static Intent transition(int transition, String regionId) {
        Geofence fence = new Geofence.Builder().setRequestId(regionId).setCircularRegion(40.7505, -73.9934, 300)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
        return new Intent(RuntimeEnvironment.getApplication(), GeofenceIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    @Test
    public void registersFencesAndHandlesEnterAndExit() throws Exception {
        GeofenceManager.init(app);
        GeofenceConfig config = null;
        // Waits up to 200 rounds of 25 ms, about 5 s, sleeping to let background work run and
        // idling the main looper to run what it posts, until the config is loaded and the shadow
        // has recorded a request.
        for (int i = 0; i < 200 && (config == null || LocationServicesShadows.added.isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            config = GeofenceManager.getCurrentConfig(app);
        }
        // If the loop timed out, this check or the size check below fails.
        assertNotNull(config);
        // only the fence with an action or a state is registered, with an enter trigger for its unfired action
        assertEquals(1, LocationServicesShadows.added.size());
        assertEquals("arena-1", LocationServicesShadows.added.get(0).getGeofences().get(0).getRequestId());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, LocationServicesShadows.added.get(0).getInitialTrigger());

        // entering fires the welcome push and exposes the fence's state
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "arena-1")).handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("/venue/drawer.xml", GeofenceManager.getCurrentStatePairs(app).get(GeofenceManager.HOME_GEO_DRAWER_PATH_KEY));

        // the action fires once only; leaving the fence drops its state
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "arena-1")).handleIntent();
        // Still one notification: the second enter fired nothing.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(Geofence.GEOFENCE_TRANSITION_EXIT, "arena-1")).handleIntent();
        assertTrue(GeofenceManager.getCurrentStatePairs(app).isEmpty());

        // an error from the location system, or an unknown region, changes nothing
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "arena-1").putExtra("gms_error_code", 1000)).handleIntent();
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "nowhere")).handleIntent();
        assertTrue(GeofenceManager.getCurrentStatePairs(app).isEmpty());
        // The count unchanged from before shows that neither event posted a push.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
