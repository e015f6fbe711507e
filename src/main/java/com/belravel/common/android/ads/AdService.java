/*
 * Fetches ad data from an ad server with HTTP GET requests and keeps it in process-wide static
 * caches; in static mode it instead draws ads from a local XML resource. loadService must run
 * first, because it creates the Gson parser that both request paths use and the single instance
 * whose Random and preferences AdRecord reads. The listener path stores an AdRecord per
 * major+minor key and starts an AdServerRequestThread that fills the record and calls back. The
 * observable path caches AdsData per (major, minor) pair with its fetch time, then filters and
 * maps it down to one section. Both paths build their query from the same static configuration
 * fields.
 */
package com.belravel.common.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.belravel.common.android.ads.AdsData.Ad;
import com.belravel.common.android.ads.AdsData.GameSponsor;
import com.belravel.common.android.ads.AdsData.InlineAds;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Manages the requests and caching of ad data.  The service is created with
 * {@code loadService()}; ads can then be requested through {@code getNextAd()}
 * or the observable getters.
 */
public class AdService
{
	/**
	 * Names of every "Screen" node from the local XML, appended by loadAds; only filled in static
	 * mode.
	 */
	public static ArrayList<String> adScreens = new ArrayList<String> ();
	/**
	 * Keyed by the plain concatenation res_major + res_minor, so "AB"+"C" and "A"+"BC" share one
	 * record.
	 */
	private static HashMap<String,AdRecord> ad_records = new HashMap<String, AdRecord> ();
	/**
	 * Pair compares both members by value, so a freshly built Pair with equal strings finds an
	 * existing entry.
	 */
	private static HashMap<Pair<String,String>,AdsData> adsDataMap = new HashMap<Pair<String,String>,AdsData>();
	/**
	 * Written only together with adsDataMap in getAdsData; resetAdsMap and clearAdsData leave it
	 * as is, and a kept time is overwritten by the next fetch for that pair.
	 */
	private static HashMap<Pair<String,String>,Long> adsDataFetchTimes = new HashMap<Pair<String,String>,Long>();
    public static final String PREF_NAME = "ad service preferences";
    /**
     * Persisted so the static-mode frequency cycle continues across restarts instead of starting
     * again at 0.
     */
    public static final String PREF_AD_FREQ = "ad service pref ad frequency";
    /**
     * One timestamp shared by every AdRecord, so the full-page interval is enforced app-wide
     * rather than per screen.
     */
    public static final String PREF_FULL_PAGE_TIMESTAMP = "ad service full page ad timestamp";

	
	/**
	 * Set once by loadService; AdRecord dereferences it for random and for the full-page
	 * timestamp.
	 */
	private static AdService instance;
	private static Gson gson;
	/**
	 * Kept static so the request code, which has no instance, can measure display width.
	 */
	public static Context context;
	
	/**
	 * Filled only when STATIC_ADS is true at construction; nextStaticAd picks from it.
	 */
	private ArrayList<AdData> static_ads;
	/**
	 * Chooses the random start of each rotation and the static ad to show.
	 */
	private Random random;
	private Random show_random;
	
	private SharedPreferences preferences;
	/**
	 * Position in the static-mode cycle of FREQUENCY_FACTOR calls, mirrored to preferences on
	 * every call.
	 */
	private int freq_counter;

	/**
	 * All three location flags must be true before geo parameters are sent.
	 */
	public static boolean LOCATION_ADS_ENABLED = false;
	public static boolean SEND_LOCATION_PARAMS = false;
	
	public static boolean LOCATION_RESOLVED = false;
	
	//Configuration boolean determining whether static data or requests to the server should be used
	public static boolean STATIC_ADS = false;
	
	/** Static ad server base url */ 
	public static String AD_SERVER_BASE_URL =  "http://ads-server.example/";
	
	/**
	 * Sent as ad_server_version; majorVersionFloat reads its first three characters.
	 */
	public static String AD_SERVER_VERSION = "2.0.0";
	
	/**
	 * In static mode an ad is returned when the counter is 0, so a factor of 3 gives an ad on
	 * calls 1, 4, 7 and so on. A value of 0 or less never resets the counter, so only the very
	 * first call returns an ad.
	 */
	public static int FREQUENCY_FACTOR = 1;
	
	/**
	 * An empty value is filled from the package manager in the constructor.
	 */
	public static String PARAM_VALUE_APP_ID = "";
	public static String PARAM_VALUE_APP_VERSION = "";
	public static String PARAM_VALUE_CARRIER = "";
	
	/**
	 * Replaces the map object, while clearAdsData empties the existing one; either way cached data
	 * for every pair is dropped.
	 */
	public static void resetAdsMap()
	{
		adsDataMap = new HashMap<Pair<String,String>, AdsData>();
	}
	
	/**
	 * Both Randoms are seeded from the current time, the persisted frequency counter is restored,
	 * the XML is parsed only in static mode, and empty app id and version fields are filled.
	 */
	private AdService(Context context, int local_xml)
	{
		super();
		
		AdService.context = context;
		
		random = new Random(System.currentTimeMillis());
		show_random = new Random(System.currentTimeMillis());

        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        freq_counter = preferences.getInt(PREF_AD_FREQ, 0);

        if( STATIC_ADS )
		    loadAds( context, local_xml );

		// Skipped when the field was already set, so a value assigned before loadService() is
		// kept; otherwise the package name is stored here.
		if (PARAM_VALUE_APP_ID.length() == 0)
		{
			try
			{
				PARAM_VALUE_APP_ID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			}
			catch( PackageManager.NameNotFoundException e )
			{
				DLog.e("Error getting package name", e);
				// Keeps the field empty after a failed lookup, so the "application" parameter is
				// sent empty.
				PARAM_VALUE_APP_ID = "";
			}
		}
		
		// Same rule as the app id: only filled when still empty, and left empty when the lookup
		// fails.
		if( PARAM_VALUE_APP_VERSION.length() == 0 )
		{
			try
			{
				PARAM_VALUE_APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
			catch( PackageManager.NameNotFoundException e )
			{
				DLog.e("Error getting package version", e);
			}
		}
	}

	/**
	 * Returns 0 when nothing was stored, so the first interval check sees a very large elapsed
	 * time and passes.
	 */
	public long getLastFullPageAddTimestamp()
	{
		return preferences.getLong(PREF_FULL_PAGE_TIMESTAMP, 0);
	}

	/**
	 * commit() writes synchronously, so the stored time is in place before the next interval
	 * check.
	 */
	public void setLastFullPageAdTimestamp(long timestamp)
	{
		preferences.edit().putLong(PREF_FULL_PAGE_TIMESTAMP, timestamp).commit();
	}

	
	//Helper method to get the major version number as a float (for parsing servers response)
	//Returns 0.0 if exception occurs
	public static float majorVersionFloat()
	{
		float majorVersion = 0.0f;
		
		try
		{
			// "2.0.0" gives "2.0" and 2.0f. A string shorter than three characters, or one whose
			// first three characters are not a number, throws inside the try, and 0.0 is returned.
			majorVersion = Float.parseFloat( AdService.AD_SERVER_VERSION.substring(0, 3) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return majorVersion;
	}

	
	/*
	 * LOAD SERVICE
	 */
	public static void loadService(Context context, int local_xml)
	{
		// Gson is rebuilt on every call, but the instance is created only once, so a later context
		// or XML resource id is ignored.
		gson = new Gson();
		if( instance == null )
			instance =  new AdService( context, local_xml );

	}
	
	public static AdData getNextAd()
	{
		// Requires loadService to have run, since instance is dereferenced; returns null when
		// static mode is off.
		return instance.nextStaticAd();
	}

	/**
	 * Does nothing in static mode, and then the listener is never called. A cache hit answers
	 * synchronously on the caller's thread; a miss answers later from a background thread.
	 */
	public static void getNextAd(String res_major, String res_minor, AdListener listener, boolean refresh)
	{
		if( STATIC_ADS )
		{
			return;
		}
		
		//look up the record
		AdRecord record = ad_records.get( res_major + res_minor );
		
		DLog.v("ADS", "Found record for res major: " + res_major + " found: " + (record != null));
		
		//if the record exists use it to request the next ad
		if( record != null && !record.expired() && !refresh )
		{
			
			//send the sponsor as it is retrieved
			listener.onSponsorReceived( record.getSponsor() );
		
			DLog.v("ADS", "FOund record and record not expired and calling next ad ");
			
			//now send the first next ad (or null)
			listener.onAdReceived( record.nextAd() );
		}
		//otherwise request a new record
		else
		{
			DLog.v("ADS", "Adding new record for res major: " + res_major);
			
			
			// The new record holds the listener until the thread takes it, and it replaces any
			// older record for this key.
			ad_records.put( res_major + res_minor, new AdRecord( listener ));
			AdServerRequestThread thread = new AdServerRequestThread( res_major, res_minor );
			thread.start();
		}
		
	}
	
	/*
	 * INNER CLASS FOR CONNECTION REQUESTS
	 */
	private static class AdServerRequestThread extends Thread
	{
		String resource_major;
		String resource_minor;
		public AdServerRequestThread(String res_major, String res_minor)
		{
			resource_major = res_major;
			resource_minor = res_minor;
		}
		
		public void run()
		{
			String base_server_url;
			base_server_url = AD_SERVER_BASE_URL;
            if (base_server_url.endsWith(".com")) {
                base_server_url += "/";
            }
			// The record is looked up when the thread runs, so it works on whichever record is in
			// the map at that moment.
			AdRecord record = ad_records.get( resource_major + resource_minor );
			
			if( record == null )
				return;

			final AdListener listener;
			// The listener is taken and cleared under the record's lock, so only one thread
			// delivers to it; a second thread for the same record finds null and returns.
			synchronized( record )
			{
				listener = record.listener;
				record.listener = null;
			}
			if( listener == null )
				return;
		
			
			// Null resource names are sent as empty strings.
			resource_major = resource_major == null ? "" : resource_major;
			resource_minor = resource_minor == null ? "" : resource_minor;
			
			HashMap<String, String> pairs = new HashMap<String, String>();
	
			
			
			pairs.put("application", PARAM_VALUE_APP_ID);
			
			pairs.put("app_version", PARAM_VALUE_APP_VERSION);
			
			try
			{
				pairs.put("os_version", android.os.Build.VERSION.RELEASE);
			}
			catch( Exception e )
			{
				
			}
			
			pairs.put("carrier", CarrierData.getCarrierString());
			

			pairs.put("platform", "Android");
			
			pairs.put("os", "Android");

	
			pairs.put("ff", BaseConfig.isTABLET ? "tablet" : "mobile");

            pairs.put("width", String.valueOf(BaseConfig.getCurrentDisplayWidth(context)));         

            pairs.put("major", resource_major);
			
			pairs.put("minor", resource_minor);
			
			pairs.put("in_venue", String.valueOf(GeoFencedVenueActivity.userIsInVenue()));

			pairs.put("ad_server_version", AD_SERVER_VERSION);
			

			pairs.put("format", "json");
					
			//if desired, send latitude longitude parameters
			if( LOCATION_ADS_ENABLED && SEND_LOCATION_PARAMS && LOCATION_RESOLVED )
			{
				pairs.putAll( ConnectionFactory.GEO_PARAMETERS );
			}
			else
			{
				pairs.put("a", "");
				pairs.put("b", "");
				pairs.put("error", "");
			}
		
			
			DLog.v("ADS", "Sending request");
			
			//send the request and get the data back
			Connection conn = ConnectionFactory.getConnection(base_server_url, ConnectionFactory.RequestMethod.GET, null, null, pairs, false, true, false);
	

			// Any non-null body counts as success and is parsed as JSON into AdsData.
			if( conn.data != null )
			{

				AdsData data = gson.fromJson( new String(conn.data), AdsData.class );
				DLog.v("ADS", "Ad data: " + gson.toJson(data));
			
				
				//store it
				record.setData(data);
				
				//send the sponsor
				AdsData.Ad sponsor = record.getSponsor();
				// The sponsor is delivered before the first ad, and either may be null when absent
				// or blank.
				listener.onSponsorReceived( sponsor );
				
				//send the first ad
				AdsData.Ad ad = record.nextAd();
				listener.onAdReceived( ad );

				//this record should have all data, or failed.  Listener should be dead
			}
			else
			{
				DLog.v("Connection response code for ad server: " + conn.code );
		
				// The record keeps ads null and expiration 0, so the next getNextAd for this key
				// requests again.
				listener.onAdError();
			}
				
		}
	}
	
	/*
	 * INNER CLASS AD RECORD
	 */
	public static class AdRecord
	{
		public AdsData ads;
		public long expiration;
		/**
		 * Starts at -1, so the first nextAd picks a random start position.
		 */
		public int index;
		/**
		 * Only index is set to -1 in the constructor, so this starts at 0 and full-page rotation
		 * begins at the first entry.
		 */
		public int fullPageIndex;
		/**
		 * Cleared by the request thread once it takes the listener.
		 */
		public AdListener listener;
		public AdRecord( AdListener l)
		{
			this.index  = -1;
			listener = l;
		}
		
		/**
		 * The expiration string is a duration in milliseconds from now: "60000" expires one minute
		 * after setData. A non-numeric or null string sets 0, which is already expired.
		 */
		public void setData( AdsData d )
		{
			ads = d;
			try
			{
				expiration = System.currentTimeMillis() + Long.parseLong( ads.expiration );
			}
			catch( NumberFormatException e )
			{
				expiration = 0;
				e.printStackTrace();
			}
		}

		/**
		 * A blank sponsor is reported as null, the same as a missing one.
		 */
		public AdsData.Ad getSponsor()
		{
			if( ads == null )
				return null;

			AdsData.Ad ad = ads.sponsor;

			if( ad == null || ad.isBlank() )
				return null;

			return ad;
		}

		/**
		 * An empty inline set is reported as null.
		 */
		public AdsData.InlineAds getInlines()
		{
			if( ads == null )
				return null;
			
			AdsData.InlineAds ads_ = ads.inline_ads;
			
			if( ads_ == null || ads_.isEmpty() )
				return null;
			
			return ads_;
		}

		public AdsData.InlineAds getSlideshowAds()
		{
			if( ads == null )
				return null;

			AdsData.InlineAds ads_ = ads.slideshowAds;

			if( ads_ == null || ads_.isEmpty() )
				return null;

			return ads_;
		}

		/**
		 * Only the first gallery tile entry is ever returned.
		 */
		public AdsData.Ad getGalleryTileAd()
		{
			if( ads == null )
				return null;

			if (ads.galleryTileAds != null && !ads.galleryTileAds.isEmpty()) {
				return ads.galleryTileAds.ads[0];
			} else {
				return null;
			}
		}

		public PrerollConfig getPrerollConfig()
		{
			if( ads == null )
				return null;

			if ( ads.config == null )
				return null;

			return ads.config.preroll;
		}

		public AdsData.GameWatermark getGameWatermark()
		{
			if( ads == null )
				return null;

			return ads.gameWatermarks;
		}
		
		/**
		 * Round robin with a random start. With 3 ads and a random start of 2, the calls return
		 * ads[2], ads[0], ads[1], and so on. A null or blank slot still advances the index and
		 * returns null, so callers can receive null in mid-rotation.
		 */
		public AdsData.Ad nextAd()
		{
			if( ads == null || ads.ads.length == 0) {
				if (ads == null) {
					DLog.v("ADS", "nextAd() returning NULL because ads is NULL");
				} else {
					DLog.v("ADS", "nextAd() returning NULL because ads.size() is 0");
				}
				return null;
			}
			
			DLog.v("ADS", "Ads size: "+  ads.ads.length);
			
			if( index == -1 )
			{
				index = AdService.instance.random.nextInt( ads.ads.length );
				DLog.v("ADS", "Ad index was found to be -1.  Now set to: " + index );
			}
			
			DLog.v("ADS", "Current ad index: " + index );
			
			AdsData.Ad ad = ads.ads[ index ];
			
			DLog.v("ADS", "Ad info: " + " blank: " + (ad == null ? "null" : ad.isBlank() + " id: " + ad.id + " title: " + ad.title));
			
			index++;
			index %= ads.ads.length;
			
			if( ad == null || ad.isBlank()  )
				return null;
			
			return ad;
		}

		/**
		 * Returns an ad only when the shared persisted timestamp is at least the interval in
		 * milliseconds in the past. With an interval of 30000 and the last ad 10000 ms ago, it
		 * returns null.
		 */
		public AdsData.Ad getNextFullPageAd()
		{
			if( ads == null || ads.fullPageAds == null) {
				if (ads == null) {
					DLog.v("ADS", "nextFullPageAd() returning NULL because ads is NULL");
				} else {
					DLog.v("ADS", "nextFullPageAd() returning NULL because ads.fullPageAds is NULL");
				}
				return null;
			}

			if (ads.fullPageAds.size() < 1) {
				DLog.v("ADS", "nextFullPageAd() returning NULL because fullPageAds size < 1");
				return null;
			}

			long timeSinceLastFullPageAd = System.currentTimeMillis() - AdService.instance.getLastFullPageAddTimestamp();
			if (timeSinceLastFullPageAd < ads.fullPageAds.interval) {
				DLog.v("ADS", "nextFullPageAd() returning NULL because fullPageAd interval is: " + ads.fullPageAds.interval + " and time since last ad is: " + timeSinceLastFullPageAd);
				return null;
			}

			//passed interval check, set the timestamp to NOW
			AdService.instance.setLastFullPageAdTimestamp(System.currentTimeMillis());
			
			DLog.v("ADS", "fullPageAds size: "+  ads.fullPageAds.size());
			
			if (fullPageIndex == -1)
			{
				fullPageIndex = AdService.instance.random.nextInt( ads.fullPageAds.size() );
				DLog.v("ADS", "fullPageAd index was found to be -1.  Now set to: " + index );
			}

			DLog.v("ADS", "Current fullPageAd index: " + fullPageIndex );

			AdsData.Ad ad = ads.fullPageAds.get(fullPageIndex);

			DLog.v("ADS", "fullPageAd info: " + " blank: " + ad.isBlank() + " id: " + ad.id + " title: " + ad.title);

			fullPageIndex++;
			fullPageIndex %= ads.fullPageAds.size();

			if( ad == null || ad.isBlank()  )
				return null;

			return ad;
		}
		
		/**
		 * Strictly after expiration; an expiration of 0 is always expired.
		 */
		public boolean expired()
		{
			return System.currentTimeMillis() > expiration;
		}
	}
	

	/*
	 * 
	 * NON-STATIC METHODS
	 * 
	 */
	
	private void loadAds( Context context , int local_xml)
	{
		
		//instantiate the  arrays
		static_ads = new ArrayList<AdData>();
		//load the ads from the local xml setup
		Node screenroot = NodeFactory.nodeFromRawXmlResource( context, local_xml );

		
		// Each Ad child becomes one AdData, in document order.
		for( Node node: screenroot.getChildrenWithName("Ad") )
		{
			static_ads.add( new AdData(node) );
		}
		
		for( Node node: screenroot.getChildrenWithName("Screen") )
		{
			adScreens.add( node.text );
		}
		
	}
	
	private AdData nextStaticAd()
	{
		if( STATIC_ADS )
 		{
			
			// Post-increment: the pre-increment value decides whether an ad is shown, and the
			// counter wraps to 0 after FREQUENCY_FACTOR calls.
			int rtn = freq_counter++;
			
			// an ad is returned once every FREQUENCY_FACTOR calls
			if (freq_counter == FREQUENCY_FACTOR)
				freq_counter = 0;
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putInt(PREF_AD_FREQ, freq_counter);
	        editor.commit();

			// Each shown ad is chosen at random and independently, so the same ad can repeat.
			return rtn == 0 ? static_ads.get( random.nextInt( static_ads.size() ) ) : null ;
		}
		
		return null;
	}

	public static Observable<InlineAds> getInlineAdsObservable(String major, String minor) {
		return getInlineAdsObservable(major, minor, null);
	}

	/**
	 * Completes without emitting when the data has no inline ads or an empty set.
	 */
	public static Observable<InlineAds> getInlineAdsObservable(String major, String minor, Map<String, String> customParams) {
		return getAdsDataObservable(major, minor, customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(AdsData adsData) {
						if (adsData.inline_ads == null) {
							return false;
						}
						if (adsData.inline_ads.isEmpty()) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, InlineAds>() {
					@Override
					public InlineAds call(AdsData adsData) {
						return adsData.inline_ads;
					}
				});
	}

	public static Observable<InlineAds> getSlideshowAdObservable(String major, String minor) {
		return getSlideshowAdObservable(major, minor, null);
	}

	/**
	 * Completes without emitting when no slideshow ads are present.
	 */
	public static Observable<InlineAds> getSlideshowAdObservable(String major, String minor, Map<String, String> customParams) {
		return getAdsDataObservable(major, minor, customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(AdsData adsData) {
						if (adsData.slideshowAds == null) {
							return false;
						}
						if (adsData.slideshowAds.isEmpty()) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, InlineAds>() {
					@Override
					public InlineAds call(AdsData adsData) {
						return adsData.slideshowAds;
					}
				});
	}

	public static Observable<Ad> getGalleryTileAdObservable(String major, String minor) {
		return getGalleryTileAdObservable(major, minor, null);
	}

	/**
	 * Emits only the first gallery tile ad.
	 */
	public static Observable<Ad> getGalleryTileAdObservable(String major, String minor, Map<String, String> customParams) {
		return getAdsDataObservable(major, minor, customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(AdsData adsData) {
						if (adsData.galleryTileAds == null) {
							return false;
						}
						if (adsData.galleryTileAds.ads == null || adsData.galleryTileAds.isEmpty()) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, Ad>() {
					@Override
					public Ad call(AdsData adsData) {
						return adsData.galleryTileAds.ads[0];
					}
				});
	}

	public static Observable<PrerollConfig> getPrerollConfigObservable() {
		return getPrerollConfigObservable(null);
	}

	/**
	 * Always asks for major "HOME" with an empty minor, so it shares a cache entry with every
	 * other HOME/"" request.
	 */
	public static Observable<PrerollConfig> getPrerollConfigObservable(HashMap<String, String> customParams) {
		return getAdsDataObservable("HOME", "", customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(@NonNull AdsData adsData) {
						if (adsData.config == null) {
							return false;
						}
						if (adsData.config.preroll == null) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, PrerollConfig>() {
					@Override
					public PrerollConfig call(AdsData adsData) {
						return adsData.config.preroll;
					}
				});
	}

	public static Observable<String> getGameWatermarkUrlObservable(String major, String minor) {
		return getGameWatermarkUrlObservable(major, minor, null);
	}

	/**
	 * Emits the image URL of the first watermark only.
	 */
	public static Observable<String> getGameWatermarkUrlObservable(String major, String minor, Map<String, String> customParams) {
		return getAdsDataObservable(major, minor, customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(@NonNull AdsData adsData) {
						if (adsData.gameWatermarks == null) {
							return false;
						}
						if (adsData.gameWatermarks.ads == null) {
							return false;
						}
						if (adsData.gameWatermarks.ads.length < 1) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, String>() {
					@Override
					public String call(AdsData adsData) {
						return adsData.gameWatermarks.ads[0].image_url;
					}
				});
	}

	/**
	 * Same filter as the URL variant, but emits the whole first watermark ad and sends no custom
	 * parameters.
	 */
	public static Observable<Ad> getGameWatermarkAdObservable(String major, String minor) {
		return getAdsDataObservable(major, minor, null)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(@NonNull AdsData adsData) {
						if (adsData.gameWatermarks == null) {
							return false;
						}
						if (adsData.gameWatermarks.ads == null) {
							return false;
						}
						if (adsData.gameWatermarks.ads.length < 1) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, Ad>() {
					@Override
					public Ad call(AdsData adsData) {
						return adsData.gameWatermarks.ads[0];
					}
				});
	}

	public static Observable<Map<String, GameSponsor>> getGameSponsorMapObservable(String major, String minor) {
		return getGameSponsorMapObservable(major, minor, null);
	}

	/**
	 * Any non-null sponsor map passes, including an empty one.
	 */
	public static Observable<Map<String, GameSponsor>> getGameSponsorMapObservable(String major, String minor, Map<String, String> customParams) {
		return getAdsDataObservable(major, minor, customParams)
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(@NonNull AdsData adsData) {
						if (adsData.gameSponsors == null) {
							return false;
						}
						return true;
					}
				})
				.map(new Func1<AdsData, Map<String, GameSponsor>>() {
					@Override
					public Map<String, GameSponsor> call(AdsData adsData) {
						return adsData.gameSponsors;
					}
				});
	}

	public static void clearAdsData()
	{
		adsDataMap.clear();
	}

	public static Observable<AdsData> getAdsDataObservable(String major, String minor)
	{
		return getAdsDataObservable(major, minor, null);
	}

	/**
	 * Cold observable: each subscription runs the cache check and any request on the subscribing
	 * thread. Errors are turned into null by onErrorReturn, and the null is dropped by the filter,
	 * so a subscriber gets either one AdsData and completion, or completion alone. customParams
	 * are not part of the cache key.
	 */
	public static Observable<AdsData> getAdsDataObservable(final String res_major, final String res_minor, final Map<String, String> customParams)
	{
		return Observable.create(new Observable.OnSubscribe<AdsData>() {
					// Rebuilt from the same two final strings on each subscription, so its value
					// is the same for every subscriber.
					Pair pair;
					@Override
					public void call(Subscriber<? super AdsData> subscriber) {
						pair = new Pair(res_major, res_minor);

						AdsData adsData = getLocalData();
						if (adsData == null) {
							adsData = getAdsData();
						}

						subscriber.onNext(adsData);
						subscriber.onCompleted();


					}

					// Every cached read bumps bannerIndex and fullPageIndex on the shared object,
					// even when the entry turns out to be expired.
					private AdsData getLocalData() {
						if (adsDataMap.containsKey(pair))
						{
							AdsData adsData = adsDataMap.get(pair);

							// advance the rotation indexes on every cached read
							adsData.bannerIndex += 1;
							adsData.fullPageIndex += 1;
							adsDataMap.put(new Pair(res_major, res_minor), adsData);

							long expiration = 0;
							try
							{
								// Expiry is measured from when the data was fetched. A
								// non-numeric value leaves expiration at 0 and forces a refetch.
								Long fetched = adsDataFetchTimes.get(pair);
								// Fetched at 1000000 with expiration "300000", the entry stays
								// valid until 1300000. A missing fetch time counts as 0, which
								// makes the entry already expired.
								expiration = (fetched == null ? 0L : fetched) + Long.parseLong(adsData.expiration);
							}
							catch (NumberFormatException e)
							{
								//DO NOTHING
							}

							//get the data from the server if the our cache is expired
							if (System.currentTimeMillis() > expiration)
							{
								return null;
							}

							return adsData;
						}
						return null;
					}

					// Sends the same parameters as AdServerRequestThread. customParams are added
					// last, so they override any standard key, such as major.
					private AdsData getAdsData() {
						String endpointUrl = AD_SERVER_BASE_URL;
						if (endpointUrl.endsWith(".com")) {
                            endpointUrl += "/";
                        }


						String major = res_major == null ? "" : res_major;
						String minor = res_minor == null ? "" : res_minor;

						HashMap<String, String> pairs = new HashMap<>();

						pairs.put("application", PARAM_VALUE_APP_ID);
						pairs.put("app_version", PARAM_VALUE_APP_VERSION);

						try
						{
							pairs.put("os_version", android.os.Build.VERSION.RELEASE);
						}
						catch( Exception e )
						{

						}

						pairs.put("carrier", CarrierData.getCarrierString());

						pairs.put("platform", "Android");
						pairs.put("os", "Android");
						pairs.put("ff", BaseConfig.isTABLET ? "tablet" : "mobile");


                        pairs.put("width", String.valueOf(BaseConfig.getCurrentDisplayWidth(context)));

						pairs.put("major", major);
						pairs.put("minor", minor);

						pairs.put("in_venue", String.valueOf(GeoFencedVenueActivity.userIsInVenue()));
						pairs.put("ad_server_version", AD_SERVER_VERSION);
						pairs.put("format", "json");

						//if desired, send location parameters
						if( LOCATION_ADS_ENABLED && SEND_LOCATION_PARAMS && LOCATION_RESOLVED )
						{
							pairs.putAll(ConnectionFactory.GEO_PARAMETERS);
						}
						else
						{
							pairs.put("a", "");
							pairs.put("b", "");
							pairs.put("error", "");
						}

						if(customParams != null){
							pairs.putAll(customParams);
						}

						DLog.v("ADS", "Sending request");

						//send the request and get the data back
						Connection conn = ConnectionFactory.getConnection(endpointUrl, ConnectionFactory.RequestMethod.GET, null, null, pairs, false, true, false);
						if( conn.data != null )
						{
							AdsData data = gson.fromJson( new String(conn.data), AdsData.class );
							// The data and its fetch time are stored together, and getLocalData
							// computes expiry from them.
							adsDataMap.put(pair, data);
							adsDataFetchTimes.put(pair, System.currentTimeMillis());
							return data;
						}

						DLog.v("Connection response code for ad server: " + conn.code );

						return null;
					}
				})
				.onErrorReturn(new Func1<Throwable, AdsData>() {
					@Override
					public AdsData call(Throwable throwable) {
						throwable.printStackTrace();
						DLog.v("getAdsData failed with throwable " + throwable.getMessage());
						return null;
					}
				})
				.filter(new Func1<AdsData, Boolean>() {
					@Override
					public Boolean call(AdsData adsData) {
						if (adsData == null) {
							return false;
						} else {
							return true;
						}
					}
				});
	}

    /*
     * INTERFACES
     */
	public interface AdListener
	{
		/**
		 * May receive null, either when the rotation hits a blank slot or when there are no ads.
		 */
		void onAdReceived( Ad ad );
		/**
		 * Receives null when the sponsor is missing or blank.
		 */
		void onSponsorReceived( Ad sponsor );
		/**
		 * Called when the request returns no body.
		 */
		void onAdError();
	}
	public interface AdMediaListener
	{
		void onMediaAdClicked(Ad ad);
	}
}
