package com.belravel.nba.mobile.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.custom.msg.WhereToWatchActivity;
import com.belravel.nba.mobile.custom.msg.WhereToWatchResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.belravel.stubs.listings.ListingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Where to watch: the providers of the fan's postal code and the team's live airings on the chosen one, from the listings service. */
@RunWith(RobolectricTestRunner.class)
public class WhereToWatchActivityTest {
    private ContentServer feeds;
    private ListingsServer listings;

    @Before
    public void setUp() throws Exception {
        feeds = new ContentServer(new File(getClass().getResource("/venue/custom").toURI()), 18766);
        listings = new ListingsServer(18767, "venue-listings-key");
        com.belravel.common.android.util.config.BaseConfig.OVERRIDE_BASE_URL = true;
        com.belravel.common.android.util.config.BaseConfig.setOverridenBaseUrl(feeds.baseUrl());
        // the Facebook SDK's init provider does this in a built app (YinzActivity opens its share dialog)
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.setApplicationId("0");
            com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void tearDown() {
        feeds.stop();
        listings.stop();
    }

    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsProvidersAndTheLiveAiringsOfTheChosenOne() throws Exception {
        listings.addLineup("10001", "USA-NY123-X", "Harbor Cable", "m1");
        listings.addLineup("10001", "USA-NY123-L", "Harbor Cable Local", "m1");
        listings.addLineup("10001", "USA-NJ9-DEFAULT", "Jersey TV", "m2");
        long day = 24L * 60 * 60 * 1000;
        listings.addAiring("10000", "USA-NY123-X", "EP1", "Hawks at Boston", utc(System.currentTimeMillis() + day), "HRBR", true, "12", "4");
        listings.addAiring("10000", "USA-NY123-X", "EP2", "Hawks classic replay", utc(System.currentTimeMillis() + day), "HRBR", false, "4");
        listings.addAiring("10000", "USA-NY123-X", "EP3", "Hawks in a month", utc(System.currentTimeMillis() + 30 * day), "HRBR", true, "4");

        Intent intent = new WhereToWatchResolver().resolve(new YCUrl("yc://feature/TURNER_WHERE_TO_WATCH?title=WHERE%20TO%20WATCH"), RuntimeEnvironment.getApplication());
        final WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        final Spinner providers = (Spinner) activity.findViewById(R.id.wtw_provider_spinner);
        idleUntil(() -> providers.getAdapter() != null);
        // the placeholder and the two providers, the local variant of a line-up with an -X variant left out
        assertEquals(3, providers.getAdapter().getCount());
        assertEquals("WHBR 660", ((TextView) activity.findViewById(R.id.wtw_radio_label)).getText().toString().replace("RADIO: ", ""));

        providers.setSelection(1);
        final LinearLayout list = (LinearLayout) activity.findViewById(R.id.wtw_list);
        idleUntil(() -> list.getChildCount() > 0);
        // only the live airing inside the next two weeks, channels in number order
        assertEquals(1, list.getChildCount());
        assertEquals("Hawks at Boston", ((TextView) list.getChildAt(0).findViewById(R.id.wtw_item_title)).getText().toString());
        LinearLayout channels = list.getChildAt(0).findViewById(R.id.wtw_item_channel_list);
        assertEquals("4, 12", ((TextView) channels.getChildAt(0).findViewById(R.id.wtw_channel_item_number)).getText().toString());
    }

    @Test
    public void unknownPostalCodeOffersNoProvider() throws Exception {
        Intent intent = new WhereToWatchResolver().resolve(new YCUrl("yc://feature/TURNER_WHERE_TO_WATCH"), RuntimeEnvironment.getApplication());
        WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        final Spinner providers = (Spinner) activity.findViewById(R.id.wtw_provider_spinner);
        idleUntil(() -> providers.getAdapter() != null);
        assertEquals(1, providers.getAdapter().getCount());
    }
}
