/*
 * Holds process-wide app settings as static fields and exposes helpers over them.
 * loadContextConfig fills the display, OS version, camera and install-store fields from a Context,
 * and updateDisplayMetrics refreshes only the display part. URLs come from two separate sources:
 * urlWithPath prefixes BASE_URL, which is set by setBaseUrl or by setBaseUrlFromKey from URL_MAP,
 * while getBaseUrl picks a league entry, an override or the current mode's appserver url. A stack
 * of league overrides, falling back to CURRENT_URL_ID, drives the league feature checks. Location
 * updates are stored here and forwarded to ConnectionFactory.
 */
package com.belravel.common.android.util.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class BaseConfig
{
    // League url map, optionally populated through initLeagueUrlMap
    private static Map<String, String> leagueUrlMap;
    
    /**
     * Parsed from one-letter codes by fromString; it is the type of the private VENUE_STATUS,
     * which starts at UNKNOWN.
     */
    public enum VenueStatus {
        
        IN_VENUE,
        OUT_OF_VENUE,
        UNKNOWN;
        
        /**
         * Matching ignores case: "i" or "I" gives IN_VENUE, "o" or "O" gives OUT_OF_VENUE, and
         * "u", "U" or an empty string gives UNKNOWN; any other text throws
         * IllegalArgumentException, and null throws NullPointerException from toUpperCase.
         */
        public static VenueStatus fromString(String venueStatus)
        {
            if(venueStatus.toUpperCase().equals("U"))
            {
                return UNKNOWN;
            }
            else if(venueStatus.toUpperCase().equals("O"))
            {
                return OUT_OF_VENUE;
            }
            else if(venueStatus.toUpperCase().equals("I"))
            {
                return IN_VENUE;
            }
            else if(venueStatus.toUpperCase().equals(""))
            {
                return UNKNOWN;
            }
            else
            {
                throw new IllegalArgumentException("Illegal Argument for MarketMode");
            }
        }
    };
    
    /**
     * Uses the same one-letter scheme as VenueStatus and backs the private MARKET field, which
     * marketMode and inMarket read.
     */
    public enum MarketMode {
        
        IN_MARKET,
        OUT_OF_MARKET,
        UNKNOWN;
        
        /**
         * Matching ignores case: "I" maps to IN_MARKET, "O" to OUT_OF_MARKET, and "U" or "" to
         * UNKNOWN; other text throws IllegalArgumentException, so setMarket only accepts these
         * codes.
         */
        public static MarketMode fromString(String marketMode)
        {
            if(marketMode.toUpperCase().equals("U"))
            {
                return UNKNOWN;
            }
            else if(marketMode.toUpperCase().equals("O"))
            {
                return OUT_OF_MARKET;
            }
            else if(marketMode.toUpperCase().equals("I"))
            {
                return IN_MARKET;
            }
            else if(marketMode.toUpperCase().equals(""))
            {
                return UNKNOWN;
            }
            else
            {
                throw new IllegalArgumentException("Illegal Argument for MarketMode");
            }
        }
    
    };
    
    public static enum VenueMode{
        
        INSIDE,
        OUTSIDE,
        BOTH;
        
        /**
         * Takes whole words rather than letters: "both", "outside" and "inside" in any case;
         * anything else throws IllegalArgumentException.
         */
        public static VenueMode fromString(String venueMode)
        {
            if(venueMode.toLowerCase().equals("both"))
            {
                return BOTH;
            }
            else if(venueMode.toLowerCase().equals("outside"))
            {
                return OUTSIDE;
            }
            else if(venueMode.toLowerCase().equals("inside"))
            {
                return INSIDE;
            }
            else
            {
                throw new IllegalArgumentException("Illegal Argument for VenueMode");
            }
        }
    }
    
    /**
     * Set by checkCameraHardware during loadContextConfig; false until then.
     */
    public static boolean HAS_CAMERA;
    
    /**
     * True when the SDK level is below 11; this field and OS_VERSION are both filled by
     * getOSVersion.
     */
    public static boolean IS_GINGERBREAD;
    public static float OS_VERSION;
    
    // Display values
    public static int DISPLAY_WIDTH;
    /**
     * Width, height, dpi and density come from the default display. loadContextConfig writes them
     * and updateDisplayMetrics writes them again; they stay 0 until one of these runs.
     */
    public static int DISPLAY_HEIGHT;
    public static int DISPLAY_DPI;
    public static float DISPLAY_DENSITY_FACTOR;
    public static boolean isBB10 = false;
    
    public static boolean isTabletApp = false;
    
    public static boolean isTABLET = false;
    
    public static boolean VENUE_IS_HYBRID;
    
    //true if installer package name starts with 'com.android' or 'com.google.android'.
    public static boolean isFromPlayStore = false;  

    //true if installer package name starts with 'com.amazon'.
    public static boolean isFromAmazonStore = false;
    
    // Base urls that get interserted into request urls
    public static String DEFAULT_BASE_URL = "";
    /**
     * Prefix used by urlWithPath and baseUrlToHttps; it is not what getBaseUrl returns, and it
     * changes only through setBaseUrl and setBaseUrlFromKey.
     */
    private static String BASE_URL = "";
    
    // Set to true for rtspx
    public static boolean RTSPX_STREAMING = false;
    
    // Venue urls
    private static String overridenBaseUrl;
    /**
     * When an entry is present, the top one takes the place of CURRENT_URL_ID in the is...Feature
     * checks; pushLeagueOverride and popLeagueOverride manage it.
     */
    protected static Stack<String> leagueOverrides = new Stack<String>();

    /**
     * When true, updateBestLocation sends FIXED_LAT and FIXED_LON to ConnectionFactory instead of
     * the reported position.
     */
    public static boolean USE_FIXED_LOCATION;
    
    public static double FIXED_LAT;
    
    public static double FIXED_LON;

	/**
	 * When true, setInVenue stores true whatever it is passed.
	 */
	public static boolean CANNED;
	
	public static String CANNED_ID = "";	

    public static boolean MULTIPLE_URLS;
    
    public static String DEFAULT_URL_ID = "";
    
    public static String CURRENT_URL_ID = "";
	// By URL Identifier
	public static HashMap<String, String> URL_MAP = new HashMap<String, String>();	
	
	/**
	 * getCurrentResourceId looks this up with CURRENT_URL_ID, while setBaseUrlFromKey looks up
	 * URL_MAP with the id it is given.
	 */
	public static HashMap<String, String> ID_MAP = new HashMap<String, String>();
	public static boolean VENUE_HAS_4G = false;
	/* The API version that we'll use to make market and venue checks */
	public static int VENUE_CHECK_VERSION = 1;

	public static int RESOURCE_VERSION;
	
	public static boolean SIMULATE_SLOW_NETWORK = false;	
	
	/**
	 * Together with the fields below, holds the last fix stored by updateBestLocation; it is kept
	 * even when a fixed location is forwarded instead.
	 */
	public static float CURRENT_ACCURACY;
	
	public static Calendar BEST_LOCATION_TIMESTAMP;
	
	public static double BEST_LAT;
	
	public static double BEST_LONG;
	
	public static boolean IN_MARKET_SPONSOR = false;

    public static boolean EXCLUSIVE_CARRIER_ENABLED;

    public static CarrierData.WirelessCarrier EXCLUSIVE_CARRIER;
    
    public static String EXCLUSIVE_CARRIER_BADGE_URL;

    public static boolean IN_VENUE_DIAGNOSTICS;

    public static boolean VZW_SPONSORED_CLUB;
	
	public static int MARKET_CHECK_VERSION;

    public static boolean CHROMECAST_ENABLED;

    public static boolean isMDPI;

    public static boolean SERVER_GEO_REPORTING_ENABLED = false;
	
	//Returns the base url + the string resource path.
	public static String urlWithPath(Context context, int path)
	{
		// Resolves the string resource, then applies the same BASE_URL prefix rule as the String
		// overload.
		return urlWithPath(context.getResources().getString(path));
	}

	/*
	 * Produce URL by appending the path to the base url.
	 * */
	public static String urlWithPath(String path)
	{
		// Plain concatenation with no slash handling: a base of "b/" and a path of "p" give "b/p".
		return BASE_URL + path;
	}

	public String  baseUrlToHttps() {
		// String.replace swaps every "http:" occurrence, but it is reached only when the url
		// starts with one; any other url is returned unchanged.
		if(BaseConfig.BASE_URL.startsWith("http:"))
		{
			return BaseConfig.BASE_URL.replace("http:", "https:");
		}
		return BaseConfig.BASE_URL;
	}
	
	/*
	 * Perform setup that requires a Context object at some point.  Should be called from applicaion class
	 * ASAP
	 * */
	public static void loadContextConfig(Context context)
	{
		// Get display metrics
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		DLog.v("Config", "xDisplay density (" + displayMetrics.density + ") (" + displayMetrics.densityDpi + ") (" + displayMetrics.scaledDensity + ")");
		// True only for exactly 160 dpi (DENSITY_MEDIUM); a 240 dpi screen gives false.
		isMDPI = displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
		DISPLAY_WIDTH = displayMetrics.widthPixels;
		DISPLAY_HEIGHT = displayMetrics.heightPixels;
		DISPLAY_DPI = displayMetrics.densityDpi;
		DISPLAY_DENSITY_FACTOR = displayMetrics.density;
		DLog.v("Config", "Display Width: " + DISPLAY_WIDTH + " Display Height: " + DISPLAY_HEIGHT);

		// The remaining steps fill OS_VERSION and IS_GINGERBREAD, HAS_CAMERA, and the store flags;
		// updateDisplayMetrics repeats only the display part above.
		getOSVersion();

		checkCameraHardware(context);
		
		checkAppStoreOrigin(context);
	}
	
	public static void checkAppStoreOrigin(Context context)
	{
		// getInstallerPackageName returns null when no installer was recorded, as with adb
		// installs; that case takes the package-name check below.
		String installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if(installerName != null)
    	{
			DLog.v("installerName = "+installerName);    	
    		// For this installer name the store is inferred from the package name, as in the null
    		// case: a package name containing ".amz" sets Amazon true and Play false, and any
    		// other sets Play true.
    		if(installerName.equals("io.crash.air"))
        	{
    			isFromAmazonStore = context.getPackageName().contains(".amz") ? true : false;
    			isFromPlayStore = context.getPackageName().contains(".amz") ? false : true;
        	}
    		else
    		{
    			
    			// Prefix tests on the installer name: an installer such as "com.amazon.x" gives
    			// Amazon true and Play false, and one matching no prefix leaves both false.
    			isFromAmazonStore= installerName.startsWith("com.amazon");
    			DLog.v("isFromAmazonStore = "+isFromAmazonStore);
    			isFromPlayStore=  (installerName.startsWith("com.android") | installerName.startsWith("com.google.android"));
    			DLog.v("isFromPlayStore = "+isFromPlayStore);
    		}
    	}
		else
		{
			// No installer package known, fall back to the package name.
			DLog.v("installerName is null");
			isFromAmazonStore = context.getPackageName().contains(".amz") ? true : false;
			isFromPlayStore = context.getPackageName().contains(".amz") ? false : true;
		}
		
	}
	
	public static boolean isAmazonDevice()
	{
		String manufacturer = Build.MANUFACTURER;
		// Compares the manufacturer in upper case, so "Amazon" and "AMAZON" both match; this
		// describes the device, whereas isFromAmazonStore reflects the installer.
		return manufacturer.toUpperCase().equals("AMAZON");	
	}	
	
	public static boolean isFromAmazonStore() {
		return isFromAmazonStore;
	}

	/**
	 * Refreshes only the display fields, for example when a rotation swaps width and height; the
	 * OS, camera and store flags are left as they are.
	 */
	public static void updateDisplayMetrics(Context context)
	{
		// Get display metrics
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		DLog.v("Config", "xDisplay density (" + displayMetrics.density + ") (" + displayMetrics.densityDpi + ") (" + displayMetrics.scaledDensity + ")");
		isMDPI = displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
		DISPLAY_WIDTH = displayMetrics.widthPixels;
		DISPLAY_HEIGHT = displayMetrics.heightPixels;
		DISPLAY_DPI = displayMetrics.densityDpi;
		DISPLAY_DENSITY_FACTOR = displayMetrics.density;
	}

	/**
	 * Reads the default display afresh on each call and does not write DISPLAY_WIDTH, so the two
	 * can differ until updateDisplayMetrics runs.
	 */
	public static int getCurrentDisplayWidth(Context context)
	{
		// Get display metrics
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	
    /*
     * Checks to see if this is a "memory rich device" (max heap above 64000 KB).
     */
    public static boolean memoryRichDevice() {
        
    	// maxMemory is in bytes, so it is converted to KB first: a 64 MB heap is 67108864 / 1024 =
    	// 65536 KB, which is above 64000, so the result is true; a 48 MB heap gives 49152, so
    	// false.
    	return ( Runtime.getRuntime().maxMemory() / 1024 > 64000 );
    }
    
    public static boolean memoryGreaterThan(int kbLimit) {
        
    	// Uses the same KB conversion with a caller-supplied threshold; the comparison is strict,
    	// so a limit equal to the heap size in KB returns false.
    	return ( Runtime.getRuntime().maxMemory() / 1024 > kbLimit );
    }
    
    public static long maxMemory() {
    	
    	return Runtime.getRuntime().maxMemory() / 1024;
    }
    
	// Reads the xml version from the url_parameter_xml_version string resource, 0 if missing or invalid
	public static float getXmlVersion(Context context)
	{
		int xmlVersionId = ResourceCache.retrieveStringResourceId(context, "url_parameter_xml_version");
		// An id of 0 means no resource has that name, so 0.0 is returned without calling
		// Resources.
		if (xmlVersionId == 0)
			return 0.0f;
		try
		{
			String xmlVersionStr = context.getResources().getString(xmlVersionId);
			// A value such as "2.1" gives 2.1f; text that is not a float goes to the handlers
			// below and ends at 0.0.
			return Float.parseFloat(xmlVersionStr);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		return 0.0f;
	}
	
	private static void checkCameraHardware(Context context)
    {
		// Only the system feature flag is checked; no camera is opened.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
			HAS_CAMERA = true;
		}
		else
		{
			DLog.v("No camera found");
			HAS_CAMERA = false;
		}
	}
	
	
	/*
	 * Get OS Version as a float. E.g. 2.3
	 */
	private static void getOSVersion() 
	{
		try 
		{
			String osVersion =  Build.VERSION.RELEASE;
			DLog.v("Config", "OS Version: " + osVersion);
			
			// Taken from SDK_INT rather than the release string, so it is set even if the parse
			// below fails.
			IS_GINGERBREAD = Build.VERSION.SDK_INT < 11; // Anything below Honeycomb
			
			String majorMinor = "";
			try 
			{
				// Release strings shorter than three characters, such as "10", are used whole.
				if (osVersion.length() > 2)
				{
					// The first three characters keep, for example, "4.4" out of "4.4.2", which
					// then parses to 4.4f.
					majorMinor = osVersion.substring(0, 3); // Should include up to major and minor e.g. 2.3
				}
				else
				{
					majorMinor = osVersion;
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			try {
				// If parsing fails, OS_VERSION keeps its earlier value, which is 0 on the first
				// run; the outer catch swallows any other Exception, so it never stops
				// loadContextConfig.
				OS_VERSION = Float.valueOf(majorMinor);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			DLog.v("Config", "Numerical OS Version: " + OS_VERSION);
        }
		catch (Exception e) 
		{
        	
        }
	}
	
	/**** VENUE AND MARKET ****/
	
	// By default, all fans at all venues are in venue
	@Deprecated public static boolean inVenueStatus()
	{
		// Does not read IN_VENUE or VENUE_STATUS.
		return true;
	}
	
	@Deprecated public static VenueStatus venueStatus()
	{
		return VENUE_STATUS;	
	}
	
	@Deprecated public static boolean venueStatusKnown()
	{
		// Known means IN_VENUE or OUT_OF_VENUE; UNKNOWN, the starting value, gives false.
		return venueStatus() == VenueStatus.IN_VENUE || venueStatus() == VenueStatus.OUT_OF_VENUE;	
	}
	
	public static VenueMode VENUE_MODE = VenueMode.BOTH;
	
	@Deprecated public static MarketMode marketMode()
	{
		return MARKET;	
	}
	
	@Deprecated public static boolean inMarket()
	{
		return MARKET == MarketMode.IN_MARKET;
	}
	
	@Deprecated
	public static void setInVenue(boolean inVenue) {
		
		// Canned mode pins IN_VENUE to true, so the passed value is ignored.
		if (CANNED == true)
		{
			IN_VENUE = true;
		}
		else
		{
			IN_VENUE = inVenue;
		}
	}

	@Deprecated
	public static void setVenueStatus(String status)
	{
		// The input must be a VenueStatus code; an unrecognised value throws before the
		// assignment, so the old status stays.
		VENUE_STATUS = VenueStatus.fromString(status);
		DLog.v("Loading", "Venue status set to: " + VENUE_STATUS.name());
	}
	
	@Deprecated
	public static void setMarket(String market)
	{
		// An unrecognised code throws before the assignment, so MARKET keeps its previous value.
		MARKET = MarketMode.fromString(market);
	}
	
	/********* MULTI URL STUFF **********/
	public static void updateBestLocation(double latitude, double longitude, float accuracy)
	{	
		// Stamps the fix with the current time.
		updateBestLocation(latitude, longitude, accuracy, Calendar.getInstance());
	}
	
	public static void updateBestLocation(double latitude, double longitude, float accuracy, Calendar timeStamp)
	{
		DLog.v("GeoCheck", "updateBestLocation called");
			
		// The best values are stored even in fixed-location mode, so they always hold the last
		// reported fix.
		BaseConfig.BEST_LAT = latitude;
		BaseConfig.BEST_LONG = longitude;
		BaseConfig.CURRENT_ACCURACY = accuracy;
		BaseConfig.BEST_LOCATION_TIMESTAMP = timeStamp;
		

		if (USE_FIXED_LOCATION)
		{
			// Fixed mode forwards an accuracy of 1.0 rather than the reported one.
			ConnectionFactory.setLocationParameters(FIXED_LAT, FIXED_LON, 1.0f);
		}
		else
		{
			ConnectionFactory.setLocationParameters(BEST_LAT, BEST_LONG, CURRENT_ACCURACY);
		}		
	}
	
	/*
	 * Set the base url to the url map entry for the given id
	 */
	public static void setBaseUrlFromKey(String id)
	{
		// An id missing from URL_MAP stores null, which urlWithPath then concatenates as the text
		// "null".
		BASE_URL = URL_MAP.get(id);
	}
	
	/*
	 * Retrieve all url ids of the url map
	 */
	
	public static Set<String> getId()
	{
		// Returns the HashMap's live key view, so later URL_MAP changes show through it, and
		// removing a key from the set removes that mapping.
		return URL_MAP.keySet();
	}
	
	public static String getCurrentResourceId()
	{
		// Null when CURRENT_URL_ID has no ID_MAP entry.
		return ID_MAP.get(CURRENT_URL_ID);
	}
	
	public static boolean isNHLFeature()
	{
		// A pushed override wins over CURRENT_URL_ID, and the test is a prefix match, so an id
		// such as "NHL_X" counts as NHL. The NFL, NBA, NZL and venue checks below apply the same
		// rule with their own prefixes.
		String currentLeagueOverride = leagueOverrides.empty() ? CURRENT_URL_ID : leagueOverrides.peek();
		return currentLeagueOverride.startsWith("NHL");
	}
	
    public static boolean isNFLFeature()
    {
        String currentLeagueOverride = leagueOverrides.empty() ? CURRENT_URL_ID : leagueOverrides.peek();
        return currentLeagueOverride.startsWith("NFL");
    }

    public static boolean isNBAFeature()
    {
        String currentLeagueOverride = leagueOverrides.empty() ? CURRENT_URL_ID : leagueOverrides.peek();
        return currentLeagueOverride.startsWith("NBA");
    }

    public static boolean isNZLFeature()
    {
        String currentLeagueOverride = leagueOverrides.empty() ? CURRENT_URL_ID : leagueOverrides.peek();
        return currentLeagueOverride.startsWith("RU_NZL");
    }
    
	public static boolean isVenueFeature()
	{
		String currentLeagueOverride = leagueOverrides.empty() ? CURRENT_URL_ID : leagueOverrides.peek();
		return currentLeagueOverride.startsWith("VENUE");
	}
    public static void initLeagueUrlMap(Map<String, String> map)
    {
        leagueUrlMap = map;
    }
    
    public static void setBaseUrl(String baseUrl)
    {
        BASE_URL = baseUrl;
    }
    
	public static void setOverridenBaseUrl(String url)
	{
		overridenBaseUrl = url;
	}
	
	public static String getOverridenBaseUrl()
	{
		return overridenBaseUrl;
	}
	
	public static String getBaseUrl()
	{
		return getBaseUrl(null);
	}
	
	public static String getBaseUrl(String league)
	{
	    // Lookup order is a league present in leagueUrlMap, then the override url when
	    // OVERRIDE_BASE_URL is set and the url is non-empty, then the current mode's appserver
	    // url. A null league, an unset map or an unknown league all skip the first step.
	    if (league != null && leagueUrlMap != null && leagueUrlMap.containsKey(league))
	    {
	        return leagueUrlMap.get(league);
	    }
	    
	    if (OVERRIDE_BASE_URL && !TextUtils.isEmpty(overridenBaseUrl))
	    {
	        return overridenBaseUrl;
	    }
	    return ModeManager.getCurrentMode().getAppserverBaseUrl();
	}
	
	public static String getCardsBaseUrl(){
		return ModeManager.getCurrentMode().getCardsBaseUrl();
	}
	
	public static void pushLeagueOverride(String leagueId)
	{
		DLog.v("LEAGUESTACK", "Pushing: " + leagueId );
		// A different id replaces the current top instead of stacking on it, while the same id is
		// stacked again; for example, push A, push A, push B leaves [A, B].
		if(!leagueOverrides.empty() && !leagueOverrides.peek().equals(leagueId))
		{
			leagueOverrides.pop();
		}
		leagueOverrides.push(leagueId);
	}
	
	public static void popLeagueOverride(String leagueId)
	{
		// Pops only when the id is on top, so a mismatched pop does nothing. Each stacked copy of
		// an id needs its own pop, and popping B from [A, B] makes A current again.
		if(!leagueOverrides.empty() && leagueOverrides.peek().equals(leagueId))
		{
			leagueOverrides.pop();
		}
	}
	
	public static String getCurrentOverrideLeague()
	{
	    // Returns null when no override is active, unlike the feature checks, which fall back to
	    // CURRENT_URL_ID.
	    return leagueOverrides.empty() ? null : leagueOverrides.peek();
	}
	
	/**
	 * Gates the overridenBaseUrl step in getBaseUrl; setting the url alone has no effect.
	 */
	public static boolean OVERRIDE_BASE_URL;

	@Deprecated
	public static boolean MODE_4G_VENUE_CHECK;
	
	private static boolean IN_VENUE;
	
	/**
	 * Read only through the deprecated accessors; both start at UNKNOWN until setVenueStatus or
	 * setMarket runs.
	 */
	private static VenueStatus VENUE_STATUS = VenueStatus.UNKNOWN;
	private static MarketMode MARKET = MarketMode.UNKNOWN;
	
    public static void loadStaticConfig() {}
    
}
