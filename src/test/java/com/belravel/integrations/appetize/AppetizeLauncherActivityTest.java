package com.belravel.integrations.appetize;

import android.content.Intent;

import com.valtetro.android.OrderingTestSupport;
import com.valtetro.android.RecentOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app's launcher into the ordering module, for a returning user (configuration cached). */
@RunWith(RobolectricTestRunner.class)
public class AppetizeLauncherActivityTest extends OrderingTestSupport {

    @Test
    public void theOrderHistoryFeatureOpensRecentOrders() throws Exception {
        initModule();
        Intent launch = new Intent(app, AppetizeLauncherActivity.class)
                .putExtra(AppetizeLauncherActivity.EXTRA_API_KEY, API_KEY)
                .putExtra(AppetizeLauncherActivity.EXTRA_APPETIZE_FEATURE, "ORDER_HISTORY");
        AppetizeLauncherActivity launcher = Robolectric.buildActivity(AppetizeLauncherActivity.class, launch)
                .setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecentOrdersActivity.class.getName(), next.getComponent().getClassName());
        launcher.onPause();
        assertTrue(launcher.isFinishing());
    }
}
