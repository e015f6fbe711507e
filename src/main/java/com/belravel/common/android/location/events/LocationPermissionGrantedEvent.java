package com.belravel.common.android.location.events;

/** The user answered the location permission request. */
public class LocationPermissionGrantedEvent {
	/**
	 * The user's answer: true when the permission was granted.
	 */
	public final boolean granted;

	public LocationPermissionGrantedEvent(boolean granted) {
		this.granted = granted;
	}
}
