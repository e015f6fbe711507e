package com.belravel.common.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.Date;

/**
 * Keeps the last location that the venue check accepted, with the time it was fetched, in
 * shared preferences.
 */
public class LocationCache {

	private static final String PREFS_FILE = "location cache";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";
	private static final String KEY_ACCURACY = "accuracy";
	private static final String KEY_TIME = "time";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static void persist(Context context, double lat, double lon, double accuracy, Date timeFetched) {
		// Coordinates are stored as strings to keep full double precision, since preferences have
		// no double type. Accuracy is narrowed to float.
		prefs(context).edit()
				.putString(KEY_LAT, Double.toString(lat))
				.putString(KEY_LON, Double.toString(lon))
				.putFloat(KEY_ACCURACY, (float) accuracy)
				.putLong(KEY_TIME, timeFetched.getTime())
				.commit();
	}

	/** The cached location, or null when nothing is cached. */
	public static Location retrieve(Context context) {
		SharedPreferences p = prefs(context);
		// The time key marks a cached entry. The "0" defaults apply only if other keys are missing
		// beside it.
		if (!p.contains(KEY_TIME)) return null;
		Location loc = new Location("cache");
		loc.setLatitude(Double.parseDouble(p.getString(KEY_LAT, "0")));
		loc.setLongitude(Double.parseDouble(p.getString(KEY_LON, "0")));
		loc.setAccuracy(p.getFloat(KEY_ACCURACY, 0));
		loc.setTime(p.getLong(KEY_TIME, 0));
		return loc;
	}

	/** True when nothing is cached or the cached location is older than the given age. */
	public static boolean isExpired(Context context, long maxAgeMillis) {
		SharedPreferences p = prefs(context);
		if (!p.contains(KEY_TIME)) return true;
		// An age exactly equal to the maximum still counts as fresh.
		return System.currentTimeMillis() - p.getLong(KEY_TIME, 0) > maxAgeMillis;
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
