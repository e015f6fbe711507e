/*
 * Answers one-off location fix requests from a single shared instance. A request first tries the
 * provider's last known location, unless a fresh fix is forced, and if its params accept that
 * location the listener is called before the method returns. Otherwise a LocationListener is
 * registered on the main looper and kept in the pending map under the request id. The first
 * accepted fix removes that entry through cancelSingleFixRequest and only then delivers, so a fix
 * that arrives after a cancel, or a second fix, is dropped. Both methods are synchronized on the
 * instance because they share the map.
 */
package com.belravel.common.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belravel.common.android.location.YinzLocationManager.GeoFixRequest;
import com.belravel.common.android.location.YinzLocationManager.GeoPositionFixClientListener;
import com.belravel.common.android.location.YinzLocationManager.Params;
import com.belravel.common.android.location.YinzLocationManager.Provider;
import com.belravel.common.android.util.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out single location fixes: a request is answered with the first fix of its provider that
 * its params accept (the last known one unless a fresh fix is forced), and stays pending until
 * then or until it is cancelled.
 */
public class YinzGeoDispatcher {

	public enum UseType { PRIMARY, LIVE_VIDEO, RADIO, MARKET_CHECK }

	/**
	 * Created lazily by getInstance, which is synchronized so only one instance is ever made.
	 */
	private static YinzGeoDispatcher instance;

	/**
	 * Request id to its registered listener; an entry exists only while the request waits, and
	 * removing it is what allows delivery.
	 */
	private final Map<String, LocationListener> pending = new HashMap<String, LocationListener>();

	public static synchronized YinzGeoDispatcher getInstance() {
		if (instance == null) instance = new YinzGeoDispatcher();
		return instance;
	}

	public String requestSingleFix(UseType useType, Params params, GeoPositionFixClientListener listener, Provider provider, boolean forceUpdate) {
		return requestSingleFix(new GeoFixRequest(useType, params, listener, provider), forceUpdate);
	}

	public synchronized String requestSingleFix(final GeoFixRequest request, boolean forceUpdate) {
		request.force_update = forceUpdate;
		final LocationManager lm = YinzLocationManager.locationManager();
		// With no location manager nothing is registered, so the request never gets an answer and
		// cancelling it returns false.
		if (lm == null) return request.id;
		String providerName = request.provider.androidName;
		try {
			if (!forceUpdate) {
				Location last = lm.getLastKnownLocation(providerName);
				// accepts(null) is false, so a provider with no last known location falls through
				// to registering for updates.
				if (request.params.accepts(last)) {
					deliver(request, last);
					return request.id;
				}
			}
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Cancelling first means only the call that actually removes the entry
					// delivers; a fix the params reject leaves the listener registered.
					if (request.params.accepts(location) && cancelSingleFixRequest(request.id)) {
						deliver(request, location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// The entry is stored before registering, so it stays pending even when the
			// registration below throws.
			pending.put(request.id, listener);
			// A zero time and distance make every update reach the listener, and callbacks run on
			// the main thread.
			lm.requestLocationUpdates(providerName, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// location permission refused: the request stays pending until its owner's timeout
			DLog.v("GeoCheck", "Location permission refused for " + providerName);
		} catch (IllegalArgumentException e) {
			// Thrown for an unknown provider name; the listener is already in the pending map here
			// too.
			DLog.v("GeoCheck", "No location provider " + providerName);
		}
		return request.id;
	}

	private void deliver(GeoFixRequest request, Location location) {
		// The reason is set before the callback so the listener sees ACCEPTED, and it is set even
		// when no listener is attached.
		request.reason = GeoFixRequest.AcceptanceReason.ACCEPTED;
		if (request.listener != null) request.listener.onAcceptiblePositionFix(location, request);
	}

	/**
	 * @return true when the request was still waiting for a fix
	 */
	public synchronized boolean cancelSingleFixRequest(String requestId) {
		if (requestId == null) return false;
		LocationListener listener = pending.remove(requestId);
		// False for an unknown id or one already delivered or cancelled.
		if (listener == null) return false;
		LocationManager lm = YinzLocationManager.locationManager();
		// The entry is removed even when the location manager is gone.
		if (lm != null) lm.removeUpdates(listener);
		return true;
	}
}
