package com.belravel.common.android.bus.events;

/** The device got (or lost: null key) its push registration. */
public class PushNotificationRegistrationEvent {
	/**
	 * Listeners must check for null before using the key.
	 */
	public final String registrationKey;
	public final String deviceId;

	public PushNotificationRegistrationEvent(String registrationKey, String deviceId) {
		this.registrationKey = registrationKey;
		this.deviceId = deviceId;
	}
}
