/*
 * Parses the geofence config feed from test resources into a fresh GeofenceConfig before each
 * test, then checks the lookups that registration rests on and the marks that transitions change.
 * Lookups go by region id (arena-1) or by fence id (arena), and a fence's Android geofence is
 * registered under its region id. Marking an action triggered, or a fence entered or exited,
 * changes the config, which is why it is parsed again for every test.
 */
package com.belravel.nba.mobile.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.geofence.model.GeofenceConfig;
import com.belravel.nba.mobile.geofence.model.YCGeofence;
import com.belravel.nba.mobile.geofence.model.YCGeofenceAction;
import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/** The rules that geofence registration and transitions rest on, read from the geofence config feed. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceConfigTest {
    private GeofenceConfig config;

    @Before
    public void setUp() {
        InputStream in = getClass().getResourceAsStream("/venue/geofence/geofences.xml");
        // The \A delimiter makes the Scanner's single token the whole stream, so the entire XML
        // reaches NodeFactory at once.
        config = new GeofenceConfig(NodeFactory.nodeFromString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
    }

    /**
     * Only latitude and longitude are set, so containment is checked on coordinates alone.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void fencesActionsAndStatesAreFoundByRegion() {
        assertEquals(2, config.getAllGeofences().size());
        YCGeofence arena = config.getGeofenceForRegionId("arena-1");
        assertEquals("arena", arena.id);
        // An unknown region yields null rather than an exception.
        assertNull(config.getGeofenceForRegionId("nowhere"));
        assertEquals(1, config.getActionsForRegionId("arena-1").size());
        assertTrue(config.getActionsForRegionId("plaza-1").isEmpty());
        assertEquals(1, config.getStatesForRegionId("arena-1").size());

        // a fence is registered with one Android geofence per region, for as long as its actions run
        List<Geofence> fences = arena.toAndroidGeofences(config.getLongestDurationForGeofenceId("arena"));
        assertEquals("arena-1", fences.get(0).getRequestId());
        assertEquals(0, config.getLongestDurationForGeofenceId("plaza"));

        // 300 m around the arena: a point 100 m away is inside, one 1 km away is not
        assertTrue(arena.contains(at(40.7514, -73.9934)));
        assertFalse(arena.contains(at(40.7595, -73.9934)));
    }

    @Test
    public void anActionFiresUpToItsMaximumAndEnterIsMarkedOnce() {
        YCGeofence arena = config.getGeofenceForRegionId("arena-1");
        // Before any firing the arena's action still has triggers left, so the fence needs
        // registering and asks for an initial enter trigger; plaza has none.
        assertTrue(config.hasUnexpiredActionTriggersForFence("arena"));
        assertFalse(config.hasUnexpiredActionTriggersForFence("plaza"));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, config.getInitialTriggerForFenceId("arena"));

        YCGeofenceAction welcome = config.getActionsForRegionId("arena-1").get(0);
        // Marking returns true and counts the firing on the action itself, taking timesTriggered
        // from 0 to 1; since that one firing exhausts it below, this feed allows the welcome
        // action a single firing.
        assertTrue(config.markActionTriggered(welcome));
        assertEquals(1, welcome.timesTriggered);
        // fired as often as allowed: no longer a reason to register the fence, no initial enter
        assertFalse(config.hasUnexpiredActionTriggersForFence("arena"));
        // 0 means no initial trigger is asked for.
        assertEquals(0, config.getInitialTriggerForFenceId("arena"));

        // Enter and exit marks return true only when they change the fence's state, so a repeated
        // enter or a repeated exit returns false.
        assertTrue(config.markEnterGeofence(arena));
        assertFalse(config.markEnterGeofence(arena));
        assertTrue(config.markExitGeofence(arena));
        assertFalse(config.markExitGeofence(arena));
    }
}
