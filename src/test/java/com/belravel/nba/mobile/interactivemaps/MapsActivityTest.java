/*
 * Checks that MapsActivity loads a venue from a ContentServer serving the /venue/maps test
 * resource folder, draws each level's features, searches points of interest and reports failures.
 * Each test gets its own server on a free port, started in startServer and stopped in stopServer.
 * The open helper builds the activity with optional extras and polls until the status text fills.
 * The first test drives the search box, lays out the results list by hand and taps its rows; the
 * second opens the map with no extras and with an unknown venue.
 */
package com.belravel.nba.mobile.interactivemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.nba.mobile.interactivemaps.activities.MapsActivity;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenue;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenueLevel;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;
import com.google.maps.android.data.geojson.GeoJsonFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The venue map as InteractiveMapsResolver opens it (VENUE_ID and BASE_URL extras), on a feed served on localhost. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The server for the running test; startServer replaces it before each test.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port, and baseUrl() then reports it. The folder is
        // reached through a file URI, so the test resources must be a plain directory.
        server = new ContentServer(new File(getClass().getResource("/venue/maps").toURI()), 0);
    }

    @After
    public void stopServer() {
        // Stopping after each test frees the port before the next test's server starts.
        server.stop();
    }

    /**
     * A null argument leaves that extra out, which is how the error test opens the map without a
     * venue or base URL.
     */
    private MapsActivity open(String venueId, String baseUrl) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
        if (venueId != null) intent.putExtra("VENUE_ID", venueId);
        if (baseUrl != null) intent.putExtra("BASE_URL", baseUrl);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.interactive_maps_status);
        // Loading ends by setting the status, either to the venue name or to the unavailable
        // message. This polls up to 100 times, 50 ms apart (about 5 s), running the main looper so
        // posted results land. If the text is still empty, it returns anyway and the caller's
        // assertions fail.
        for (int i = 0; i < 100 && status.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void loadsVenueDrawsLevelsAndSearchesPoints() throws Exception {
        MapsActivity activity = open("harbor", server.baseUrl() + "/");
        YCVenue venue = activity.getVenue();
        assertEquals("Harbor Arena", ((TextView) activity.findViewById(R.id.interactive_maps_status)).getText().toString());
        assertEquals("Find food, restrooms...", ((EditText) activity.findViewById(R.id.interactive_maps_search)).getHint().toString());

        // level 1: the polygon and the line string are drawn, the hidden polygon is not; its point of interest gets an overlay
        YCVenueLevel main = venue.getVenueLevels().get(0);
        // The features are counted by walking the layer; 2 means the hidden polygon was left out.
        int features = 0;
        for (GeoJsonFeature f : main.getGeoJsonLayer().getFeatures()) features++;
        assertEquals(2, features);
        assertEquals(1, main.getPOIs().size());
        // The POI map's keys are the point objects, so the first key's id is checked.
        assertEquals("p1", main.getPOIs().keySet().iterator().next().getId());

        // search by keyword, case-insensitive: "food" finds the stand and the club
        ((EditText) activity.findViewById(R.id.interactive_maps_search)).setText("FOOD");
        RecyclerView results = activity.findViewById(R.id.interactive_maps_search_recycler_view);
        // Without a measure and a layout the list makes no child views, and getChildAt would
        // return null below. The 480 by 800 box gives it room for both rows.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        // "FOOD" in capitals still finds two matches, so the search ignores case.
        assertEquals(2, results.getAdapter().getItemCount());
        // the club (a polygon) spans both levels and is named with its subtitle
        TextView clubName = results.getChildAt(1).findViewById(R.id.interactive_maps_search_recycler_view_poi_name);
        TextView clubLevel = results.getChildAt(1).findViewById(R.id.interactive_maps_search_recycler_view_poi_level);
        assertEquals("Harbor Club", clubName.getText().toString());
        assertEquals("Main Concourse, Upper Concourse", clubLevel.getText().toString());

        // tapping a result chooses it as the destination
        results.getChildAt(0).findViewById(R.id.interactive_maps_search_recycler_view_linear_layout).performClick();
        // The tap records the end point, and the status then shows its name.
        assertEquals("p1", venue.getEndPoint().getId());
        assertEquals("Harbor Pizza", ((TextView) activity.findViewById(R.id.interactive_maps_status)).getText().toString());

        // with navigation on, a tap makes the result the start of the route
        venue.setNavigationActive(true);
        results.getChildAt(1).findViewById(R.id.interactive_maps_search_recycler_view_linear_layout).performClick();
        // The route reads "From start to end": the club from this tap, the pizza kept as the end
        // point from the previous tap.
        assertEquals("From Club to Harbor Pizza", ((TextView) activity.findViewById(R.id.interactive_maps_status)).getText().toString());

        // clearing the query empties the results
        ((EditText) activity.findViewById(R.id.interactive_maps_search)).setText(" ");
        // A lone space counts as an empty query and clears the list.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void missingVenueOrFeedShowsTheError() throws Exception {
        // The expected text is read from the app's string resources, so the check follows that
        // string.
        String unavailable = RuntimeEnvironment.getApplication().getString(R.string.interactive_maps_unavailable);
        MapsActivity noExtras = open(null, null);
        assertEquals(unavailable, ((TextView) noExtras.findViewById(R.id.interactive_maps_status)).getText().toString());
        assertNull(noExtras.getVenue());

        // The server is running, but it has no venue document for "nowhere".
        MapsActivity unknownVenue = open("nowhere", server.baseUrl() + "/");
        assertEquals(unavailable, ((TextView) unknownVenue.findViewById(R.id.interactive_maps_status)).getText().toString());
        assertNull(unknownVenue.getVenue());
    }
}
