package com.belravel.nba.mobile.util.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.draft.results.data.DraftDataCache;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.playoffs.PlayoffsDataCache;
import com.belravel.nba.mobile.statistics.team.data.TeamDataCache;

/**
 * The app's settings on top of the framework's BaseConfig: the app id (R.string.app_id, set by the
 * Application at start), the league checks made on it, feature switches and the shared data caches.
 */
public class Config extends BaseConfig
{
    /** Request code of the location permission prompt; the home and onboarding screens answer it. */
    private static final int REQUEST_FINE_LOCATION = 2;

    /**
     * Empty until set at start; until then every league check is false.
     */
    public static String APP_ID = "";

    // Shared caches, made by the Application with its context
    public static GameStatsCache gameStatsCache;
    public static TeamDataCache teamDataCache;
    public static DraftDataCache draftDataCache;
    public static PlayoffsDataCache playoffsDataCache;

    public static boolean CARDS_STYLE_APP = true;
    public static boolean USE_TITLE_BAR_LOGO = false;
    public static boolean GAMEDAY_ONLY = false;
    public static boolean GEOFENCED_APP_EVENTS_ENABLED = false;
    public static boolean NOTIFICATIONS_ENABLED = true;
    public static boolean VERSION_CHECK_ENABLED = false;
    public static boolean ROOT_DETECTION_ENABLED = false;
    public static boolean VZW_SHOW_TERMS = false;
    public static boolean SHOW_APP_RATE_DIALOG = false;
    public static boolean RATE_APP_PROMPT_ENABLED = false;
    public static boolean HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET = false;
    public static boolean SHOW_TIMEZONE = true;
    public static int ARTICLE_TEXT_SIZE = 16;

    public static boolean isCardsStyleApp() { return CARDS_STYLE_APP; }
    public static boolean isVersionCheckEnabled() { return VERSION_CHECK_ENABLED; }
    public static boolean isRootDetectionEnabled() { return ROOT_DETECTION_ENABLED; }

    // League of the app, from the prefix of its id (e.g. "NBA_CLE", "AHL_LV")
    private static boolean appOf(String league) { return APP_ID != null && APP_ID.startsWith(league + "_"); }

    public static boolean isWNBAApp() { return appOf("WNBA"); }
    public static boolean isNBADLeagueApp() { return appOf("NBADL"); }
    public static boolean isNBLApp() { return appOf("NBL"); }
    public static boolean isNHLApp() { return appOf("NHL"); }
    public static boolean isAHLApp() { return appOf("AHL"); }
    public static boolean isNFLApp() { return appOf("NFL"); }
    public static boolean isCFLApp() { return appOf("CFL"); }
    public static boolean isAFLApp() { return appOf("AFL"); }
    public static boolean isNRLApp() { return appOf("NRL"); }
    public static boolean isMLSApp() { return appOf("MLS"); }
    public static boolean isNCAAApp() { return appOf("NCAA"); }
    public static boolean isBigEastApp() { return appOf("BIGEAST"); }
    public static boolean isMSGApp() { return appOf("MSG"); }
    public static boolean isRDOCTYApp() { return appOf("RDOCTY"); }
    public static boolean isBCNTHRApp() { return appOf("BCNTHR"); }
    /**
     * Exact id only, not a prefix.
     */
    public static boolean isAllBlacksApp() { return "RU_NZL".equals(APP_ID); }

    /**
     * With the fine-location permission, takes the best last known fix as the app's location;
     * without it, asks for it (REQUEST_FINE_LOCATION) unless the user has turned the prompt off
     * (the "Ask Location Permission" preference that the home screen clears).
     */
    public static void initializeLocationState(Activity activity)
    {
        // Without the permission no location is read now; the answer to the prompt comes back to
        // the calling activity.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // The preference file and key share one name; the default is true, so the first run
            // asks.
            if (activity.getSharedPreferences("Ask Location Permission", Context.MODE_PRIVATE).getBoolean("Ask Location Permission", true))
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_FINE_LOCATION);
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are read.
        for (String provider : lm.getProviders(true))
        {
            Location loc = lm.getLastKnownLocation(provider);
            // A smaller accuracy value, in metres, is the tighter fix.
            if (loc != null && (best == null || loc.getAccuracy() < best.getAccuracy()))
                best = loc;
        }
        DLog.v("Config", "initializeLocationState: " + best);
        // With no fix from any provider, the stored location is left unchanged.
        if (best != null)
            updateBestLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy());
    }
}
