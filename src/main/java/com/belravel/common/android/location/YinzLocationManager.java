/*
 * Wraps the system LocationManager, got from the application instance, and defines the parts of a
 * fix request that the dispatcher uses. Provider maps to the system provider names, Params decides
 * whether a fix is fresh and accurate enough, GeoFixRequest carries one request with a random id
 * and its outcome, and the listener interface receives the accepted fix. It also reports whether a
 * provider is enabled and picks the newest last known location among enabled providers.
 */
package com.belravel.common.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belravel.common.android.application.BaseApplication;

import java.util.UUID;

/**
 * The location providers of the device and the types that a location fix request is made of.
 */
public class YinzLocationManager {

	public enum Provider {
		GPS(LocationManager.GPS_PROVIDER), NETWORK(LocationManager.NETWORK_PROVIDER);

		public final String androidName;

		Provider(String androidName) {
			this.androidName = androidName;
		}
	}

	/** What a fix must satisfy: at most maxAgeMillis old and at least minAccuracy metres accurate. */
	public static class Params {
		public long maxAgeMillis;
		public float minAccuracy;
		/**
		 * accepts does not read this; the two-argument constructor sets it equal to minAccuracy.
		 */
		public float desirableAccuracy;

		public Params(long maxAgeMillis, float minAccuracy) {
			this(maxAgeMillis, minAccuracy, minAccuracy);
		}

		public Params(long maxAgeMillis, float minAccuracy, float desirableAccuracy) {
			this.maxAgeMillis = maxAgeMillis;
			this.minAccuracy = minAccuracy;
			this.desirableAccuracy = desirableAccuracy;
		}

		/**
		 * For maxAgeMillis 60000 and minAccuracy 50, a fix 30 s old with accuracy 20 passes, one
		 * with accuracy 80 fails, and one with no accuracy passes on age alone. A fix time in the
		 * future makes the age negative, which passes.
		 */
		public boolean accepts(Location location) {
			return location != null
					&& System.currentTimeMillis() - location.getTime() <= maxAgeMillis
					&& (!location.hasAccuracy() || location.getAccuracy() <= minAccuracy);
		}
	}

	public static class GeoFixRequest {

		public enum AcceptanceReason { NONE, ACCEPTED, TIMEOUT }

		/**
		 * Random per request; it is the key of the dispatcher's pending map.
		 */
		public final String id = UUID.randomUUID().toString();
		public YinzGeoDispatcher.UseType useType;
		public Params params;
		public Provider provider;
		public GeoPositionFixClientListener listener;
		public boolean force_update;
		/**
		 * Starts as NONE; the dispatcher's deliver sets ACCEPTED.
		 */
		public AcceptanceReason reason = AcceptanceReason.NONE;

		public GeoFixRequest(YinzGeoDispatcher.UseType useType, Params params, GeoPositionFixClientListener listener, Provider provider) {
			this.useType = useType;
			this.params = params;
			this.listener = listener;
			this.provider = provider;
		}
	}

	public interface GeoPositionFixClientListener {
		void onAcceptiblePositionFix(Location location, GeoFixRequest request);
	}

	/**
	 * Null when BaseApplication.getInstance() returns null, so every caller checks for it.
	 */
	static LocationManager locationManager() {
		Context context = BaseApplication.getInstance();
		return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static boolean networkEnabled() {
		return providerEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean gpsEnabled() {
		return providerEnabled(LocationManager.GPS_PROVIDER);
	}

	private static boolean providerEnabled(String provider) {
		LocationManager lm = locationManager();
		try {
			return lm != null && lm.isProviderEnabled(provider);
		} catch (RuntimeException e) {
			// Any runtime failure, such as a refused permission or an unknown provider, counts as
			// disabled.
			return false;
		}
	}

	/** The newest last known location of any provider, or null. */
	public static Location getRoughLastKnownLocation() {
		LocationManager lm = locationManager();
		if (lm == null) return null;
		Location best = null;
		// Only enabled providers are asked, the newest fix wins regardless of accuracy, and a
		// provider refused by permission is skipped.
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException e) {
				// location permission refused
			}
		}
		return best;
	}
}
