/*
 * Decides whether the user is inside a venue. It either gets a location fix, or on Wi-Fi-first
 * venues no real fix, and sends it on a background thread to a location-check URL. The in-venue
 * flag and venue status read from the response go into static fields that every instance shares.
 * venueCheck picks the Wi-Fi path or the fix path. The fix path reuses an unexpired cached fix
 * when a status is already known; otherwise it asks YinzGeoDispatcher for a network fix under a
 * timeout. Each fix goes to checkExistingLocation, which steps between network and GPS while the
 * server returns no usable status. Both paths end in onLocationSuccess or onLocationFailure, which
 * reset the request flags, hide the spinner, set the AdService flags, notify and drop the one-shot
 * listener, and cancel the outstanding fix request.
 */
package com.belravel.common.android.location;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Base Geo-fenced venue Activity class, containing all methods for location determination
 * and status resolution for venues in which geo-fencing is desired
 */

public abstract class GeoFencedVenueRxActivity<T> extends RxLoadingActivity<T> implements YinzLocationManager.GeoPositionFixClientListener {

    /**
     * Keeps the fixing spinner from being posted twice; set when the spinner is posted in
     * updateLocation and cleared in onLocationSuccess and onLocationFailure.
     */
    private boolean geoDialogShowing = false;
    /**
     * Set true whenever a new fix is requested; set false on success, on failure and when the
     * requested provider is disabled.
     */
    private boolean activeLocationRequest = false;

    /**
     * Read by both check paths: the fix path passes it through ConnectionFactory.urlToHttps, while
     * the Wi-Fi path uses it as given.
     */
    public static String LOC_CHECK_URL;
    /**
     * Static, so a status learned in one activity is seen by all others; it starts as UNKNOWN and
     * is replaced only through setVenueStatus.
     */
    private static BaseConfig.VenueStatus VENUE_STATUS = BaseConfig.VenueStatus.UNKNOWN;

    /**
     * 1000 * 60 * 90 = 5,400,000 ms; LocationCache.isExpired uses it both in updateLocation and in
     * locationIsUnknown.
     */
    public static int CACHE_EXPIRATION_MILLIS = 1000 * 60 * 90; // 90 minutes

    /**
     * 900000 = 15 * 60 * 1000; every Params built in this class uses this max age with the two
     * accuracy values below.
     */
    public static long MAX_AGE_OF_FIX_MILLIS = 900000L; // 15 minutes (in milliseconds)
    public static float MIN_ACCURACY = 150; // 150 metres
    public static float DESIRABLE_VENUE_CHECK_ACCURACY = 50; // 50 metres

    /**
     * Taken from the InVenue attribute; userIsInVenue ORs it with the venue status, so either one
     * alone counts as in venue.
     */
    private static boolean IN_VENUE = false;

    // Text Strings for LBS prompts
    public static String LBS_SETTINGS_TITLE;
    /**
     * When any of these four strings is null, checkLbsSettings or checkWifiSettings shows built-in
     * English text instead.
     */
    public static String LBS_SETTINGS_DESCRIPTION;
    public static String WIFI_SETTINGS_TITLE;
    public static String WIFI_SETTINGS_DESCRIPTION;

    public GeoFencedVenueRxActivity() {

    }

    /**
     * Set false only by onLocationSuccess; set true by onLocationFailure and by locationIsUnknown
     * when the cache has expired.
     */
    private boolean locationUnknown = true;

    /**
     * getNewLocation picks the timeout by provider: 60 s for GPS and 30 s for network or any other
     * provider.
     */
    private static final long GPS_FIX_TIMEOUT_MILLIS = 60000L;
    private static final long NETWORK_FIX_TIMEOUT_MILLIS = 30000L;

    private Toast debugToast;
    // Geo Position Fix Request ID
    private String requestId;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity; all fix
     * timeouts run through it.
     */
    private Handler handler = new Handler();

    /**
     * One-shot: success and failure each notify it at most once and then null it, so later timer
     * or retry results reach no one.
     */
    private LocationUpdateListener listener = null;

    /**
     * Start venue status determination. This will launch an asychronous check of the user's location
     *
     * @param listener      a listener for updates to the user's location
     */
    public void venueCheck(boolean showLbsPrompt, LocationUpdateListener listener, boolean bypassCache) {
        // Delegates with the spinner turned off.
        venueCheck(showLbsPrompt, false, listener, bypassCache);
    }

    /**
     * Picks the check path. A 4G venue that is not hybrid goes straight to updateLocation. A
     * hybrid venue first sets hybrid_venue_trying_wifi and runs the Wi-Fi check; if that check
     * leaves the status unknown, it falls back to updateLocation. A venue without 4G always uses
     * the Wi-Fi check. enableLBSPopups is reset to false here, so fix requests and the Wi-Fi
     * prompt check start with prompts off.
     */
    public void venueCheck(boolean showLbsPrompt, boolean showSpinner, LocationUpdateListener listener, boolean bypassCache) {
        this.showSpinner = showSpinner;
        this.enableLBSPopups = false;
        this.listener = listener;

        // Example: VENUE_HAS_4G true and VENUE_IS_HYBRID true with the flag false gives the Wi-Fi
        // branch. A second call made while the flag is still true, during a Wi-Fi check, requests
        // a fix directly instead.
        if (BaseConfig.VENUE_HAS_4G && (!BaseConfig.VENUE_IS_HYBRID || hybrid_venue_trying_wifi)) {
            updateLocation(bypassCache);
        } else {
            if (BaseConfig.VENUE_IS_HYBRID) {
                hybrid_venue_trying_wifi = true;
            }
            venueCheckForWifiOnlyVenue(bypassCache);
        }
    }

    /**
     * Three outcomes. With the cache expired or bypassed, a fresh fix is requested. With a cached
     * location and a known status, the cached location is reused with no server call. In any other
     * case, a fresh fix is requested as in the first case.
     */
    protected void updateLocation(boolean bypassCache) {
        if (LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) || bypassCache) {
            if (bypassCache) {
                DLog.v("GeoCheck", "CACHE BYPASSED: Starting new request");
            } else {
                DLog.v("GeoCheck", "CACHE EXPIRED: Starting new request");
            }
            activeLocationRequest = true;
            LocationCache.clear(this);

            // The spinner is posted only when requested and not already up, so repeated requests
            // within one check show it once.
            if (this.showSpinner && !geoDialogShowing) {
                geoDialogShowing = true;
                this.postShowGeoFixingSpinner();
            }

            getNewLocation();

        } else {
            Location location = LocationCache.retrieve(this);
            // Both conditions are needed: a cached fix alone is not enough unless an earlier
            // server response, kept in the static status, gave IN_VENUE or OUT_OF_VENUE.
            if (location != null && venueStatusKnown()) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(location.getTime());
                // BaseConfig gets the cached fix's own timestamp, not the current time.
                BaseConfig.updateBestLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), cal);
                DLog.v("GeoCheck", "CACHE VALID: Using Cached Location from : " + cal.toString());
                onLocationSuccess();
            } else {
                DLog.v("GeoCheck", "CACHE IS EMPTY: Starting new request");

                activeLocationRequest = true;
                LocationCache.clear(this);

                if (this.showSpinner && !geoDialogShowing) {
                    geoDialogShowing = true;
                    this.postShowGeoFixingSpinner();
                }

                getNewLocation();
            }
        }

    }
    /* NEW GEO FIX REQUEST ROUTINES */

    /**
     * Creates a request for new location fix from the YinzLocationManager
     */
    protected void getNewLocation() {
        // Every first attempt uses the network provider; GPS is reached only through the retry
        // steps in checkExistingLocation.
        YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
        getNewLocation(YinzLocationManager.Provider.NETWORK, params, this.enableLBSPopups);
    }

    /**
     * Creates a request for new location fix from the YinzLocationManager
     *
     * @param provider   location provider to use
     * @param params     Parameters to specify for geo fix
     * @param showPrompt whether if LBS is disabled, we should prompt the user to enable
     */
    protected void getNewLocation(YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean showPrompt) {
        // Defaults to a non-fresh request.
        getNewLocation(provider, params, showPrompt, false);
    }

    protected void getNewLocation(YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean showPrompt, boolean fresh) {
        // Defaults to creating a new dispatcher request rather than reusing one.
        getNewLocation(provider, params, showPrompt, fresh, null);
    }


    /**
     * When the provider is enabled, this dispatches through the dispatcher singleton and stores
     * the returned id in requestId. A retry reuses the given request object; otherwise a
     * LIVE_VIDEO request is built with this activity as listener. When the provider is disabled,
     * it fails at once with resolved false, which reaches the listener as lbsEnabled false.
     */
    protected void getNewLocation(YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean showPrompt, boolean fresh, YinzLocationManager.GeoFixRequest existing_request) {
        DLog.v("GeoCheck", "GEOFENCED: Requesting new location fix for GeoFencedActivity for provider: " + provider.toString());

        // if the provider is enabled
        if (checkLbsSettings(provider, showPrompt)) {
            DLog.v("GeoCheck", "GEOFENCED: Dispatching new request from getNewLocation");

            long timeout;

            // Request new fix from YinzLocationManager
            if (provider == YinzLocationManager.Provider.GPS) {
                timeout = GPS_FIX_TIMEOUT_MILLIS;
            } else {
                timeout = NETWORK_FIX_TIMEOUT_MILLIS;
            }

            // Reusing the request object carries the provider and params that
            // checkExistingLocation set on it just before the call.
            if (existing_request != null) {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(existing_request, fresh);
            } else {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.LIVE_VIDEO, params, this, provider, fresh);
            }

            // set a timeout for this fix request using the defined GPS/Network timeouts. If the fix doesn't arrive in that time, give up
            handler.removeCallbacksAndMessages(null);
            // Every pending callback on the handler was removed just above, so only the latest
            // request's timeout stays armed. When it fires, failure is reported only if
            // cancelSingleFixRequest returns true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // requestId is read when the timer fires; an earlier timer is removed when a
                    // later request posts its own.
                    DLog.v("GeoCheck", "Cancelling [" + provider.name() + "] listener after fix request timed out");
                    if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                        onLocationFailure(true);
                    }
                }
            }, timeout);
        }
        // if the provider is not enabled, fail the request
        else {
            // onLocationFailure already clears activeLocationRequest; it is cleared again here
            // after the listener has been notified.
            onLocationFailure(false);
            activeLocationRequest = false;
        }
    }

    /**
     * Callback for successful geo fix
     *
     * @param location Location of fix
     */
    @Override
    public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest original_request) {
        if (location != null) {
            DLog.v("GeoCheck", "GEOFENCED: Acceptible position returned [provider: " + location.getProvider() + "]");
        } else {
            DLog.v("GeoCheck", "GEOFENCED: Acceptible position returned, location is null");
        }
        // A null location is passed on too; VenueCheckLocationThread then answers with
        // RESPONSE_CODE_NULL_LOCATION and an empty Node, so the callback sees a non-null node.
        checkExistingLocation(original_request, location);
    }

    /**
     * Starts a VenueCheckLocationThread for the fix. Its callback runs on that worker thread, so
     * the status update, the cache write, the retries and the listener call all happen off the
     * thread that asked for the fix.
     */
    private void checkExistingLocation(final YinzLocationManager.GeoFixRequest original_request, final Location location) {
        DLog.v("GeoCheck", "GEOFENCED: Checking existing location at /YinzNode for GeoFencedActivity");

        String locationCheckUrl = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
        VenueCheckLocationThread locationThread = new VenueCheckLocationThread(locationCheckUrl, location, new GeoFencedVenueActivity.CheckLocationCallback() {
            @Override
            public void onCheckLocationComplete(int responseCode, Node responseNode, double latitude,
                                                double longitude, double accuracy, Calendar calendar) {
                // A null response ends the check as a failure.
                if (responseNode == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM CHECK WAS NULL");
                    onLocationFailure(true);
                    return;
                } else {
                    // Only a 200 response with a YinzNode child changes the static in-venue flag
                    // and status; any other response leaves the values from an earlier check in
                    // place.
                    if (responseCode == HttpURLConnection.HTTP_OK &&
                            responseNode.hasChildWithName("YinzNode")) {
                        Node yinzNode = responseNode.getChildWithName("YinzNode");
                        DLog.v("Geo", "Yinz node: " + yinzNode.toNetworkString());
                        updateNode(yinzNode);
                    } else if (responseCode == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                        DLog.v("GeoCheck", "LOCATION WAS NULL");
                    }
                }
                DLog.v("GeoCheck", "GEOFENCED: BelraVel server returned code " + responseCode + " status = " + venueStatus().name());

                // Valid status, proceed
                if (venueStatusKnown()) {
                    // BaseConfig gets the fix time through calendar, but the cache is stamped with
                    // the current Date, so cache expiry counts from the time of the check.
                    BaseConfig.updateBestLocation(latitude, longitude, (float) accuracy, calendar);
                    DLog.v("GeoCheck", "Persisting location in cache for known venue status");
                    Date d = new Date();
                    LocationCache.persist(GeoFencedVenueRxActivity.this, latitude, longitude, accuracy, d);

                    onLocationSuccess();
                } else { // accuracy failure from server
                    DLog.v("GeoCheck", "GEOFENCED: BelraVel server says location accuracy insufficient");
                    if (original_request != null) {
                        if (original_request.provider == YinzLocationManager.Provider.NETWORK && !original_request.force_update) {
                            DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                            original_request.params = params;
                            original_request.provider = YinzLocationManager.Provider.GPS;
                            getNewLocation(YinzLocationManager.Provider.GPS, params, enableLBSPopups, false, original_request);
                        } else if (original_request.provider == YinzLocationManager.Provider.GPS && !original_request.force_update) {
                            DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                            YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                            original_request.params = params;
                            original_request.provider = YinzLocationManager.Provider.NETWORK;
                            getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups, true, original_request);
                        } else if (original_request.provider == YinzLocationManager.Provider.NETWORK) {
                            DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                            // then try once more but use GPS
                            YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                            original_request.params = params;
                            original_request.provider = YinzLocationManager.Provider.GPS;
                            // original_request is updated but not passed on, so the dispatcher
                            // builds a new request for this GPS attempt.
                            getNewLocation(YinzLocationManager.Provider.GPS, params, enableLBSPopups, true);
                        } else {
                            // else we've tried gps and server still said accuracy insufficient so fail.
                            onLocationFailure(true);
                        }
                    } else {
                        DLog.v("GeoCheck", "GEOFENCED: getting first fix");
                        // this is the first request - request network fix
                        YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                        // With no original request this starts the ladder from a plain network
                        // fix.
                        getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups, false);
                    }
                }
            }
        });

        locationThread.start();
    }

    /**
     * True only while a hybrid venue's Wi-Fi-first check is running; cleared on success, on
     * failure and just before falling back to a fix.
     */
    boolean hybrid_venue_trying_wifi = false;

    /**
     * Asks the server for a status without a real fix. On a non-4G venue the thread sends no
     * coordinates. With VENUE_HAS_4G set, this location is sent as a=0, b=0, error=100000000.
     */
    private void venueCheckForWifiOnlyVenue(boolean bypassCache) {
        DLog.v("GeoCheck", "WIFI-ONLY OR HYBRID: Checking yinz node without a location");

        // Use dummy location
        Location location = new Location("Wi-Fi");
        location.setLatitude(0);
        location.setLongitude(0);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(100000000);

        VenueCheckLocationThread locationThread = new VenueCheckLocationThread(LOC_CHECK_URL, location, new GeoFencedVenueActivity.CheckLocationCallback() {
            @Override
            public void onCheckLocationComplete(int responseCode, Node responseNode, double latitude,
                                                double longitude, double accuracy, Calendar calendar) {
                if (responseNode == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM WIFI CHECK WAS NULL");
                    onLocationFailure(true);
                    return;
                }

                if (responseCode == HttpURLConnection.HTTP_OK && responseNode.hasChildWithName("YinzNode")) {
                    Node yinzNode = responseNode.getChildWithName("YinzNode");
                    updateNode(yinzNode);
                }

                DLog.v("GeoCheck", "WIFI-ONLY OR HYBRID: BelraVel server returned code " + responseCode + " status = " + venueStatus().name());

                // Valid status, proceed
                if (venueStatusKnown()) {
                    onLocationSuccess();
                } else {
                    if (hybrid_venue_trying_wifi) {
                        // Clearing the flag first means a later venueCheck on this hybrid venue
                        // tries Wi-Fi again before a fix.
                        hybrid_venue_trying_wifi = false;
                        // bypassCache is the value captured from this method's own argument.
                        updateLocation(bypassCache);
                    } else {
                        onLocationFailure(true);
                    }
                }
            }
        });

        locationThread.start();
    }

    /**
     * Ends a check that produced a known status. It resets the request and hybrid flags, hides the
     * spinner, and lets ads send location parameters. It then notifies the listener once and
     * cancels any outstanding fix so no late result arrives.
     */
    private void onLocationSuccess() {
        DLog.v("GeoCheck", "GEOFENCED: Location is acceptable");

        activeLocationRequest = false;
        hybrid_venue_trying_wifi = false;
        locationUnknown = false;

        postHideGeoFixingSpinner();
        geoDialogShowing = false;

        // Both ad flags are set on success; on failure location is still marked resolved, but
        // location parameters are not sent.
        AdService.SEND_LOCATION_PARAMS = true;
        AdService.LOCATION_RESOLVED = true;

        if (listener != null) {
            listener.onLocationUpdated(true, true);
            listener = null;
        }
        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }
    }

    /**
     * Ends a check without a usable status. It clears the cache and resets BaseConfig's best
     * location to 0,0 with accuracy 100000000 and no time. It notifies the listener with the given
     * resolved flag, which is false only when the provider was disabled, and finally may prompt
     * for Wi-Fi.
     */
    private void onLocationFailure(boolean resolved) {
        DLog.v("GeoCheck", "GEOFENCED: Location not acceptable, leaving in unknown state");

        activeLocationRequest = false;
        hybrid_venue_trying_wifi = false;
        locationUnknown = true;

        LocationCache.clear(this);

        BaseConfig.updateBestLocation(0.0, 0.0, 100000000, null);

        AdService.LOCATION_RESOLVED = true;
        AdService.SEND_LOCATION_PARAMS = false;

        postHideGeoFixingSpinner();
        geoDialogShowing = false;

        if (listener != null) {
            listener.onLocationUpdated(resolved, false);
            listener = null;
        }
        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }

        // Runs last, after the listener call, and shows a prompt only when enableLBSPopups is true
        // and Wi-Fi is off.
        checkWifiSettings(this.enableLBSPopups);
    }

    /**
     * The result depends only on whether the cache has expired under CACHE_EXPIRATION_MILLIS; an
     * expired cache also sets locationUnknown.
     */
    public boolean locationIsUnknown() {
        if (LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)) {
            locationUnknown = true;
            return true;
        }
        return false;
    }


    /* USEFUL CLASSES */

    public abstract static class LocationUpdateListener {
        /**
         * Success always passes (true, true); failure passes (false, false) only when the
         * requested provider was disabled, otherwise (true, false).
         */
        public abstract void onLocationUpdated(boolean lbsEnabled, boolean success);
    }


    /* LOCATION UTILITY THREADS */

    public static class VenueCheckLocationThread extends CheckLocationThread {

        /**
         * run executes on the new thread and always calls the callback exactly once, either with a
         * real response or with the null-location reply.
         */
        public VenueCheckLocationThread(String url, Location location, GeoFencedVenueActivity.CheckLocationCallback callback) {
            super(url, location, callback);
        }

        @Override
        public void run() {
            if (location == null) {
                DLog.v("Geo", "FOund null location in check thread");
                // The null-location reply uses an empty Node, zero coordinates, accuracy
                // Integer.MAX_VALUE and the current time.
                callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0.0, 0.0,
                        Integer.MAX_VALUE, Calendar.getInstance());
            } else {

                // Stays empty on a non-4G venue, so the GET goes out with no location parameters.
                HashMap<String, String> params = new HashMap<String, String>(3);
                if (BaseConfig.VENUE_HAS_4G) {
                    //We'll generate our location parameters a and b from the lat/long by:  a = lat - lon,  b = lat + lon
                    double a = location.getLatitude() - location.getLongitude();
                    // Example: latitude 40.44 and longitude -80.0 give a = 120.44 and b = -39.56.
                    // Each is printed with at most five decimals and a '.' separator, whatever the
                    // device locale.
                    double b = location.getLatitude() + location.getLongitude();
                    DecimalFormatSymbols custom_symbols = new DecimalFormatSymbols();
                    custom_symbols.setDecimalSeparator('.');
                    DecimalFormat coordinateFormat = new DecimalFormat("#.#####", custom_symbols);
                    String aString = coordinateFormat.format(a);
                    String bString = coordinateFormat.format(b);
                    // The pattern "#" prints no decimals and rounds half-even, so an accuracy of
                    // 12.5 becomes "12" and 13.5 becomes "14".
                    DecimalFormat error = new DecimalFormat("#");
                    String errorString = error.format(location.getAccuracy());

                    DLog.v("GeoCheck", "Checking a/b/error: a=" + aString + " b=" + bString + " error=" + errorString);

                    params.put("a", aString);
                    params.put("b", bString);
                    params.put("error", errorString);
                } else {
                    DLog.v("GeoCheck", "Skipping loc params on a wifi-only (or hybrid wifi-first) venue check");
                }

                Connection con = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);

                // The calendar carries the fix time, not the time the server answered.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(location.getTime());


                DLog.v("GeoCheck", "Check connection data valid: " + con.successfulResponse());
                // An unsuccessful connection gives a null response; the callback still receives
                // con.code, and the callers treat the null node as failure.
                Node response = con.successfulResponse() ? NodeFactory.nodeFromBytes(con.data) : null;

                if (response != null) {
                    DLog.v("GeoCheck", "Check connection responnse network string: " + response.toNetworkString());
                }

                callback.onCheckLocationComplete(con.code, response, location.getLatitude(), location.getLongitude(), location.getAccuracy(), c);
            }
        }
    }

    /* WIFI UTILITY METHODS */

    private boolean userCancelledWifiDialog = false;

    /**
     * Prompts to open Wi-Fi settings only when Wi-Fi is off, popups are allowed, the user has not
     * cancelled this prompt before in this instance, and no other prompt is up. A null WifiManager
     * counts as Wi-Fi off.
     */
    protected void checkWifiSettings(boolean showPopups) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        boolean wifiEnabled = wifiManager == null ? false : wifiManager.isWifiEnabled();

        DLog.v("Wifi enabled? " + wifiEnabled);

        if (!wifiEnabled && showPopups && !userCancelledWifiDialog && !lbs_prompt_showing) {
            // If Wi-Fi is disabled, display prompt
            final String title = WIFI_SETTINGS_TITLE != null ? WIFI_SETTINGS_TITLE :
                    "Enable Wi-Fi for Location Services";
            final String desc = WIFI_SETTINGS_DESCRIPTION != null ? WIFI_SETTINGS_DESCRIPTION :
                    "Your location is required in order to determine whether you are inside the venue due to rights restrictions.  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?";

            // Shared with checkLbsSettings, so the Wi-Fi and location prompts never show together;
            // either button or onActivityResult clears it.
            lbs_prompt_showing = true;
            Popup.actionPopup(this, title, desc, new Runnable() {
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                            try {
                                startActivityForResult(intent, REQUEST_CODE_SETTINGS_NETWORK);
                            } catch (ActivityNotFoundException e) {
                                DLog.e("Error trying to show settings", e);
                            }
                        }
                    }, "Settings",
                    new Runnable() {
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            // Cancelling suppresses the Wi-Fi prompt for the rest of this
                            // instance's life.
                            userCancelledWifiDialog = true;
                        }
                    }, "Cancel");
        }
    }


    /* OTHER NETWORK UTILITY METHODS */

    private boolean userCancelledLBSDialog = false;
    /**
     * Network settings and the Wi-Fi prompt both use 0; GPS settings use 1.
     */
    protected final int REQUEST_CODE_SETTINGS_NETWORK = 0;
    protected final int REQUEST_CODE_SETTINGS_GPS = 1;

    /**
     * Passed as showPrompt to every fix request and as showPopups to checkWifiSettings; venueCheck
     * resets it to false.
     */
    protected boolean enableLBSPopups = false;

    @Override
    public boolean checkLbsSettings(final YinzLocationManager.Provider provider, boolean showPrompt) {
        boolean ne = YinzLocationManager.networkEnabled();
        boolean ge = YinzLocationManager.gpsEnabled();

        DLog.v("Network enabled: " + ne + ", gps? " + ge);

        if ((provider == YinzLocationManager.Provider.NETWORK && ne) ||
                (provider == YinzLocationManager.Provider.GPS && ge)) {
            return true;
        } else {
            if (showPrompt && !userCancelledLBSDialog && !lbs_prompt_showing) {
                // If network is disabled, display prompt
                final String title = LBS_SETTINGS_TITLE != null ? LBS_SETTINGS_TITLE :
                        "Enable Location Services";
                final String desc = LBS_SETTINGS_DESCRIPTION != null ? LBS_SETTINGS_DESCRIPTION :
                        "Your location is required in order to determine whether you are inside the venue due to rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?";
                // Prevent multiple prompts from showing at once
                lbs_prompt_showing = true;
                Popup.actionPopup(this, title, desc,
                        new Runnable() {
                            @Override
                            public void run() {
                                lbs_prompt_showing = false;
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                try {
                                    // The request code records which provider's settings were
                                    // opened.
                                    if (provider == YinzLocationManager.Provider.NETWORK) {
                                        startActivityForResult(intent, REQUEST_CODE_SETTINGS_NETWORK);
                                    } else {
                                        startActivityForResult(intent, REQUEST_CODE_SETTINGS_GPS);
                                    }
                                } catch (ActivityNotFoundException e) {
                                    DLog.e("Error trying to show settings", e);
                                }
                            }
                        }, "Settings",
                        new Runnable() {
                            @Override
                            public void run() {
                                lbs_prompt_showing = false;
                                // Cancelling suppresses the location prompt for the rest of this
                                // instance's life.
                                userCancelledLBSDialog = true;
                            }
                        }, "Cancel");
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.v("GeoCheck", "onActivityResult returned with code: " + requestCode);
        // Cleared for any request code, so returning from any settings screen allows prompts
        // again.
        lbs_prompt_showing = false;
        super.onActivityResult(requestCode, resultCode, data);
    }


    /* STATIC RESPONSE / VENUE STATUS UTILITY METHODS */

    // Whether to show a spinner while a location fix is pending
    protected boolean showSpinner = false;

    /**
     * Static: the attributes read here change the in-venue flag and status seen by every instance.
     */
    public static void updateNode(Node yinzNode) {
        setInVenue(yinzNode.getBooleanAttributeWithName("InVenue"));
        setVenueStatus(yinzNode.getAttributeWithName("VenueStatus"));
    }

    /**
     * Return whether the user is in the venue, by either the in-venue flag or the venue status
     *
     * @return in venue status
     */
    public static boolean userIsInVenue() {
        return inVenue() || inVenueStatus();
    }

    public static boolean inVenue() {
        return IN_VENUE;
    }

    public static BaseConfig.VenueStatus venueStatus() {
        return VENUE_STATUS;
    }

    public static boolean inVenueStatus() {
        return GeoFencedVenueRxActivity.venueStatus() == BaseConfig.VenueStatus.IN_VENUE;
    }

    /**
     * Any other status, including UNKNOWN, counts as not known; this triggers the retry ladder on
     * the fix path and the fallback or failure on the Wi-Fi path.
     */
    public static boolean venueStatusKnown() {
        return venueStatus() == BaseConfig.VenueStatus.IN_VENUE || venueStatus() == BaseConfig.VenueStatus.OUT_OF_VENUE;
    }

    /**
     * Modifies the in-venue flag contained in BelraVel /YinzNode
     *
     * @param updateInVenueBool the new value reflecting in venue status
     */

    public static void setInVenue(boolean updateInVenueBool) {
        DLog.v("GeoCheck", "Setting inVenue vallue in setter: " + updateInVenueBool);
        IN_VENUE = updateInVenueBool;
    }

    /**
     * Modifies the venue status contained in BelraVel /YinzNode
     *
     * @param venueStatusString the new string reflecting in venue status
     */

    public static void setVenueStatus(String venueStatusString) {
        DLog.v("Geo", "Venue status string: " + venueStatusString);
        VENUE_STATUS = BaseConfig.VenueStatus.fromString(venueStatusString);
        DLog.v("Loading|GeoCheck", "Venue status set to: " + VENUE_STATUS.name());
    }
}
