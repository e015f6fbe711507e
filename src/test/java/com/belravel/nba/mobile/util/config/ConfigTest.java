/*
 * Tests Config's location start-up and its app-id league checks. initializeLocationState is run
 * three ways. Without the permission, it requests fine location. With a saved preference turning
 * the prompt off, it requests nothing. With the permission granted, it copies the most accurate
 * last known fix into BaseConfig's static fields. The league test swaps the static Config.APP_ID
 * and restores it in a finally block, because that static is shared by every other test in the
 * run.
 */
package com.belravel.nba.mobile.util.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belravel.common.android.util.config.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's location state (the home and onboarding screens set it up through Config) and the
 * league the app belongs to, read from its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void locationRefusedIsAskedForUntilTheUserSaysNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.initializeLocationState(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code and the first requested permission, fine location, are pinned exactly.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Refused with "don't ask again": the home screen turns the prompt off
        activity.getSharedPreferences("Ask Location Permission", Context.MODE_PRIVATE).edit().putBoolean("Ask Location Permission", false).commit();
        // A fresh activity is needed because the last requested permission is tracked per activity
        // shadow; the preference written above lives in the app's private storage, so the new
        // activity sees it.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        Config.initializeLocationState(next);
        // Null means no permission request at all was made.
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void grantedLocationTakesTheMostAccurateLastFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The grant is made on the application, so the permission check made through the activity
        // passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on; the GPS fix claims 8 m accuracy and the network fix 400 m, so the
        // smaller figure, GPS, must win.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 40.7505, -73.9934, 8f));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 40.76, -73.98, 400f));

        Config.initializeLocationState(activity);
        // With the permission already granted, nothing is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Compared with a tolerance of 1e-6 because the values are doubles.
        assertEquals(40.7505, BaseConfig.BEST_LAT, 1e-6);
        assertEquals(-73.9934, BaseConfig.BEST_LONG, 1e-6);
        assertEquals(8f, BaseConfig.CURRENT_ACCURACY, 1e-6);
    }

    /**
     * Builds a last-known fix stamped with the current time, so each fix is current when the test
     * runs.
     */
    private static Location fix(String provider, double lat, double lon, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void leagueComesFromTheAppIdPrefix() {
        // APP_ID is a mutable static, so it is saved here and restored in finally even when an
        // assertion fails.
        String id = Config.APP_ID;
        try {
            // The prefix before the underscore decides the league: "AHL_LV" is an AHL app and not
            // an AFL one.
            Config.APP_ID = "AHL_LV";
            assertTrue(Config.isAHLApp());
            assertFalse(Config.isAFLApp());
            // "NBADL_SXF" matches the D-League check but not NBL, even though "NBL" is not a
            // substring of it.
            Config.APP_ID = "NBADL_SXF";
            assertTrue(Config.isNBADLeagueApp());
            assertFalse(Config.isNBLApp());
            // The "RU" prefix maps to isAllBlacksApp.
            Config.APP_ID = "RU_NZL";
            assertTrue(Config.isAllBlacksApp());
        } finally {
            Config.APP_ID = id;
        }
    }
}
