/*
 * Robolectric tests for two screens. On the support screen, tapping the call button must hand off
 * a dial request with a tel: number rather than place the call. On the beacon info screen, the
 * beacon manager must report no support and no transmission, and tapping OK must close the screen.
 * Both tests call initModule() from OrderingTestSupport before building an activity.
 */
package com.valtetro.android;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The support screen's contact actions, and beacon pay where the device cannot advertise. */
@RunWith(RobolectricTestRunner.class)
public class SupportAndBeaconTest extends OrderingTestSupport {

    @Test
    public void supportCallsTheVenueLine() throws Exception {
        initModule();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(app, SupportActivity.class)).setup().get();
        support.findViewById(R.id.btn_call_now).performClick();
        // Robolectric records the intent that the click started instead of launching it, so the
        // test reads it back here.
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the scheme is checked, so the venue's number can change without breaking this test.
        assertTrue(dial.getData().toString().startsWith("tel:"));
    }

    @Test
    public void beaconPayWithoutBluetoothLeDoesNotTransmit() throws Exception {
        initModule();
        BeaconInfoActivity info = Robolectric.buildActivity(BeaconInfoActivity.class,
                new Intent(app, BeaconInfoActivity.class)).setup().get();
        // The same manager is fetched through the activity for both checks, so neither flag may
        // turn true just from opening the screen.
        assertFalse(ClientBeaconManager.getBeaconManager(info).isBeaconSupported());
        assertFalse(ClientBeaconManager.getBeaconManager(info).isDeviceTransmitting());
        info.findViewById(R.id.ok_btn).performClick();
        // isFinishing() turns true once the OK click has asked the activity to finish.
        assertTrue(info.isFinishing());
    }
}
