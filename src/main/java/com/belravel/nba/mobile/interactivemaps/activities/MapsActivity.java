/*
 * Fetches a venue, its points of interest and one GeoJSON document per level on a background task,
 * draws them on the map, and filters the points by keyword as the user types. VenueLoader fills
 * venue and levelGeoJson. onMapReady and onPostExecute both call drawVenue, which does nothing
 * until map and venue are both set, so whichever of the two arrives second does the drawing.
 * Picking a search result records it as the venue's end point, and startNavigation reads the start
 * and end points back into the status line.
 */
package com.belravel.nba.mobile.interactivemaps.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.belravel.nba.mobile.interactivemaps.adapters.POISearchRecyclerViewAdapter;
import com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels.YCGeoJsonEntity;
import com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels.YCGeoJsonEntityFactory;
import com.belravel.nba.mobile.interactivemaps.ycGeoJsonModels.YCGeoJsonEntityFactory.YCGeoJsonEntityType;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenue;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenueLevel;
import com.belravel.nba.mobile.interactivemaps.ycVenueDataModels.YCVenuePOI;
import com.belravel.nba.mobileapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The venue map that InteractiveMapsResolver opens: loads the venue (BASE_URL + VENUE_ID), its
 * points of interest and each level's GeoJSON, puts them on the map and searches the points.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, POISearchRecyclerViewAdapter.SearchAndNavigationFromListListener {
    /**
     * Intent extra keys read in onCreate; both must be non-empty, or the screen only shows the
     * unavailable message.
     */
    public static final String EXTRA_VENUE_ID = "VENUE_ID";
    public static final String EXTRA_BASE_URL = "BASE_URL";

    private GoogleMap map;
    private YCVenue venue;
    /**
     * Parsed GeoJSON keyed by level id, filled during loading and read by drawVenue; a level
     * without an entry is drawn with no features.
     */
    private HashMap<String, JSONObject> levelGeoJson = new HashMap<>();
    private POISearchRecyclerViewAdapter adapter;
    private TextView status;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_maps_activity);
        status = (TextView) findViewById(R.id.interactive_maps_status);
        search = (EditText) findViewById(R.id.interactive_maps_search);
        RecyclerView results = (RecyclerView) findViewById(R.id.interactive_maps_search_recycler_view);
        results.setLayoutManager(new LinearLayoutManager(this));

        // commitNow attaches the fragment synchronously, so getMapAsync is registered on a
        // fragment that is already in the layout.
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.interactive_maps_map, mapFragment).commitNow();
        mapFragment.getMapAsync(this);

        String venueId = getIntent().getStringExtra(EXTRA_VENUE_ID);
        String baseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
        if (TextUtils.isEmpty(venueId) || TextUtils.isEmpty(baseUrl)) {
            status.setText(R.string.interactive_maps_unavailable);
            return;
        }
        // The two extras are joined with no separator, so baseUrl must already end with whatever
        // separates it from the id. For base "maps/" and id "42" the loader fetches
        // "maps/42/venue.json", "maps/42/pois.json" and then "maps/42/levels/<levelId>.json" for
        // each level.
        new VenueLoader().execute(baseUrl + venueId);
    }

    /**
     * Stores the map and tries to draw; if the venue is still loading, drawVenue returns early and
     * onPostExecute draws later.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        drawVenue();
    }

    public YCVenue getVenue() {
        return venue;
    }

    /**
     * Runs the fetches one after another. Any failure (a network error, a non-success status or
     * malformed JSON) ends the whole load with null, which onPostExecute shows as unavailable.
     */
    private class VenueLoader extends AsyncTask<String, Void, YCVenue> {
        @Override
        protected YCVenue doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                YCVenue loaded = YCVenue.createYCVenueInstance(new JSONObject(get(client, urls[0] + "/venue.json")));
                JSONArray pois = new JSONArray(get(client, urls[0] + "/pois.json"));
                ArrayList<YCVenuePOI> poiList = new ArrayList<>();
                // The list keeps every point in file order while the map is keyed by id, so when
                // two points share an id both stay in the list and the later one wins in the map.
                HashMap<String, YCVenuePOI> poiMap = new HashMap<>();
                for (int i = 0; i < pois.length(); i++) {
                    YCVenuePOI poi = new YCVenuePOI(pois.getJSONObject(i));
                    poiList.add(poi);
                    poiMap.put(poi.getId(), poi);
                }
                loaded.setVenuePOIS(poiList);
                loaded.setVenuePOIsHashmap(poiMap);
                // A venue with no levels still loads; it just gets no level GeoJSON, and drawVenue
                // later draws nothing.
                if (loaded.getVenueLevels() != null) {
                    for (YCVenueLevel level : loaded.getVenueLevels()) {
                        levelGeoJson.put(level.getId(), new JSONObject(get(client, urls[0] + "/levels/" + level.getId() + ".json")));
                    }
                }
                return loaded;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Blocks on the call. A non-success status becomes an exception carrying the code and URL,
         * and the response is closed in every case once the body has been read.
         */
        private String get(OkHttpClient client, String url) throws Exception {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new Exception("HTTP " + response.code() + " for " + url);
                }
                return response.body().string();
            } finally {
                response.close();
            }
        }

        @Override
        protected void onPostExecute(YCVenue loaded) {
            venue = loaded;
            if (venue == null) {
                status.setText(R.string.interactive_maps_unavailable);
                return;
            }
            status.setText(venue.getName());
            if (venue.getSearchPlaceholderText() != null) {
                search.setHint(venue.getSearchPlaceholderText());
            }
            // The adapter starts with an empty list, so no results show until text is typed.
            adapter = new POISearchRecyclerViewAdapter(MapsActivity.this, new ArrayList<YCVenuePOI>(), venue);
            adapter.setMyClickListener(MapsActivity.this);
            ((RecyclerView) findViewById(R.id.interactive_maps_search_recycler_view)).setAdapter(adapter);
            // The watcher is attached only here, after a successful load, so search never runs
            // with a null venue or adapter.
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) { search(s.toString()); }
            });
            drawVenue();
        }
    }

    /** Each level gets its GeoJSON layer and a ground overlay for every point of interest on it. */
    private void drawVenue() {
        // Nothing is drawn until both the map callback and the load have happened, which is how
        // the two callers draw exactly once between them.
        if (map == null || venue == null || venue.getVenueLevels() == null) {
            return;
        }
        for (YCVenueLevel level : venue.getVenueLevels()) {
            // The layer starts from an empty JSON object and is filled feature by feature, so only
            // features that map to a known entity type and are not hidden appear.
            GeoJsonLayer layer = new GeoJsonLayer(map, new JSONObject());
            JSONObject collection = levelGeoJson.get(level.getId());
            JSONArray features = collection == null ? null : collection.optJSONArray("features");
            for (int i = 0; features != null && i < features.length(); i++) {
                JSONObject feature = features.optJSONObject(i);
                YCGeoJsonEntityType type = entityType(feature);
                YCGeoJsonEntity entity = type == null ? null : YCGeoJsonEntityFactory.getYCGeoJsonEntity(type, feature);
                if (entity != null && !entity.isHidden()) {
                    layer.addFeature(entity.toGeoJsonFeature());
                }
            }
            layer.addLayerToMap();
            level.setGeoJsonLayer(layer);
            HashMap<YCVenuePOI, GroundOverlay> overlays = new HashMap<>();
            for (YCVenuePOI poi : venue.getVenuePOIS()) {
                if (level.getId().equals(poi.getLevelId()) && poi.getCoordinate() != null) {
                    // Each point on this level that has a coordinate gets the default marker image
                    // as an 8 by 8 ground overlay at z-index 10, which puts it above overlays with
                    // a lower z-index; the overlays are stored on the level, keyed by point.
                    GroundOverlayOptions options = new GroundOverlayOptions().image(BitmapDescriptorFactory.defaultMarker())
                            .position(poi.getCoordinate(), 8, 8).zIndex(10);
                    overlays.put(poi, map.addGroundOverlay(options));
                }
            }
            level.setPOIs(overlays);
        }
    }

    /**
     * Maps a feature's geometry type to an entity type. A null feature, a missing geometry, or any
     * other type such as MultiPoint yields null, and drawVenue then skips that feature.
     */
    private static YCGeoJsonEntityType entityType(JSONObject feature) {
        JSONObject geometry = feature == null ? null : feature.optJSONObject("geometry");
        String type = geometry == null ? "" : geometry.optString("type");
        switch (type) {
            case "Point": return YCGeoJsonEntityType.POINT;
            case "LineString": return YCGeoJsonEntityType.LINE_STRING;
            case "Polygon": return YCGeoJsonEntityType.POLYGON;
            case "MultiPolygon": return YCGeoJsonEntityType.MULTI_POLYGON;
            default: return null;
        }
    }

    /**
     * Matches the trimmed query against each point's keywords; for "  gate " the points are
     * searched with "gate". A blank or whitespace-only query empties the list, and points without
     * keywords never match.
     */
    private void search(String query) {
        ArrayList<YCVenuePOI> found = new ArrayList<>();
        if (query.trim().length() > 0) {
            for (YCVenuePOI poi : venue.getVenuePOIS()) {
                if (poi.getKeywords() != null && poi.searchOnKeywords(query.trim())) {
                    found.add(poi);
                }
            }
        }
        adapter.updateData(found);
        adapter.notifyDataSetChanged();
    }

    /**
     * Records the tapped point as the route's end point and shows its title; the start point is
     * left as it was.
     */
    @Override
    public void onPOISearchListItemClicked(YCVenuePOI poiInfo) {
        venue.setEndPoint(poiInfo);
        status.setText(poiInfo.getTitle());
    }

    /**
     * Returns the names of the levels whose ids appear in levelIds, in the venue's level order,
     * joined by ", ". For ids ["L2", "L1"] with levels L1 "Concourse" and L2 "Upper" it gives
     * "Concourse, Upper"; a null list gives an empty string.
     */
    @Override
    public String getLevelName(ArrayList<String> levelIds) {
        ArrayList<String> names = new ArrayList<>();
        for (YCVenueLevel level : venue.getVenueLevels()) {
            if (levelIds != null && levelIds.contains(level.getId())) {
                names.add(level.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public void startNavigation() {
        // Shows the route text with the start and end titles, using an empty string for either end
        // that is not set.
        YCVenuePOI start = venue.getStartPoint(), end = venue.getEndPoint();
        status.setText(getString(R.string.interactive_maps_route, start == null ? "" : start.getTitle(), end == null ? "" : end.getTitle()));
    }
}
