/*
 * Decides whether the user is inside the venue by asking a server, with or without a device
 * location fix, and reports the outcome to a one-shot listener. venueCheck picks the route.
 * Wi-Fi-only venues, and hybrid venues on their first try, get a check that sends no real
 * location. Other checks go through updateLocation, which reuses a cached fix or asks
 * YinzGeoDispatcher for a new one under a timeout. Each fix goes to VenueCheckLocationThread,
 * whose callback stores the server's verdict in static fields shared by all instances and then
 * finishes or retries with another provider. onLocationSuccess and onLocationFailure end an
 * attempt, clear request state and notify the listener.
 */
package com.belravel.common.android.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.location.YinzLocationManager.GeoFixRequest;
import com.belravel.common.android.location.YinzLocationManager.GeoPositionFixClientListener;
import com.belravel.common.android.location.YinzLocationManager.Params;
import com.belravel.common.android.location.YinzLocationManager.Provider;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public abstract class GeoFencedVenueActivity extends LoadingActivity implements GeoPositionFixClientListener
{
	/**
	 * Endpoint for every venue check; it is read when each check thread is built, so it must be
	 * set before venueCheck runs.
	 */
	public static String LOC_CHECK_URL;
	
	/**
	 * 15 * 60 * 1000 = 900000 ms; passed with MIN_ACCURACY and DESIRABLE_VENUE_CHECK_ACCURACY as
	 * the Params for every fix request built here.
	 */
	public static long MAX_AGE_OF_FIX_MILLIS = 15 * 60 * 1000;
	public static float MIN_ACCURACY = 150.0f;
	
	public static final boolean FORCE_DISABLE_LBS_PROMPTS = true;
	
	public static float DESIRABLE_VENUE_CHECK_ACCURACY = 50.0f;
	
	public static String LBS_SETTINGS_TITLE = null;
	public static String LBS_SETTINGS_DESCRIPTION = null;
	
	public static String WIFI_SETTINGS_TITLE = null;
	public static String WIFI_SETTINGS_DESCRIPTION = null;
	
	/**
	 * 300 * 1000 = 300000 ms, so a cached location older than five minutes counts as expired in
	 * locationIsUnknown and updateLocation.
	 */
	public static int CACHE_EXPIRATION_MILLIS = 300 * 1000;
	
	private final static long GPS_FIX_TIMEOUT_MILLIS = 60 * 1000; // 1 minute for gps fix request, 30 seconds for network
	private final static long NETWORK_FIX_TIMEOUT_MILLIS = 30 * 1000;
	
	/**
	 * Set to false on success and to true on failure or when locationIsUnknown finds the cache
	 * expired.
	 */
	private boolean locationUnknown = true;
	/**
	 * Keeps updateLocation from posting a second spinner while one is up; both outcome handlers
	 * reset it.
	 */
	private boolean geoDialogShowing = false;
	
	private boolean activeLocationRequest = false;
	
	/**
	 * Created with the activity, so the timeout runnables posted here run on the thread that built
	 * it.
	 */
	private Handler handler = new Handler();
	protected boolean enableLBSPopups = false;
	protected boolean showSpinner = false;
	
	/**
	 * Id of the fix request in flight; the timeout runnable reads it when it fires, and the
	 * outcome handlers cancel it and null it.
	 */
	private String requestId;
	
	/**
	 * Notified at most once per check: both outcome handlers null it after calling it.
	 */
	private LocationUpdateListener listener = null;
	
	 /** Whether the server reported the user as in the venue */
    private static boolean IN_VENUE = false;
    
    /** The venue status */
    private static BaseConfig.VenueStatus VENUE_STATUS = BaseConfig.VenueStatus.UNKNOWN;
    
 // Codes for SettingsActivity
 	protected final int REQUEST_CODE_SETTINGS_NETWORK = 0;
 	
 	/**
 	 * The Wi-Fi settings screen also returns with REQUEST_CODE_SETTINGS_NETWORK, so the code alone
 	 * does not tell the two settings screens apart.
 	 */
 	protected final int REQUEST_CODE_SETTINGS_GPS = 1;
 	
 	/**
 	 * Once the user cancels the location prompt, checkLbsSettings never shows it again for this
 	 * activity instance.
 	 */
 	private boolean userCancelledLBSDialog = false;
 	
 	private boolean userCancelledWifiDialog = false;
 	
 	private Toast debugToast;
 	
 	/**
 	 * True only while a hybrid venue's location-free check is in flight; venueCheck sets it, and
 	 * it sends a failed check on to updateLocation instead of to failure.
 	 */
 	boolean hybrid_venue_trying_wifi = false;
	
	/////////////////////////////////////
	/////// Venue Check Requests ///////
	/////////////////////////////////////
	
	public void venueCheck(boolean showBlurLogo, LocationUpdateListener listener, boolean bypass_location_cache)
	{
		// Convenience overload that runs the check without a spinner.
		venueCheck(showBlurLogo, false, listener, bypass_location_cache);
	}
	
	public void venueCheck(boolean showBlurLogo, boolean showSpinner, LocationUpdateListener listener, boolean bypass_location_cache)
	{
		this.showSpinner = showSpinner;
		// Every venue check starts with popups off, so the settings prompts stay hidden unless
		// code sets enableLBSPopups true while the check is running.
		this.enableLBSPopups = false;
		this.listener = listener;
		
		// With no 4G the venue is Wi-Fi only and always takes the location-free path. A hybrid
		// venue takes it first, and only when that check leaves the status unknown does it fall
		// back to a location fix.
		if (!BaseConfig.VENUE_HAS_4G || (BaseConfig.VENUE_IS_HYBRID && !hybrid_venue_trying_wifi)) 
		{
			if (BaseConfig.VENUE_IS_HYBRID)
			{
				hybrid_venue_trying_wifi = true;
			}
			
			 venueCheckForWifiOnlyVenue(bypass_location_cache);
		}
		else
		{
			updateLocation(bypass_location_cache);
		}
	}
	
	
	/**
	 * Call this function to determine if the user needs a new location fix
	 * @return true if the cached location has expired, otherwise returns false
	 */
	public boolean locationIsUnknown() {
		// Sets locationUnknown only when the cache has expired; a fresh cache returns false
		// without looking at the field.
		if ( LocationCache.isExpired( this, CACHE_EXPIRATION_MILLIS ) ) {
			return locationUnknown=true;
		} else return false;
	}
	
	protected void updateLocation(boolean bypassCache) 
	{	
		// The cache is reused only if it is fresh, not bypassed, holds a location, and the static
		// venue status from an earlier check is still IN_VENUE or OUT_OF_VENUE.
		if ( !LocationCache.isExpired( this, CACHE_EXPIRATION_MILLIS ) && !bypassCache ){
			
			Location loc = LocationCache.retrieve(this);			
			if (loc != null && venueStatusKnown()) {
				
				// Update status from cached location
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(loc.getTime());
				// Republishes the cached fix with its own timestamp, so consumers of BaseConfig
				// see the same data a live check would have stored.
				BaseConfig.updateBestLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), time);
				
				DLog.v("GeoCheck","CACHE VALID: Using Cached Location from : " + time.toString());

				this.onLocationSuccess();
				return;
				
			} else {
				DLog.v("GeoCheck","CACHE IS EMPTY: Starting new request");
			}
		} else {
			
			if ( bypassCache ) DLog.v("GeoCheck","CACHE BYPASSED: Starting new request"); 
			else DLog.v("GeoCheck","CACHE EXPIRED: Starting new request");
		}
			
		activeLocationRequest = true;
		// Clearing the cache before the request means a failed attempt cannot leave an older fix
		// behind to be reused.
		LocationCache.clear(GeoFencedVenueActivity.this);
		
		if (this.showSpinner && !geoDialogShowing)
		{
				geoDialogShowing = true;
				postShowGeoFixingSpinner();
		}
		
		getNewLocation();
	}
	
	protected void getNewLocation()
	{
		Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
		// The first request always uses the network provider; checkExistingLocation escalates to
		// GPS if the server cannot decide.
		getNewLocation(Provider.NETWORK, params, enableLBSPopups);
	}
	
	protected void getNewLocation(Provider provider, Params params, boolean promptEnabled)
	{
		getNewLocation(provider, params, promptEnabled, false);
	}
	
	protected void getNewLocation(Provider provider, Params params, boolean promptEnabled, boolean forceUpdate)
	{
		//compatibility with other calls
		getNewLocation(provider, params, promptEnabled, forceUpdate, null);
	}
	
	protected void getNewLocation(final Provider provider, Params params, boolean promptEnabled, boolean forceUpdate, GeoFixRequest request) {
		DLog.v("GeoCheck","GEOFENCED: Requesting new location fix for GeoFencedActivity for provider: " + provider.toString());
		
		// A disabled provider ends the attempt right away with resolved false, so the listener can
		// tell "settings off" apart from "checked but unknown".
		if (!checkLbsSettings(provider, promptEnabled))
		{
			//lbs settings are not ok and user doesn't want to enable
			//location is not acceptable
			onLocationFailure(false);
			activeLocationRequest = false;
			return;
		}
		DLog.v("GeoCheck","GEOFENCED: Dispatching new request from getNewLocation");		
		
		// GPS gets 60000 ms and any other provider 30000 ms before the timeout runnable below
		// cancels the request.
		long timeout_millis = (provider == Provider.GPS) ? GPS_FIX_TIMEOUT_MILLIS : NETWORK_FIX_TIMEOUT_MILLIS;
		
		//location settings are ok - request the fix
		if (request != null) {
			//using a request w/ preset params
			requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, forceUpdate);
		} else {
			//using params instead of a request
			requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.LIVE_VIDEO, params, this, provider, forceUpdate);
		}
		
		
		
		// The timeout always fires, even after success; cancelSingleFixRequest reports whether the
		// request was still pending, so only a request that never answered is treated as a
		// failure. An earlier timer is removed (a retry may reuse the same request and id), so only
		// this request's own timeout cancels it.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable()
		{
			public void run() {

				DLog.v("GeoCheck", "Cancelling [" + provider.name() + "] listener after fix request timed out");
				// cancelSingleFixRequest returns whether the request was still pending, so a
				// request that already delivered a fix is not failed here.
				boolean is_still_active = YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
				if(is_still_active)
				{
					//request wasn't cancelled or returned prior to timeout
					onLocationFailure(true);
				}
			}
		}, timeout_millis);
	}
	
	@Override
	public void onAcceptiblePositionFix(Location loc, GeoFixRequest status) {
		
		if ( loc != null )
		{
			DLog.v("GeoCheck","GEOFENCED: Acceptible position returned [provider: " + loc.getProvider() + "]");
		}
		else
		{
			DLog.v("GeoCheck","GEOFENCED: Acceptible position returned, location is null");
		}
		
		//update venue status on server and callback

		checkExistingLocation(status, loc);
		
	}
	
	private void checkExistingLocation(final GeoFixRequest originalRequest, Location loc) {
		
		DLog.v("GeoCheck","GEOFENCED: Checking existing location at /YinzNode for GeoFencedActivity");
		ConnectionFactory.urlToHttps(LOC_CHECK_URL);
		// The callback runs on the check thread once the server request completes, not on the
		// thread that called this method.
		new VenueCheckLocationThread(LOC_CHECK_URL, loc, new CheckLocationCallback() {
			
			@Override
			public void onCheckLocationComplete(int code, Node node, double lat, double lon, double accuracy, Calendar time) {
				
				if(node == null)
				{
					// A missing response ends the attempt as a failure.
					DLog.v("GeoCheck","RESPONSE FROM CHECK WAS NULL");	
					GeoFencedVenueActivity.this.onLocationFailure(true);
					return;
				}
				else if (code == 200 && node.hasChildWithName("YinzNode"))
				{
					Node yinz_node = node.getChildWithName("YinzNode");
					DLog.v("Geo", "Yinz node: " + yinz_node.toNetworkString());
					// Only a 200 response with a YinzNode child updates the static venue state.
					// Other codes keep whatever status an earlier check left.
					GeoFencedVenueActivity.updateNode(yinz_node);
				}
				else if (code == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION)
				{
					DLog.v("GeoCheck","LOCATION WAS NULL");	
				}
				
				
				DLog.v("GeoCheck","GEOFENCED: BelraVel server returned code " + code +" status = " + venueStatus().name());
				
				// Success is judged from the static status, which may have been set by an earlier
				// check if this response carried no YinzNode.
				if ( venueStatusKnown() )
				{
					//persist server response in BaseConfig
					BaseConfig.updateBestLocation(lat, lon, (float) accuracy, time);
					
					DLog.v("GeoCheck","Persisting location in cache for known venue status");
					Date timeFetched = new Date();
					// The cache gets the fetch time rather than the fix time, so
					// CACHE_EXPIRATION_MILLIS counts from this successful check.
					LocationCache.persist(GeoFencedVenueActivity.this, lat, lon, accuracy, timeFetched);
					GeoFencedVenueActivity.this.onLocationSuccess();
					
					return;
				}
				else
				{
					
					DLog.v("GeoCheck","GEOFENCED: BelraVel server says location accuracy insufficient");
					
					// With status still unknown, the next step depends on the provider and
					// force_update values in the request the dispatcher returned. The order reads:
					// unforced network, then unforced GPS, then forced network, then forced GPS,
					// then failure.
					if (originalRequest != null)
					{
						if (originalRequest.provider == Provider.NETWORK && !originalRequest.force_update)
						{
							DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
							Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
							
							// The same request object is changed and sent again, so the next
							// callback sees the new provider in its status.
							originalRequest.params = params;
							originalRequest.provider = Provider.GPS;
							
							getNewLocation(Provider.GPS, params, enableLBSPopups, false, originalRequest);
						}
						else if (originalRequest.provider == Provider.GPS && !originalRequest.force_update)
						{
							DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
							Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
							
							originalRequest.params = params;
							originalRequest.provider = Provider.NETWORK;
							
							getNewLocation(Provider.NETWORK, params, enableLBSPopups, true, originalRequest);
						}
						else if (originalRequest.provider == Provider.NETWORK)
						{
							DLog.v("GeoCheck","GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
							Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
							
							originalRequest.params = params;
							originalRequest.provider = Provider.GPS;
							
							// This step passes no request object, so the next callback's status
							// comes from whatever the dispatcher builds for this new request.
							getNewLocation(Provider.GPS, params, enableLBSPopups, true);
						
						}
						else
						{
							// we have our best location and it isn't enough to be acceptable
							onLocationFailure(true);
						}
					}
					else
					{
						DLog.v("GeoCheck","GEOFENCED: getting first fix");
						Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
						// A null status means no earlier request to escalate from, so the chain
						// restarts with an unforced network fix.
						getNewLocation(Provider.NETWORK, params, enableLBSPopups, false);
					}
				}
			}
		}).start();
		
	}
	
	private void venueCheckForWifiOnlyVenue(boolean bypassCacheIfHybrid) 
	{	
		
		DLog.v("GeoCheck","WIFI-ONLY OR HYBRID: Checking yinz node without a location");
		
		// placeholder location for the check thread
		Location loc = new Location("Wi-Fi");
		
		loc.setLatitude(0);
		loc.setLongitude(0);
		
		loc.setTime(System.currentTimeMillis());
		loc.setAccuracy(100000000);
		
		new VenueCheckLocationThread(LOC_CHECK_URL, loc, new CheckLocationCallback() {
			
			@Override
			public void onCheckLocationComplete(int code, Node node, double lat, double lon, double accuracy, Calendar time) {
				
				// A null response ends the attempt as a failure, as on the location path.
				if(node == null)
				{
					DLog.v("GeoCheck","RESPONSE FROM WIFI CHECK WAS NULL");	
					GeoFencedVenueActivity.this.onLocationFailure(true);
					return;
				}
				else if (code == 200 && node.hasChildWithName("YinzNode"))
				{
					Node yinz_node = node.getChildWithName("YinzNode");
					GeoFencedVenueActivity.updateNode(yinz_node);
					
				}
				
				
				DLog.v("GeoCheck","WIFI-ONLY OR HYBRID: BelraVel server returned code " + code +" status = " + venueStatus().name());
				
				if ( venueStatusKnown() )
				{	
					GeoFencedVenueActivity.this.onLocationSuccess();
					
					return;
				}
				else
				{
					// A hybrid venue's location-free check that leaves the status unknown falls
					// through to a real location fix. Clearing the flag first means the next call
					// to venueCheck again starts with the location-free check.
					if (hybrid_venue_trying_wifi)
					{
						hybrid_venue_trying_wifi = false;
						GeoFencedVenueActivity.this.updateLocation(bypassCacheIfHybrid);
					}
					else
					{
						GeoFencedVenueActivity.this.onLocationFailure(true);
					}
					
				}
			}
		}).start();
		
	}
	
	
	private void onLocationSuccess() 
	{
		DLog.v("GeoCheck","GEOFENCED: Location is acceptable");

		activeLocationRequest = false;
		// Resetting the hybrid flag here and on failure means every new venueCheck on a hybrid
		// venue starts with the location-free check again.
		hybrid_venue_trying_wifi = false;
		
		locationUnknown = false;
		
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		// Location parameters are sent with ad requests only after success; failure turns them
		// off.
		AdService.SEND_LOCATION_PARAMS = true;
		
		AdService.LOCATION_RESOLVED = true;
		
		if(this.listener != null)
		{
			listener.onLocationUpdated(true, true);
			// Nulling the listener after the call stops a late timeout or retry from notifying it
			// twice.
			listener = null;
		}
		
		if (this.requestId != null)
		{
			// cancel any outstanding fix request
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
			requestId = null;
		}
		
	}
	
	private void onLocationFailure(boolean resolved) 
	{
		DLog.v("GeoCheck","GEOFENCED: Location not acceptable, leaving in unknown state");
		
		activeLocationRequest = false;
		hybrid_venue_trying_wifi = false;
		
		
		
		locationUnknown = true;
		
		LocationCache.clear(GeoFencedVenueActivity.this);
		
		// Just set location to (0,0) so the stored venue status doesn't persist 
		BaseConfig.updateBestLocation(0, 0, 100000000, null );
		AdService.LOCATION_RESOLVED = true;
		AdService.SEND_LOCATION_PARAMS = false;
		
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		
		if(this.listener != null)
		{
			listener.onLocationUpdated(resolved, false);
			listener = null;
		}
		
		if (this.requestId != null)
		{
			// cancel any outstanding fix request
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
			requestId = null;
		}
		
		// Offered only when enableLBSPopups is true, and venueCheck always sets it to false.
		checkWifiSettings(enableLBSPopups);
		
	} 
	
	public void updateWithoutCache( boolean showProgress ) {
		// Passes showProgress through as the first argument of LoadingActivity.refresh with false
		// as the second; the shown code does not touch the location cache here.
		refresh(showProgress,false);
	}
	
	//////////////////////////////
	///////// Settings /////////
	//////////////////////////////
	
	
	protected void checkWifiSettings(boolean showPopups)
	{
		Context context = this.getApplicationContext();
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		// A missing WifiManager counts as Wi-Fi being off.
		boolean wifi = wifiManager == null ? false : wifiManager.isWifiEnabled();
		
		DLog.v("Wifi enabled? " + wifi);
		// The prompt needs Wi-Fi off, popups on, no earlier cancel in this instance, and no other
		// prompt showing. lbs_prompt_showing is shared with the location prompt, so at most one of
		// the two is up at a time.
		if (!wifi && showPopups && !userCancelledWifiDialog && !lbs_prompt_showing) 
		{
			String wifi_title = "Enable Wi-Fi for Location Services";
			if (WIFI_SETTINGS_TITLE != null)
			{
				wifi_title = WIFI_SETTINGS_TITLE;
			}
			
			String wifi_description = "Your location is required in order to determine whether you are inside the venue due to rights restrictions.  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?";
		
			if (WIFI_SETTINGS_DESCRIPTION != null)
			{
				wifi_description = WIFI_SETTINGS_DESCRIPTION;
			}
			
			lbs_prompt_showing = true;
			
			Popup.actionPopup(this, wifi_title, wifi_description, new Runnable() {
			public void run() {
				lbs_prompt_showing = false;
				Intent intent = new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS );
				try {
					startActivityForResult(intent, REQUEST_CODE_SETTINGS_NETWORK);
				} catch (ActivityNotFoundException e) {
					DLog.e("Error trying to show settings", e);
				}
			}
		},"Settings",
		new Runnable()
		{
			
			@Override
			public void run() 
			{
				lbs_prompt_showing = false;
				userCancelledWifiDialog = true;
				
			}
		},"Cancel");
		}
		
	}

	/**
	 * Prompts the user to change settings if necessary
	 * @param provider
	 * @param showPopups
	 * @return true if the settings are ok, false otherwise
	 */
	@Override
	public boolean checkLbsSettings( final Provider provider, boolean showPopups ){
		boolean network = YinzLocationManager.networkEnabled();
		boolean gps = YinzLocationManager.gpsEnabled();
		DLog.v( "Network enabled: "+network+", gps? "+gps );
		// Checks only the provider that was asked for: a GPS request fails with network enabled
		// and GPS off.
		if ( provider == Provider.NETWORK && network ||
			provider == Provider.GPS && gps
			){
			return true;
		} else { 
			// Still returns false when the popup is shown. Opening settings does not restart the
			// request, because onActivityResult only clears the prompt flag.
			if ( showPopups && !userCancelledLBSDialog && !lbs_prompt_showing){
				
				String lbs_title = "Enable Location Services";
				if (LBS_SETTINGS_TITLE != null)
				{
					lbs_title = LBS_SETTINGS_TITLE;
				}
				
				String lbs_description = "Your location is required in order to determine whether you are inside the venue due to rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?";
			
				if (LBS_SETTINGS_DESCRIPTION != null)
				{
					lbs_description = LBS_SETTINGS_DESCRIPTION;
				}
				
				lbs_prompt_showing = true;	
				Popup.actionPopup(this, lbs_title, lbs_description, new Runnable() {
						public void run() {
							lbs_prompt_showing = false;
						Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
						try {
							// The request code tells onActivityResult which provider's settings
							// were opened.
							if ( provider == Provider.NETWORK ) startActivityForResult(intent, REQUEST_CODE_SETTINGS_NETWORK);
							else startActivityForResult(intent, REQUEST_CODE_SETTINGS_GPS);
						} catch (ActivityNotFoundException e) {
							DLog.e("Error trying to show settings", e);
						}
					}
				},"Settings",
				new Runnable()
				{

					@Override
					public void run() 
					{
						lbs_prompt_showing = false;
						userCancelledLBSDialog = true;
						
					}
				},"Cancel");
			} 			
		}
		return false;
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
			DLog.v("GeoCheck", "onActivityResult returned with code: "+requestCode);
			// Coming back from any settings screen frees the prompt slot, so checkWifiSettings and
			// checkLbsSettings may show a dialog again.
			lbs_prompt_showing = false;
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/////////////////////////////////////
	/////// Location Update Listener ///////
	/////////////////////////////////////
	
	
	public static abstract class LocationUpdateListener
	{
		/**
		 * resolved is false only when the provider was disabled; success is true only when the
		 * server returned IN_VENUE or OUT_OF_VENUE.
		 */
		public abstract void onLocationUpdated(boolean resolved, boolean success);
	}
	
	
	/////////////////////////////////////////
	///// VENUE CHECK LOCATION THREAD ////
	/////////////////////////////////////////
	
	
	public static class VenueCheckLocationThread extends CheckLocationThread
	{

		public VenueCheckLocationThread(String url, Location location, CheckLocationCallback callback) 
		{
			super(url, location, callback);
		}
		
		
		public void run()
		{	
			// A null location skips the network call and sends RESPONSE_CODE_NULL_LOCATION with an
			// empty Node and accuracy Integer.MAX_VALUE.
			if(this.location == null)
			{
				DLog.v("Geo","FOund null location in check thread");
				callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, 
						new Node(), 0, 0, Integer.MAX_VALUE, Calendar.getInstance());
				return;
			}
			
			
			HashMap<String,String> params = new HashMap<String,String>(3);
			
			// Location parameters are sent only when the venue has 4G; Wi-Fi-only venues are
			// checked with no coordinates at all.
			if (BaseConfig.VENUE_HAS_4G)
			{
				java.text.DecimalFormat format = new java.text.DecimalFormat("#");
				
				// Sends the difference and sum of latitude and longitude instead of the raw pair.
				// For example, lat 40.44 and lon -80.0 give a=120.44 and b=-39.56.
				double a = location.getLatitude() - location.getLongitude();
				double b = location.getLatitude() + location.getLongitude();

				java.text.DecimalFormatSymbols dfs = new java.text.DecimalFormatSymbols();
				// Fixing the separator to '.' keeps "120.44" from becoming "120,44" on devices
				// whose locale uses a comma.
				dfs.setDecimalSeparator('.');
				
				java.text.DecimalFormat df = new java.text.DecimalFormat("#.#####", dfs);
				String a_string = df.format(a);
				String b_string = df.format(b);
				// Pattern "#" rounds accuracy to a whole number, so 23.6 m is sent as "24".
				String error_string = format.format(location.getAccuracy());
				
				DLog.v("GeoCheck", "Checking a/b/error: a=" + a_string + " b=" + b_string + " error=" + error_string);
				
				params.put("a", a_string);
				params.put("b", b_string);
				params.put("error", error_string);
				
				
			}
			else
			{
				DLog.v("GeoCheck", "Skipping loc params on a wifi-only (or hybrid wifi-first) venue check");
			}
			
			// A GET request with the parameters map, which is empty on Wi-Fi-only venues.
			Connection c = ConnectionFactory.getConnection( url, ConnectionFactory.RequestMethod.GET, null, null,  params, true, true, false);
			int code = c.code;
			
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(location.getTime());
			
			DLog.v("GeoCheck", "Check connection data valid: " + c.successfulResponse());
			
			// Only a successful response is parsed; any other response reaches the callback as a
			// null node, which both callbacks treat as failure.
			Node node = c.successfulResponse() ? NodeFactory.nodeFromBytes(c.data) : null;
			if (node != null) DLog.v("GeoCheck", "Check connection responnse network string: " + node.toNetworkString());
			// Returns the location that was sent, not anything read from the response, so callers
			// persist their own input.
			callback.onCheckLocationComplete(code, node, 
					location.getLatitude(), location.getLongitude(), location.getAccuracy(), time);
		}
	}	
	
	public static abstract class CheckLocationCallback
	{
		public abstract void onCheckLocationComplete(int responseCode, Node node, double lat, double lon, double accuracy, Calendar time);
	}
	
	/////////////////////////////////////
	////////// Refresh Methods //////////
	/////////////////////////////////////
	
	
	public void refresh()
	{
		// Always calls LoadingActivity.refresh with true and false, unlike updateWithoutCache,
		// which lets the caller choose the first argument.
		super.refresh(true,false);
		
	}
	
	/////////////////////////////////////
	////////// Check Accessors //////////
	/////////////////////////////////////
	
	
	public static void updateNode(Node yinz_node)
	{
		// All three values go into static fields shared by every instance, so one check's response
		// is seen by all activities.
		GeoFencedVenueActivity.setMarket(yinz_node.getAttributeWithName("InHomeMarket"));
		GeoFencedVenueActivity.setInVenue(yinz_node.getBooleanAttributeWithName("InVenue"));
		GeoFencedVenueActivity.setVenueStatus(yinz_node.getAttributeWithName("VenueStatus"));
	}
	
	public static boolean userIsInVenue()
	{
		// True if either the InVenue flag or the VenueStatus attribute says so; the two come from
		// separate attributes and can disagree.
		return inVenue() || inVenueStatus();
	}
	

	public static boolean inVenue() {
		return IN_VENUE;
	}

	
	public static BaseConfig.VenueStatus venueStatus() {
		return VENUE_STATUS;
	}
		
	public static boolean inVenueStatus()
	{
		return VENUE_STATUS == BaseConfig.VenueStatus.IN_VENUE;
	}
	
	
	public static boolean venueStatusKnown()
	{
		// Any other status, UNKNOWN included, counts as undecided; this is the test that separates
		// success from retry or failure in both check callbacks.
		return venueStatus() == BaseConfig.VenueStatus.IN_VENUE || venueStatus() == BaseConfig.VenueStatus.OUT_OF_VENUE;
	}
	
	public static void setInVenue(boolean in) {
		DLog.v("GeoCheck", "Setting inVenue vallue in setter: " + in);
		IN_VENUE = in;
	}

	public static void setVenueStatus(String status) {
		DLog.v("Geo", "Venue status string: " + status);
		// Parsing is left to BaseConfig.VenueStatus.fromString; any string it does not map to
		// IN_VENUE or OUT_OF_VENUE makes venueStatusKnown false.
		VENUE_STATUS = BaseConfig.VenueStatus.fromString(status); 
		DLog.v("Loading|GeoCheck","Venue status set to: " + VENUE_STATUS.name());
	}
	
	

}
