/*
 * Hosts the venue's HTML map and talks to it both ways. The Java side sends levels, places and the
 * seat as JSON arguments to window functions, and the page calls back through the Bridge object
 * registered as locator. setAmenities keeps its own copy of the marked amenities, which the Bridge
 * searches to turn a tapped place id back into a Location for the listener. initMap loads the
 * page, and call's guard skips any function the page has not defined yet.
 */
package com.belravel.nba.mobile.locator.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.data.SeatingLocation;
import com.belravel.nba.mobile.locator.data.Venue;
import com.belravel.nba.mobileapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue's web map (venue_base_url + /map/VENUE_ID.html): the app hands it levels, the places to
 * mark and the fan's seat through JavaScript calls, and the page reports a tapped place back
 * through window.locator.amenityDetail(locationId).
 */
public class MapWebView extends WebView {

    public interface AmenityDetailRequestListener {
        void onAmenityDetailRequested(Location location);
    }

    private AmenityDetailRequestListener listener;
    private ArrayList<Amenity> amenities = new ArrayList<>();

    public MapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads, under the name the page reaches as window.locator.
        addJavascriptInterface(new Bridge(), "locator");
    }

    public void initMap(String venueId) {
        // For example, venue id V1 loads the base URL + "/map/V1.html".
        loadUrl(getResources().getString(R.string.venue_base_url) + "/map/" + venueId + ".html");
    }

    public void setAmenityDetailRequestListener(AmenityDetailRequestListener listener) {
        this.listener = listener;
    }

    public void setLevelData(List<Venue.Level> levels) {
        JSONArray a = new JSONArray();
        for (Venue.Level l : levels) {
            a.put(object("id", l.id, "name", l.name));
        }
        call("setLevels", a.toString());
    }

    /** Marks the places of these amenities. */
    public void setAmenities(List<Amenity> amenities) {
        // A copy, so the Bridge lookup matches what was marked even if the caller's list changes
        // later.
        this.amenities = new ArrayList<>(amenities);
        JSONArray a = new JSONArray();
        for (Amenity amenity : amenities) {
            for (Location l : amenity) {
                // Every place of every amenity is flattened into one array, and each entry carries
                // its amenity's type name.
                a.put(place(l));
            }
        }
        call("setPlaces", a.toString());
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }

    public void setSeatingLocation(SeatingLocation seat) {
        // A null seat sends nothing, so the page's seat is left as it was.
        if (seat != null) {
            call("setSeat", object("name", seat.name, "level", seat.level, "x", seat.x, "y", seat.y).toString());
        }
    }

    /** Centres the map on one place of the amenity. */
    public void snapTo(Amenity amenity, Location location) {
        call("snapTo", place(location).toString());
    }

    private JSONObject place(Location l) {
        return object("id", l.id, "name", l.name, "type", l.parentAmenity.type.name(), "level", l.level, "x", l.x, "y", l.y);
    }

    /**
     * Takes alternating key and value arguments, and keys must be Strings. A JSONException, as for
     * a NaN or infinite float, is rethrown unchecked.
     */
    private static JSONObject object(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private void call(String function, String json) {
        // The json is inlined as a JavaScript literal. The "window.f &&" guard makes the call a
        // no-op when the page has not defined that function, for example before it has loaded. The
        // result callback is null, so return values are dropped.
        evaluateJavascript("window." + function + " && window." + function + "(" + json + ");", null);
    }

    private class Bridge {
        /**
         * WebView invokes this on its own background thread, not the UI thread, so the listener
         * runs on that thread too.
         */
        @JavascriptInterface
        public void amenityDetail(String locationId) {
            for (Amenity a : amenities) {
                for (Location l : a) {
                    // Reports the first place whose id matches; with no listener or no match,
                    // nothing happens.
                    if (l.id.equals(locationId) && listener != null) {
                        listener.onAmenityDetailRequested(l);
                        return;
                    }
                }
            }
        }
    }
}
