package com.belravel.common.android.location;

/**
 * Told about fixes for a geo-fenced feature, and when the user is not allowed there.
 */
public interface YinzGeoFenceListener extends YinzLocationManager.GeoPositionFixClientListener {
	/**
	 * Receives the fix request whose location was not allowed.
	 */
	void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request);

	void onEnteringRadius();

	void onLeavingRadius();
}
