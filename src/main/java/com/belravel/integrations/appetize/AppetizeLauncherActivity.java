/*
 * Opens the Appetize ordering SDK, optionally behind a location gate. When the intent's source is
 * the geogate, the activity first obtains fine-location permission, then runs a venue or market
 * check through the base class, and handleOverlay either opens Appetize or sends the user to a
 * fallback. Any other source opens Appetize at once. Intent extras supply the API key, venue id,
 * feature and fallbacks, and closeOnPause makes the activity finish once Appetize has been opened.
 * The static inVenueOnly and OVERLAY_BG_ID are written by the URL resolvers' constructors.
 */
package com.belravel.integrations.appetize;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valtetro.android.AppetizeSession;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.proxy.CustomNavigationProxy;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

public class AppetizeLauncherActivity extends GeoFencedVenueActivity {
    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored there.
     */
    private static final int REQUEST_CODE_LOCATION = 2;
    public static final String EXTRA_SOURCE         = "source";
    public static final String SOURCE_GEOGATE       = "soruce_geogate";
    public static final String EXTRA_API_KEY        = "Appetize api key extra";
    public static final String EXTRA_APPETIZE_FEATURE        = "Appetize feature extra";
    public static final String EXTRA_VENUE_ID        = "venue_id";

    public static final String EXTRA_UNAUTHORIZED_FALLBACK_TITLE     = "geo_unauthorized_title";
    public static final String EXTRA_UNAUTHORIZED_FALLBACK_MESSAGE   = "geo_unauthorized_message";
    public static final String EXTRA_UNAUTHORIZED_URL       = "geo_unauthorized_url";
    public static final String EXTRA_UNAUTHORIZED_INTENT    = "geo_unauthorized_intent";
    /**
     * Holds a serialized Type; handleOverlay compares it with the check result, and when it is
     * absent neither case passes, so a fallback path runs.
     */
    public static final String EXTRA_TYPE                   = "geo_type";

    public static boolean inVenueOnly;
    public static int OVERLAY_BG_ID;

    private static final String PREF_APPETIZE_ONBOARDING = "PREF_APPETIZE_ONBOARDING";
    /**
     * Read with a default of true, so onboarding is offered on the first navbar launch only;
     * onboardingShown then stores false.
     */
    private static final String PREF_SHOULD_SHOW_ONBOARDING = "first_click";

    private String apiKey;
    private String venueID;
    private Feature feature;
    private int loadingResourceId;
    public static String EXTRAS_BUNDLE_FOR_APPETIZE = "extras bundle for appetize";


    public enum Type {
        VENUE,
        MARKET
    }

    /**
     * Set only after Appetize has been opened, so pauses that happen before the launch leave this
     * activity alive.
     */
    private boolean closeOnPause = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Both branches end in startProcessing; the geogate branch gets there only once location
        // permission is granted.
        super.onCreate( savedInstanceState );
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        if (SOURCE_GEOGATE.equals(source)){
            askLocationPermission();
        }else {
            startProcessing();
        }
    }

    private boolean shouldShowAppetizeOnboarding() {
        SharedPreferences appetizePrefs = getSharedPreferences(PREF_APPETIZE_ONBOARDING, Context.MODE_PRIVATE);
        return appetizePrefs.getBoolean(PREF_SHOULD_SHOW_ONBOARDING, true);
    }

    private void onboardingShown() {
        SharedPreferences appetizePrefs = getSharedPreferences(PREF_APPETIZE_ONBOARDING, Context.MODE_PRIVATE);
        appetizePrefs.edit().putBoolean(PREF_SHOULD_SHOW_ONBOARDING, false).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After launchAppetize, any pause finishes this launcher, so it is not kept once the user
        // has moved on to Appetize.
        if ( closeOnPause ) {
            finish();
        }
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle("EAT / SHOP");
    }

    @Override
    protected boolean useHttpCachePolicy() {
        return false;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected boolean usesRefreshButton() {
        return true;
    }

    @Override
    protected boolean reportLocationParameters() {
        return true;
    }

    @Override
    protected String getLoadingUrl() {
        return "http://venue-services.example";
    }

    @Override
    protected String getLoadingId() {
        return "";
    }

    /**
     * The base class's loading hooks get fixed answers: no load is required and loadWithNode
     * ignores its input, so this screen takes no data from a Node.
     */
    @Override
    protected boolean loadRequired() {
        return false;
    }

    @Override
    protected void loadWithNode( Node n ) {}

    /**
     * Reuses the cached result when the venue has 4G, the location cache has not expired and the
     * user is in venue; otherwise it starts a fresh check. With resetSession, LocationCache is
     * cleared before anything is read from it.
     */
    private void initiateVenueCheck(boolean resetSession){
        if(resetSession) {
            LocationCache.clear(this);
        }
        boolean venueChecked = userIsInVenue();
        // A user not yet confirmed in venue gets a check that bypasses the location cache.
        boolean forceVenueCheck = !venueChecked;

        if ( BaseConfig.VENUE_HAS_4G
                && !LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)
                 && venueChecked
        ) {
            // nothing more to do, we're in-venue, on 4G, with a valid session. We're good!
        } else {
            boolean allowDialog = true;
            // If the user already canceled the location-services dialog, the check runs without
            // offering it again.
            if (userCanceledLbsDialog()) {
                allowDialog = false;
            }
            performVenueCheck(allowDialog, true, forceVenueCheck, resetSession);
        }
    }

    private void performVenueCheck(boolean allowDialog, boolean showSpinner,  boolean bypassLocationCache, boolean resetSession) {
        // The callback moves to the UI thread before calling handleOverlay, which changes view
        // visibility and starts activities, and before calling refresh.
        super.venueCheck(allowDialog, showSpinner, new LocationUpdateListener() {

            @Override
            public void onLocationUpdated(boolean venueUpdated, boolean marketUpdated) {
                AppetizeLauncherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleOverlay();
                        refresh(false,false);
                    }
                });

            }

        }, bypassLocationCache);
    }

    /**
     * Picks one outcome in order: if the required area (venue or market, per EXTRA_TYPE) is
     * satisfied, Appetize opens; else a supplied unauthorized Intent is started; else a popup
     * shows the fallback title and message; else a toast appears. The second and third outcomes
     * finish this activity, while the toast case leaves it open so the refresh button can retry.
     */
    private void handleOverlay() {
            DLog.v("***HANDLING overlay for venue status: " + venueStatus());
            Type type = (Type) getIntent().getSerializableExtra(EXTRA_TYPE);

            if ((type == Type.VENUE && userIsInVenue() )
                    || (type == Type.MARKET && inMarket())){
                overlayView.setVisibility(View.GONE);
                launchAppetize();
            } else if (getIntent().getParcelableExtra(EXTRA_UNAUTHORIZED_INTENT)!=null){
                Intent unauthorizedIntent = getIntent().getParcelableExtra(EXTRA_UNAUTHORIZED_INTENT);
                startActivity(unauthorizedIntent);
                finish();
            }else {
                String alertTitle   = getIntent().getStringExtra(EXTRA_UNAUTHORIZED_FALLBACK_TITLE);
                String alertMessage = getIntent().getStringExtra(EXTRA_UNAUTHORIZED_FALLBACK_MESSAGE);
                // Both strings must be non-empty; a title without a message falls through to the
                // toast.
                if (! TextUtils.isEmpty(alertTitle) && ! TextUtils.isEmpty(alertMessage)) {
                    Popup.popup(this, alertTitle, alertMessage);
                    finish();
                } else {
                    Log.e("AppetizeLauncher", "No unauthorized URL/alerttitle/message found in YCURL!");
                    Toast.makeText(this, "Whoops! You're out of Range", Toast.LENGTH_SHORT).show();
                }
            }

    }

    @Override
    protected void populateViews(){
        // Overlay taps go to onClick, which passes every view other than the refresh button to the
        // base class.
        overlayView.setOnClickListener(this);
    }

    public enum Feature{
        VENUES, ORDER_HISTORY;

        /**
         * Enum.valueOf needs the exact constant name, e.g. "ORDER_HISTORY"; any other string,
         * including "order_history", throws IllegalArgumentException, and null throws
         * NullPointerException.
         */
        public static Feature fromString(String name){
            return Feature.valueOf(name);
        }
    }

    private void launchAppetize() {
        if (getIntent().getBooleanExtra("extra from navbar", false)){
            // if we launched from the navbar we actually want to show the user a screen telling them where they can
            //  find their old orders, but that screen should only be shown once. After that we can navigate straight
            //  to Appetize.
            if (shouldShowAppetizeOnboarding()) {
                onboardingShown();
                // All of this activity's extras go along in one bundle, so the onboarding screen
                // receives the same key, venue and feature.
                Intent startPartialOnboarding = new Intent(this, PartialOnboardingActivity.class);
                startPartialOnboarding.putExtra(EXTRAS_BUNDLE_FOR_APPETIZE, getIntent().getExtras());
                startActivity(startPartialOnboarding);
                // The return skips the SDK launch: this activity ends, and Appetize is not opened
                // from here on this pass.
                finish();
                return;
            }
        }
        // Initializes the SDK with the key from the intent, then fetches the session that the
        // calls below configure.
        AppetizeSession.initAppetize(this, apiKey, false);
        AppetizeSession session = AppetizeSession.getInstance(this);

        //lets define simple custom navigation
        session.setMenuProxy(null);
        session.setCustomNavigationProxy(new CustomNavigationProxy() {
            @Override
            public void setupActionBar(ActionBarSettings actionBarSettings) {
                //here you can customize the header navigation if you want
            }

            @Override
            public void onNavigationPress(AppCompatActivity parent) {
                //here you can define what should happen when user press the navigation button
                parent.finish();
            }
        });

        // A null feature, which startProcessing never leaves, and the default branch both open the
        // venues module.
        if (feature != null) {
            switch (feature) {
                case VENUES:
                    session.openAppetizeVenuesModule(this);

                    // If we want Appetize to pre-select a venue, we have to pass the venue ID as a long. If it can't
                    // be converted, no default venue is set.
                    try {
                        // E.g. "1234" becomes 1234L. A null venueID, as in intents from
                        // AppetizeVenuesUrlResolver, makes Long.parseLong throw
                        // NumberFormatException and also lands in the catch.
                        session.setDefaultVenueIdentifier(Long.parseLong(venueID));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("Appetize", "unable to convert to long");
                    }
                    break;
                case ORDER_HISTORY:
                    session.openAppetizeRecentOrdersModule(this);
                    break;
                default:
                    session.openAppetizeVenuesModule(this);
                    break;
            }
        } else{
            session.openAppetizeVenuesModule(this);
        }
        // Set last, so only a launch that reached the SDK makes the next pause finish the
        // activity.
        closeOnPause = true;
    }

    @Override
    public void onClick(View view){
        // Refresh clears the cached location and starts a new check; the refresh call below runs
        // at once, and the check's callback refreshes again when its result arrives.
        if ( view.equals(refreshButton) ) {
            // update location
            initiateVenueCheck(true);
            refresh(false,false);
        }else  super.onClick( view );
    }

    private void askLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, the system request is shown and the flow continues in
        // onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        } else {
            startProcessing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_CODE_LOCATION:
                // An empty result array, as when the request is interrupted, counts as a denial:
                // the user sees a toast and the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    startProcessing();
                }else {
                    Toast.makeText(this,"Location permission required for this feature", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private void startProcessing(){
        // Only the presence of the key extra is checked, so an extra holding a null token still
        // passes.
        if (getIntent().hasExtra(EXTRA_API_KEY)){
            apiKey = getIntent().getStringExtra(EXTRA_API_KEY);
            venueID = getIntent().getStringExtra(EXTRA_VENUE_ID);
        }else {
            // The popup's OK action finishes the activity.
            Popup.actionPopup(this,"Resource Error","Couldn't find appetize_settings xml resource",new Runnable(){
                @Override
                public void run() {
                    finish();
                }
            },"OK");
        }

        if (getIntent().hasExtra(EXTRA_APPETIZE_FEATURE)){
            // The order-history and venues resolvers set this extra; AppetizeUrlResolver does not,
            // so its launches take the VENUES default.
            feature = Feature.fromString(getIntent().getStringExtra(EXTRA_APPETIZE_FEATURE));
        }else{
            feature = Feature.VENUES;
        }

        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        // Intents from the three resolvers carry no source, so they take the direct branch; only a
        // geogate source runs the location check, starting from a cleared cache.
        if ( SOURCE_GEOGATE.equals(source) ) {
            initiateVenueCheck(true);
        } else {
            overlayView.setVisibility(View.GONE);
            launchAppetize();
        }
    }
}
