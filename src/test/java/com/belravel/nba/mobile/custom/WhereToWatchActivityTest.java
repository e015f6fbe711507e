package com.belravel.nba.mobile.custom;

import static com.belravel.nba.mobile.custom.VenueTestSupport.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.custom.msg.WhereToWatchActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/** Where to watch (its link in an MSG app): the providers of the fan's postal code and the team's live airings on the chosen one, from the listings service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhereToWatchActivityTest {
    private ContentServer feeds;
    private ListingsServer listings;
    private String appId;
    private HashMap<String, Object> routes;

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
        // an MSG app, whose home screen joins where-to-watch to the router when it starts
        appId = Config.APP_ID;
        Config.APP_ID = "MSG_NY";
        routes = new HashMap<>((HashMap<String, Object>) ReflectionHelpers.getField(YCUrlResolver.get(), "featureMap"));
        new IntegrationInitializer().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Config.APP_ID = appId;
        ReflectionHelpers.setField(YCUrlResolver.get(), "featureMap", routes);
        feeds.stop();
        listings.stop();
    }

    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static Intent link(String url) {
        return YCUrlResolver.get().resolveUrl(new YCUrl(url), RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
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

        Intent intent = link("yc://feature/TURNER_WHERE_TO_WATCH?title=WHERE%20TO%20WATCH");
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
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/venue-where-to-watch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView channel = channels.getChildAt(0).findViewById(R.id.wtw_channel_item_title);
        TextView numbers = channels.getChildAt(0).findViewById(R.id.wtw_channel_item_number);
        assertTrue(channel.getText().length() > 0 && onScreen(channel));
        assertEquals("4, 12", numbers.getText().toString());
        assertTrue(onScreen(numbers));
    }

    @Test
    public void unknownPostalCodeOffersNoProvider() throws Exception {
        Intent intent = link("yc://feature/TURNER_WHERE_TO_WATCH");
        WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        final Spinner providers = (Spinner) activity.findViewById(R.id.wtw_provider_spinner);
        idleUntil(() -> providers.getAdapter() != null);
        assertEquals(1, providers.getAdapter().getCount());
    }
}
