/*
 * Tests the web venue locator screen through its LOCATOR link, with the venue feed served from a
 * test resource directory and, in one case, the canned feed switched on by BaseConfig.CANNED.
 * open() resolves the link, builds the activity and waits for the search list to get an adapter,
 * the sign that a feed has loaded. The tests then check search, category browsing, the detail
 * panel and the section dialog. The server is stopped and CANNED is reset after each test, because
 * CANNED is static and would carry over.
 */
package com.belravel.nba.mobile.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.belravel.common.android.util.YCUrl;
import com.facebook.FacebookSdk;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.util.urlresolver.resolvers.WebLocatorResolver;
import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.map.LocatorMapWebView;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The web venue locator, opened by its LOCATOR link, on its venue feed (served on localhost) and on the canned feed. */
@RunWith(RobolectricTestRunner.class)
public class WebLocatorActivityTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Serves the locator resources on a fixed port for the venue feeds.
        server = new ContentServer(new File(getClass().getResource("/venue/locator").toURI()), 18766);
        // the framework's screens share through Facebook, whose SDK the app's start leaves uninitialised
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        // CANNED is a static flag; resetting it here keeps a failed canned test from leaving the
        // canned feed on for later tests.
        BaseConfig.CANNED = false;
    }

    private WebLocatorActivity open(String venueId) throws InterruptedException {
        Intent intent = new WebLocatorResolver().resolve(new YCUrl("yc://feature/LOCATOR?id=" + venueId), RuntimeEnvironment.getApplication());
        WebLocatorActivity activity = Robolectric.buildActivity(WebLocatorActivity.class, intent).setup().get();
        ListView search = (ListView) activity.findViewById(R.id.locator_activity_list_search);
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // time so results posted from loading are delivered; on timeout it returns anyway with the
        // adapter still null.
        for (int i = 0; i < 200 && search.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void searchesAndBrowsesTheVenueFeed() throws Exception {
        WebLocatorActivity activity = open("harbor_arena");
        ListView search = (ListView) activity.findViewById(R.id.locator_activity_list_search);
        LocatorMapWebView map = (LocatorMapWebView) activity.findViewById(R.id.locator_activity_map);
        // The harbor_arena feed yields 5 search entries.
        assertEquals(5, search.getAdapter().getCount());
        // both segments of the title bar (categories, search) take their room
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.fanzone_locator_activity_titlebar_segmented_search).getWidth() > 0);

        // a search word narrows the list and the map's marks
        ((AutoCompleteTextView) activity.findViewById(R.id.locator_activity_input_search_query)).setText("FOOD");
        // FOOD leaves 2 entries, and the map's marks follow the same filter.
        assertEquals(2, search.getAdapter().getCount());
        assertEquals(2, map.getAmenities().size());

        // categories: only those with amenities here; a subcategory shows its amenities
        ListView categories = (ListView) activity.findViewById(R.id.locator_activity_list_categories);
        // 3 top categories; tapping the first goes down to its 2 subcategories, and tapping the
        // first again reaches its single amenity.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Food & Drink", categories.getAdapter().getItem(0));
        shadowOf(categories).performItemClick(0);
        assertEquals(2, categories.getAdapter().getCount());
        shadowOf(categories).performItemClick(0);
        assertEquals(1, categories.getAdapter().getCount());
        assertEquals("Harbor Pizza Co", ((Amenity) categories.getAdapter().getItem(0)).name);

        // a food place tapped on the web map opens its detail panel
        Amenity pizza = (Amenity) search.getAdapter().getItem(0);
        // Called directly in place of the web map's tap callback, with the first entry of the
        // filtered list.
        activity.onAmenityDetailRequested(pizza.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment).isVisible());
    }

    /** The search list's own section button asks for the fan's seat and shows it there. */
    @Test
    public void searchSectionButtonTakesTheSeat() throws Exception {
        WebLocatorActivity activity = open("harbor_arena");
        activity.findViewById(R.id.locator_activity_button_section_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText("101");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed number is shown with a Section prefix, so 101 gives Section 101.
        assertEquals("Section 101", ((EditText) activity.findViewById(R.id.locator_activity_input_search_section)).getText().toString());
    }

    @Test
    public void cannedFeedStandsInAndUnknownVenueLoadsNothing() throws Exception {
        BaseConfig.CANNED = true;
        // With CANNED on, the venue id plays no part: any id gives the 4 canned entries.
        WebLocatorActivity canned = open("anything");
        assertEquals(4, ((ListView) canned.findViewById(R.id.locator_activity_list_search)).getAdapter().getCount());

        BaseConfig.CANNED = false;
        WebLocatorActivity unknown = open("nowhere");
        // An unknown venue without the canned feed never loads, so open() waits its full time and
        // the adapter stays null.
        assertNull(((ListView) unknown.findViewById(R.id.locator_activity_list_search)).getAdapter());
    }
}
